/*
 * Point stored at half scale: the setters divide by 2 and the getters multiply by 2, so setX(10)
 * stores 5 and getX() returns 10.
 */
package co.velvitro.android.model;

import android.util.Log;

import java.util.ArrayList;

public class DatasetViewPosition extends ArrayList<Float>{

    private void validate() {
        if (size() < 2)
            Log.e("test", "invalid ViewPosition");
    }
    
    public float getX() {
        validate();

        return get(0) * 2f;
    }

    public float getY() {
        validate();

        return get(1) * 2f;
    }
    
    public void setX(float x) {
        set(0, x / 2f);
    }

    public void setY(float y) {
        set(1, y / 2f);
    }
}
