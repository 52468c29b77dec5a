/*
 * Shows a spinning icon while loading and hides it afterwards. startLoading makes the view visible
 * and attaches an endless rotation, and stopLoading removes that rotation and takes the view out
 * of the layout, so the two are meant to be called in that order.
 */
package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading icon that turns round while loading.
 */
public class CusLoadingImageView extends ImageView {

    public CusLoadingImageView(Context context) {
        super(context);
    }

    public CusLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pivots are 0.5 relative to the view, so it turns about its centre, one full turn every
     * 800ms, forever and at an even speed because of the linear interpolator.
     */
    public void startLoading() {
        setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // Each call creates a new animation and startAnimation replaces whatever animation was
        // running, so calling twice restarts the turn from 0 degrees.
        startAnimation(rotate);
    }

    public void stopLoading() {
        // The animation is cleared before the view is hidden, so no endless rotation stays
        // attached to a GONE view.
        clearAnimation();
        setVisibility(View.GONE);
    }
}
