// Stand-in for SwipeBackLayout (me.imid.swipebacklayout; the library is not served): a small
// working replacement. attachToActivity puts the activity's content inside this layout; dragging
// the content from the left edge past the threshold slides it away and finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    /**
     * Only the left edge is tracked, and the threshold stays fixed at 0.3. The library can also
     * track the right and bottom edges and lets the threshold be changed.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private float scrollPercent;
    private boolean enable = true;
    private boolean overThreshold;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                boolean edge = dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
                if (edge) {
                    overThreshold = false;
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        l.onEdgeTouch(EDGE_LEFT);
                    }
                }
                return child == contentView && edge;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return 1;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.min(child.getWidth(), Math.max(left, 0));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                scrollPercent = Math.abs((float) left / Math.max(1, contentView.getWidth()));
                if (scrollPercent >= DEFAULT_SCROLL_THRESHOLD && !overThreshold) {
                    overThreshold = true;
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        l.onScrollOverThreshold();
                    }
                }
                if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int left = xvel > 0 || scrollPercent > DEFAULT_SCROLL_THRESHOLD ? releasedChild.getWidth() : 0;
                dragHelper.settleCapturedViewAt(left, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onScrollStateChange(state, scrollPercent);
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setContentView(View view) {
        contentView = view;
    }

    /** Moves the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        if (contentView != null) {
            dragHelper.smoothSlideViewTo(contentView, contentView.getWidth(), 0);
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
