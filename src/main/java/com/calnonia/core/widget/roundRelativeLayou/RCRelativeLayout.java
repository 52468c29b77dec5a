/*
 * Clips the layout to a shape rebuilt on every draw from the current size: either a circle centred
 * in the view or a rectangle with per-corner radii. dispatchDraw always clips the children to it.
 * draw clips the whole view, background included, only while clipBackground is on. The setters
 * only store values and invalidate, so a new shape shows on the next draw.
 */
package com.calnonia.core.widget.roundRelativeLayou;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with rounded corners (each corner its own radius) or cut to a circle; its
 * children and, with clip background on, its background are clipped to the shape.
 */
public class RCRelativeLayout extends RelativeLayout {

    /**
     * Four x/y radius pairs in the order Path.addRoundRect takes them: top-left, top-right,
     * bottom-right, bottom-left. Each setter writes both values of a pair, so corners stay
     * circular.
     */
    private final float[] radii = new float[8];
    private boolean roundAsCircle;
    private boolean clipBackground = true;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RCRelativeLayout(Context context) {
        super(context);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Radius of all corners, px. */
    public void setRadius(int radius) {
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
        invalidate();
    }

    public void setTopLeftRadius(int radius) {
        radii[0] = radii[1] = radius;
        invalidate();
    }

    public void setTopRightRadius(int radius) {
        radii[2] = radii[3] = radius;
        invalidate();
    }

    public void setBottomRightRadius(int radius) {
        radii[4] = radii[5] = radius;
        invalidate();
    }

    public void setBottomLeftRadius(int radius) {
        radii[6] = radii[7] = radius;
        invalidate();
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        invalidate();
    }

    public void setClipBackground(boolean clipBackground) {
        this.clipBackground = clipBackground;
        invalidate();
    }

    private void buildPath() {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (roundAsCircle) {
            // The radius is half the shorter side. Example: a 200 by 120 view gets a circle of
            // radius 60 at (100, 60), and the ends of the longer side are cut off.
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, radii, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw draws the background and also calls dispatchDraw, so with this on the
        // children are clipped by both methods to the same path.
        if (clipBackground) {
            buildPath();
            // save and restore keep the clip from reaching whatever the parent draws after this
            // view.
            canvas.save();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rebuilt here as well because draw does not build the path when clipBackground is off.
        buildPath();
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
