package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image whose animation (a gif) can be put to sleep while its screen is in the background and
 * woken again when it returns.
 */
public class SleepableImageView extends ImageView {

    private boolean sleeping;

    public SleepableImageView(Context context) {
        super(context);
    }

    public SleepableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops the animation of the picture. */
    public void sleep() {
        sleeping = true;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** Starts the animation of the picture again. */
    public void wakeUp() {
        sleeping = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public boolean isSleeping() {
        return sleeping;
    }
}
