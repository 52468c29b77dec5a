/*
 * Forwards both bar-height lookups to RecyclerViewUtil and KeyboardUtil, which do the actual
 * measuring.
 */
package com.calnonia.util;

import android.content.Context;

/** Sizes of the system bars. */
public class SystemBarUtil {

    public static int getNavigationBarHeight(Context context) {
        return RecyclerViewUtil.getNavigationBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return KeyboardUtil.getStatusBarHeight(context);
    }
}
