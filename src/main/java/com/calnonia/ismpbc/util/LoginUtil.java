/*
 * Helpers around the login flow: they detect whether the top activity is a login screen, log the
 * account and message counter out, and start a device login unless a login screen is already
 * showing. redirectToLogin relies on isOnLoginPage so that repeated calls don't stack login
 * screens.
 */
package com.calnonia.ismpbc.util;

import android.app.Activity;
import android.content.Context;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.login.LoginDlgList;
import com.calnonia.ismpbc.login.PreLogin;

import app.account2.AccountApi;

public class LoginUtil {
	/**
	 * 当前正在登录相关界面
	 */
	public static boolean isOnLoginPage() {
		Activity top = ActivityStack.getInstance().top();
		// 界面没有的情况下
		if (top == null)
			return false;
		// Compares simple class names, so any activity class named PreLogin or LoginDlgList in
		// another package would also count as a login page.
		String name = top.getClass().getSimpleName();
		if (name.equals(PreLogin.class.getSimpleName())
				|| name.equals(LoginDlgList.class.getSimpleName())) {
			return true;
		} else {
			return false;
		}
	}

	public static void logout2(Context ctx) {
		// The account is logged out first, and then the message counter is reset for the same
		// context.
		AccountApi.logout3(ctx);
		GroupApplication.getInstance2().getMessageCounter().logout(ctx);
	}

	/**
	 * 如果当前页面是Login相关的话，就不要再提示跳转了。
	 */
	public static void redirectToLogin(Context ctx, String info) {
		if (LoginUtil.isOnLoginPage()) {//当前已经登录的页面
			return;
		}else {
			com.calnonia.ismpbc.controller.LoginController.getInstance()
				.loginWithDevice(ctx);
		}
	}

}
