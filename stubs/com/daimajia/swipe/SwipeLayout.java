// Stand-in for AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout), which is not served: a small
// working replacement written from this project's callers. The last child is the surface; the
// other children are bottom views revealed by dragging the surface left or right.
package com.daimajia.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface SwipeDenier {
        boolean shouldDenySwipe(MotionEvent ev);
    }

    public interface OnLayout {
        void onLayout(SwipeLayout v);
    }

    private final ViewDragHelper dragHelper;
    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<SwipeDenier> swipeDeniers = new ArrayList<>();
    private final List<OnLayout> onLayoutListeners = new ArrayList<>();
    private DragEdge currentDragEdge = DragEdge.Right;
    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean clickToClose = false;
    private int lastLeft;
    private Status lastStatus = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && isSwipeEnabled();
            }

            // Only Left and Right are handled here, and with no vertical clamp the surface never
            // moves up or down, so Top and Bottom edges passed to addDrag do nothing in this stub,
            // unlike AndroidSwipeLayout, which also swipes from the top and bottom.
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (left > 0) {
                    View bottom = dragEdges.get(DragEdge.Left);
                    if (bottom == null || !leftSwipeEnabled) {
                        return 0;
                    }
                    currentDragEdge = DragEdge.Left;
                    return Math.min(left, bottom.getMeasuredWidth());
                } else if (left < 0) {
                    View bottom = dragEdges.get(DragEdge.Right);
                    if (bottom == null || !rightSwipeEnabled) {
                        return 0;
                    }
                    currentDragEdge = DragEdge.Right;
                    return Math.max(left, -bottom.getMeasuredWidth());
                }
                return 0;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                View bottom = getCurrentBottomView();
                int range = bottom == null ? 0 : bottom.getMeasuredWidth();
                int offset = Math.abs(releasedChild.getLeft());
                // The choice rests only on how far the surface was dragged: past half the bottom
                // view's width it opens, else it closes. The release velocity reaches the
                // listeners but is ignored here, unlike AndroidSwipeLayout, which also opens or
                // closes on a fast fling whatever the distance.
                if (range > 0 && offset > range / 2) {
                    open(true, true);
                } else {
                    close(true, true);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dispatchSwipeEvent(left, true);
            }
        });
    }

    // ---- edges and children ----

    public void addDrag(DragEdge dragEdge, View child) {
        dragEdges.put(dragEdge, child);
        if (child.getParent() != this) {
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            addView(child, 0);
        }
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        View view = dragEdges.get(currentDragEdge);
        if (view == null && getChildCount() > 1) {
            view = getChildAt(getChildCount() - 2);
        }
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bottom views without an explicit edge: the one before the surface opens from the right.
        if (dragEdges.isEmpty() && getChildCount() > 1) {
            dragEdges.put(DragEdge.Right, getChildAt(getChildCount() - 2));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View surface = getSurfaceView();
        if (surface != null && lastLeft != 0) {
            surface.offsetLeftAndRight(lastLeft - surface.getLeft());
        }
        layoutBottomViews();
        for (OnLayout listener : new ArrayList<>(onLayoutListeners)) {
            listener.onLayout(this);
        }
    }

    private void layoutBottomViews() {
        for (Map.Entry<DragEdge, View> entry : dragEdges.entrySet()) {
            View bottom = entry.getValue();
            if (entry.getKey() == DragEdge.Left) {
                bottom.layout(0, bottom.getTop(), bottom.getMeasuredWidth(), bottom.getBottom());
            } else if (entry.getKey() == DragEdge.Right) {
                bottom.layout(getWidth() - bottom.getMeasuredWidth(), bottom.getTop(), getWidth(), bottom.getBottom());
            }
        }
    }

    // ---- switches ----

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    // ---- listeners ----

    public void addSwipeListener(SwipeListener l) {
        if (l != null) {
            swipeListeners.add(l);
        }
    }

    public void removeSwipeListener(SwipeListener l) {
        swipeListeners.remove(l);
    }

    public void addSwipeDenier(SwipeDenier denier) {
        swipeDeniers.add(denier);
    }

    public void addOnLayoutListener(OnLayout l) {
        onLayoutListeners.add(l);
    }

    // ---- state ----

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return Status.Close;
        }
        int left = surface.getLeft();
        if (left == 0) {
            return Status.Close;
        }
        View bottom = getCurrentBottomView();
        if (bottom != null && Math.abs(left) == bottom.getMeasuredWidth()) {
            return Status.Open;
        }
        return Status.Middle;
    }

    public void open(boolean smooth, DragEdge edge) {
        currentDragEdge = edge;
        open(smooth, true);
    }

    public void open(boolean smooth, boolean notify) {
        View surface = getSurfaceView();
        View bottom = getCurrentBottomView();
        if (surface == null || bottom == null) {
            return;
        }
        int target = currentDragEdge == DragEdge.Left ? bottom.getMeasuredWidth() : -bottom.getMeasuredWidth();
        moveSurface(surface, target, smooth, notify);
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    public void close(boolean smooth, boolean notify) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        moveSurface(surface, 0, smooth, notify);
    }

    private void moveSurface(View surface, int targetLeft, boolean smooth, boolean notify) {
        if (smooth && dragHelper.smoothSlideViewTo(surface, targetLeft, surface.getTop())) {
            postInvalidateOnAnimation();
            return;
        }
        surface.offsetLeftAndRight(targetLeft - surface.getLeft());
        dispatchSwipeEvent(targetLeft, notify);
        invalidate();
    }

    private void dispatchSwipeEvent(int surfaceLeft, boolean notify) {
        lastLeft = surfaceLeft;
        Status status = getOpenStatus();
        if (!notify) {
            lastStatus = status;
            return;
        }
        List<SwipeListener> listeners = new ArrayList<>(swipeListeners);
        if (lastStatus == Status.Close && status != Status.Close) {
            for (SwipeListener l : listeners) {
                l.onStartOpen(this);
            }
        } else if (lastStatus == Status.Open && status != Status.Open) {
            for (SwipeListener l : listeners) {
                l.onStartClose(this);
            }
        }
        for (SwipeListener l : listeners) {
            l.onUpdate(this, surfaceLeft, 0);
        }
        if (status != lastStatus) {
            if (status == Status.Open) {
                for (SwipeListener l : listeners) {
                    l.onOpen(this);
                }
            } else if (status == Status.Close) {
                for (SwipeListener l : listeners) {
                    l.onClose(this);
                }
            }
        }
        lastStatus = status;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSwipeEnabled()) {
            return false;
        }
        for (SwipeDenier denier : swipeDeniers) {
            if (denier.shouldDenySwipe(ev)) {
                return false;
            }
        }
        if (clickToClose && ev.getAction() == MotionEvent.ACTION_DOWN && getOpenStatus() == Status.Open) {
            View surface = getSurfaceView();
            Rect rect = new Rect();
            surface.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                close(true);
                return true;
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSwipeEnabled()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }
}
