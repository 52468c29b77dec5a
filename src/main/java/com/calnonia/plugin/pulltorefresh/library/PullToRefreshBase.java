/*
 * Wraps a subclass-made view T in a SpringView so it can be pulled at its top or bottom. It turns
 * the SpringView's refresh and load-more callbacks into this class's two listener kinds. The
 * constructor builds the SpringView, asks the subclass for the view, puts it inside with the stock
 * header and footer, then applies Mode by mapping it to the edges SpringView lets pull. Callers
 * start a refresh with setRefreshing and call onRefreshComplete when their work is done, since
 * SpringView holds the header or footer open until then.
 */
package com.calnonia.plugin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;

/**
 * A view of type T that can be pulled from its start to refresh and from its end to load more.
 * The pulling is done by a SpringView around the refreshable view; Mode says which ends pull.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * In setMode, DISABLED and MANUAL_REFRESH_ONLY both turn off pulling at either edge;
     * setRefreshing does not look at the mode, so it works for every value.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final SpringView springView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        springView = new SpringView(context);
        // Called from this constructor, before the subclass's own field initialisers and
        // constructor body run, so an implementation must not rely on its instance fields. The
        // view is added before header and footer, so SpringView takes it as its content child (the
        // first child that is neither header nor footer).
        refreshableView = createRefreshableView(context, attrs);
        springView.addView(refreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        springView.setHeader(new SpringHeaderView(context));
        springView.setFooter(new SpringFooterView(context));
        addView(springView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                onPulled(true);
            }

            @Override
            public void onLoadmore() {
                onPulled(false);
            }
        });
        // Pushes the default PULL_FROM_START to the SpringView, whose own default would let both
        // edges pull.
        setMode(mode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    protected SpringView getSpringView() {
        return springView;
    }

    /**
     * The plain listener fires for both ends; with both listeners set, each pull reaches both, the
     * plain one first.
     */
    private void onPulled(boolean fromStart) {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        switch (mode) {
            case PULL_FROM_START:
                springView.setGive(SpringView.Give.TOP);
                break;
            case PULL_FROM_END:
                springView.setGive(SpringView.Give.BOTTOM);
                break;
            case BOTH:
                springView.setGive(SpringView.Give.BOTH);
                break;
            default:
                springView.setGive(SpringView.Give.NONE);
                break;
        }
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    /** Starts a refresh as if pulled from the start. */
    public void setRefreshing() {
        // SpringView runs the same refresh path as a real pull, so the listeners here are told
        // too, through onPulled(true); nothing happens while a refresh or load is already running.
        springView.callFresh();
    }

    public boolean isRefreshing() {
        return springView.isRefreshing();
    }

    /** Ends the refresh or load that a pull started. */
    public void onRefreshComplete() {
        // When nothing is running this only scrolls the view back to rest.
        springView.onFinishFreshAndLoad();
    }
}
