package com.calnonia.plugin.im;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The picture of a chat message: drawn with rounded corners, the corner next to the sender's
 * side left square (typeCorner 0: the bubble on the left, 1: on the right), and sized to the
 * picture's own proportions within the chat's maximum.
 */
public class IMPictureView extends ImageView {

    private int typeCorner;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public IMPictureView(Context context) {
        super(context);
        init();
    }

    public IMPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setTypeCorner(int typeCorner) {
        this.typeCorner = typeCorner;
        invalidate();
    }

    /** Fits the view to a width x height picture, at most 180 dp on its long side. */
    public void setImageSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int max = (int) (180 * getResources().getDisplayMetrics().density);
        int min = max / 3;
        int w;
        int h;
        if (width >= height) {
            w = max;
            h = Math.max(min, (int) ((long) max * height / width));
        } else {
            h = max;
            w = Math.max(min, (int) ((long) max * width / height));
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(w, h);
        } else {
            lp.width = w;
            lp.height = h;
        }
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        float[] radii = typeCorner == 0
                ? new float[]{0, 0, r, r, r, r, r, r}
                : new float[]{r, r, 0, 0, r, r, r, r};
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
