/*
 * Defers data loading until the fragment's view exists. A loadWithArgs call made while
 * BaseFragment's viewCreating flag is true only stores its arguments, and onCreateView replays
 * them once setup has finished. onResume always runs onLoad through forceLoad. firstShow tells
 * onVisibilityChanged whether this is the first load since the view was created.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends BaseFragment {

    private String title = "";
        // 标记当前刷新页面的状态
    private boolean firstShow = true;
    // 存储参数
    private Object[] mArgs;
    // 标记loadData操作是否在视图创建完成前被调用
    protected boolean argsPending = false;
    // 是否该加载数据
    protected boolean loadPending;

    public void forceLoad() {
        loadPending = false;
        this.onLoad();
    }

    protected void onLoad() {

    }

    public void loadIfPending() {
        if (loadPending) {
            loadPending = false;
            this.onLoad();
        }
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // super must run first: it clears viewCreating, so the replayed loadWithArgs below is not
        // deferred again.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (this.shouldAutoLoad()) {
            this.showLoading();
        }
        // Reset on every view creation, so a recreated view reports its next load as the first one
        // again.
        firstShow = true;
        loadPending = false;
        if (argsPending) {
            argsPending = false;
            loadWithArgs(mArgs);
        }
        return view;
    }

    @Override
    public void onResume() {
            super.onResume();
            forceLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 视图创建后是否显示加载状态
     */
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * Called by subclasses once their views are set up; a hook for further setup.
     */
    protected void onViewsCreated() {
    }

    protected abstract void onLazyShown();

    protected abstract void onVisibilityChanged(boolean firsts);

    public final void onPageShown() {
        this.onLazyShown();
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onViewportChanged(int currentIndex, int visibleCount) {
    }

    protected void onLoadData(Object[] args) {

    }

    public final void loadWithArgs(Object[] args) {
        if (this.viewCreating) {
            argsPending = true;
            // Only the latest arguments are kept; several calls during creation are replayed once,
            // with the last arguments.
            this.mArgs = args;
            return;
        }
        loadIfPending();
        // Example: after onCreateView, the first call passes true, and later calls pass false
        // until the view is recreated.
        onVisibilityChanged(firstShow);
        firstShow = false;
        onLoadData(args);
    }
}
