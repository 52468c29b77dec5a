/*
 * Opens the wallet screens by building an explicit Intent for each target Activity and starting it
 * from the given Context. Methods that take a type put it unchanged into the int extra "type", and
 * the rest send no extras. No methods add FLAG_ACTIVITY_NEW_TASK, which Android needs when an
 * activity is started from a non-Activity Context, so the context passed should be an Activity.
 */
package com.calnonia.ismpbc.wallet;

import android.content.Context;
import android.content.Intent;

import com.calnonia.ismpbc.wallet.act.ForgetDealPwd;
import com.calnonia.ismpbc.wallet.act.GestureEditActivity;
import com.calnonia.ismpbc.wallet.act.GestureVerifyActivity;
import com.calnonia.ismpbc.wallet.act.SetPayPwdAct;
import com.calnonia.ismpbc.wallet.act.VerifyPayPwdAct;
import com.calnonia.ismpbc.wallet.act.WalletActiveSetPayPwdAct;
import com.calnonia.ismpbc.wallet.act.WalletFaqAct;
import com.calnonia.ismpbc.wallet.act.WalletFaqDetailAct;
import com.calnonia.ismpbc.wallet.act.WalletFindPasswordAct;
import com.calnonia.ismpbc.wallet.act.WalletHomeAct;
import com.calnonia.ismpbc.wallet.act.WalletModifyPaymentPwdAct;
import com.calnonia.ismpbc.wallet.act.WithdrawProgressAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;

public class WalletNavigator extends ActivityNavigator {

	/**
	 * 跳转常见问题详情页面
	 * 
	 * @param context
	 * @param type
	 */
	public static void openFaqDetail(Context context, int type) {
		Intent intent = new Intent(context, WalletFaqDetailAct.class);
		// The value is forwarded without any check, so 0 or a negative number reaches the detail
		// screen as it is.
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 跳转重置支付密码 页面
	 * 
	 * @param context
	 */
	public static void openForgetDealPwd(Context context) {
		// No extras are sent; the reset screen gets only its class.
		Intent intent = new Intent(context, ForgetDealPwd.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转找回支付密码 页面
	 * 
	 * @param context
	 */
	public static void openFindPassword(Context context) {
		Intent intent = new Intent(context, WalletFindPasswordAct.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转修改手势密码页面
	 * 
	 * @param context
	 * @param type
	 */
	public static void openGestureEdit(Context context, int type) {
		Intent intent = new Intent(context, GestureEditActivity.class);
		// The edit and verify gesture screens both read their mode from the same "type" key, and
		// each int is forwarded unchecked.
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 跳转验证手势密码页面
	 * 
	 * @param context
	 * @param type
	 */
	public static void openGestureVerify(Context context, int type) {
		Intent intent = new Intent(context, GestureVerifyActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	

	/**
	 * 跳转修改支付密码页面
	 * 
	 * @param context
	 */
	public static void openModifyPaymentPwd(Context context) {
		Intent intent = new Intent(context, WalletModifyPaymentPwdAct.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转设置支付密码页面
	 * 
	 * @param context
	 * @param type
	 */
	public static void openSetPayPwd(Context context, int type) {
		Intent intent = new Intent(context, SetPayPwdAct.class);
		// Like openVerifyPayPwd below, this passes the mode under "type"; the two differ only in
		// their target activity.
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 跳转验证支付密码页面
	 * 
	 * @param context
	 * @param type
	 */
	public static void openVerifyPayPwd(Context context, int type) {
		Intent intent = new Intent(context, VerifyPayPwdAct.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 跳转到钱包首页
	 * 
	 * @param context
	 */
	public static void openHome(Context context) {
		// Like the other no-extra openers, this is a plain explicit Intent with no flags.
		Intent intent = new Intent(context, WalletHomeAct.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转提现进度页面
	 * 
	 * @param context
	 */
	public static void openWithdrawProgress(Context context) {
		Intent intent = new Intent(context, WithdrawProgressAct.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转激活钱包设置支付密码页面
	 * 
	 * @param context
	 */
	public static void openActiveSetPayPwd(Context context) {
		Intent intent = new Intent(context, WalletActiveSetPayPwdAct.class);
		context.startActivity(intent);
	}
	/**
	 * 跳转常见问题页面
	 * 
	 * @param context
	 */
	public static void openFaq(Context context) {
		Intent intent = new Intent(context, WalletFaqAct.class);
		context.startActivity(intent);
	}
}
