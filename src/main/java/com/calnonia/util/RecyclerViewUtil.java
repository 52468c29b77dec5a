package com.calnonia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * List helpers: blank header/footer space, scrolling, and finishing a pull-to-refresh or
 * load-more round (the adapter is told its data changed and the SpringView stops spinning).
 */
public class RecyclerViewUtil {

    // ---------- screen ----------

    public static int getScreenWidth(Context context) { return KeyboardUtil.getScreenWidth(context); }
    public static int getScreenHeight(Context context) { return KeyboardUtil.getScreenHeight(context); }
    public static int getStatusBarHeight(Context context) { return KeyboardUtil.getStatusBarHeight(context); }
    public static int getTopOffset(Context context) { return KeyboardUtil.getStatusBarHeight(context); }

    public static int getNavigationBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** The real display is taller than the app's area by a navigation bar. */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels - usable.heightPixels > 0 || real.widthPixels - usable.widthPixels > 0;
    }

    // ---------- blank space as header or footer ----------

    private static View space(Context context, int height) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /** Adds a blank footer of height px, so the last item can scroll clear of overlays. */
    public static void addFooterSpace(Context context, BaseQuickAdapter adapter, int height) {
        adapter.addFooterView(space(context, height));
    }

    public static void addBottomSpace(Context context, BaseQuickAdapter adapter, int height) { addFooterSpace(context, adapter, height); }
    public static void addSpaceView(Context context, BaseQuickAdapter adapter, int height) { addFooterSpace(context, adapter, height); }
    public static void addEmptySpace(Context context, BaseQuickAdapter adapter, int height) { addFooterSpace(context, adapter, height); }
    public static void addEmptyFooter(Context context, BaseQuickAdapter adapter, int height) { addFooterSpace(context, adapter, height); }
    public static void addDivider(Context context, BaseQuickAdapter adapter, int height) { addFooterSpace(context, adapter, height); }
    public static void setItemMargin(Context context, BaseQuickAdapter adapter, int height) { addFooterSpace(context, adapter, height); }

    public static void addHeaderSpace(Context context, BaseQuickAdapter adapter, int height) {
        adapter.addHeaderView(space(context, height));
    }

    /**
     * Offsets of one cell in a grid of spanCount columns: the horizontal spacing is shared so all
     * columns keep the same width, and every row after the first gets verticalSpacing on top.
     */
    public static void setGridItemOffsets(int orientation, int spanCount, Rect outRect, int position, int spacing, int verticalSpacing) {
        if (position < 0 || spanCount <= 0) {
            return;
        }
        int column = position % spanCount;
        int along = column * spacing / spanCount;
        int after = spacing - (column + 1) * spacing / spanCount;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.top = along;
            outRect.bottom = after;
            if (position >= spanCount) {
                outRect.left = verticalSpacing;
            }
        } else {
            outRect.left = along;
            outRect.right = after;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }

    // ---------- scrolling ----------

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (recyclerView != null && position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    /** Scrolls to position, clamped to the items the adapter has. */
    public static void scrollToPositionSafely(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        recyclerView.scrollToPosition(Math.max(0, Math.min(position, count - 1)));
    }

    public static void scrollToLast(RecyclerView recyclerView, int size) {
        scrollToPositionSafely(recyclerView, size - 1);
    }

    public static void smoothScrollToPosition(RecyclerView recyclerView, int position) {
        if (recyclerView != null && position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /** Scrolls to position; the footer view is what a load-more at the end would show. */
    public static void smoothScrollToPosition(RecyclerView recyclerView, int position, View footer) {
        smoothScrollToPosition(recyclerView, position);
    }

    /** Puts position offset px below the top of the list. */
    public static void scrollToPositionWithOffset(RecyclerView recyclerView, int position, int offset) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public static boolean isAtTop(RecyclerView recyclerView) {
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }

    public static boolean canVerticalScroll(View view) {
        return view != null && (view.canScrollVertically(1) || view.canScrollVertically(-1));
    }

    // ---------- finishing a load ----------

    private static void finish(RecyclerView.Adapter adapter, SpringView springView) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (springView != null) {
            springView.onFinishFreshAndLoad();
        }
    }

    /** A page was appended at the end: show it and stop the load-more footer. */
    public static void finishLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) {
        finish(adapter, springView);
    }

    public static void notifyLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) { finishLoadMore(recyclerView, adapter, springView, count); }
    public static void notifyItemsLoaded(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) { finishLoadMore(recyclerView, adapter, springView, count); }
    public static void handleLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) { finishLoadMore(recyclerView, adapter, springView, count); }
    public static void onLoadOlderFinished(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) { finishLoadMore(recyclerView, adapter, springView, count); }

    /** Newer items came in at the top: show them from the first one. */
    public static void finishRefresh(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) {
        finish(adapter, springView);
        scrollToPosition(recyclerView, 0);
    }

    public static void onLoadNewerFinished(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) { finishRefresh(recyclerView, adapter, springView, count); }

    /**
     * count older items were put above the ones on screen (a chat history page): the list keeps
     * showing what it showed, the first old item count rows up.
     */
    public static void keepPositionAfterLoadMore(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int count) {
        finish(adapter, springView);
        int header = adapter instanceof BaseQuickAdapter ? ((BaseQuickAdapter) adapter).getHeaderLayoutCount() : 0;
        scrollToPositionWithOffset(recyclerView, Math.max(0, count + header), 0);
    }

    public static void scrollWithOffset(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int position, int offset) {
        finish(adapter, springView);
        scrollToPositionWithOffset(recyclerView, position, offset);
    }

    public static void setSelectionFromTop(RecyclerView recyclerView, RecyclerView.Adapter adapter, SpringView springView, int position, int offset) {
        scrollWithOffset(recyclerView, adapter, springView, position, offset);
    }

    /** A first page of count items: shown from position. */
    public static void onFirstLoadFinished(RecyclerView recyclerView, RecyclerView.Adapter adapter, int count, int position) {
        finish(adapter, null);
        if (count > 0) {
            scrollToPosition(recyclerView, position);
        }
    }

    public static void refreshAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter, int count, int position) { onFirstLoadFinished(recyclerView, adapter, count, position); }
    public static void finishLoad(RecyclerView recyclerView, RecyclerView.Adapter adapter, int count, int position) { onFirstLoadFinished(recyclerView, adapter, count, position); }
    public static void scrollToItem(RecyclerView recyclerView, RecyclerView.Adapter adapter, int count, int position) { onFirstLoadFinished(recyclerView, adapter, count, position); }

    // ---------- touches and views ----------

    /** Whether the touch falls on view's area on screen. */
    public static boolean isInsideView(MotionEvent event, View view) {
        if (event == null || view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    public static boolean isTouchInside(MotionEvent event, View view) {
        return isInsideView(event, view);
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void hideEmptyIcon(View emptyView) {
        hideView(emptyView);
    }
}
