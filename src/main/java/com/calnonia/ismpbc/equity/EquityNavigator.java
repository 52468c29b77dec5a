/*
 * Static entry points that open the equity screens. Each method builds an explicit Intent for one
 * activity class and starts it from the given context. The four methods that take an int put it
 * under the "type" extra. SetPayPwdAct and VerifyPayPwdAct read that extra back as their mode and
 * choose their title, hint and next screen from it, so callers must pass a mode those screens
 * handle.
 */
package com.calnonia.ismpbc.equity;

import android.content.Context;
import android.content.Intent;

import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.wallet.act.GestureVerifyActivity;

/**
 * 页面跳转类
 */
public class EquityNavigator extends ActivityNavigator {

    // 首页
    public static void startEquityHome(Context context) {
        // No flags are added, so the new screen opens in the caller's task; the callers here pass
        // an Activity as the context.
        Intent intent = new Intent(context, EquityHomeAct.class);
        context.startActivity(intent);
    }
    // 交易账单
    public static void startBillList(Context context) {
        Intent intent = new Intent(context, BillListAct.class);
        context.startActivity(intent);
    }
    // 激活钱包
    public static void startEquityActivate(Context context) {
        Intent intent = new Intent(context, EquityActivateAct.class);
        context.startActivity(intent);
    }
    // 帮助中心
    public static void startHelpCenter(Context context) {
        Intent intent = new Intent(context, EquityHelpCenterAct.class);
        context.startActivity(intent);
    }
    // 显示私钥
    public static void startShowKeys(Context context) {
        Intent intent = new Intent(context, EquityShowKeysAct.class);
        context.startActivity(intent);
    }
    public static void startExportKeys(Context context) {
        Intent intent = new Intent(context, EquityExportKeysAct.class);
        context.startActivity(intent);
    }
    // 收益获得记录
    public static void startRewards(Context context) {
        Intent intent = new Intent(context, EquityRewardsAct.class);
        context.startActivity(intent);
    }

    // 修改密码
    public static void startModifyPassword(Context context) {
        Intent intent = new Intent(context, EquityModifyPasswordAct.class);
        context.startActivity(intent);
    }


    // 忘记密码
    public static void startForgetDealPwd(Context context) {
        Intent intent = new Intent(context, ForgetDealPwd.class);
        context.startActivity(intent);
    }

    public static void startGestureEdit(Context context,int type) {
        Intent intent = new Intent(context, GestureEditActivity.class);
        // VerifyPayPwdAct sends 3 and 5 here after the pay password matches, so the gesture editor
        // receives the mode of the flow that led to it.
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    public static void startGestureVerify(Context context,int type) {
        Intent intent = new Intent(context, GestureVerifyActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    //设置交易密码
    public static void startSetPayPwd(Context context,int type) {
        // VerifyPayPwdAct passes 1 here after the old password matches, which opens SetPayPwdAct
        // in its modify mode. An absent extra reads as 0, the first-time set mode.
        Intent intent = new Intent(context, SetPayPwdAct.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    //验证交易密码
    public static void startVerifyPayPwd(Context context,int type) {
        // TransactionSafetyAct calls this with 1 to modify the pay password, 3 to enable gestures
        // and 4 to modify them. The verify screen then picks its follow-on screen from the same
        // value.
        Intent intent = new Intent(context, VerifyPayPwdAct.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
}
