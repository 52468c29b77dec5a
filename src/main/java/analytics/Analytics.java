/*
 * Counts usage events locally. Every public event method ends in onEvent(String), which adds one
 * to an int stored under the event id in the private "analytics" preferences and logs it when
 * debug is set. Preferences are reached through BaseApplication.getInstance() rather than any
 * Context passed in.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.account.BaseApplication;

/**
 * Usage events. No analytics service is built in: each event is logged and counted in the
 * "analytics" preferences, one counter per event id.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static final String PREFS = "analytics";
    /**
     * Created lazily in getInstance, which is synchronized so that concurrent first calls share
     * one instance.
     */
    private static Analytics instance;
    private static boolean debug;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance();
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void onEvent(String eventId) {
        if (eventId == null) {
            return;
        }
        SharedPreferences sp = prefs();
        // Read then write: an event seen for the first time gets 0 + 1 = 1. apply writes to disk
        // asynchronously.
        sp.edit().putInt(eventId, sp.getInt(eventId, 0) + 1).apply();
        if (debug) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public void onEvent(Context context, String eventId) {
        onEvent(eventId);
    }

    public void trackEvent(Context context, String eventId) {
        onEvent(eventId);
    }

    public void trackClick(Context context, String eventId) {
        onEvent(eventId);
    }

    /** An event with a label: counted under "eventId:label". */
    public void track(Object eventId, String label) {
        // A null label becomes the text "null", so track("share", null) is counted as
        // "share:null".
        onEvent(eventId + ":" + label);
    }

    public void onResume(Context context) {
        // Each resume is counted under the context's simple class name, e.g.
        // "page_resume:MainActivity".
        onEvent("page_resume:" + context.getClass().getSimpleName());
    }

    public void onPause(Context context) {
        if (debug) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName());
        }
    }

    /** Forgets every counter, e.g. on logout. */
    public void reset() {
        prefs().edit().clear().apply();
    }
}
