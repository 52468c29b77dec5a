/*
 * Lays out circular avatars around the centre of a square view and draws the range rings plus a
 * coloured ring around each avatar. setDatas rebuilds one child per item in the order of the
 * SparseArray. onLayout and onDraw both call position with the same index, so the avatar and its
 * mark land on the same spot. The child at index i always belongs to datas.valueAt(i).
 */
package com.calnonia.ismpbc.view.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.util.ImageLoader2;

import radar.RadarItem;

/**
 * A square radar: concentric rings with one avatar per item. Items are spread evenly around the
 * centre; an item's value (0 to 10) sets its distance, higher values nearer the centre. The ring
 * of an avatar is blue for men and pink for women.
 */
public class RadarViewGroup extends ViewGroup {
    private static final int RINGS = 4;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Child index i and valueAt(i) refer to the same item; the keys themselves are never read.
     */
    private SparseArray<RadarItem> datas = new SparseArray<>();
    private final int avatarSize;

    public RadarViewGroup(Context context) {
        this(context, null);
    }

    public RadarViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this is cleared, and without it neither the rings nor
        // the marks would appear.
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x33999999);
        ringPaint.setStrokeWidth(2);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        avatarSize = (int) (36 * getResources().getDisplayMetrics().density);
    }

    /** Replaces the items, keyed by position, and lays out one avatar for each. */
    public void setDatas(SparseArray<RadarItem> datas) {
        // Passing null clears the radar, leaving no avatars.
        this.datas = datas == null ? new SparseArray<RadarItem>() : datas;
        removeAllViews();
        for (int i = 0; i < this.datas.size(); i++) {
            RadarItem item = this.datas.valueAt(i);
            CircularImage avatar = new CircularImage(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.getInstance().loadImage(getContext(), avatar, item.getLogo());
            addView(avatar, new LayoutParams(avatarSize, avatarSize));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, and the view is always as tall as it is wide.
        setMeasuredDimension(width, width);
        int spec = MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    private float[] position(int index, int count) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half an avatar is subtracted so that avatars at the outermost distance still fit inside
        // the view.
        float maxRadius = Math.min(cx, cy) - avatarSize / 2f;
        RadarItem item = datas.valueAt(index);
        float value = Math.max(0, Math.min(10, item.getValue()));
        // The value is clamped to 0 to 10, and the radius runs from 0.3 to 1.0 of maxRadius. For
        // example, value 10 gives 0.3, value 5 gives 0.65, and value 0 gives the full radius.
        float radius = maxRadius * (0.3f + 0.7f * (1 - value / 10f));
        // Angle 0 points right, and angles increase clockwise on screen because y grows downward;
        // with 4 items the step is 90 degrees. Math.max avoids dividing by zero.
        double angle = 2 * Math.PI * index / Math.max(1, count);
        return new float[]{(float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle))};
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // The loop is bounded by both counts, in case the children and the data ever differ in
        // number.
        for (int i = 0; i < count && i < datas.size(); i++) {
            float[] p = position(i, count);
            View child = getChildAt(i);
            int left = (int) (p[0] - avatarSize / 2f);
            int top = (int) (p[1] - avatarSize / 2f);
            child.layout(left, top, left + avatarSize, top + avatarSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The rings are inset by 2 pixels so the outer ring's stroke stays inside the view.
        float maxRadius = Math.min(cx, cy) - 2;
        for (int i = 1; i <= RINGS; i++) {
            canvas.drawCircle(cx, cy, maxRadius * i / RINGS, ringPaint);
        }
        int count = getChildCount();
        for (int i = 0; i < count && i < datas.size(); i++) {
            float[] p = position(i, count);
            markPaint.setColor(datas.valueAt(i).isFemale() ? Color.parseColor("#FF7BA8") : Color.parseColor("#6A70F8"));
            // The mark is 2 pixels wider than the avatar's radius, so it circles the avatar; women
            // get pink and everyone else blue.
            canvas.drawCircle(p[0], p[1], avatarSize / 2f + 2, markPaint);
        }
    }
}
