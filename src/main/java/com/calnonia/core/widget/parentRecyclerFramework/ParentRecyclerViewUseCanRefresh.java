package com.calnonia.core.widget.parentRecyclerFramework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A detail page: a parent list whose first rows are the header and whose last row is a pager of
 * lists. It tells its listener when the header scrolls out of sight or back.
 */
public class ParentRecyclerViewUseCanRefresh extends FrameLayout {

    /** Told when the header leaves the screen and when it comes back. */
    public interface OnHeadStateChangedListener {
        void onHeadShow();

        void onHeadHide();
    }

    private RecyclerView recyclerView;
    private OnHeadStateChangedListener onHeadStateChangedListener;
    private boolean headShown = true;

    public ParentRecyclerViewUseCanRefresh(Context context) {
        super(context);
        init();
    }

    public ParentRecyclerViewUseCanRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Makes the parent list (once). */
    public void init() {
        if (recyclerView != null) {
            return;
        }
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                boolean shown = manager != null && manager.findFirstVisibleItemPosition() <= 0
                        && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1;
                if (shown != headShown) {
                    headShown = shown;
                    if (onHeadStateChangedListener != null) {
                        if (shown) {
                            onHeadStateChangedListener.onHeadShow();
                        } else {
                            onHeadStateChangedListener.onHeadHide();
                        }
                    }
                }
            }
        });
    }

    public void initParent() {
        init();
    }

    public void initRefresh() {
        init();
    }

    public void initView() {
        init();
    }

    public RecyclerView getRecyclerView() {
        init();
        return recyclerView;
    }

    public void setAdapter(ParentRecyclerMultiTypeAdapterUseCanRefresh<?> adapter) {
        init();
        recyclerView.setAdapter(adapter);
    }

    public void setOnHeadStateChangedListener(OnHeadStateChangedListener listener) {
        this.onHeadStateChangedListener = listener;
    }

    /** Scrolls back to the header. */
    public void scrollToTop() {
        init();
        recyclerView.scrollToPosition(0);
    }
}
