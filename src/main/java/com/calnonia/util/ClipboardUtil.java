/*
 * Copies text to the system clipboard through the legacy text clipboard manager and confirms with
 * a long toast; copy only forwards to copyToClipboard, so both need a non-null context.
 */
package com.calnonia.util;

import android.content.Context;
import android.widget.Toast;

public class ClipboardUtil {
	/*
	 * 复制到剪切板
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context mContext, String text) {
		android.text.ClipboardManager  clipboard = (android.text.ClipboardManager )  mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		Toast.makeText(mContext, "已复制到剪切板", Toast.LENGTH_LONG).show();
	}

	public static void copy(Context mContext, String text) {
		copyToClipboard(mContext, text);
	}
}
