/*
 * Wraps a pull-to-refresh layout whose content view is a RecyclerView, and adds paging, a loading
 * indicator and an optional not-logged-in view on top. Pull-down and load-more gestures go to the
 * Listener. Once data arrives, callers report it through showPageData or showFirstPageData. These
 * hide the loading view, turn on the adapter's empty view after the first load, and tell the
 * refresh layout whether more pages exist by comparing the item count with pageSize. resetData
 * puts that state back to "never loaded". Subclasses swap the layout and list through
 * getInflateLayoutId and createRecyclerView, both called from the constructor.
 */
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.adapter.BaseCursorRecyclerViewAdapter;
import com.calnonia.core.widget.parentRecyclerFramework.ChildRecyclerView;
import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.util.KeyboardUtil;

import app.account.BaseApplication;
import app.res.IdRes;
import app.res.LayoutIds;

public class CusCanRefreshLayout extends FrameLayout {
    protected RecyclerView recyclerView;
    private CusLoadingView loadingView;
    /**
     * Stays false until the first page is shown, so an empty list shows no empty view before any
     * data has been loaded.
     */
    private boolean hasLoadedData = false;
    private Listener listener;
    protected CanRefreshLayout refreshLayout;
    private View noLoginView;
    /**
     * A value of 0 or below means a page never counts as full, so showPageData never reports more
     * data.
     */
    private int pageSize = 20;//配置好，上拉加载时用来判断是否还有更多数据，系统默认为20
    private boolean autoCollapseKeyboard = true;//列表滚动的时候自动收起键盘

    public interface Listener {
        void onLoadMore();

        void onRefresh();
    }

    public CusCanRefreshLayout(Context context) {
        super(context);
        initView();
    }

