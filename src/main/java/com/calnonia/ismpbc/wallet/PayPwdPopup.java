/*
 * Shows a full-screen payment-password popup over an Activity, built from an inflated layout that
 * holds a password field and an in-app numeric keyboard. The constructor inflates the views, wires
 * the keyboard to the field and creates the PopupWindow once. showInActivity then sets the showing
 * flag and attaches the content to the activity's decor view. The showing flag and the
 * PopupWindow's own state together decide isShowing, and the dismiss listener clears the flag
 * again.
 */
package com.calnonia.ismpbc.wallet;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.widget.view.PayPsdInputView;
import com.calnonia.plugin.widget.view.VirtualKeyboardView;

import java.lang.reflect.Method;

import dialog.LoadingDialog;

public class PayPwdPopup implements LoadingDialog {
	/** 弹框 */
	private PopupWindow popupWindow;
	/** 弹框关闭回调 */
	private PopupWindow.OnDismissListener dismissListener;

	/** 弹出框是否可见 */
	private boolean showing = false;
	/** activity */
	private Activity activity;
	/** 触摸对话框外面是否消除对话框 */
	private boolean cancelOnTouchOutside = true;

	/** 内容view */
	private View contentView;
	/** 密码输入框View */
	private PayPsdInputView passwordView;
	/** 键盘view */
	private VirtualKeyboardView keyboardView;

	public PayPwdPopup(Activity activity) {
		this.activity = activity;
		// initViews needs the activity to be set first, because inflation, the stored password
		// lookup and popup creation all use it.
		initViews();
	}

	/**
	 * 绑定软键盘
	 */
	private void bindKeyboard() {
		// On API 10 and below the field gets no input type, so the system keyboard stays away. On
		// newer versions the soft input is hidden and setShowSoftInputOnFocus(false) is called
		// through reflection, and any failure is only printed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			passwordView.setInputType(InputType.TYPE_NULL);
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(passwordView, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 点击自定义键盘控制
		passwordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardView.show();
			}
		});

		keyboardView.setInputView(passwordView);
		keyboardView
				.setListener(new VirtualKeyboardView.OnKeyInputListener() {
					@Override
					public void onKeyInput(String text) {
						// 自定设置输入框的值
						passwordView.setText(text);
						Editable ea = passwordView.getText();
						passwordView.setSelection(ea.length());
					}
				});
	}

	/**
	 * 创建点击外部关闭的popup
	 * 
	 * @return PopupWindow
	 */
	private PopupWindow createPopup() {
		View view = new View(activity);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The popup starts with a blank placeholder view, and showPopup swaps in the real content
		// before showing it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setTouchable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showing = false;
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});

		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable, so taps outside the window
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(activity
				.getResources().getColor(R.color.transparent)));
		popupWindow.setAnimationStyle(R.style.GuidePopupAnimation);
		popupWindow.update();
		return popupWindow;
	}

	private void initViews() {
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.act_wallet_extract_cash_pwd_dialog, null);
		passwordView = (PayPsdInputView) contentView
				.findViewById(R.id.psdView);
		// 自定义键盘
		keyboardView = (VirtualKeyboardView) contentView
				.findViewById(R.id.virtualKeyboardView);

		passwordView.setExpectedPassword(WalletPrefs.getDealPwd(activity),
				new PayPsdInputView.PsdInputListener() {
					@Override
					public void onTextChanged(String text) {
					}

					@Override
					public void onInputFinished(String text) {

					}

					@Override
					public void onCancel() {
					}
				});

		// 绑定数字按键
		bindKeyboard();

		createPopup();
		bindOutsideDismiss(contentView);
	}

	/**
	 * 显示弹框
	 */
	private void showPopup(View view) {
		try {
			// A missing or already visible popup is replaced by a new one; dismissing the old one
			// runs its listener, which clears showing.
			if (popupWindow == null || popupWindow.isShowing()) {
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
				popupWindow = createPopup();
			}
			popupWindow.setContentView(view);
			popupWindow.showAtLocation(activity.getWindow().getDecorView(),
					Gravity.NO_GRAVITY, 0, 0);
			popupWindow.update();
		} catch (Exception e) {
			showing = false;
			e.printStackTrace();
		}
	}

	/**
	 * 点击外部，密码弹出框消失
	 */
	private void bindOutsideDismiss(View view) {
		// Clicks that reach the content root dismiss the popup, but only while
		// cancelOnTouchOutside is true.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelOnTouchOutside) {
					dismiss();
				}
			}
		});
	}

	@Override
	public void dismiss() {
		release();
	}

	@Override
	public void show() {

	}

	public void release() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// After release the activity is null, so a later show has to go through showInActivity,
		// which sets it again.
		this.activity = null;
	}

	@Override
	public boolean isShowing() {
		if (popupWindow == null)
			return false;
		// This reports true from the moment showInActivity sets the flag, even before the
		// PopupWindow is visible.
		return showing || popupWindow.isShowing();
	}

	public void showInActivity(Activity activity) {
		if (isShowing())
			return;
		try {
			showing = true;
			this.activity = activity;
			reset();
			showPopup(contentView);
		} catch (Exception ignored) {
		}
	}

	private void reset() {
	}
}
