/*
 * Turns a Fragment's lifecycle and visibility-hint changes into LazyFragmentCallbacks events on
 * that same fragment. onCreate or the first visible hint fires onFirstCreated once. Once the
 * activity is created, a visible fragment gets onVisible when lazy loading is enabled,
 * onFirstVisible once, and onResumeVisible. Losing visibility or pausing fires onInvisible. The
 * host must forward each lifecycle call here after calling super, so that getUserVisibleHint
 * already holds the new value.
 */
package ui.lazyfragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 这个类实现了对Fragment是否为用户可见的监测，如果是用户可见时进行某些操作
 */
public class LazyDelegate {
    private boolean viewCreated;// fragment或view是否被创建
    private boolean firstVisibleDispatched;// 第一次可见分发标志位
    private boolean createDispatched;// 创建时的分发标志位
    private Fragment fragment;
    private LazyFragmentCallbacks listener;

    public LazyDelegate(Fragment fragment) {
        this.fragment = fragment;
        if (!(fragment instanceof LazyFragmentCallbacks)) {
            // Rejects fragments that do not implement LazyFragmentCallbacks, since every event is
            // sent to the fragment itself.
            throw new IllegalArgumentException("Fragment请实现ImmersionOwner接口");
        }
        this.listener = (LazyFragmentCallbacks) fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before dispatching, so that later hint changes know the view exists.
        viewCreated = true;
        if (fragment != null && fragment.getUserVisibleHint()) {
            if (listener.isLazyEnabled()) {
                listener.onVisible();
            }
            if (!firstVisibleDispatched) {
                listener.onFirstVisible();
                firstVisibleDispatched = true;
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (fragment != null && fragment.getUserVisibleHint()) {
            if (listener.isLazyEnabled()) {
                listener.onVisible();
            }
            // After a configuration change a visible fragment gets onVisible again and
            // onResumeVisible, but never onFirstVisible.
            listener.onResumeVisible();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (fragment != null && fragment.getUserVisibleHint() && !createDispatched) {
            listener.onFirstCreated();
            createDispatched = true;
        }
    }

    public void onDestroy() {
        this.fragment = null;
        // From here on the fragment != null checks make every later call a no-op, and because
        // listener is cleared at the same time it is never used while null.
        this.listener = null;
    }

    public void onHiddenChanged(boolean hidden) {
        if (fragment != null) {
            // Routes hide and show through setUserVisibleHint, which in LazyFragment calls back
            // into onUserVisibleHintChanged, so hidden fragments get the same events as paged
            // ones.
            fragment.setUserVisibleHint(!hidden);
        }
    }

    public void onPause() {
        if (fragment != null) {
            // Fires on every pause, whether or not the fragment was visible.
            listener.onInvisible();
        }
    }

    public void onResume() {
        if (fragment != null && fragment.getUserVisibleHint()) {
            listener.onResumeVisible();
        }
    }

    public void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if (fragment != null) {
            // Reads the fragment's current hint rather than the parameter.
            if (fragment.getUserVisibleHint()) {
                // A fragment made visible before its view exists gets only onFirstCreated here;
                // the visible events wait for onActivityCreated.
                if (!createDispatched) {
                    listener.onFirstCreated();
                    createDispatched = true;
                }
                if (viewCreated && fragment.getUserVisibleHint()) {
                    if (listener.isLazyEnabled()) {
                        listener.onVisible();
                    }
                    if (!firstVisibleDispatched) {
                        listener.onFirstVisible();
                        firstVisibleDispatched = true;
                    }
                    listener.onResumeVisible();
                }
            } else if (viewCreated) {
                // Hiding a fragment before its view exists produces no onInvisible.
                listener.onInvisible();
            }
        }
    }
}
