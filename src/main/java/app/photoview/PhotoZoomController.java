/*
 * Keeps three matrices. baseMatrix fits the drawable into the view, suppMatrix holds the user's
 * zoom in view coordinates, and drawMatrix is their product, which apply pushes to the ImageView.
 * The controller takes over the view's scale type and touch listener and feeds touches to a
 * GestureDetector, whose tap callbacks go to PhotoGestureListener. update must run again whenever
 * the drawable or view size changes, and it drops any zoom.
 */
package app.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Zooms a picture in its ImageView with a matrix: fitted at the minimum scale, double tap toggles
 * the zoom-in scale about the tap point, single taps go to the photo / view listeners (through
 * {@link PhotoGestureListener}).
 */
public class PhotoZoomController implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final GestureDetector gestureDetector;
    private float minimumScale = 1.0f;
    private float zoomInScale = 2.5f;
    private OnPhotoTapListener onPhotoTapListener;
    private OnViewTapListener onViewTapListener;

    public PhotoZoomController(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // The empty SimpleOnGestureListener acts on nothing itself; the tap and double-tap
        // callbacks reach only the listener set on the next line.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
        update();
    }

    /** Fits the picture again (after its drawable or size changed). */
    public void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth();
        int vh = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, a measured view or an intrinsic size, baseMatrix stays identity and
        // the picture is drawn unscaled at the top-left.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so zoom focus points are in view pixels,
        // not picture pixels.
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** The current zoom over the fitted picture. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Takes the length of the matrix's first column; with suppMatrix scaled by 2.5 this
        // returns 2.5, and with identity it returns 1.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Zooms to scale about (focusX, focusY) of the view. */
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        float target = Math.max(minimumScale, scale);
        // The factor is relative to the current zoom: going from 1.0 to 2.5 gives 2.5, and going
        // from 2.5 back to 1.0 gives 0.4.
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        if (target <= minimumScale) {
            // At or below the minimum, the matrix is reset, which also clears any pan, so the
            // picture is fitted exactly again.
            suppMatrix.reset();
        }
        apply();
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getZoomInScale() {
        return zoomInScale;
    }

    public void setZoomInScale(float zoomInScale) {
        this.zoomInScale = zoomInScale;
    }

    /** Where the picture is drawn in the view; null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the intrinsic bounds through the last applied drawMatrix. The same RectF instance
        // is returned on every call, so a caller must copy it to keep it.
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return onPhotoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
