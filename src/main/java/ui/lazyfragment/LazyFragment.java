/*
 * Abstract Fragment that forwards each lifecycle and visibility-hint call to a LazyDelegate after
 * the framework's own handling, and gives empty defaults for the callbacks. Subclasses must still
 * implement onVisible, which this class leaves out, and can override isLazyEnabled to stop
 * onVisible from being dispatched.
 */
package ui.lazyfragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 该Fragment依据生命周期更新Visible状态。        <br/>
 * 可见状态的更新是通过setUserVisibleHint更新的
 */
public abstract class LazyFragment extends Fragment implements LazyFragmentCallbacks {

    /**
     * Created during field initialization with this; the delegate's type check passes because this
     * class implements LazyFragmentCallbacks.
     */
    private LazyDelegate delegate = new LazyDelegate(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Calling super first lets the delegate see the new hint through getUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);
        delegate.onUserVisibleHintChanged(isVisibleToUser);
    }

    @Override
    public void onFirstVisible() {
    }

    public void onResumeVisible() {
    }

    public void onInvisible() {
    }

    @Override
    public void onFirstCreated() {
    }

    public boolean isLazyEnabled() {
        // Returning true makes the delegate call onVisible on every visible transition; returning
        // false suppresses only onVisible.
        return true;
    }
}
