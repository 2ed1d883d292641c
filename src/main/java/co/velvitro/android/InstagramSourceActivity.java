/*
 * Shows the activity_instagram_source layout after BaseActivity's setup and does nothing else.
 */
package co.velvitro.android;

import android.os.Bundle;

public class InstagramSourceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instagram_source);

    }
}
