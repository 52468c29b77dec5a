/*
 * Every reader goes the same way: toJSONObject accepts a JSONObject or the text of one, the raw
 * field is taken straight from that object or, for parseValue and getValueFromString, by a
 * depth-first search of nested objects, and convert turns it into the requested class. The other
 * public readers are getValue under other names, so a name like getJsonArray does not change the
 * lookup; only the class argument picks the conversion. Parse and conversion failures are caught
 * and end in the class's empty value.
 */
package com.calnonia.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one field of a JSON object, or of JSON text, as the type the caller names. A missing,
 * null or unreadable field gives the type's empty value: 0 for numbers, false, "" for text, and
 * null for JSONObject / JSONArray.
 */
public class JsonUtil {

    /**
     * Example: getValue("{\"n\":\"12\"}", "n", Integer.class) parses the text, finds the string
     * "12" and returns 12; the same call on "[1]" returns 0, since only objects and object text
     * are read.
     */
    public static <T> T getValue(Object json, String key, Class<T> clz) {
        JSONObject object = toJSONObject(json);
        Object value = (object == null || key == null) ? null : object.opt(key);
        return convert(value, clz);
    }

    public static <T> T optValue(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getField(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T get(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getvalue(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T opt(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T parse(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    /** Like getValue, but a key the object lacks is looked for in its nested objects too (IM.getExtJsonNode vs ...NoRecursion). */
    public static <T> T parseValue(Object json, String key, Class<T> clz) {
        // Unlike getValue this looks below the top level: for {"a":{"id":5}} and key "id" it
        // returns 5, where getValue gives the empty value.
        return convert(find(toJSONObject(json), key), clz);
    }

    public static <T> T parseField(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T parseJsonValue(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T parseJsonField(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T parseAndGet(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getJsonValue(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getJsonField(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getValueFromString(Object json, String key, Class<T> clz) {
        // Besides parseValue, this is the only name that uses the nested search; every other alias
        // does a top-level lookup.
        return parseValue(json, key, clz);
    }

    public static <T> T optValueFromString(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getFieldFromJsonStr(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getFromStr(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getFromString(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getFromJsonString(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getFromObject(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getFromJsonObject(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getObject(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getJsonObject(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getJsonArray(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    public static <T> T getArray(Object json, String key, Class<T> clz) {
        return getValue(json, key, clz);
    }

    /** A JSONObject as it is, JSON text parsed, anything else (or bad text) null. */
    private static Object find(JSONObject object, String key) {
        // A key present at this level wins even when its value is JSON null, so a same-named key
        // deeper down is not consulted.
        if (object == null || key == null || object.has(key)) {
            return object == null || key == null ? null : object.opt(key);
        }
        // Children are visited in the object's key order and the first hit returns, so with two
        // nested matches the result follows that order; optJSONObject gives null for arrays,
        // strings and numbers, which ends that branch at once, so values inside arrays are never
        // searched.
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            Object found = find(object.optJSONObject(keys.next()), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONObject toJSONObject(Object json) {
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        if (json instanceof String) {
            String text = ((String) json).trim();
            // Only object text is parsed: array text, plain values and malformed text all give
            // null, which readers turn into the empty value.
            if (text.startsWith("{")) {
                try {
                    return new JSONObject(text);
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> clz) {
        // JSON null is handled the same as a missing field.
        if (value == JSONObject.NULL) {
            value = null;
        }
        try {
            if (clz == String.class) {
                // Any value is stringified: 12 gives "12", a nested object its JSON text, true
                // gives "true".
                return (T) (value == null ? "" : String.valueOf(value));
            }
            if (clz == Long.class || clz == long.class) {
                if (value instanceof Number) {
                    return (T) Long.valueOf(((Number) value).longValue());
                }
                try {
                    // Text is tried as a long first so large ids keep every digit; going through a
                    // double would round values beyond 2^53.
                    return (T) Long.valueOf(String.valueOf(value).trim());
                } catch (NumberFormatException e) {
                    // Fallback for decimals and junk: "3.9" gives 3, "abc" gives 0, and
                    // "12345678901234567890" overflows the long parse and becomes a double that
                    // longValue clamps to Long.MAX_VALUE.
                    return (T) Long.valueOf(parseNumber(value).longValue());
                }
            }
            if (clz == Integer.class || clz == int.class) {
                // Numbers and numeric text are truncated toward zero, so 3.9 and "3.9" both give
                // 3; text that is not a number gives 0.
                return (T) Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : parseNumber(value).intValue());
            }
            if (clz == Double.class || clz == double.class) {
                return (T) Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : parseNumber(value).doubleValue());
            }
            if (clz == Float.class || clz == float.class) {
                return (T) Float.valueOf(value instanceof Number ? ((Number) value).floatValue() : parseNumber(value).floatValue());
            }
            if (clz == Boolean.class || clz == boolean.class) {
                if (value instanceof Boolean) {
                    return (T) value;
                }
                if (value instanceof Number) {
                    return (T) Boolean.valueOf(((Number) value).intValue() != 0);
                }
                // From text only "true" in any case and "1" count as true; "yes", "0" and missing
                // give false. A number is true when its int value is not 0, so 0.5 is false.
                return (T) Boolean.valueOf(value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString())));
            }
            if (clz == JSONObject.class) {
                if (value instanceof String) {
                    return (T) toJSONObject(value);
                }
                return value instanceof JSONObject ? (T) value : null;
            }
            if (clz == JSONArray.class) {
                if (value instanceof String && ((String) value).trim().startsWith("[")) {
                    // Array text is parsed; malformed array text throws here and lands in the
                    // catch, giving null.
                    return (T) new JSONArray(((String) value).trim());
                }
                return value instanceof JSONArray ? (T) value : null;
            }
            // Any other class is handed back only when the raw value already is one, for example
            // Number.class on an integer field; otherwise null.
            return clz.isInstance(value) ? clz.cast(value) : null;
        } catch (Exception e) {
            // Converting null does not fail again, so this yields the class's empty value: "", 0,
            // false or null.
            return convert(null, clz);
        }
    }

    private static Double parseNumber(Object value) {
        if (value == null) {
            return 0d;
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return 0d;
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