    public CusCanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusCanRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only the two known adapter types can toggle their empty view; a null adapter or any other
     * type is ignored.
     */
    private void setUseEmpty(boolean isUseEmpty) {
        RecyclerView.Adapter mAdapter = getAdapter();
        if (mAdapter == null) {
            return;
        }
        if (mAdapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter) mAdapter).isUseEmpty(isUseEmpty);
        } else if (mAdapter instanceof BaseCursorRecyclerViewAdapter) {
            ((BaseCursorRecyclerViewAdapter) mAdapter).isUseEmpty(isUseEmpty);
        }
    }

    /**
     * Goes through the refresh layout's content view rather than the recyclerView field, because
     * initView calls this before recyclerView is assigned.
     */
    private void bindScrollListener() {
        ((RecyclerView) refreshLayout.getContentView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && autoCollapseKeyboard) {
                    //如果正在拖动，收起键盘
                    KeyboardUtil.hideKeyboard(getContext(), refreshLayout);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * Only a BaseQuickAdapter's list is cleared, and the adapter is not notified here; resetData
     * calls notifyDataSetChanged afterwards.
     */
    private void clearAdapterData() {

        RecyclerView.Adapter mAdapter = getAdapter();
        if (mAdapter == null) {
            return;
        }

        if (mAdapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter) mAdapter).getData().clear();
        }

    }

    /**
     * Runs from every constructor, so a subclass's getInflateLayoutId and createRecyclerView
     * overrides run before that subclass's own fields are initialized. The layout must be inflated
     * first, because every findViewById below depends on it.
     */
    private void initView() {

        LayoutInflater.from(getContext()).inflate(getInflateLayoutId(), this);
        refreshLayout = (CanRefreshLayout) findViewById(IdRes.can_refresh);

        bindScrollListener();

        refreshLayout.setStyle(0, 0);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No null check is done, so setListener must be called before the user can pull to
                // refresh or trigger load-more.
                listener.onRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });

        recyclerView = createRecyclerView();
        // LinearLayoutManager defaults to a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The loading view is optional in the layout; when present, it shows from construction
        // until the first page is delivered.
        loadingView = (CusLoadingView) findViewById(IdRes.can_refresh_loading);
        if (loadingView != null) {
            loadingView.show();
        }

    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        this.recyclerView.addOnScrollListener(listener);
    }

    public void refreshComplete() {
        refreshLayout.refreshComplete();
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    protected int getInflateLayoutId() {
        return LayoutIds.layout_cus_can_refresh_layout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected RecyclerView createRecyclerView() {
        return (RecyclerView) refreshLayout.getContentView();
    }

    public boolean isLoadingMore() {
        return refreshLayout.isLoadingMore();
    }

    public void enableLoadMore() {
        refreshLayout.setHasMoreItems(true);
    }

    public interface ItemCountProvider {
        int getItemCount();
    }

    /**
     * 分页
     */
    public void showPageData(int page, ItemCountProvider itemCountProvider) {
        // This runs only once per load cycle: the first page after construction or after resetData
        // switches the empty view on.
        if (!hasLoadedData) {
            hasLoadedData = true;
            setUseEmpty(true);

        }

        hideLoading();

        // A null provider yields -1, which passes false as the first argument and no more data.
        // Example with pageSize 20: 20 items gives hasMoreData true, 15 gives false, and any count
        // gives false when pageSize is 0.
        int itemCount = itemCountProvider == null ? -1 : itemCountProvider.getItemCount();
        boolean hasMoreData = pageSize > 0 && itemCount >= pageSize;


        refreshLayout.onLoadFinished(
                itemCount < 0 ? false : true,
                hasMoreData,
                page);

    }

    /**
     * 刷新数据
     */
    public void showFirstPageData(ItemCountProvider itemCountProvider) {
        // Page 0 marks the data as a fresh first page rather than an appended one.
        showPageData(0, itemCountProvider);
    }

    /**
     * 清空数据并且重新设置为未加载过，不再显示空视图
     */
    public void resetData() {
        // Removes any not-logged-in view before clearing the data.
        setNoLoginShowView(null);

        clearAdapterData();

        hasLoadedData = false;

        // The empty view is turned off so the cleared list shows blank until the next page
        // arrives.
        setUseEmpty(false);

        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }

        // reset load more
        setNoMoreData();

    }

    /**
     * Disables further load-more and ends any load-more that is still running.
     */
    public void setNoMoreData() {
        refreshLayout.setHasMoreItems(false);
        refreshLayout.loadMoreComplete();
    }


    /**
     * With bindToRecyclerview set, a BaseQuickAdapter attaches itself to the list. Any other
     * adapter is set directly. Either way, the empty view stays off until the first page is shown.
     */
    public void setAdapterWithBind(RecyclerView.Adapter adapter, boolean bindToRecyclerview) {
        if (bindToRecyclerview && adapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter)adapter).bindToRecyclerView(recyclerView);

        } else {
            recyclerView.setAdapter(adapter);
        }

        setUseEmpty(false);

    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapterWithBind(adapter, false);
    }

    public void setAutoCollapseKeyboard(boolean autoCollapseKeyboard) {
        this.autoCollapseKeyboard = autoCollapseKeyboard;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        refreshLayout.setAutoLoadMoreEnabled(enable);
    }

    /**
     * A size of 0 turns off load-more straight away. Other values take effect only at the next
     * showPageData.
     */
    public void setCurPageSize(int pageSize) {
        this.pageSize = pageSize;
        if (pageSize == 0) {
            refreshLayout.setHasMoreItems(false);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLoadFromTopAndStay(boolean loadFromTopAndStay) {
        if (refreshLayout != null) {
            refreshLayout.setLoadFromTopAndStay(loadFromTopAndStay);
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        refreshLayout.setLoadMoreEnabled(enable);
    }

    /**
     * The previous view is always removed first; passing null only clears it. The new view is
     * added on top only when the user is not logged in, and is otherwise kept but hidden.
     */
    public void setNoLoginShowView(View noLoginShowView) {
        if (this.noLoginView != null) {
            removeView(this.noLoginView);
        }
        this.noLoginView = noLoginShowView;
        if (noLoginShowView == null) {
            return;
        }
        if (BaseApplication.getInstance().isLoggedIn()) {
            noLoginShowView.setVisibility(GONE);
        } else {
            addView(noLoginShowView);
            noLoginShowView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Touches are delivered to the list, not to this layout, so the listener sees the list's
        // events.
        recyclerView.setOnTouchListener(listener);

    }

    public void setRefreshEnable(boolean enable) {
        refreshLayout.setRefreshEnabled(enable);
        // A ChildRecyclerView is also told, so it agrees with the refresh layout on whether
        // pull-to-refresh is on.
        if (recyclerView instanceof ChildRecyclerView) {
            ((ChildRecyclerView) recyclerView).setRefreshEnable(enable);
        }
    }

    public void setResetAutoLoadMoreFlagToEnableWhenRefreshComplete(boolean resetFlag) {
        refreshLayout.setResetAutoLoadMoreFlagToEnableWhenRefreshComplete(resetFlag);
    }

}
