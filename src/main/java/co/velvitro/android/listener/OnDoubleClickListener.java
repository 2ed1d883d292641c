package co.velvitro.android.listener;

import android.view.View;

/**
 * Calls onDoubleClick when two clicks arrive within DOUBLE_CLICK_TIME milliseconds (500); a single
 * click on its own never triggers anything.
 */
public abstract class OnDoubleClickListener implements View.OnClickListener {
    final int DOUBLE_CLICK_TIME = 500;
    volatile boolean clicked;
    volatile long firstClickTime;

    public OnDoubleClickListener() {
        clicked = false;
    }

    public abstract void onDoubleClick();

    @Override
    public void onClick(View v) {
        if (clicked) {
            clicked = false;
            onDoubleClick();

        } else {
            // The first click only sets the flag. The thread below clears it again after the wait,
            // so the sleep never blocks the caller.
            clicked = true;
            final long clickTime = firstClickTime = System.nanoTime();

            // a second click has to come before this wait ends to count as a double click
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(DOUBLE_CLICK_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }finally {
                        // This runs even when the sleep is interrupted, so the flag cannot stay
                        // set and pair with a much later click. A newer first click keeps its flag.
                        if (clicked && firstClickTime == clickTime) {
                            clicked = false;
                        }
                    }
                }
            }).start();
        }
    }
}
