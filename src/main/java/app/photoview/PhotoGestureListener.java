/*
 * Handles tap gestures on a zoomable image by delegating to a PhotoZoomController. A double tap
 * toggles the scale at the touch point between the controller's zoom-in scale and its minimum
 * scale. A confirmed single tap inside the displayed photo reports a position relative to the
 * photo to the photo listener. Any other single tap goes to the view listener. A null controller
 * makes every handler return false.
 */
package app.photoview;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoZoomController attacher;

    public PhotoGestureListener(PhotoZoomController attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoZoomController attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;

        // An ArrayIndexOutOfBoundsException during scaling is caught and discarded, and the tap is
        // still reported as consumed.
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // toggle between the zoomed-in scale and the minimum scale
            if (scale < attacher.getZoomInScale()) {
                attacher.setScale(attacher.getZoomInScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {

        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;

        ImageView imageView = attacher.getImageView();

        if (null != attacher.getOnPhotoTapListener()) {
            RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {
                float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Normalises the tap to 0..1 across the photo, e.g. left 100, width 400 and x
                    // = 300 give 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect
                            .height();
                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }

        // Reached when the tap misses the photo, there is no photo listener, or no display rect;
        // it gets raw view coordinates and the event stays unconsumed.
        if (attacher.getOnViewTapListener() != null) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }

}
