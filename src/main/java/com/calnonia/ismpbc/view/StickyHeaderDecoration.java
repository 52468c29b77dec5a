/*
 * Draws grouped section headers and dividers for a vertical RecyclerView list. headerTexts maps an
 * adapter position to the title of the group that starts there. getItemOffsets reserves
 * headerHeight above those items and dividerHeight above every other item, and onDraw paints
 * header bars or divider strips into those gaps. onDrawOver paints a pinned header for the first
 * visible item's group and pushes it up as the next group reaches the top. The layout manager must
 * be a LinearLayoutManager, because onDrawOver casts to it.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight, headerHeight;
    private float textBottom, textHeight;
    private Drawable divider;
    private Paint textPaint, backgroundPaint;
    /**
     * Keyed by the first adapter position of each group. A position without a key belongs to the
     * nearest key before it.
     */
    private Map<Integer, String> headerTexts = new HashMap<>();
    private boolean enabled = true;
    private Context context;

    /**
     * 分类信息
     *
     * @param mContext  上下文
     * @param dividerHeight 分割线高度
     * @param color         颜色
     */
    public StickyHeaderDecoration(Context mContext, @ColorInt int color, float headerHeight, float dividerHeight) {
        divider = new ColorDrawable(color);
        // The float parameters are reused to hold pixel values and are then truncated by the int
        // casts. For example, 30 dp at density 2.75 gives 82.5 px, which is stored as 82.
        headerHeight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeight, mContext.getResources().getDisplayMetrics());
        dividerHeight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeight, mContext.getResources().getDisplayMetrics());
        this.dividerHeight = (int) dividerHeight;
        this.headerHeight = (int) headerHeight;
        initPaints(mContext);
    }

    private String findHeaderText(int position) {
        // Walks back from position to the nearest key. With keys {0: "A", 5: "B"}, position 7
        // checks 7, 6 and 5 and returns "B". It returns null when no key sits at or below
        // position, which includes any negative position.
        while (position >= 0) {
            if (headerTexts.containsKey(position)) {
                return headerTexts.get(position);
            }
            position--;
        }
        return null;
    }

    private void initPaints(Context mContext) {
        context = mContext;
        //初始化文字 Paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics()));
        textPaint.setColor(Color.parseColor("#666666"));

        //获取文字居中的高度(baseline)
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Height of the full font box, from top to bottom. The header drawing centers this box
        // within headerHeight.
        textHeight = fontMetrics.bottom - fontMetrics.top;
        textBottom = fontMetrics.bottom;

        //初始化背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#E8E8E8"));
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (headerTexts.containsKey(params.getViewLayoutPosition())) {
                // Header bars and dividers fill the gap that getItemOffsets reserved just above
                // the child's top margin.
                int top = child.getTop() - params.topMargin - headerHeight;
                int bottom = top + headerHeight;
                canvas.drawRect(left, top, right, bottom, backgroundPaint);

                // This baseline centers the font box in the bar. With headerHeight 60, textHeight
                // 20 and textBottom 5, the baseline sits 25 px above the bar's bottom. The box
                // then runs from 40 to 20 px above the bottom, leaving 20 px on each side.
                float textPos = bottom - (headerHeight - textHeight) / 2 - textBottom;
                // The text starts 20 dp from the canvas's left edge, regardless of the list's left
                // padding.
                float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.context.getResources().getDisplayMetrics());
                canvas.drawText(headerTexts.get(params.getViewLayoutPosition()), pixel, textPos, textPaint);
            } else {
                int top = child.getTop() - params.topMargin - dividerHeight;
                int bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    public void setHeaderTexts(Map<Integer, String> headerTexts) {
        // Copies the entries rather than keeping the caller's map, replacing any earlier headers.
        this.headerTexts.clear();
        this.headerTexts.putAll(headerTexts);
    }

    public void setHeaderHeight(int height) {
        // Takes pixels as given, with no dp conversion, unlike the constructor.
        this.headerHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // An item whose position has a header key gets the taller top offset, and all others get
        // the divider gap.
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        if (headerTexts.containsKey(position)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, dividerHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        //绘制分割线的
        drawVertical(canvas, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!enabled) {
            return;
        }

        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when nothing is laid
        // out.
        int firstPos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstPos == -1) {
            return;
        }

        String headerText = findHeaderText(firstPos);
        // Items before the first header key belong to no group, so nothing is pinned for them.
        if (TextUtils.isEmpty(headerText)) {
            return;
        }

        View firstView = null;

        boolean flag = false;
        // True when firstPos + 1 starts a different group, meaning the first visible item is the
        // last one in its group.
        if (findHeaderText(firstPos + 1) != null && !headerText.equals(findHeaderText(firstPos + 1))) {
            firstView = parent.findViewHolderForAdapterPosition(firstPos).itemView;
            // When that item's bottom rises above headerHeight, the pinned bar shifts up by the
            // overlap. With headerHeight 60 and the item's bottom at 40, the canvas moves up 20
            // px. The bar's bottom edge then tracks the item's bottom until the next group is
            // first.
            if (firstView.getTop() + firstView.getMeasuredHeight() < headerHeight) {
                //证明切换了
                c.save();
                flag = true;
                //移动画布
                c.translate(0, firstView.getTop() + firstView.getMeasuredHeight() - headerHeight);
            }
        }

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The pinned bar sits at the list's top padding, and its text uses the same centering as
        // the in-list headers.
        int top = parent.getPaddingTop();
        int bottom = top + headerHeight;

        c.drawRect(left, top, right, bottom, backgroundPaint);

        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.context.getResources().getDisplayMetrics());
        c.drawText(headerText, pixel, bottom - (headerHeight - textHeight) / 2 - textBottom, textPaint);
        // This restore pairs with the save above, which runs only when the canvas was translated.
        if (flag) {
            c.restore();//恢复画布到之前保存的状态
        }
    }
}
