package com.calnonia.core.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a blurred copy of another view (the view behind it): the other view is drawn small
 * (downsample factor), blurred with a box blur, drawn back at full size and tinted white. The
 * offset moves the copy up by that many pixels, for a blurring view that starts lower than the
 * blurred one. refreshBlur() draws it again after the other view changed.
 */
public class BlurringView extends View {

    private View blurredView;
    private int offsetY;
    private int downsampleFactor = 8;
    private int overlayColor = Color.argb(170, 255, 255, 255);
    private Bitmap bitmap;

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView, int offsetY) {
        this.blurredView = blurredView;
        this.offsetY = offsetY;
        invalidate();
    }

    public void setDownsampleFactor(int factor) {
        this.downsampleFactor = Math.max(1, factor);
        invalidate();
    }

    public void setOverlayColor(int color) {
        this.overlayColor = color;
        invalidate();
    }

    public void refreshBlur() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            int w = Math.max(1, getWidth() / downsampleFactor);
            int h = Math.max(1, getHeight() / downsampleFactor);
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas small = new Canvas(bitmap);
            small.drawColor(Color.WHITE);
            small.scale(1f / downsampleFactor, 1f / downsampleFactor);
            small.translate(-getLeft() + blurredView.getLeft(), -offsetY);
            blurredView.draw(small);
            boxBlur(bitmap, 2);
            canvas.save();
            canvas.scale(downsampleFactor, downsampleFactor);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
        canvas.drawColor(overlayColor);
    }

    /** Blurs the bitmap in place by averaging each pixel with its neighbours (twice). */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int dy = -radius; dy <= radius; dy++) {
                        int yy = Math.min(h - 1, Math.max(0, y + dy));
                        for (int dx = -radius; dx <= radius; dx++) {
                            int xx = Math.min(w - 1, Math.max(0, x + dx));
                            int c = pixels[yy * w + xx];
                            a += c >>> 24;
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                    out[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
            int[] t = pixels;
            pixels = out;
            out = t;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
