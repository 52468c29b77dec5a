package com.calnonia.util;

import android.content.Context;

/** Copies text to the clipboard and says so. */
public class CopyHelper {

    public static void copyText(Context context, String text) {
        KeyboardUtil.copyText(context, text);
        ToastUtil.showToast("已复制");
    }
}
