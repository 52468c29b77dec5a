package com.calnonia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the field values of one object into another of the same class or a subclass (as when a
 * plain message becomes its display form). Static and final fields are left alone.
 */
public class RequestBuilderFactory {

    public static void copyProperties(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        Class<?> type = source.getClass();
        while (type != null && type != Object.class) {
            if (type.isInstance(target)) {
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(target, field.get(source));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            type = type.getSuperclass();
        }
    }
}
