/*
 * Every starter here funnels into open, for plain starts, or openForResult, for starts that answer
 * a request code; the many other names only pass their arguments on. A null context, activity or
 * intent is ignored without error. The animation variants call overridePendingTransition right
 * after the start, which is when the platform applies it to that transition.
 */
package com.calnonia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities. A Context that is not an Activity starts the screen in a new task.
 */
public class BaseActivityNavigator {

    public static void open(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // The flag is added to the caller's own Intent object, so it stays set if that intent
            // is reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openFromActivity(Activity activity, Intent intent) {
        open(activity, intent);
    }

    public static void openForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return;
        }
        // The platform delivers the answer to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    // ---------- the spellings callers use ----------

    public static void startActivity(Context context, Intent intent) { open(context, intent); }
    /**
     * Each name below does exactly what open does.
     */
    public static void start(Context context, Intent intent) { open(context, intent); }
    public static void startIntent(Context context, Intent intent) { open(context, intent); }
    public static void openActivity(Context context, Intent intent) { open(context, intent); }
    public static void navigate(Context context, Intent intent) { open(context, intent); }
    public static void openIntent(Context context, Intent intent) { open(context, intent); }
    public static void startActivityWithContext(Context context, Intent intent) { open(context, intent); }

    /** Like open, but a screen that cannot be started is only logged. */
    public static void safeStartActivity(Context context, Intent intent) {
        // Catches, for example, ActivityNotFoundException, which startActivity throws when no
        // screen matches the intent.
        try {
            open(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** From an Activity the screen answers requestCode; from another Context it just opens. */
    public static void startActivity(Context context, Intent intent, int requestCode) {
        // From a non-Activity context requestCode is dropped and no result comes back.
        if (context instanceof Activity) {
            openForResult((Activity) context, intent, requestCode);
        } else {
            open(context, intent);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) { openForResult(activity, intent, requestCode); }
    public static void startForResult(Activity activity, Intent intent, int requestCode) { openForResult(activity, intent, requestCode); }
    public static void startIntentForResult(Activity activity, Intent intent, int requestCode) { openForResult(activity, intent, requestCode); }
    public static void openActivityForResult(Activity activity, Intent intent, int requestCode) { openForResult(activity, intent, requestCode); }

    /** The result goes to the fragment's onActivityResult. */
    public static void startActivityForResult(androidx.fragment.app.Fragment fragment, Activity activity, Intent intent, int requestCode) {
        // A fragment that is not added cannot start screens, so the activity starts it instead and
        // the result then reaches the activity rather than the fragment.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            openForResult(activity, intent, requestCode);
        }
    }

    /** Opens with the screen slide-in used across the app. */
    public static void openActivityWithAnim(Context context, Intent intent) {
        open(context, intent);
        // Only an Activity can override its transition; other contexts open the screen without the
        // slide.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    public static void startActivityWithAnim(Activity activity, Intent intent, int enterAnim, int exitAnim) {
        open(activity, intent);
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * The extra requestCode argument sends this overload down the result path, unlike the
     * four-argument one above.
     */
    public static void startActivityWithAnim(Activity activity, Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityWithAnimAndResult(activity, intent, requestCode, enterAnim, exitAnim);
    }

    public static void startWithAnimation(Activity activity, Intent intent, int enterAnim, int exitAnim) {
        startActivityWithAnim(activity, intent, enterAnim, exitAnim);
    }

    public static void startActivityWithAnimAndResult(Activity activity, Intent intent, int requestCode, int enterAnim, int exitAnim) {
        // With a null activity nothing starts and no transition is set.
        openForResult(activity, intent, requestCode);
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
