/*
 * Lays out one content child with the header placed just above its top edge and the footer just
 * below its bottom, and reveals them by scrolling the whole group: a negative scrollY shows the
 * header, a positive one the footer. Touch handling turns vertical finger moves at the content's
 * scroll limits into half as much scroll; onDrag tells the header or footer when the pull crosses
 * its limit, and release either starts a refresh or load or scrolls back. While refreshing or
 * loading, touches go to the content and no new pull can start until onFinishFreshAndLoad resets
 * the state to idle.
 */
package com.calnonia.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pull-to-refresh container. Its content (the child from the layout) sits in the middle; a header
 * is pulled in from above and a footer from below while the content cannot scroll further that
 * way. Released past the header's height it refreshes, past the footer's height it loads more,
 * and the listener is told; onFinishFreshAndLoad() scrolls the header or footer away again.
 */
public class SpringView extends ViewGroup {

    /** Which edges may be pulled. */
    public enum Give {
        /**
         * Only canPullDown and canPullUp read it: TOP lets the header in, BOTTOM the footer.
         */
        BOTH, TOP, BOTTOM, NONE
    }

    /** How header and footer move: over the content, or together with it. */
    public enum Type {
        OVERLAP, FOLLOW
    }

    public interface SpringListener {
        void onRefresh();

        /**
         * startLoadMore calls this; by default it forwards to onLoadmore, so an implementation may
         * override either spelling.
         */
        default void onLoadMore() {
            onLoadmore();
        }

        default void onLoadmore() {
        }
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /** Told on every pull whether the content is at its top. */
    public interface CheckIsTopCallback {
        /**
         * Called each time canPullDown gets past its enable, header and give checks, which can be
         * many times in one gesture.
         */
        void onCheckIsTop(boolean topFlag);
    }

    /** Implemented by headers and footers that follow the pull. */
    public interface DragHandler {
        /** The pull crossed the limit: true when it now would refresh / load on release. */
        void onLimitDes(View rootView, boolean overLimit);

        /**
         * Gets -scrollY: positive while the header is pulled in, negative for the footer.
         */
        void onDropAnim(View rootView, int dy);

        void onStartAnim();

        void onFinishAnim();
    }

    /**
     * Only REFRESHING and LOADING change behaviour, through isRefreshing and onFinishFreshAndLoad;
     * IDLE and DRAGGING are set but never tested.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING = 3;

    private View header;
    private View footer;
    private View content;
    /**
     * -1 (or 0) means no fixed limit: headerLimit() then uses the header's measured height;
     * footerLimit works the same way.
     */
    private int headerLimit = -1;
    private int footerLimit = -1;
    private Give give = Give.BOTH;
    private Type type = Type.FOLLOW;
    private boolean enable = true;
    private boolean enableFooter = true;
    private boolean disableScrollBack = false;
    private int state = STATE_IDLE;
    /**
     * What onDrag last found, so onLimitDes fires only on a change and release can decide without
     * measuring again.
     */
    private boolean overLimit = false;
    /**
     * True from the move that starts a drag until the finger lifts, so later moves skip the slop
     * test.
     */
    private boolean moving = false;
    /**
     * lastY is the previous move, for the step size; downY is where the finger went down, for the
     * slop test.
     */
    private float lastY;
    private float downY;
    private final int touchSlop;
    private final Scroller scroller;

    private SpringListener springListener;
    private OnFreshListener freshListener;
    private CheckIsTopCallback checkIsTopCallback;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The distance in pixels, scaled to the display, a finger must move before a drag starts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    // ---- configuration ----

    public void setListener(SpringListener listener) {
        this.springListener = listener;
    }

    public void setListener(OnFreshListener listener) {
        this.freshListener = listener;
    }

    public void setCheckIsTopCallback(CheckIsTopCallback callback) {
        this.checkIsTopCallback = callback;
    }

    public void setHeader(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        if (header != null) {
            addView(header);
        }
        requestLayout();
    }

    /** The header, released beyond limit pixels (its own height when 0 or less) to refresh. */
    public void setHeader(View header, int limit) {
        setHeader(header);
        this.headerLimit = Math.abs(limit);
    }

