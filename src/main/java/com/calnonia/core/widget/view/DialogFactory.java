/*
 * Hands out a fresh CustomDialogBuilder tied to the given context on every call.
 */
package com.calnonia.core.widget.view;

import android.content.Context;

public class DialogFactory {
	public static CustomDialogBuilder createBuilder(Context context) {
		return new CustomDialogBuilder(context);
	}
}
