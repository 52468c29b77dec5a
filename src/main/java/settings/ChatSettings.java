/*
 * Reads and writes one account's chat settings in a private SharedPreferences file whose name ends
 * in the account id, so each account's values stay apart. Every factory method ends in
 * getInstance, which builds a new wrapper on each call, and initForAccount also reads the whole
 * file once. Typed reads go to the preferences directly or through getValue, which picks the
 * getter by the requested class, and every write commits with apply.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat settings of one account (mute lists, group flags, list versions), kept in the
 * preferences file "ChatSettings_<accountId>". Keys come from CacheKeys.
 */
public class ChatSettings {

    private final SharedPreferences prefs;

    private ChatSettings(Context context, long accountId) {
        prefs = context.getApplicationContext().getSharedPreferences("ChatSettings_" + accountId, Context.MODE_PRIVATE);
    }

    public static ChatSettings getInstance(Context context, long accountId) {
        return new ChatSettings(context, accountId);
    }

    public static ChatSettings forAccount(Context context, long accountId) { return getInstance(context, accountId); }
    public static ChatSettings open(Context context, long accountId) { return getInstance(context, accountId); }
    public static ChatSettings getSettings(Context context, long accountId) { return getInstance(context, accountId); }

    /** Opens the account's file once at login, so later reads find it loaded. */
    public static ChatSettings initForAccount(Context context, long accountId) {
        ChatSettings settings = getInstance(context, accountId);
        settings.prefs.getAll();
        return settings;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public <T> T get(String key, Class<T> clz, T def) {
        return getValue(key, clz, def);
    }

    /** The value under key as clz (String, Integer, Long, Boolean, Float), or def. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, Class<T> clz, T def) {
        // Checked first because the typed getters below would hand back their own fallback of 0,
        // false or null for a missing key rather than def; for example getValue("x",
        // Integer.class, 5) on an empty file gives 5, not 0.
        if (!prefs.contains(key)) {
            return def;
        }
        try {
            if (clz == Integer.class) {
                return (T) Integer.valueOf(prefs.getInt(key, 0));
            }
            if (clz == Long.class) {
                return (T) Long.valueOf(prefs.getLong(key, 0L));
            }
            if (clz == Boolean.class) {
                return (T) Boolean.valueOf(prefs.getBoolean(key, false));
            }
            if (clz == Float.class) {
                return (T) Float.valueOf(prefs.getFloat(key, 0f));
            }
            if (clz == String.class) {
                return (T) prefs.getString(key, null);
            }
        } catch (ClassCastException e) {
            // A value stored under another type makes the typed getter throw ClassCastException,
            // so a Long read as Integer.class comes back as def.
            return def;
        }
        // Reached for any class not handled above, such as Double.
        return def;
    }

    public void putString(Context context, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(Context context, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(Context context, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Stores value by its type (Integer, Long, Boolean, Float, anything else as text). */
    public void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // A null value deletes the key, so a later getValue returns def.
            editor.remove(key);
        } else {
            // Other objects are kept as their toString text, readable back only as String.class.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after this sees the new value.
        editor.apply();
    }
}
