/*
 * Animates the view between its laid-out place and the thumbnail rectangle given by
 * setOriginalInfo, using scale and translation over 250 ms. transformIn jumps to the thumbnail
 * state and plays back to identity; transformOut plays from the current state to the thumbnail.
 * Both need setOriginalInfo called and the view laid out first; otherwise the listener is told at
 * once and nothing moves.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture that grows from (and shrinks back to) the place of its thumbnail when a gallery opens
 * or closes; the listener hears when the move is done.
 */
public class SmoothImageView extends ImageView {

    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;

    /**
     * Receives STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT when the move ends, or at once when it
     * cannot run.
     */
    public interface OnTransformListener {
        void onTransformComplete(int mode);
    }

    private OnTransformListener listener;
    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTransformListener(OnTransformListener listener) {
        this.listener = listener;
    }

    /** Size and screen place of the thumbnail. */
    public void setOriginalInfo(int width, int height, int x, int y) {
        this.originalWidth = width;
        this.originalHeight = height;
        this.originalX = x;
        this.originalY = y;
    }

    public void transformIn() {
        transform(STATE_TRANSFORM_IN);
    }

    public void transformOut() {
        transform(STATE_TRANSFORM_OUT);
    }

    private void transform(final int mode) {
        // A zero size would give a zero or infinite scale, so the move is skipped, but completion
        // is still reported so the caller's flow goes on.
        if (getWidth() == 0 || getHeight() == 0 || originalWidth == 0 || originalHeight == 0) {
            if (listener != null) {
                listener.onTransformComplete(mode);
            }
            return;
        }
        // Scale that shrinks the view to the thumbnail, e.g. a 200 px thumbnail over a 1000 px
        // wide view gives 0.2; x and y scale apart, so differing aspect ratios distort the picture
        // during the move.
        float sx = originalWidth / (float) getWidth();
        float sy = originalHeight / (float) getHeight();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Offset from the view's centre to the thumbnail's centre, since scaling pivots on the
        // view's centre by default; e.g. thumbnail x 100 width 200 (centre 200) against view x 0
        // width 1000 (centre 500) gives -300.
        float tx = originalX + originalWidth / 2f - (location[0] + getWidth() / 2f);
        float ty = originalY + originalHeight / 2f - (location[1] + getHeight() / 2f);
        if (mode == STATE_TRANSFORM_IN) {
            // Jump to the thumbnail state first so the first frame shows the picture where the
            // thumbnail was.
            setScaleX(sx);
            setScaleY(sy);
            setTranslationX(tx);
            setTranslationY(ty);
            animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTransformComplete(mode);
                    }
                }
            }).start();
        } else {
            animate().scaleX(sx).scaleY(sy).translationX(tx).translationY(ty).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTransformComplete(mode);
                    }
                }
            }).start();
        }
    }
}
