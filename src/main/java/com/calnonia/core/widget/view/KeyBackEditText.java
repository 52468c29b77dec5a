/*
 * EditText that can send the Back key to its hosting Activity before the input method sees it,
 * instead of only closing the keyboard. setDispatchBackPressToAct turns this on; by default every
 * key takes the normal pre-IME path.
 */
package com.calnonia.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyBackEditText extends EditText {
	private boolean dispatchBackToActivity = false;//不向Activity转发键盘退出事件。

	public KeyBackEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyBackEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyBackEditText(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if(!dispatchBackToActivity){
			return super.dispatchKeyEventPreIme(event);
		}
		// Only the release of Back is forwarded, so onBackPressed runs once per press, and
		// returning true stops the IME from also handling it. The cast requires the view's context
		// to be an Activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			((Activity) getContext()).onBackPressed();
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public void setDispatchBackPressToAct(boolean dispatchBackPressToAct){
		dispatchBackToActivity = dispatchBackPressToAct;
	}

}
