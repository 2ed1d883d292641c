package co.velvitro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A bottom panel of two children stacked vertically: a drag handle first, then the content.
 * Collapsed, only the handle shows; expanded, the content shows below it. Tapping the drag view
 * toggles the panel, dragging it up expands and dragging it down collapses.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    private boolean expanded = true;
    private final int touchSlop;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The handle that takes taps and drags; usually the first child.
     */
    public void setDragView(View dragView) {
        dragView.setOnTouchListener(new OnTouchListener() {
            private float downY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getRawY() - downY;
                        if (dy < -touchSlop) {
                            dragged = true;
                            expandPane();
                        } else if (dy > touchSlop) {
                            dragged = true;
                            collapsePane();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) {
                            if (expanded) {
                                collapsePane();
                            } else {
                                expandPane();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void expandPane() {
        expanded = true;
        updateContent();
    }

    public void collapsePane() {
        expanded = false;
        updateContent();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateContent();
    }

    /**
     * Every child after the handle is the content.
     */
    private void updateContent() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}
