/*
 * ListView with a pull-down header that asks a listener to refresh. The header is measured once,
 * added as the first, unselectable header view and hidden by a negative top padding equal to its
 * height. onScroll records the first visible position, so onTouchEvent only starts a pull at the
 * top. Drags then move headState between DONE, PULL_To_REFRESH and RELEASE_To_REFRESH, and
 * updateHeaderState redraws the header for each state. Releasing past the threshold enters
 * CUSTOM_REFRESHING and calls the refresh listener; nothing in this class leaves that state, so
 * other code sets headState to DONE and calls updateHeaderState to hide the header.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res2.ColorIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

public class PushToLoadMoreListView extends ListView implements
        android.widget.AbsListView.OnScrollListener {

    /**
     * Values of headState. While it is CUSTOM_REFRESHING or LOADING, onTouchEvent does no header
     * handling on drag or release.
     */
    private final static int RELEASE_To_REFRESH = 0;
    private final static int PULL_To_REFRESH = 1;
    private final static int CUSTOM_REFRESHING = 2;

    // 完成刷新
    private final static int DONE = 3;
    private final static int LOADING = 4;

    private LayoutInflater headerInflater;

    private ImageView headerArrow;
    /**
     * 刷新进度条
     */
    private ProgressBar headerProgress;

    private LinearLayout headerLayout;

    private TextView headerTips;
    /**
     * 最近更新：XX:YY
     */
    private TextView headerLastUpdated;

    /**
     * Natural header height in pixels, measured once; it is both the hidden offset and the pull
     * threshold.
     */
    private int headerHeight;

    /**
     * Touch Y where the current pull started; every drag distance is measured from it.
     */
    private int startY;

    private boolean refreshEnabled = true;

    /**
     * True from the first down or move event seen at the top of the list until the finger lifts.
     */
    private boolean pulling = false;
    // 箭头向下的动画
    private RotateAnimation flipDownAnimation;
    // 箭头向上的动画
    private RotateAnimation flipUpAnimation;
    // 是否由松开可刷新状态退回
    private boolean bounceBack;

    /**
     * Current header state; it is public, and updateHeaderState acts on whatever value it holds.
     */
    public int headState;

    ImageView headCustomImage;

    AnimationDrawable headCustomAnimation;

    /**
     * Position of the first visible row, counting the header, so 0 means the header row is at the
     * top.
     */
    private int firstVisibleItem;

    /**
     * Index just past the last visible data row, handed to the scroll state listener.
     */
    private int visibleCount;

    private OnRefreshListener refreshListener;

    private OnScrollStateChangeListener scrollStateListener;

    private OnFooterClickListener footerClickListener;

    private OnActionUpListener actionUpListener;

    /**
     * Receives forwarded scroll events, because the list registers itself as its own scroll
     * listener.
     */
    private AbsListView.OnScrollListener outerScrollListener;


    public PushToLoadMoreListView(Context context) {
        super(context);
        initHeader(context);
    }

    public void setOuterOnScrollListener(AbsListView.OnScrollListener outerScrollListener) {
        this.outerScrollListener = outerScrollListener;
    }

    public void setOnRefreshCompleteListener(OnRefreshCompleteListener refreshCompleteListener) {
    }

    public interface OnActionUpListener {
        /**
         * 手指离开屏幕的回调
         */
        void onActionUp();
    }

    public PushToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        setCacheColorHint(context.getResources().getColor(ColorIds.transparent));


        // header layout
        headerInflater = LayoutInflater.from(context);
        headerLayout = (LinearLayout) headerInflater.inflate(
                LayoutIds.cus_im_push_to_load_more_listview, null);
        headerArrow = (ImageView) headerLayout
                .findViewById(IdRes.head_arrowImageView);
        headerArrow.setMinimumWidth(70);
        headerArrow.setMinimumHeight(50);
        headerProgress = (ProgressBar) headerLayout
                .findViewById(IdRes.head_progressBar);
        headerTips = (TextView) headerLayout
                .findViewById(IdRes.head_tipsTextView);

        // 自定义progressbar
        headCustomImage = (ImageView) headerLayout.findViewById(IdRes.head_custom_progressBar);
        headCustomAnimation = (AnimationDrawable) headCustomImage.getDrawable();
        // 显示最近更新时间
        headerLastUpdated = ((TextView) headerLayout
                .findViewById(IdRes.head_lastUpdatedTextView));

        headerLastUpdated.setVisibility(View.GONE);
        // The header has no parent yet, so it is measured here to learn its height before the
        // first layout.
        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();
        // A negative top padding equal to the height pushes the whole header above the list's top
        // edge, hiding it while it stays in the list.
        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
        headerLayout.invalidate();
        // Added with no data and as not selectable, so it never acts as a clickable item.
        addHeaderView(headerLayout, null, false);
        // The list must stay its own scroll listener, since onTouchEvent relies on the
        // firstVisibleItem saved in onScroll; other code uses setOuterOnScrollListener instead.
        setOnScrollListener(this);


        // Flips the arrow up over 250 ms when entering the release state; fill-after keeps it
        // flipped.
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        // Reverses that flip in 200 ms when a drag falls back from release to pull.
        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        // Starts hidden and idle.
        headState = DONE;
    }

    /**
     * 测量子控件与子控件的宽高
     *
     * @param child 子View
     */
    private void measureView(View child) {
        // A view inflated with a null parent has no layout params, so a default of match-parent
        // width and wrap-content height is used.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // 测量控件
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; wrap or match falls back to unspecified, so
        // the content sets its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * state差异化处理
     */
    public void updateHeaderState() {
        switch (headState) {
            case CUSTOM_REFRESHING:
                // Zero padding shows the whole header while the frame animation runs, and
                // setSelection(0) scrolls back to it.
                headerLayout.setPadding(0, 0, 0, 0);
                headerArrow.setVisibility(View.GONE);
                headerArrow.clearAnimation();
                // 显示动画
                headCustomImage.setVisibility(View.VISIBLE);
                headCustomAnimation.start();
                headerTips.setText("加载中...");
                // 将列表的 焦点放第一行
                setSelection(0);
                break;
            case RELEASE_To_REFRESH:
                headerArrow.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
                headerTips.setVisibility(View.VISIBLE);
                headerArrow.clearAnimation();
                headerArrow.startAnimation(flipUpAnimation);
                headerTips.setText("松开可刷新");

                break;
            case PULL_To_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerTips.setVisibility(View.VISIBLE);
                headerArrow.clearAnimation();
                headerArrow.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (bounceBack) {
                    bounceBack = false;
                    headerArrow.clearAnimation();
                    headerArrow.startAnimation(flipDownAnimation);
                    headerTips.setText("下拉刷新");
                } else {
                    headerTips.setText("下拉刷新");
                }
                break;
            case DONE:
                // Re-applies the hidden offset; setting headState to DONE and calling this method
                // hides the header after a refresh.
                headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
                headerProgress.setVisibility(View.GONE);
                headCustomImage.setVisibility(View.GONE);
                headCustomImage.clearAnimation();
                headerTips.setText("刷新完成");
                break;
        }
    }

    public void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();

        }
    }

    public void setAdapterInternal(BaseAdapter adapter, String key) {
        super.setAdapter(adapter);
    }

    public OnActionUpListener getActionUpListener() {
        return actionUpListener;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public OnFooterClickListener getOnFooterClickListener() {
        return footerClickListener;
    }

    /**
     * 滚动状态改变的监听
     *
     * @return {@link OnScrollStateChangeListener}
     */
    public OnScrollStateChangeListener getOnScrollStateChangListener() {
        return scrollStateListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Saved for onTouchEvent, which only arms a pull when this is 0.
        this.firstVisibleItem = firstVisibleItem;
        // 最后一条数据的item
        visibleCount = firstVisibleItem + visibleItemCount
                - getHeaderViewsCount() - getFooterViewsCount();
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollStateListener != null) {
            // Passes the visibleCount from the latest onScroll.
            scrollStateListener.onScrollStateChange(view, scrollState, visibleCount);
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled) {
            switch (event.getAction()) {
                // 手指放在屏幕上就触发,无论手势是否滑动
                case MotionEvent.ACTION_DOWN:
                    // A pull only arms when the header row is the first visible position, that is,
                    // the list is scrolled to the top.
                    if (firstVisibleItem == 0 && !pulling) {
                        pulling = true;
                        startY = (int) event.getY();
                    }
                    break;
                // 手指在屏幕上滑动触发的事件
                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) event.getY();
                    // Also arms when the list reaches the top during a drag that started lower,
                    // taking the current Y as the origin.
                    if (!pulling && firstVisibleItem == 0) {
                        pulling = true;
                        startY = moveY;
                    }
                    // While refreshing or loading, drags only scroll the list.
                    if (headState != CUSTOM_REFRESHING && pulling
                            && headState != LOADING) {
                        if (headState == RELEASE_To_REFRESH) {
                            setSelection(0);
                            // 由RELEASE_To_REFRESH过渡到 PULL_To_REFRESH状态
                            if (((moveY - startY) / 2 < headerHeight)
                                    && (moveY - startY) > 0) {
                                headState = PULL_To_REFRESH;
                                updateHeaderState();

                                // 退回，进入完成状态
                            } else if (moveY - startY <= 0) {
                                headState = DONE;
                                updateHeaderState();
                            }
                        }
                        if (headState == PULL_To_REFRESH) {
                            // Keeps the header row at the top while it grows.
                            setSelection(0);

                            // 进入松开就刷新状态
                            if (((moveY - startY) / 2 >= headerHeight)) {
                                headState = RELEASE_To_REFRESH;
                                bounceBack = true;
                                updateHeaderState();

                                // 退回，进入完成状态
                            } else if (moveY - startY <= 0) {
                                headState = DONE;
                                updateHeaderState();
                            }
                        }
                        // 完成状态，进入下拉刷新
                        if (headState == DONE) {
                            if (moveY - startY > 0) {
                                headState = PULL_To_REFRESH;
                                updateHeaderState();
                            }
                        }
                        // 进入下拉刷新状态
                        if (headState == PULL_To_REFRESH) {
                            // 更新头部
                            headerLayout.setPadding(0, -1 * headerHeight
                                    + (moveY - startY) / 2, 0, 0);
                        }
                        // 进入松开就刷新状态
                        if (headState == RELEASE_To_REFRESH) {
                            // 显示出所有的头部
                            headerLayout.setPadding(0, (moveY - startY) / 2
                                    - headerHeight, 0, 0);

                        }
                    }
                    break;
                // 手指放开屏幕触发事件
                case MotionEvent.ACTION_UP:
                    // The action-up listener fires once and is then cleared, so it must be set
                    // again for the next gesture.
                    if (actionUpListener != null) {
                        actionUpListener.onActionUp();
                        actionUpListener = null;
                    }
                    if (headState != CUSTOM_REFRESHING && headState != LOADING) {
                        // 不完成刷新
                        if (headState == PULL_To_REFRESH) {
                            headState = DONE;
                            updateHeaderState();
                        }
                        // 松开可刷新状态，开始刷新
                        if (headState == RELEASE_To_REFRESH) {
                            headState = CUSTOM_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    // Reset on every lift, so the next gesture starts a fresh pull.
                    pulling = false;
                    bounceBack = false;
                    break;
            }
        }
        // Always hands the event to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(event);
    }

    public void setActionUpListener(OnActionUpListener actionUpListener) {
        this.actionUpListener = actionUpListener;
    }

    public void setAdapter(BaseAdapter adapter) {
        setAdapterInternal(adapter, "");
    }

    /**
     * 添加footer的监听
     */
    public void setOnFooterClickListener(OnFooterClickListener listener) {
        this.footerClickListener = listener;
    }

    /**
     * 滚动状态改变的监听
     */
    public void setOnScrollStateChangListener(OnScrollStateChangeListener listener) {
        this.scrollStateListener = listener;
    }

    /**
     * 设置下拉刷新的监听
     *
     * @param listener {@link OnRefreshListener}
     */
    public void setonRefreshListener(OnRefreshListener listener) {
        // Also turns pull handling on.
        refreshListener = listener;
        refreshEnabled = true;
    }

    /**
     * 刷新监听接口
     *
     */
    public interface OnRefreshListener {
        /**
         * 刷新时触发
         */
        void onRefresh();
    }

    /**
     * footerView点击接口
     *
     */
    public interface OnFooterClickListener {

    }

    /**
     * 滚动状态监听接口
     *
     */
    public interface OnScrollStateChangeListener {
        /**
         * 滚动状态改变时
         *
         * @param scrollState  滚动状态
         * @param visibleCount
         */
        public void onScrollStateChange(AbsListView view, int scrollState,
                                        int visibleCount);
    }

    public interface OnRefreshCompleteListener {

    }
}
