/*
 * Shows asset download progress in a dialog that cannot be cancelled, then turns it into a
 * completion message the user can dismiss. Callers drive it only through setProgress. The first
 * call that moves the rounded percentage off zero starts a bouncing icon animation, and a value of
 * exactly 1 stops it, shows the OK button and allows cancelling. The view fields are bound in
 * onCreate, which runs when the dialog is first shown, so setProgress must come after show().
 */
package co.velvitro.android.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.velvitro.android.R;

public class DownloadingAssetsDialog extends AppCompatDialog {
    public DownloadingAssetsDialog(Context context) {
        super(context);
    }

    private ProgressBar progressBar;
    private TextView percentageText;
    private TextView message;
    private View icon;
    private View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView installs the layout.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_downloading_assets);

        progressBar = findViewById(R.id.dialog_downloading_assets_progress);
        percentageText = findViewById(R.id.dialog_downloading_assets_percentage);
        message = findViewById(R.id.dialog_downloading_assets_message);
        icon = findViewById(R.id.dialog_downloading_assets_icon);
        okButton = findViewById(R.id.dialog_downloading_assets_ok);

        // Back presses and outside touches cannot close the dialog while it is downloading;
        // onDownloadComplete lifts this.
        setCancelable(false);
    }

    private void startAnimation() {
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.15f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.1155f);
        // Each leg lasts 1500 ms, so with REVERSE one full down-and-up cycle takes 3000 ms.
        mAnimation.setDuration(1500);
        // Repeats forever, bouncing between -15% and +11.55% of the icon's own height.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        icon.startAnimation(mAnimation);
    }

    /**
     * Called from setProgress before the bar and text are updated.
     */
    private void onDownloadComplete() {
        if (icon.getAnimation() != null)
            icon.clearAnimation();

        okButton.setVisibility(View.VISIBLE);
        // Each call sets a new listener that replaces the old one, so repeated calls with 1 leave
        // a single listener.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        message.setText(R.string.downloading_assets_message_completed);
        setCancelable(true);
    }

    /**
     * progress is a fraction in which 1 means done. For example, 0.256 gives 25.6, rounds to 26
     * and shows "26%".
     */
    public void setProgress(double progress) {
        // The bar holds the rounded percent, so the animation starts with the first call that
        // moves the bar off 0 (0.004 leaves it at 0 and starts nothing).
        if (progressBar.getProgress() == 0 && Math.round(progress * 100) != 0)
            startAnimation();

        // Only exactly 1 completes the download. 0.999 also rounds to 100% but keeps the
        // downloading state. If the first call is already 1, the animation starts and is cleared
        // at once.
        if (progress == 1d)
            onDownloadComplete();

        // Math.round on a double returns a long, which is why it is cast to int.
        int percent = (int) Math.round(progress * 100);
        progressBar.setProgress(percent);
        percentageText.setText(String.format("%d%%", percent));
    }
}
