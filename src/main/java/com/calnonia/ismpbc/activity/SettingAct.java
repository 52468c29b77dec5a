/*
 * Runs a settings screen built from GroupSetItem rows rendered by GroupSetAdapter. bindViews loads
 * the cached account info, builds the rows and attaches the adapter, and onItemClick forwards each
 * tap to the clicked row's own listener. Logout and cache clearing each go through a confirm
 * dialog and then a progress dialog; the cache outcome comes back through clearCacheHandler. The
 * activity registers on an event bus once its content is set and unregisters on destruction, and
 * it receives Intents that trigger row refreshes. A back press can start an activity whose class
 * name arrived in the launch bundle.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.account2.AccountApi;
import app.adapter2.GroupSetAdapter;
import analytics.Analytics;
import app.account.BaseApplication;
import app.config.MsgNotifySettings;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.ProgressDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AccountSettingsApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.GroupSetItem;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter and onItemClick both work from the items list, so ListView positions index items
     * directly.
     */
    private GroupSetAdapter adapter;
    private ArrayList<GroupSetItem> items;
    private ListView settingList;
    /**
     * The logout and cache flows share this field. Callbacks null-check it because onDestroy
     * clears it.
     */
    private ProgressDialog loadingDialog;
    /**
     * This holds a fully qualified class name read from the launch bundle. A null or empty value
     * means a back press only finishes the screen.
     */
    private String parentActivity;
    /**
     * The account snapshot is taken in bindViews. The voice toggle reads it, updates it and writes
     * it back.
     */
    private AccountInfo accountInfo;
    private GroupSetItem voiceItem;
    private GroupSetItem defendItem;

    private void showLogoutDialog() {
        LXDialog_Deprecated nameDialog = new LXDialog_Deprecated(self, "注销", "确定要注销吗?");
        nameDialog.setCallback(new LXDialog_Deprecated.DialogCallback() {
            @Override
            public void onConfirm() {
                // The progress dialog is shown before the login check, so the not-logged-in path
                // has to dismiss it again.
                loadingDialog = new ProgressDialog(self, "请稍侯", false);
                loadingDialog.show();
                final long userid = BaseApplication.getInstance().getUserId();
                // A user id of zero or below is treated as not logged in, and no request is sent.
                if (0 >= userid) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(self, "未登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The local logout runs only after the server call succeeds. On failure the
                // session is left as it was and only a toast appears.
                AccountApi.logoutFromNet(userid, new RequestListener() {
                    @Override
                    public void onFailure(Object responseObj, HTTPException error) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show("注销失败");
                    }

                    @Override
                    public void onSuccess(Object responseObj, String data) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                        AccountApi.logout(self);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        nameDialog.show();
    }

    private void showClearCacheDialog() {
        LXDialog_Deprecated nameDialog2 = new LXDialog_Deprecated(self, "操作", "确定要清除缓存吗?");
        nameDialog2.setCallback(new LXDialog_Deprecated.DialogCallback() {
            @Override
            public void onConfirm() {
                // The analytics event fires before clearing, so it is recorded even if the
                // clearing fails.
                Analytics.getInstance().onEvent("clk_mine_clear_cach");
                clearCache();
            }

            @Override
            public void onCancel() {
            }
        });
        nameDialog2.show();
    }

    /**
     * Clears the video, image and completed-transfer caches. The outcome is posted to
     * clearCacheHandler as 1004 (success) or 1003 (failure), and the handler dismisses the progress
     * dialog.
     */
    private void clearCache() {
        loadingDialog = new ProgressDialog(self, "请稍侯");
        loadingDialog.show();
        // The video cache is cleared outside the try block, so an exception here is never turned
        // into a 1003 message.
        GSYVideoManager.clearAllDefaultCache(this);
        try {
            ImageLoader2.getInstance().clearDiskCache(self);
            ImageLoader2.getInstance().clearMemoryCache(self);
            TransferStateManager.getInstance().removeCompleted();
            // This line is reached only when all three clears return normally. Routing the result
            // through the handler moves the dismiss and the toast onto the handler's thread.
            clearCacheHandler.sendEmptyMessage(1004);
        } catch (Exception e) {
            clearCacheHandler.sendEmptyMessage(1003);
        }
    }

    private void initSettingItems() {
        // Rows are added in display order: a blank entry, account and security, a blank entry,
        // message notifications, privacy, clear cache, a blank entry, about, a blank entry, check
        // for updates, two blank entries, sign out, then two blank entries. "Blank" means built
        // with the boolean constructor and given no title. Reordering these rows changes which
        // listener each position triggers.
        items = new ArrayList<>();
        GroupSetItem item = new GroupSetItem(true);
        items.add(item);

        GroupSetItem item14 = new GroupSetItem("账号与安全",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        // This opens the binding list with an empty list argument.
                        ActivityNavigator.openBindList(self, new ArrayList<>());
                    }
                });
        // setType selects the row style in the adapter. In this file 2 marks navigation rows, 1
        // marks the toggle row and -1 marks the sign-out row.
        item14.setType(2);
        items.add(item14);

        GroupSetItem item13 = new GroupSetItem(true);
        items.add(item13);

        GroupSetItem item18 = new GroupSetItem("新消息通知",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(self, SettingMsgAct.class);
                        startActivity(intent);
                    }
                });
        item18.setType(2);
        item18.setShowLine(true);
        items.add(item18);

        GroupSetItem mhrzx = new GroupSetItem("隐私",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(self, SettingPrivacyAct.class);
                        startActivity(intent);
                    }
                });
        mhrzx.setType(2);
        mhrzx.setShowLine(true);
        items.add(mhrzx);

        // Built but not added to the list
        GroupSetItem item11 = new GroupSetItem("通用",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(self, SettingPublicAct.class);
                        startActivity(intent);
                    }
                });
        item11.setType(2);
        item11.setShowLine(true);

        GroupSetItem item12 = new GroupSetItem("清除缓存",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        Analytics.getInstance().trackEvent(self, "clk_setting_clear_cache");
                        showClearCacheDialog();
                    }
                });
        item12.setType(2);
        items.add(item12);

        defendItem = new GroupSetItem("账号保护",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(self, GroupSetingDefend.class);
                        startActivity(intent);
                    }
                });
        defendItem.setType(2);
        // The label is 已保护 when isPrivacySeeInformation returns true and 未开启 otherwise.
        // onEventMainThread recomputes it the same way.
        defendItem.setName(MsgNotifySettings.isPrivacySeeInformation(self) ? "已保护" : "未开启");
        GroupSetItem item22 = new GroupSetItem(true);
        items.add(item22);

        voiceItem = new GroupSetItem("语音自动转文字", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                showWaiting();
                // The request asks for the opposite of the current flag: 0 becomes 1, and any
                // other value becomes 0.
                AccountSettingsApi.setAudioChangeFlag(accountInfo.getAudioChangeFlag() == 0 ?
                                1 : 0, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object responseObj, String error) {
                                dismissTip();
                                showToast("设置失败");
                            }

                            @Override
                            public void onSuccess(Object responseObj, JSONObject data) {
                                dismissTip();
                                // On success the checkbox flips and the flag is rewritten from it,
                                // with checked mapping to 0. Example: flag 0 shows checked; a tap
                                // requests 1, unchecks the row and stores 1, matching
                                // setChecked(flag == 0) below.
                                voiceItem.setChecked(!voiceItem.isChecked());
                                accountInfo.setAudioChangeFlag(voiceItem.isChecked() ? 0 : 1);
                                // The updated account is saved through the application object
                                // before the list redraws.
                                BaseApplication.getInstance().saveAccountInfoToFile(accountInfo);
                                adapter.notifyDataSetChanged();
                            }
                        }
                );
            }
        });
        voiceItem.setType(1);
        // A checked row means flag 0, the same mapping the success callback keeps.
        voiceItem.setChecked(accountInfo.getAudioChangeFlag() == 0);
        voiceItem.setBottomText("开启后将产生额外流量");

        GroupSetItem item16 = new GroupSetItem(
                "关于" + self.getResources().getString(R.string.app_name),
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(self, SettingAboutAct.class);
                        startActivity(intent);
                        Analytics.getInstance().onEvent("clk_mine_settings_aboutQJ");

                    }
                });
        item16.setType(2);
        items.add(item16);

        GroupSetItem item20 =
                new GroupSetItem(
                        self.getResources().getString(R.string.app_name) + "团队",
                        new GroupSetItem.GroupSetItemClickListener() {
                            @Override
                            public void onClick() {
                                Analytics.getInstance().trackEvent(self, "clk_setting_feedback");
                                ChatNavigator.openFeedback(self);
                            }
                        });
        item20.setType(2);

        GroupSetItem item31 = new GroupSetItem(true);
        items.add(item31);

        GroupSetItem item15
                = new GroupSetItem(
                "检查更新",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        Toast.makeText(self, "请稍侯...", Toast
                                .LENGTH_SHORT).show();
                        // The update check itself starts in onPermissionsResult, and only once
                        // storage permission is granted.
                        requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
                    }
                });
        item15.setType(2);
        items.add(item15);

        GroupSetItem item19 = new GroupSetItem(true);
        items.add(item19);

        GroupSetItem bjSwitch = new GroupSetItem(true);
        items.add(bjSwitch);

        GroupSetItem item26 =
                new GroupSetItem(
                        "退出当前账号",
                        new GroupSetItem
                                .GroupSetItemClickListener() {
                            @Override
                            public void onClick() {
                                Analytics.getInstance().trackEvent(self, "clk_setting_quit");
                                Analytics.getInstance().onEvent("clk_mine_quit_account");
                                showLogoutDialog();
                            }
                        });
        item26.setType(-1);
        items.add(item26);

        GroupSetItem item27 = new GroupSetItem(true);
        items.add(item27);
        GroupSetItem item28 = new GroupSetItem(true);
        items.add(item28);
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so its messages
     * run there and may touch views.
     */
    private Handler clearCacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message before the switch runs.
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1004: {
                    loadingDialog.dismiss();
                    showToast("清除成功");
                }
                break;
                case 1003: {
                    loadingDialog.dismiss();
                    showToast("清除失败");
                }
                break;
                // Messages 1001 and 1002 both forward to 1005, which closes the screen.
                case 1001:
                case 1002:
                    sendEmptyMessage(1005);
                    break;
                case 1005:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_set;
    }

    @Override
    public void afterContentSet() {
        // This must be paired with the unregister in onActivityDestroyed, because
        // onEventMainThread receives events only while registered.
        this.eventBus.register(this);
    }

    @Override
    protected void bindViews(View mainView) {
        // accountInfo has to be set before initSettingItems, because the voice row reads its audio
        // flag while it is being built.
        accountInfo = BaseApplication.getInstance().getAccountInfo();
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitleWithRight("设置", 0, null);
        topbar.getLine().setVisibility(View.VISIBLE);
        settingList = (ListView) mainView.findViewById(R.id.set_list);
        settingList.setOnItemClickListener(this);
        initSettingItems();
        adapter = new GroupSetAdapter(this, items);
        settingList.setAdapter(adapter);
    }

    @Override
    protected void afterInit(boolean firstInit) {
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[]
            permissions, boolean[] grantResults) {
        // Only the first entry of each array is checked. The update check runs only when that
        // entry is the storage permission and it was granted.
        if (permissions[0] == PERMISSION.WRITE_EXTERNAL_STORAGE && grantResults[0])
        {
            IntentLauncher.checkAppUpdate(self, false);
        }
        return true;
    }

    @Override
    public void onActivityDestroyed() {
        this.eventBus.unregister(this);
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
        // Clearing the reference makes late network callbacks skip their dismiss calls once the
        // activity is gone.
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Intent event) {
        if (null == event) {
            return;
        }
        String action = event.getAction();
        // A profile-update action only redraws the existing rows; no items are rebuilt.
        if ("com.calnonia.action.update.my.profile".equals(action)) {
            if (null != adapter) adapter.notifyDataSetChanged();
        }
        // The protection label is re-read from MsgNotifySettings, and then the list redraws.
        if ("com.calnonia.ismpbc.defend.device.success".equals(action)) {
            boolean isOpen = event.getBooleanExtra("isOpen", false);
            if (null != defendItem) {
                defendItem.setName(MsgNotifySettings.isPrivacySeeInformation(self) ? "已保护" : "未开启");
            }
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is found by adapter position, which equals its index in items, and its listener
        // runs.
        items.get(position).getListener().onClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If a parent class name was passed in, that activity is started before this one
            // finishes. An unknown name is ignored and the screen still finishes.
            if (StringUtil.isNotEmpty(parentActivity)) {
                try {
                    Class<?> parent = Class.forName(parentActivity);
                    startActivity(new Intent(self, parent));
                } catch (ClassNotFoundException e) {
                }
            }
            finish();
        }
        // The key event still goes to the base class after finish has been called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (null != bundle) {
            // A null bundle leaves parentActivity null, so a back press simply finishes the
            // screen.
            parentActivity = bundle.getString("parentActivity");
        }
    }
}
