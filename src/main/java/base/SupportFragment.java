package base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ui.lazyfragment.LazyDelegate;
import ui.lazyfragment.LazyFragmentCallbacks;

/**
 * Fragment base of the app's pages. It tells its subclass when it becomes visible to the user
 * and when it stops being visible (in a pager or with show/hide), through LazyDelegate:
 * initData() runs the first time the page is seen. A page in a pager is also told
 * onRefreshTick() by its host at each refresh tick.
 */
public abstract class SupportFragment extends Fragment implements LazyFragmentCallbacks {

    private final LazyDelegate lazyDelegate = new LazyDelegate(this);

    public void onRefreshTick() {
    }

    /** The key under which the page caches its data; none by default. */
    protected String getCacheKey() {
        return null;
    }

    /** Loads the page's data; runs the first time the page is visible. */
    public void initData() {
    }

    @Override
    public void onFirstVisible() {
        initData();
    }

    @Override
    public void onResumeVisible() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onFirstCreated() {
    }

    @Override
    public boolean isLazyEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lazyDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        lazyDelegate.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lazyDelegate.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        lazyDelegate.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyDelegate.onUserVisibleHintChanged(isVisibleToUser);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lazyDelegate.onConfigurationChanged(newConfig);
    }
}
