/*
 * Computes the spacing around each item of a RecyclerView laid out by a GridLayoutManager or
 * StaggeredGridLayoutManager. getItemOffsets first reads the span count, the adapter item count
 * and the item's adapter position. It then asks the size helpers for the divider width and height:
 * the defaults, or a DividerSizeProvider chosen by view type. It tests the item against the four
 * grid edges and fills outRect. In vertical mode the horizontal gap is shared out so each cell
 * loses the same total width, and the bottom always gets the full divider height. Every edge test
 * branches on the orientation field, so it must match the layout manager's orientation.
 */
package com.calnonia.ismpbc.util;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 可以用于GridLayoutManager或StaggeredGridLayoutManager的Divider
 * 使用代码:
 * <code>
 *     rv.addItemDecoration(new GridDividerItemDecoration(RecyclerView.VERTICAL));
 * </code>
 *
 **/

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Providers are keyed by adapter view type. While the map is empty, every item uses
     * defaultWidth and defaultHeight.
     */
    private final SparseArray<DividerSizeProvider> providers = new SparseArray<>();
    private int defaultWidth;
    private int defaultHeight;

    /**
     * Once any provider is registered, a view type without one gets 0, so items of that type get
     * no horizontal gap.
     */
    private int getItemWidth(RecyclerView parent, View item) {
        if (providers.size() == 0) {
            return defaultWidth;
        }
        int position = parent.getChildAdapterPosition(item);
        int type = parent.getAdapter().getItemViewType(position);
        DividerSizeProvider provider = providers.get(type);
        if (provider != null) {
            return provider.getWidth(parent, position);
        }
        return 0;
    }

    /**
     * Any other layout manager throws UnsupportedOperationException, and that surfaces on the
     * first getItemOffsets call.
     */
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else {
            throw new UnsupportedOperationException("the GridDividerItemDecoration can only be used in the RecyclerView which use a GridLayoutManager or StaggeredGridLayoutManager");
        }
        return spanCount;
    }

    /**
     * Same lookup as getItemWidth, but for the vertical gap: the default while no provider exists,
     * otherwise the type's provider, otherwise 0.
     */
    private int getItemHeight(RecyclerView parent, View item) {
        if (providers.size() == 0) {
            return defaultHeight;
        }
        int position = parent.getChildAdapterPosition(item);
        int type = parent.getAdapter().getItemViewType(position);
        DividerSizeProvider provider = providers.get(type);
        if (provider != null) {
            return provider.getHeight(parent, position);
        }
        return 0;
    }

    private int orientation;
    /**
     * The constructor sets this to true. When it is false, getItemOffsets drops the bottom gap of
     * the last row in vertical mode, or the right gap of the final group in horizontal mode.
     */
    private boolean keepEdges;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public GridDividerItemDecoration(int orientation) {
        setOrientation(orientation);
        keepEdges = true;
    }

    /**
     * Vertical mode marks the first cell of each row. Horizontal mode marks every position before
     * the final group, whose size is childCount % spanCount, or a full span when that is 0. For
     * example, 10 items over 3 spans gives skipCount 1, so positions 0 to 8 count as a left edge.
     */
    private boolean isLeftEdge(int position, int spanCount, int childCount) {
        if (orientation == RecyclerView.VERTICAL) {
            return position % spanCount == 0;
        } else {
            int skipCount = childCount % spanCount;
            skipCount = skipCount == 0 ? spanCount : skipCount;
            return (position < childCount - skipCount);
        }
    }

    private boolean isTopEdge(int position, int spanCount, int childCount) {
        if (orientation == RecyclerView.VERTICAL) {
            return (position < spanCount);
        } else {
            return position % spanCount == 0;
        }
    }

    /**
     * Mirror of isLeftEdge. Vertical mode checks for the last column of a row. Horizontal mode
     * marks only the final group, so 10 items over 3 spans flags just position 9.
     */
    private boolean isRightEdge(int position, int spanCount, int childCount) {
        if (orientation == RecyclerView.VERTICAL) {
            return (position + 1) % spanCount == 0;
        } else {
            int skipCount = childCount % spanCount;
            skipCount = skipCount == 0 ? spanCount : skipCount;
            return (position >= childCount - skipCount);
        }
    }

    /**
     * Vertical mode marks the last row, sized as in isLeftEdge: 10 items in 3 columns flags only
     * position 9, while 9 items flags positions 6 to 8. Horizontal mode marks the last cell of
     * each span-sized group.
     */
    private boolean isBottomEdge(int position, int spanCount, int childCount) {
        if (orientation == RecyclerView.VERTICAL) {
            int skipCount = childCount % spanCount;
            skipCount = skipCount == 0 ? spanCount : skipCount;
            return (position >= childCount - skipCount);
        } else {
            return (position + 1) % spanCount == 0;
        }
    }

    /**
     * All edge tests use the adapter position with % spanCount, so they line up with the grid only
     * when each item fills exactly one span cell.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int spanCount = getSpanCount2(parent);
        int childCount = parent.getAdapter().getItemCount();
        int itemPosition = parent.getChildAdapterPosition(view);
        boolean isLast = false;
        //得到每个item的宽高
        int width = getItemWidth(parent, view);
        int height = getItemHeight(parent, view);
        boolean isTop = isTopEdge(itemPosition, spanCount, childCount);
        isLast = isBottomEdge(itemPosition, spanCount, childCount);
        boolean isFirst = isLeftEdge(itemPosition, spanCount, childCount);
        boolean lastColumn = isRightEdge(itemPosition, spanCount, childCount);

        // The bottom keeps the full divider height; left is recomputed below, and right too in vertical mode.
        outRect.set(0, 0, width, height);
        //对第一个无部分进行设定
        outRect.left = orientation != RecyclerView.HORIZONTAL ? (isFirst ? width : 0) : 0;

        //设置分割线宽度
        //此实现目的是为每个item分配一等分的空间
        if (orientation == RecyclerView.VERTICAL) {
            // This replaces the left value chosen from isFirst. Example with width 30 and 3
            // columns: column 0 gets left 0 and right 20, column 1 gets left 10 and right 10,
            // column 2 gets left 20 and right 0. Every cell gives up 20 px in total, and each
            // neighbouring right plus left adds up to 30, one full divider.
            int column = itemPosition % spanCount;

            outRect.left = column * width / spanCount;

            outRect.right = width - (column + 1) * width / spanCount;
        }
        // Vertical mode removes the bottom gap of the last row. Horizontal mode removes the right
        // gap of the cells that isRightEdge flags.
        if (!keepEdges) {

            if (orientation == RecyclerView.VERTICAL && isLast) {
                outRect.bottom = 0;
            } else if (orientation == RecyclerView.HORIZONTAL && lastColumn) {
                outRect.right = 0;
            }
        }
    }

    /**
     * @param width 指定默认宽
     */
    public void setDefaultWidth(int width) {
        defaultWidth = width;
    }

    /**
     * @param height 指定默认高
     */
    public void setDefaultHeight(int height) {
        defaultHeight = height;
    }

    /**
     * 由于GridDividerItemDecoration可以用于处理多itemType的格式的分割线，所以在使用时需要知道指定type的宽和高是
     * 多少.在使用时需要为不同的viewType指定不同的宽和高。如果你的item中没有ViewType，则请注意在adapter中实现：
     * <code>
     *      <p>
     *          @Override
     *          public int getItemViewType(int position){
     *              return position;
     *          }
     *      </p>
     *
     * </code>
     */
    public interface DividerSizeProvider {

        /**
         * 用于获取当前位置的item的宽
         *
         * @param position 当前item的索引
         */
        int getWidth(RecyclerView parent, int position);

        /**获取指定item的高*/
        int getHeight(RecyclerView parent, int position);
    }
}
