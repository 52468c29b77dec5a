/*
 * A lazily created singleton that looks up the static get(key, default) method by reflection once,
 * in its constructor, and reuses it for every read.
 */
package com.calnonia.util;

import java.lang.reflect.Method;

/** Reads system properties (android.os.SystemProperties); a missing one reads as "". */
public class SystemProperties {

    private static SystemProperties instance;
    private Method getMethod;

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized SystemProperties getInstance() {
        if (instance == null) {
            instance = new SystemProperties();
        }
        return instance;
    }

    private SystemProperties() {
        try {
            getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
        } catch (Exception e) {
            // If the lookup fails, getMethod stays null and every get returns "".
            getMethod = null;
        }
    }

    public String get(String key) {
        if (getMethod == null || key == null) {
            return "";
        }
        try {
            // The receiver is null because the method is static; the "" default makes a missing
            // key read as "".
            Object value = getMethod.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean has(String key) {
        return get(key).length() > 0;
    }
}
