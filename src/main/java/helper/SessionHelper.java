package helper;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Prepares an activity to leave by a swipe: its window is turned translucent, so the activity
 * below shows through while it is dragged away. Where the platform refuses, the swipe still works
 * over a black background.
 */
public class SessionHelper {

    public static void exit(Activity activity) {
        try {
            Class<?> listenerClass = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass,
                    android.app.ActivityOptions.class);
            convert.setAccessible(true);
            convert.invoke(activity, null, null);
        } catch (Throwable ignored) {
        }
    }
}
