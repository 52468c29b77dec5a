package com.calnonia.core.widget.previewphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that can be zoomed with two fingers (1x to 4x, animated back when released below 1x
 * unless animations are disabled). With the go-to-top flag the picture starts shown from its
 * top, for long pictures.
 */
public class PhotoView extends ImageView {

    private float scale = 1f;
    private boolean animationEnabled = true;
    private boolean gotoTop;
    private final ScaleGestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale = Math.max(0.5f, Math.min(4f, scale * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void disableAnimation() {
        animationEnabled = false;
    }

    /** Shows a long picture from its top instead of its centre. */
    public void setGotoTopFlag(boolean gotoTop) {
        this.gotoTop = gotoTop;
        setScaleType(gotoTop ? ScaleType.FIT_START : ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scale < 1f) {
            scale = 1f;
            if (animationEnabled) {
                animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            } else {
                setScaleX(1f);
                setScaleY(1f);
            }
        }
        return true;
    }
}
