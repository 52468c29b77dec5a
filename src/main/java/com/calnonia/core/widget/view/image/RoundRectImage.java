package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Picture with rounded corners, sized to the picture's proportions within a maximum box. The
 * corner type picks the bubble side in chats: 0 left (sharp top-left corner), 1 right (sharp
 * top-right corner), other values all round. The uid ties the view to the message it shows.
 */
public class RoundRectImage extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int typeCorner = -1;
    private long uid;

    public RoundRectImage(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundRectImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setTypeCorner(int typeCorner) {
        this.typeCorner = typeCorner;
        invalidate();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** Sizes the view to the picture's proportions within 150dp; sizes of 0 or less keep it. */
    public void setImageSize(int width, int height) {
        applySize(this, width, height);
    }

    static void applySize(ImageView view, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        float max = 150 * view.getResources().getDisplayMetrics().density;
        float scale = max / Math.max(width, height);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        view.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        clipCorners(this, canvas, path, rect, typeCorner);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Clips the canvas to the view's rectangle with 8dp corners: typeCorner 0 keeps the top-left
     * corner square, 1 the top-right one, any other value rounds all four.
     */
    public static void clipCorners(View view, Canvas canvas, Path path, RectF rect, int typeCorner) {
        float r = 8 * view.getResources().getDisplayMetrics().density;
        float[] radii = new float[]{r, r, r, r, r, r, r, r};
        if (typeCorner == 0) {
            radii[0] = radii[1] = 0;
        } else if (typeCorner == 1) {
            radii[2] = radii[3] = 0;
        }
        path.reset();
        rect.set(0, 0, view.getWidth(), view.getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);
    }
}
