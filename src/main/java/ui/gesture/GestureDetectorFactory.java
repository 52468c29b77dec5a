package ui.gesture;

import android.content.Context;
import android.os.Build;

/**
 * Creates a GestureDetector with SDK capability to distinguish MotionEvents
 */

public final class GestureDetectorFactory {

    /**
     * @param context
     * @return A suitable GestureDetector based on current SDK version
     */
    public static GestureDetector2 create(
            Context context,
            OnGestureListener listener
    ) {
        GestureDetector2 mDetector;

        // Below Eclair the single-pointer detector is used, Eclair up to Froyo uses pointer
        // tracking, and Froyo and later use ModernGestureDetector.
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            mDetector = new BaseGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            mDetector = new MultiPointerGestureDetector(context);
        } else {
            mDetector = new ModernGestureDetector(context);
        }
        // The listener is set here, so callers need not call setGestureListener themselves.
        mDetector.setGestureListener(listener);
        return mDetector;
    }

}
