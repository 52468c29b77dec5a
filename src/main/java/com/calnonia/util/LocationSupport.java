package com.calnonia.util;

import android.os.Build;

/**
 * The map and location library ships 64-bit native code only, so location features need a
 * 64-bit ABI.
 */
public class LocationSupport {

    public static boolean isSupported() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
