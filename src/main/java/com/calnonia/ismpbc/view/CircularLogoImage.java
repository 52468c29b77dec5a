/*
 * Shows an image cropped to a circle and, for styles 0 to 3, a coloured ring around it. loadLogo
 * stores the style, hands the url to ImageLoader2 and asks for a redraw. onDraw clips to the
 * circle, lets ImageView draw the image inside the clip, then draws the ring on top. The five
 * other load methods all just call loadLogo.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calnonia.util.ImageLoader2;

/**
 * Round head image of a person with a ring whose colour tells the person's role: 0 creator,
 * 1 manager, 2 followed, 3 other; 4 draws no ring.
 */
public class CircularLogoImage extends AppCompatImageView {

    public static final int STYLE_CREATOR = 0;
    public static final int STYLE_MANAGER = 1;
    public static final int STYLE_FOLLOWED = 2;
    public static final int STYLE_OTHER = 3;
    public static final int STYLE_PLAIN = 4;

    /**
     * Indexed by style, so only STYLE_CREATOR to STYLE_OTHER have a colour; STYLE_PLAIN or any
     * other value, negative included, falls outside and gets no ring.
     */
    private static final int[] RING_COLORS = {0xFFFFB400, 0xFF3C8CFF, 0xFF2DC86E, 0xFFCCCCCC};

    private final Path clipPath = new Path();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int style = STYLE_PLAIN;

    public CircularLogoImage(Context context) {
        super(context);
        init();
    }

    public CircularLogoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularLogoImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Centre crop fills the whole circle whatever the image's shape. The ring stroke is 2 dp, so 4
     * px at a density of 2.
     */
    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Loads the logo url and draws the ring of the given style.
     */
    public void loadLogo(Context context, String url, int style) {
        // The style is set before the load and the invalidate, so the next onDraw already uses the
        // new ring colour.
        this.style = style;
        ImageLoader2.getInstance().loadImage(context, this, url);
        invalidate();
    }

    public void setLogo(Context context, String url, int style) {
        loadLogo(context, url, style);
    }

    public void showLogo(Context context, String url, int style) {
        loadLogo(context, url, style);
    }

    public void displayImage(Context context, String url, int style) {
        loadLogo(context, url, style);
    }

    public void setHeadImage(Context context, String url, int style) {
        loadLogo(context, url, style);
    }

    public void setLogoWithBadge(Context context, String url, int style) {
        loadLogo(context, url, style);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a non-square view gets the largest centred
        // circle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring before the ring is drawn keeps the ring outside the clip.
        canvas.restore();
        if (style >= STYLE_CREATOR && style < RING_COLORS.length) {
            ringPaint.setColor(RING_COLORS[style]);
            // The ring is inset by half its stroke so the whole stroke stays inside the circle: in
            // a 48 px view with a 4 px stroke, radius 24 becomes 22 and the stroke covers 20 to
            // 24.
            canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
        } else {
            ringPaint.setColor(Color.TRANSPARENT);
        }
    }
}
