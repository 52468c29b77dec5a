// Stand-in for the observable list view library's ObservableRecyclerView (com.tixa.core; not
// served): a RecyclerView that reports its vertical scroll offset to registered callbacks.
package com.tixa.core.observableView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ObservableRecyclerView extends RecyclerView {
    public interface ScrollViewCallbacks {
        void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    }

    private final List<ScrollViewCallbacks> callbacks = new ArrayList<>();
    private int scrollY;

    public ObservableRecyclerView(Context context) {
        this(context, null);
    }

    public ObservableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // In this stub firstScroll is true only when the offset leaves 0, whereas the
                // library sets it on the first scroll of each drag.
                boolean first = scrollY == 0 && dy != 0;
                scrollY += dy;
                boolean dragging = getScrollState() == SCROLL_STATE_DRAGGING;
                for (ScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onScrollChanged(scrollY, first, dragging);
                }
            }
        });
    }

    public void addScrollViewCallbacks(ScrollViewCallbacks callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeScrollViewCallbacks(ScrollViewCallbacks callback) {
        callbacks.remove(callback);
    }

    public int getmScrollY() {
        return scrollY;
    }
}
