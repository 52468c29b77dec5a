/*
 * Lazily creates one AppSingleton on the first getInstance3 call and returns that same object on
 * every later call, and the private constructor stops other code from making more.
 */
package com.calnonia.ismpbc.util;

import app.chat.GroupAvatarHelper;

public class AppSingleton extends GroupAvatarHelper {
    /**
     * 单例
     */
    private static AppSingleton instance3 = null;

    private AppSingleton() {
    }

    /**
     * 获取单例
     */
    public static AppSingleton getInstance3() {
        if (instance3 == null) instance3 = new AppSingleton();
        return instance3;
    }
}