    public void setFooter(View footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        if (footer != null) {
            addView(footer);
        }
        requestLayout();
    }

    public void setFooter(View footer, int limit) {
        setFooter(footer);
        this.footerLimit = Math.abs(limit);
    }

    public View getHeaderView() {
        return header;
    }

    public View getFooterView() {
        return footer;
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public Give getGive() {
        return give;
    }

    public void setType(Type type) {
        this.type = type;
        requestLayout();
    }

    public Type getType() {
        return type;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEnableFooter(boolean enableFooter) {
        this.enableFooter = enableFooter;
    }

    /** While set, the next finish jumps back at once instead of scrolling back. */
    public void setDisableScrollBackFlag(boolean disable) {
        this.disableScrollBack = disable;
    }

    /** Forgets a drag in progress. */
    public void resetMoveFlag() {
        moving = false;
        overLimit = false;
    }

    /**
     * True while the header or footer is still pulled in (a refresh or load not yet finished, or
     * scrolling back): the content is pushed by it.
     */
    public boolean isNeedResetAnim() {
        return getScrollY() != 0;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING || state == STATE_LOADING;
    }

    // ---- layout ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Inflated from XML, the first child is the content; header and footer added
            // afterwards come after it.
            content = getChildAt(0);
        }
    }

    private View content() {
        // Finds the content again when it was never set or no longer belongs here: the first child
        // that is neither header nor footer. Views added in code get no onFinishInflate call, so
        // this is how they are found.
        if (content == null || content.getParent() != this) {
            content = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) {
                    content = child;
                    break;
                }
            }
        }
        return content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        View c = content();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == c) {
                // Only the content gets the parent's height spec; header and footer are measured
                // with UNSPECIFIED height so they take their natural height, which is their
                // default pull limit.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = child.getMeasuredHeight();
            } else {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = c != null ? c.getMeasuredWidth() : 0;
        }
        // Example: AT_MOST 800 with content measuring 1200 gives 800, UNSPECIFIED gives 1200,
        // EXACTLY keeps the size given.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(contentHeight, height) : contentHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View c = content();
        if (c != null) {
            c.layout(0, 0, width, height);
        }
        if (header != null) {
            // The header sits in negative coordinates above the visible area and the footer below
            // the bottom, so at scrollY 0 both are out of sight and appear only as the group
            // scrolls.
            header.layout(0, -header.getMeasuredHeight(), width, 0);
        }
        if (footer != null) {
            footer.layout(0, height, width, height + footer.getMeasuredHeight());
        }
    }

    private int headerLimit() {
        if (headerLimit > 0) {
            return headerLimit;
        }
        // 0 when there is no header, and onDrag never counts a limit of 0 as reached.
        return header != null ? header.getMeasuredHeight() : 0;
    }

    private int footerLimit() {
        if (footerLimit > 0) {
            return footerLimit;
        }
        return footer != null ? footer.getMeasuredHeight() : 0;
    }

    // ---- touch ----

    private boolean canPullDown() {
        if (!enable || header == null || (give != Give.BOTH && give != Give.TOP)) {
            return false;
        }
        View c = content();
        // canScrollVertically(-1) false means the content is at its top; with no content the edge
        // counts as reached.
        boolean top = c == null || !c.canScrollVertically(-1);
        if (checkIsTopCallback != null) {
            checkIsTopCallback.onCheckIsTop(top);
        }
        return top;
    }

    private boolean canPullUp() {
        if (!enable || !enableFooter || footer == null || (give != Give.BOTH && give != Give.BOTTOM)) {
            return false;
        }
        View c = content();
        return c == null || !c.canScrollVertically(1);
    }

    /** A move past the touch slop toward a side that can be pulled starts a drag. */
    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // dy is measured from the down point, not the last move: with a touch slop of 8 px, a
        // finger 10 px below the down point while the content is at its top starts pulling the
        // header; 5 px does not.
        if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
            lastY = ev.getY();
            moving = true;
            state = STATE_DRAGGING;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or loading the content keeps every touch, so it can scroll with the
        // header still shown.
        if (isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down arrives here first, so the drag flag from an earlier gesture is cleared
                // here.
                downY = lastY = ev.getY();
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Returning true claims the gesture, so later moves reach this method when no
                // child took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Without an active drag, moves that do not start one are swallowed; while
                // refreshing none can start.
                if (!moving && (isRefreshing() || !startDrag(ev))) {
                    return true;
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Halving the finger step gives resistance: a 100 px move down lowers scrollY by
                // 50, showing 50 px more of the header.
                int target = getScrollY() - (int) (dy / 2);
                // At rest or from the footer side, a move toward the header stops at 0 unless the
                // header may come in; the next check does the same for the footer.
                if (target < 0 && !canPullDown() && getScrollY() >= 0) {
                    target = 0;
                }
                if (target > 0 && !canPullUp() && getScrollY() <= 0) {
                    target = 0;
                }
                scrollTo(0, target);
                onDrag(target);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moving) {
                    moving = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDrag(int scrollY) {
        // scrollY 0 counts as the footer side, but with a limit above 0 it is never over it.
        View handlerView = scrollY < 0 ? header : footer;
        int limit = scrollY < 0 ? headerLimit() : footerLimit();
        // Example: with a 150 px header limit, scrollY -150 or beyond is over, -149 is not.
        boolean over = Math.abs(scrollY) >= limit && limit > 0;
        if (handlerView instanceof DragHandler) {
            DragHandler handler = (DragHandler) handlerView;
            handler.onDropAnim(handlerView, -scrollY);
            // onLimitDes fires only when the result flips, not on every move.
            if (over != overLimit) {
                handler.onLimitDes(handlerView, over);
            }
        }
        overLimit = over;
    }

    private void release() {
        int scrollY = getScrollY();
        // Decided from the last onDrag result. Released over the limit the view stays open at the
        // limit: a 150 px header pulled to -180 settles at -150.
        if (scrollY < 0 && overLimit) {
            startRefresh();
        } else if (scrollY > 0 && overLimit) {
            startLoadMore();
        } else {
            state = STATE_IDLE;
            smoothScrollTo(0);
        }
        // Cleared so the next drag starts from not over the limit.
        overLimit = false;
    }

    private void startRefresh() {
        // State is set before the listeners run, so a listener calling onFinishFreshAndLoad at
        // once still finds a refresh to end and its scroll back replaces the one started here.
        state = STATE_REFRESHING;
        smoothScrollTo(-headerLimit());
        if (header instanceof DragHandler) {
            ((DragHandler) header).onStartAnim();
        }
        // Both listener kinds may be set; the SpringListener is told first.
        if (springListener != null) {
            springListener.onRefresh();
        }
        if (freshListener != null) {
            freshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        smoothScrollTo(footerLimit());
        if (footer instanceof DragHandler) {
            ((DragHandler) footer).onStartAnim();
        }
        if (springListener != null) {
            springListener.onLoadMore();
        }
        if (freshListener != null) {
            freshListener.onLoadmore();
        }
    }

    /** Shows the header and refreshes, as if the user had pulled. */
    public void callFresh() {
        // Does not check give or enable, so a refresh can be started where pulling is turned off.
        if (isRefreshing() || header == null) {
            return;
        }
        startRefresh();
    }

    /** Ends a refresh or a load: the header or footer goes away again. */
    public void onFinishFreshAndLoad() {
        // The previous state chooses which handler gets onFinishAnim; from idle or dragging none
        // does, but the view still scrolls back.
        int previous = state;
        state = STATE_IDLE;
        moving = false;
        overLimit = false;
        if (previous == STATE_REFRESHING && header instanceof DragHandler) {
            ((DragHandler) header).onFinishAnim();
        } else if (previous == STATE_LOADING && footer instanceof DragHandler) {
            ((DragHandler) footer).onFinishAnim();
        }
        // The flag is one-shot: cleared here, so only this finish jumps.
        if (disableScrollBack) {
            disableScrollBack = false;
            scroller.forceFinished(true);
            scrollTo(0, 0);
        } else {
            smoothScrollTo(0);
        }
    }

    private void smoothScrollTo(int y) {
        // Stopping any running animation makes the new one start from the current position; it
        // covers y minus scrollY in 300 ms, e.g. +150 px going from -150 to 0.
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
        // invalidate brings a computeScroll on the next draw.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position and invalidates again until the scroller
        // reports it is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
