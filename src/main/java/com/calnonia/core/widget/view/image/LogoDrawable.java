/*
 * Paints a bitmap through a BitmapShader whose local matrix scales and centres it inside the
 * drawable's bounds. updateMatrix recomputes that matrix whenever the bounds or the scale type
 * change. draw then fills a circle or a rounded rectangle with the shader paint and may stroke a
 * border over it. The setters return this so that calls can be chained after create.
 */
package com.calnonia.core.widget.view.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A logo bitmap drawn as a drawable: scaled into its bounds (centre crop or fit), with rounded
 * corners or as a circle, and an optional border.
 */
public class LogoDrawable extends Drawable {

    /**
     * Never null: create returns null rather than building a drawable for a null bitmap.
     */
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Mirrors the bounds and is what draw uses, so draw never calls getBounds itself.
     */
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    /**
     * Only CENTER_CROP is treated specially; every other scale type falls into the fit branch of
     * updateMatrix.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Used only when circular is false, and capped in draw at half the shorter side.
     */
    private float cornerRadius;
    /**
     * Kept apart from the paint's stroke width because draw tests it to decide whether a border is
     * drawn.
     */
    private float borderWidth;
    private boolean circular;

    private LogoDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats the edge pixels when a fit scale leaves the bitmap smaller than the shape
        // being filled.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** The drawable of the bitmap; null for null. */
    public static LogoDrawable create(Bitmap bitmap) {
        return bitmap == null ? null : new LogoDrawable(bitmap);
    }

    /**
     * Applies at once: updateMatrix runs here rather than waiting for the next bounds change.
     */
    public LogoDrawable setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        updateMatrix();
        return this;
    }

    public LogoDrawable setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    /**
     * The same value sets the stroke width, so a border of width w is w pixels wide, centred on
     * the outline.
     */
    public LogoDrawable setBorderWidth(float width) {
        this.borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
        return this;
    }

    public LogoDrawable setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    public LogoDrawable setCircular(boolean circular) {
        this.circular = circular;
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The matrix depends on the bounds, so it has to be rebuilt each time they change.
        updateMatrix();
    }

    /**
     * For bounds of 200x100 and a 100x100 bitmap, sx is 2 and sy is 1. CENTER_CROP takes the
     * larger, 2, so the bitmap becomes 200x200 and is shifted up by 50 to centre it. Fit takes 1
     * and shifts the bitmap right by 50.
     */
    private void updateMatrix() {
        Rect bounds = getBounds();
        rect.set(bounds);
        // rect is updated before this check, so empty bounds give an empty rect while the old
        // matrix stays on the shader.
        if (bounds.isEmpty()) {
            return;
        }
        float sx = bounds.width() / (float) bitmap.getWidth();
        float sy = bounds.height() / (float) bitmap.getHeight();
        float scale = scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        matrix.reset();
        matrix.setScale(scale, scale);
        // Translation is applied after scaling, so the offsets are in bounds pixels and centre the
        // scaled bitmap, with bounds.left and bounds.top added for bounds that do not start at 0.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        // The shader maps bitmap pixels through this matrix, so draw only has to fill a shape for
        // the scaled bitmap to appear inside it.
        paint.getShader().setLocalMatrix(matrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Circular mode ignores cornerRadius; the circle is the largest one centred in rect.
        if (circular) {
            float r = Math.min(rect.width(), rect.height()) / 2f;
            canvas.drawCircle(rect.centerX(), rect.centerY(), r, paint);
            if (borderWidth > 0) {
                // The border is inset by half its width so that the whole stroke lies inside the
                // filled circle.
                canvas.drawCircle(rect.centerX(), rect.centerY(), r - borderWidth / 2f, borderPaint);
            }
        } else {
            // The radius is capped at half the shorter side: a cornerRadius of 80 on 200x100
            // bounds becomes 50, which gives round ends.
            float r = Math.min(cornerRadius, Math.min(rect.width(), rect.height()) / 2f);
            canvas.drawRoundRect(rect, r, r, paint);
            if (borderWidth > 0) {
                // The border follows the same rounded rectangle with no inset, so the stroke is
                // centred on the rect's edge.
                canvas.drawRoundRect(rect, r, r, borderPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter act only on the image paint; the border paint keeps its own
        // colour.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports TRANSLUCENT, since the corners outside the circle or the rounded
        // rectangle are not painted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The bitmap's own pixel size, which lets a wrap_content view size itself to the logo.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
