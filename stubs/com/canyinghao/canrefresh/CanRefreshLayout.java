// Stand-in for CanRefresh's CanRefreshLayout (com.canyinghao.canrefresh; the library is not
// served): a small working replacement written from this project's callers. Its children are the
// header, the content and the footer (ids can_refresh_header / can_content_view /
// can_refresh_footer, else by order). Pulling the content down from its top past the header's
// height starts a refresh; scrolling a RecyclerView content to its end loads more while more items
// are announced.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class CanRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static final int CLASSIC = 0;
    public static final int UPPER = 1;
    public static final int LOWER = 2;
    public static final int MID = 3;

    private View headerView;
    private View contentView;
    private View footerView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean autoLoadMoreEnabled = true;
    private boolean hasMoreItems = true;
    private boolean loadFromTopAndStay;
    private boolean resetAutoLoadMoreFlag;
    private boolean refreshing;
    private boolean loadingMore;
    private int headStyle;
    private int footStyle;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View childById(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = childById("can_refresh_header");
        contentView = childById("can_content_view");
        footerView = childById("can_refresh_footer");
        int count = getChildCount();
        if (contentView == null) {
            contentView = count == 1 ? getChildAt(0) : (count > 1 ? getChildAt(1) : null);
        }
        if (headerView == null && count > 1 && getChildAt(0) != contentView) {
            headerView = getChildAt(0);
        }
        if (footerView == null && count > 2 && getChildAt(2) != contentView) {
            footerView = getChildAt(2);
        }
        setVisible(headerView, false);
        setVisible(footerView, false);
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        autoLoadMore();
                    }
                }
            });
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setStyle(int headStyle, int footStyle) {
        this.headStyle = headStyle;
        this.footStyle = footStyle;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setAutoLoadMoreEnabled(boolean enabled) {
        autoLoadMoreEnabled = enabled;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /** Keeps a refresh triggered from the top on the header until it completes. */
    public void setLoadFromTopAndStay(boolean loadFromTopAndStay) {
        this.loadFromTopAndStay = loadFromTopAndStay;
    }

    public void setResetAutoLoadMoreFlagToEnableWhenRefreshComplete(boolean reset) {
        this.resetAutoLoadMoreFlag = reset;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Starts a refresh as if the user had pulled the content down. */
    public void autoRefresh() {
        startRefresh();
    }

    private void startRefresh() {
        if (!refreshEnabled || refreshing) {
            return;
        }
        refreshing = true;
        setVisible(headerView, true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void autoLoadMore() {
        if (!loadMoreEnabled || !autoLoadMoreEnabled || !hasMoreItems || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        setVisible(footerView, true);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setVisible(headerView, false);
        if (contentView != null) {
            contentView.setTranslationY(0);
        }
        if (resetAutoLoadMoreFlag) {
            autoLoadMoreEnabled = true;
        }
    }

    public void loadMoreComplete() {
        loadingMore = false;
        setVisible(footerView, false);
    }

    /**
     * Ends a refresh or load-more: the one in progress completes and hasMore is recorded; the list
     * in the content view shows the items its adapter now holds.
     */
    public void onLoadFinished(boolean success, boolean hasMore) {
        if (success) {
            hasMoreItems = hasMore;
            if (contentView instanceof RecyclerView
                    && ((RecyclerView) contentView).getAdapter() != null) {
                ((RecyclerView) contentView).getAdapter().notifyDataSetChanged();
            }
        }
        refreshComplete();
        loadMoreComplete();
    }

    /** The same for the given page; page 0 is the first page. */
    public void onLoadFinished(boolean success, boolean hasMore, int page) {
        onLoadFinished(success, success ? hasMore : page > 0 && hasMoreItems);
    }

    private boolean contentAtTop() {
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float distance = Math.max(0, event.getY() - downY) / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (contentView != null) {
                    contentView.setTranslationY(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int threshold = headerView != null && headerView.getHeight() > 0 ? headerView.getHeight() : touchSlop * 6;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && distance >= threshold) {
                    startRefresh();
                }
                if (contentView != null && !(refreshing && loadFromTopAndStay)) {
                    contentView.setTranslationY(0);
                }
                return true;
            default:
                return true;
        }
    }
}
