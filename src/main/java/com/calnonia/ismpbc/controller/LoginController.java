/*
 * Handles silent re-authentication of the current account. init registers BaseCommonReceiver for
 * the token-invalid and error actions, once for each application context it sees. loginWithDevice
 * checks the device id with the server and, once that call answers, runs loginWithPassport, which
 * logs in again with the stored passport and password. The loggingIn flag drops repeat passport
 * logins until a response or a failure clears it. A successful response stores the returned
 * apiCode and saves the account info. A failed login or a false result logs out, selects home tab
 * 3, posts a logout event and finishes the activities above MainActivity.
 */
package com.calnonia.ismpbc.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.http.HttpKeys;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.service.core.BaseCommonReceiver;
import com.calnonia.ismpbc.util.LoginUtil;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;

import app.account.BaseApplication;
import app.account2.AccountApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录控制器：设备校验与自动重新登录
 */
public class LoginController {

    private static LoginController instance = new LoginController();

    public static LoginController getInstance() {
        return instance;
    }

    /**
     * Set before the passport request and cleared in onFailure, in onResponse and by init.
     */
    private boolean loggingIn = false;

    /** The application the receiver is registered with. */
    private Context registeredWith;

    private LoginController() {
    }

    /**
     * Registers the receiver of token-invalid and request-error broadcasts once: a token reported
     * invalid leads to the device check and the silent re-login (LoginUtil.redirectToLogin).
     */
    public void init(Context context) {
        // Resetting here lets a new init start over from a login that never answered; otherwise
        // loginWithPassport would keep returning early.
        loggingIn = false;
        Context app = context.getApplicationContext();
        // Comparing against the stored application context means repeated init calls with the same
        // application register no second receiver.
        if (registeredWith != app) {
            registeredWith = app;
            IntentFilter filter = new IntentFilter(HttpKeys.ACTION_TOKEN_INVALID);
            filter.addAction(HttpKeys.ACTION_ERROR);
            app.registerReceiver(new BaseCommonReceiver(), filter);
        }
    }

    /**
     * 自动通过 passport + password 登录
     */
    public void loginWithPassport() {
        // A call made while a request is pending returns at once and gets no callback.
        if (loggingIn) return;
        loggingIn = true;
        AccountApi.loginWithoutRandom(
                BaseApplication.getInstance().getAccountInfo().getPassport(),
                BaseApplication.getInstance().getAccountInfo().getPassWord(),
                new RoomApi.MainThreadParsingCallback() {

                    @Override
                    public void onFailure(Object tag, String err) {
                        loggingIn = false;
                        // Drops the session locally, selects home tab 3, announces the logout on
                        // EventBus and finishes every activity stacked above MainActivity.
                        LoginUtil.logout2(BaseApplication.getInstance());
                        WidgetUtil.selectHomeTab(3);
                        EventBus.getDefault().post(new Intent("com.calnonia.action.logout.success"));
                        ActivityStack.getInstance().finishAbove(MainActivity.class.getName());
                    }

                    @Override
                    public Object onSuccess(Object tag, JSONObject result) {
                        return applyLoginResponse(result);
                    }

                    @Override
                    public void onResponse(Object tag, Object result) {
                        loggingIn = false;
                        boolean success = (boolean) result;
                        if (success) {
                            // Success is announced on EventBus with needClear set to false.
                            Intent intent = new Intent("com.calnonia.action.login.success");
                            intent.putExtra("needClear", false);
                            EventBus.getDefault().post(intent);
                        } else {
                            // Same logout steps as onFailure, taken when applyLoginResponse
                            // returned false.
                            LoginUtil.logout2(BaseApplication.getInstance());
                            WidgetUtil.selectHomeTab(3);
                            EventBus.getDefault().post(new Intent("com.calnonia.action.logout.success"));
                            ActivityStack.getInstance().finishAbove(MainActivity.class.getName());
                        }
                    }
                });
    }

    /**
     * 校验设备后自动登录
     */
    public void loginWithDevice(Context context) {
        // Sends the user id and the device id from KeyboardUtil. A rejected check forces logout
        // through GroupApplication and never reaches the passport login.
        AccountApi.checkMobileId(
                BaseApplication.getInstance().getUserId(),
                KeyboardUtil.getMobileId(context),
                new RoomApi.MainThreadParsingCallback() {

                    @Override
                    public void onFailure(Object tag, String err) {
                        // 设备校验失败 → 强制退出登录
                        GroupApplication.getInstance2().onForcedLogout();
                    }

                    @Override
                    public Object onSuccess(Object tag, JSONObject result) {
                        // 设备校验通过
                        return true;
                    }

                    @Override
                    public void onResponse(Object tag, Object result) {
                        // 设备校验通过后，再跑 passport 登录
                        LoginController.getInstance().loginWithPassport();
                    }
                });
    }

    /**
     * 处理登录响应，成功返回 true，失败返回 false
     */
    private boolean applyLoginResponse(JSONObject result) {
        try {
            // optInt and optString return defaults instead of throwing on missing keys, so false
            // comes only from an exception in the account calls below.
            int loginStatus = result.optInt("loginStatus");
            String apiCode = result.optString("apiCode");
            if (loginStatus == 2) {
                BaseApplication.getInstance().getAccountInfo().setApiCode(apiCode);
            } else {
                BaseApplication.getInstance().getAccountInfo().setApiCode(apiCode);
            }
            // Persists the updated account info before success is reported.
            BaseApplication.getInstance().saveAccountInfo();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
