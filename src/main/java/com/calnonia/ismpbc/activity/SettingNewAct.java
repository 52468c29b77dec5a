/*
 * Settings screen that binds a set of CusSettingBar rows and a logout view, then routes every
 * click through one onClick that compares the clicked view with each field. Most rows just open
 * another activity, while clearing the cache, logging out and checking for updates first go
 * through a confirmation dialog or a permission request. clearCache and messageHandler share
 * result codes: the cache step posts a code and the handler turns it into a toast. The activity
 * registers with eventBus once its content is set and unregisters when destroyed, so those two
 * calls stay paired.
 */
package com.calnonia.ismpbc.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.account2.AccountApi;
import analytics.Analytics;
import app.account.BaseApplication;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ActivityUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.IntentLauncher;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

public class SettingNewAct extends BaseActivity implements View.OnClickListener {

    private CusSettingBar accountAndSafeBar, newMsgBar, privacyBar, clearCacheBar, aboutBar, evaluateBar, checkUpdateBar, blackListBar, certificationBar,onlineMsgBar;
    private View logoutView;

    @Override
    protected void bindViews(View parent) {
        BaseApplication.getInstance().getAccountInfo();
        ((Topbar) findView(R.id.topbar)).setTitle("设置", 0, null);
        accountAndSafeBar = (CusSettingBar) findViewById(R.id.account_and_safe);
        newMsgBar = (CusSettingBar) findViewById(R.id.new_nsg_notification);
        privacyBar = (CusSettingBar) findViewById(R.id.privacy);
        clearCacheBar = (CusSettingBar) findViewById(R.id.clear_cache);
        aboutBar = (CusSettingBar) findViewById(R.id.about);
        evaluateBar = (CusSettingBar) findViewById(R.id.evaluate);
        logoutView = findViewById(R.id.logout);
        // The logout row is shown only while a session exists, though showLogoutDialog still
        // checks the user id on its own.
        logoutView.setVisibility(BaseApplication.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        checkUpdateBar = (CusSettingBar) findViewById(R.id.check_update);
        blackListBar = (CusSettingBar) findViewById(R.id.black_list);
        onlineMsgBar = (CusSettingBar) findViewById(R.id.online_msg);
        certificationBar = (CusSettingBar) findViewById(R.id.certification);
        AccountInfo info = BaseApplication.getInstance().getAccountInfo();
        CloudContact contact;
        // The account info and its contact can each be null, and the certification icon is set
        // only when both exist; otherwise the bar keeps its layout default.
        if(info != null) {
            contact = info.getContact();
        } else {
            contact = null;
        }
        if(contact != null) {
            int index = contact.getIdentity();
            // The identity value is used directly as an index into auth_Option_resid, so identity
            // 2 picks the third entry; an index with no resource makes getResourceId return -1,
            // and that value is still passed to setTailLeftImg.
            TypedArray array = getResources().obtainTypedArray(R.array.auth_Option_resid);
            int imgResId = array.getResourceId(index, -1);
            ToastUtil.log("LPCertificationEditorAct","identity:" + contact.getIdentity());
            certificationBar.setTailLeftImg(imgResId);
        }

        accountAndSafeBar.setOnClickListener(this);
        newMsgBar.setOnClickListener(this);
        privacyBar.setOnClickListener(this);
        clearCacheBar.setOnClickListener(this);
        aboutBar.setOnClickListener(this);
        evaluateBar.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        checkUpdateBar.setOnClickListener(this);
        blackListBar.setOnClickListener(this);
        certificationBar.setOnClickListener(this);
        onlineMsgBar.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_set_new;
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissionEnums, boolean[] permissionsFlags) {
        super.onPermissionsResult(requestCode, permissionEnums, permissionsFlags);
        // Code 1000 matches the request sent from the check-update row, and flag 0 belongs to the
        // storage permission, the only one asked for there; when it is denied nothing runs beyond
        // the toast already shown, and true is returned either way.
        if (requestCode == 1000 && permissionsFlags[0]) {
            IntentLauncher.checkAppUpdate(self, false);
        }
        return true;
    }

    @Override
    protected void afterInit(boolean isFinishing) {
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed, so posted intents reach this activity
        // only after its content is set.
        eventBus.register(this);
    }

    @Override
    public void onClick(View v) {
        if(v == onlineMsgBar){
            Intent intent = new Intent(self, OnlineMsgSettingAct.class);
            ActivityUtil.startActivity(self, intent);
        }
        if (v == accountAndSafeBar) {
            ActivityNavigator.openBindList(self, new ArrayList<>());
        }

        if (v == newMsgBar) {
            startActivity(new Intent(self, SettingMsgAct.class));
        }

        if (v == privacyBar) {
            startActivity(new Intent(self, SettingPrivacyAct.class));
        }
        if (v == clearCacheBar) {
            showClearCacheDialog();
        }

        if (v == aboutBar) {
            startActivity(new Intent(self, SettingAboutAct.class));
        }

        if (v == evaluateBar) {
            openMarket(self);
        }
        if (v == logoutView) {
            showLogoutDialog();
        }
        if (v == checkUpdateBar) {
            Toast.makeText(self, "请稍侯...", Toast.LENGTH_SHORT).show();
            // The update check itself runs only in onPermissionsResult, once a result for code
            // 1000 arrives.
            requestPermissionsWithCode(1000, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        }
        if(v == blackListBar){
            startActivity(new Intent(self, GroupBlackList.class));
        }
        if(v == certificationBar){
            GroupApplication application = GroupApplication.getInstance2();
            AccountInfo accountInfo = application.getAccountInfo();
            // Without an account or a contact the row does nothing; otherwise authFlag 0 opens the
            // editor and any other value, for example 1, opens LPCertificationReaderAct.
            if (accountInfo == null || accountInfo.getContact() == null) {
                return;
            }
            int authFlag = accountInfo.getContact().getAuthFlag();
            if(authFlag == 0){
                ActivityUtil.startActivity(self,new Intent(self, LPCertificationEditorAct.class));
            }else {
                ActivityUtil.startActivity(self,new Intent(self, LPCertificationReaderAct.class));
            }

        }
    }

    @Override
    public void onEventMainThread(Intent queueIntent) {
        // Null events are ignored.
        if (queueIntent != null == false) {
            return;
        }
        String action = queueIntent.getAction();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that creates the activity. Codes 1003 and 1004 carry clearCache's failure and success, and
     * 1001 and 1002 are both forwarded as 1005, which finishes the activity.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    showToast("清除失败");
                    break;
                case 1004:
                    showToast("清除成功");
                    break;
                case 1001:
                case 1002:
                    sendEmptyMessage(1005);
                    break;
                case 1005:
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /** 清除缓存 */
    private void clearCache() {
        // The video cache is cleared before the try block, so only the image and transfer steps
        // below can lead to the failure message.
        GSYVideoManager.clearAllDefaultCache(this);
        try {
            ImageLoader2.getInstance().clearDiskCache(self);
            ImageLoader2.getInstance().clearMemoryCache(self);
            TransferStateManager.getInstance().removeCompleted();
            // Success is posted only after all three steps return; an exception from any of them
            // posts 1003 instead.
            messageHandler.sendEmptyMessage(1004);
        } catch (Exception e) {
            messageHandler.sendEmptyMessage(1003);
        }
    }

    /** 去市场评分 */
    private void openMarket(Context context) {
        // Opens this app's store details page; when no app handles market URIs the exception is
        // only logged and the tap has no visible effect.
        Uri uri = Uri.parse("market://details?id=" + "com.calnonia.ismpbc");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialog() {
        EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(self);
        builder.setMessage("确定要注销吗").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View view) {

                long userId = BaseApplication.getInstance().getUserId();
                // A user id of zero or less is treated as not logged in, so a toast is shown and
                // no network call is made.
                if (userId <= 0) {
                    Toast.makeText(self, "未登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both callbacks below dismiss the waiting tip, so it is cleared whether the
                // request fails or succeeds.
                showWaiting();
                AccountApi.logoutFromNet(userId, new RequestListener() {
                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        dismissTipDelayed();
                        ToastUtil.showToast("注销失败");
                    }

                    @Override
                    public void onSuccess(Object tag, String data) {
                        dismissTipDelayed();
                        // Local logout runs only after the server confirms; on failure the session
                        // stays as it was and the screen stays open.
                        AccountApi.logout3(self);
                        finish();
                    }
                });
            }
        });
        builder.create().show();
    }

    /** 清除缓存对话框 */
    private void showClearCacheDialog() {
        LXDialog_Deprecated dialog = new LXDialog_Deprecated(self, "操作", "确定要清除缓存吗?");
        dialog.setCallback(new LXDialog_Deprecated.DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // The analytics event is sent before clearing, so it is recorded even when
                // clearing fails.
                Analytics.getInstance().onEvent("clk_mine_clear_cach");
                clearCache();
            }
        });
        dialog.show();
    }
}
