/*
 * Stores the wallet's payment password and gesture-lock settings in the private SharedPreferences
 * file "wallet_setting", and shows simple one-button dialogs. Getters return an empty string or
 * false when nothing is saved, and setters write one key each and commit at once. The gesture is
 * stored as its Base64 SHA-1 from HashUtil, while the payment password is stored as given.
 */
package com.calnonia.ismpbc.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;

public class WalletPrefs {
	/**
	 * 获取存储的支付密码 在设置支付密码时保存
	 * 
	 * @param context
	 * @return
	 */
	public static String getDealPwd(Context context) {
		SharedPreferences preference = context.getSharedPreferences(
				"wallet_setting", Context.MODE_PRIVATE);
		// This returns "" if nothing was ever set; PayPwdPopup passes the value to its field as
		// the expected password.
		return preference.getString("wallet_setting_deal_pwd", "");

	}

	/**
	 * 获取手势密码开关设置状态
	 * 
	 * @return
	 */
	public static boolean isGestureEnabled(Context context) {
		SharedPreferences preference = context.getSharedPreferences("wallet_setting",
				Context.MODE_PRIVATE);
		return preference.getBoolean("wallet_setting_gesture", false);

	}

	/**
	 * 获取本地保存的手势密码
	 * 
	 * @return
	 */
	public static String getGestureDetails(Context context) {
		SharedPreferences preference = context.getSharedPreferences("wallet_setting",
				Context.MODE_PRIVATE);
		// This returns the stored digest, not the gesture itself, so a gesture must first go
		// through HashUtil.sha1Base64 before it is compared.
		return preference.getString("wallet_setting_gesture_deatils", "");
	}

	/**
	 * 判断手势密码是否存在
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasGesture(Context context) {
		String pwd = getGestureDetails(context);
		// Only the details key is checked, not the enabled flag, so a saved gesture counts even
		// while the switch is off.
		if (TextUtils.isEmpty(pwd)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 存储支付密码 在设置支付密码时保存
	 * 
	 * @param context
	 * @param pwd
	 */
	public static void setDealPwd(Context context, String pwd) {
		SharedPreferences preference = context.getSharedPreferences("wallet_setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("wallet_setting_deal_pwd", pwd);
		// commit writes synchronously, and its boolean result is ignored here.
		editor.commit();
	}

	/**
	 * 设置手势密码的开关状态
	 * 
	 * @param context
	 * @param isOpen
	 */
	public static void setGestureEnabled(Context context, boolean isOpen) {
		SharedPreferences preference = context.getSharedPreferences("wallet_setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("wallet_setting_gesture", isOpen);
		editor.commit();
	}

	/**
	 * 保存手势密码的SHA-1摘要
	 * 
	 * @param context
	 * @param details
	 */
	public static void setGestureDetails(Context context, String details) {
		SharedPreferences.Editor encrypted_editor = context
				.getSharedPreferences("wallet_setting", Context.MODE_PRIVATE)
				.edit();
		// The key spelling "deatils" must match getGestureDetails and clearGesture exactly, or
		// reads find nothing. The 20-byte digest is stored as 28 Base64 characters.
		encrypted_editor.putString("wallet_setting_gesture_deatils",
				HashUtil.sha1Base64(details));
		encrypted_editor.commit();
	}

	/**
	 * 清空手势密码
	 * @param context
	 */
	public static void clearGesture(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("wallet_setting",
				Context.MODE_PRIVATE).edit();
		// Only the digest is removed and the enabled flag stays as it was, so hasGesture turns
		// false while isGestureEnabled may still be true.
		editor.remove("wallet_setting_gesture_deatils");
		editor.commit();
	}

	/**
	 * 普通提示对话框，点击确定关闭
	 * 
	 * @param context
	 * @param message
	 */
	public static void showMessage(Context context, String message) {
		// This uses an empty title and a 确定 button that only closes the dialog.
		showMessageDialog(context, "", message, "确定");
	}

	/**
	 * 只有一个按钮的对话框，点击按钮关闭
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param cancel
	 */
	public static void showMessageDialog(Context context, String title, String message, String cancel){
		// The cancel button is hidden, so the single OK button, labelled with the cancel argument,
		// is the only button shown, and it dismisses the dialog.
		EditDialog btnOkDialog = new EditDialog.DialogBuilder(context)
				.setTitle(title)
				.setHideCancelButton(true)
				.setMessage(message)
				.setOkTextColor(R.color.blackzi)
				.setOkButton(cancel, new EditDialog.DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialog, View which) {
						dialog.dismiss();
					}
				}).create();
		btnOkDialog.show();
	}

	/**
	 * 自定义按钮的对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param conform
	 * @param kOkButtonClickListener
	 */
	public static void showActionDialog(Context context,String title, String message, String conform,
										EditDialog.DialogBuilder.OnButtonClickListener kOkButtonClickListener) {
		// The layout is the same single button, but the caller's listener takes the place of the
		// plain dismiss used in showMessageDialog.
		EditDialog btn_dialog = new EditDialog.DialogBuilder(context)
				.setTitle(title)
				.setHideCancelButton(true)
				.setMessage(message)
				.setOkTextColor(R.color.blackzi)
				.setOkButton(conform, kOkButtonClickListener)
				.create();
		btn_dialog.show();
	}
}
