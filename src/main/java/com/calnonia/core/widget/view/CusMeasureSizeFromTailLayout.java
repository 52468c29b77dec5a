/*
 * Lays out its children left to right in a single row, giving later children first claim on the
 * width. onMeasure walks the children from last to first, so each earlier child is measured
 * against only the width the later ones left over. onLayout then places the visible children in
 * their normal order. It adds the margins and offsets each child vertically according to
 * gravityRule. The x where the row ends is pushed to linkMoveView as a horizontal translation.
 * refreshTail can empty the first TextView child, then widens this layout to match its parent and
 * asks for a new layout pass.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.StyleableRes;

public class CusMeasureSizeFromTailLayout extends RelativeLayout {
    /**
     * Optional view that is shifted horizontally to the x where the last laid-out child ends, so
     * it follows the row's tail.
     */
    private View linkMoveView;
    /**
     * 0 keeps children at the top; 15 and 16 are the values onLayout checks.
     */
    private int gravityRule = 0;
    /**
     * When true the measured width shrinks to the children's total; when false it is at least the
     * offered width.
     */
    private boolean wrapContentRule = false;

    public CusMeasureSizeFromTailLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public CusMeasureSizeFromTailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CusMeasureSizeFromTailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * In the layout editor the attributes are not read, so the defaults (top gravity, no wrap)
     * apply there.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (this.isInEditMode())
            return;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.CusMeasureSizeFromTailLayout);
            gravityRule = array.getInt(StyleableRes.CusMeasureSizeFromTailLayout_gravity_rule, 0);
            wrapContentRule = array.getBoolean(StyleableRes.CusMeasureSizeFromTailLayout_wrapContent_rule, false);
            array.recycle();
        }
    }

    public void refresh() {
        this.refreshTail(false);
    }

    /**
     * Only the first TextView child is reset; the break stops the loop there, so later TextViews
     * keep their text.
     */
    public void refreshTail(boolean needClearTail) {
        if (needClearTail) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof TextView) {
                    ((TextView) getChildAt(i)).setText("");
                    // Back to WRAP_CONTENT so the emptied text view does not keep a fixed width
                    // from earlier.
                    getChildAt(i).getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                    getChildAt(i).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        setVisibility(VISIBLE);
        // MATCH_PARENT gives onMeasure the full parent width again before the row is re-measured.
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Available height of this layout; children are offset inside it and never above its top.
        int lengthH = b - t;
        int currentH;
        int nowLength = 0;
        int paddingRightCache = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            currentH = 0;
            // gravity_rule 15: center vertically
            if (gravityRule == 15 && !isInEditMode()) {
                // Example: lengthH 48 and a child 20 high gives offset 14; a child taller than 48
                // is clamped to offset 0.
                currentH = (lengthH - child.getMeasuredHeight()) / 2;
                if (currentH < 0)
                    currentH = 0;
            }
            // gravity_rule 16: align to bottom
            if (gravityRule == 16 && !isInEditMode()) {
                currentH = lengthH - child.getMeasuredHeight();
                if (currentH < 0)
                    currentH = 0;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The gap before a child is the previous child's right margin plus this child's left
            // margin; for example, margins 8 then 4 put the child 12px after the previous one.
            nowLength = nowLength + paddingRightCache + lp.leftMargin;
            paddingRightCache = lp.rightMargin;
            child.layout(nowLength, 0 + currentH, nowLength + child.getMeasuredWidth(), currentH + child.getMeasuredHeight());
            nowLength = nowLength + child.getMeasuredWidth();
        }

        // Runs on every layout pass, so the linked view tracks the row's end as children change
        // width.
        if (linkMoveView != null) {
            linkMoveView.setTranslationX(nowLength);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewWidth = 0;
        int viewHeight = 0;
        int remainLength = maxWidth;
        // Iterates backwards so the last child is measured first against the full width.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int leftMargin = lp.leftMargin;
                int rightMargin = lp.rightMargin;
                // remainLength can go negative once the children overflow; it is clamped to 0, so
                // the earliest children may be measured at zero width. The height spec is passed
                // through unchanged.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, remainLength), MeasureSpec.AT_MOST), heightMeasureSpec);
                // Example: maxWidth 300, last child 120 wide with margins 10 and 10, leaves 160
                // for the next earlier child.
                remainLength = remainLength - (child.getMeasuredWidth() + leftMargin + rightMargin);
                viewWidth = viewWidth + child.getMeasuredWidth() + leftMargin + rightMargin;
                viewHeight = Math.max(viewHeight, child.getMeasuredHeight());
            }
        }

        // With the numbers above and an earlier child of 100, viewWidth is 240. In wrap mode the
        // result is 240, otherwise 300. Height is the tallest visible child.
        setMeasuredDimension(wrapContentRule ? Math.min(maxWidth, viewWidth) : Math.max(maxWidth, viewWidth), viewHeight);
    }

    /**
     * Can be set to null to stop moving a previously linked view.
     */
    public void setLinkMoveView(View linkMoveView) {
        this.linkMoveView = linkMoveView;
    }


    /** Measures again after the tail changed. */
    public void remeasure() {
        refresh();
    }
}
