/*
 * Shows and edits the settings of one subscription account, whose id comes from the launch bundle.
 * Each onResume fetches the account from the server through the entity cache. When it arrives,
 * bindHomeInfo fills the header, counters and switches, and setupSettingBars binds the remaining
 * bars and requests the linked WeChat official account. Row clicks open sub-screens or the
 * password dialog. Switch changes go to the server, and the in-memory homeInfo is updated and the
 * cache saved only on success. homeInfo is null until the first load returns, and handlers such as
 * the password dialog and the switches read it.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.Analytics;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.ismpbc.view.CusSubscribeAccountLogoCover;
import com.calnonia.ismpbc.view.InputTextDialog;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.Toaster;

public class SubscribeAccountSettingDetailAct extends BaseActivity implements View.OnClickListener, CusSettingBar.OnCheckChangeListener {
    /**
     * Id of the account shown; it stays 0 if the bundle is null, and it is passed to the
     * sub-screens and API calls.
     */
    private long homeId;
    /**
     * Latest server copy of the account, replaced on each load; null until the first onLoaded.
     */
    private AldeRioInfo homeInfo;
    private TextView subscribeGroupView, subscriberNumView, descView;
    private CusSettingBar stickyOnTopBar, avoidDisturbBar;
    private CusSettingBar notShowInSearchBar, passwordBar;
    private CusSettingBar bindWeChatBar;
    private CusSettingBar fansGroupBar;
    /**
     * Result of loadOfficialAccount, null until that request succeeds; the WeChat row picks its
     * target screen from it.
     */
    private WeChatOfficialAccount officialAccount;


    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        // An id of 0, including a missing key, shows a failure toast and force-finishes the
        // screen. A null bundle skips the check and leaves homeId at 0.
        if (intent != null) {
            final long id = intent.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
            if (id == 0) {
                Toaster.showFailure("订阅号加载失败");
                this.forceFinish();
                return;
            }
            this.homeId = id;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_subscribe_account_setting_detail;
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setupTitle("订阅号详情页", 0, null);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onBackClick(View view) {
                finish();
            }
        });
        // Only these four rows get clicks here. The password and WeChat rows are hooked in
        // setupSettingBars, and the cancel row in bindHomeInfo, once the account is known.
        this.findViewById(R.id.rl_subscribeGroup).setOnClickListener(this);
        this.findViewById(R.id.rl_subscriberNum).setOnClickListener(this);
        this.findViewById(R.id.ll_info).setOnClickListener(this);
        this.findViewById(R.id.rl_intro).setOnClickListener(this);
    }

    /**
     * Binds the privacy, password, WeChat and fans-group bars from homeInfo, so it must run after
     * homeInfo is set; bindHomeInfo calls it near its end.
     */
    private void setupSettingBars() {
        ImageView privateIcon = (ImageView) this.findViewById(R.id.privateSubscribeAccount);
        notShowInSearchBar = (CusSettingBar) findViewById(R.id.notShowInSearchList);
        notShowInSearchBar.setCheckBoxStateChangeListener(this);
        // -1: not shown in search results
        if (homeInfo.getRecommendFlag() == -1) {
            privateIcon.setVisibility(View.VISIBLE);
            notShowInSearchBar.setCheckBoxState(true);
        } else {
            privateIcon.setVisibility(View.GONE);
            notShowInSearchBar.setCheckBoxState(false);
        }
        passwordBar = (CusSettingBar) this.findViewById(R.id.privatePassword);
        passwordBar.setOnClickListener(this);
        // The tail only says whether a password exists; the password itself appears only as the
        // dialog's starting text.
        if (StringUtils.isNotEmpty(homeInfo.getKeywords())) {
            passwordBar.setTailText("已设置");
        } else {
            passwordBar.setTailText("未设置");
        }
        bindWeChatBar = (CusSettingBar) this.findViewById(R.id.bindWeChatOA);
        bindWeChatBar.setOnClickListener(this);
        bindWeChatBar.setTailText("加载中...");
        // The official account's answer fills this bar, so it is asked for once the bar is bound.
        loadOfficialAccount();
        fansGroupBar = (CusSettingBar) this.findViewById(R.id.activateFansGroup);
        // The fans-group switch is on only when chatFlag is exactly 1; any other value shows it
        // off.
        fansGroupBar.setCheckBoxState(homeInfo.getChatFlag() != 1 ? false : true);
        fansGroupBar.setCheckBoxStateChangeListener(this);
    }

    /**
     * Asks the entity cache for the account from the server. Only onLoaded reacts, storing the
     * entity and rebinding every view; errors and cache misses leave the screen as it was.
     */
    private void loadHomeInfo() {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {

            @Override
            public void onNotCached() {

            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoaded(AldeRioInfo entity, boolean fromRemote, JSONObject raw) {
                SubscribeAccountSettingDetailAct.this.homeInfo = entity;
                bindHomeInfo();
            }

            @Override
            public void onRefreshed(AldeRioInfo entity) {

            }
        });
    }


    /**
     * Fills the header and counters from homeInfo, wires the pin and mute switches, then hands
     * over to setupSettingBars. The last block picks the footer: the creator sees the subscribe
     * section and no cancel row, while others see the cancel row only when joinFlag is 1.
     */
    private void bindHomeInfo() {
        CusSubscribeAccountLogoCover logoCover = this.findViewById(R.id.subscribe_account_logo);
        logoCover.setDate(ImageUrlUtil.toLogoCoverData(homeInfo.getLogo()));
        ((TextView) this.findViewById(R.id.orgName)).setText(homeInfo.getName());
        this.descView = ((TextView) this.findViewById(R.id.desc));
        descView.setText(homeInfo.getDesDisplay());
        // 下级
        this.subscribeGroupView = ((TextView) this.findViewById(R.id.subscribeGroup));
        this.subscribeGroupView.setText(String.format("(%d)", homeInfo.getBeSubscribedNum()));
        // 用户
        this.subscriberNumView = ((TextView) this.findViewById(R.id.subscriberNum));
        // The subscriber count subtracts one from guestNum and floors at zero: guestNum 5 shows
        // "(4)", and guestNum 0 or less shows "(0)".
        this.subscriberNumView.setText(String.format("(%d)", homeInfo.getGuestNum()>0?homeInfo.getGuestNum()-1:0));
        this.stickyOnTopBar = (CusSettingBar) this.findViewById(R.id.stickyOnTop);
        // Any non-zero imTopFlag counts as pinned.
        if (homeInfo.getImTopFlag() == 0) {
            this.stickyOnTopBar.setCheckBoxState(false);
        } else {
            this.stickyOnTopBar.setCheckBoxState(true);
        }
        this.stickyOnTopBar.setCheckBoxStateChangeListener(this);
        avoidDisturbBar = (CusSettingBar) findViewById(R.id.msg_avoid_disturb);
        avoidDisturbBar.setCheckBoxState(homeInfo.isMute());
        avoidDisturbBar.setCheckBoxStateChangeListener(this);
        setupSettingBars();
        View subscribeLayout = this.findViewById(R.id.rl_subscribe);
        View cancelFollowView = this.findViewById(R.id.rc_cancel_follow);
        // Compares the creator's account id with the logged-in user id to choose between the owner
        // view and the follower view.
        if (homeInfo.getCreator().getAccountId() == GroupApplication.getInstance2().getUserId()) {
            subscribeLayout.setVisibility(View.VISIBLE);
            cancelFollowView.setVisibility(View.GONE);
        } else {
            subscribeLayout.setVisibility(View.GONE);
            if (homeInfo.getJoinFlag() == 1) {
                cancelFollowView.setVisibility(View.VISIBLE);
                cancelFollowView.setOnClickListener(this);
            } else {
                cancelFollowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a sub-screen refetches the account and rebinds
        // all views.
        loadHomeInfo();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 is the one used when the description editor is launched from the intro
        // row, and any non-null result intent is handled whatever the result code. The new text is
        // shown and stored in homeInfo first, then all of the account's fields are sent to the
        // server with a null callback.
        if (requestCode == 18 && data != null) {
            String mDesc = data.getStringExtra("return_value");
            homeInfo.setDes(mDesc);
            descView.setText(mDesc);
            AldeRioApi.updateHomeInfo(homeInfo.getId(), homeInfo.getName(), homeInfo.getDes(), homeInfo.getKeywords(), homeInfo.getType(), homeInfo.getLogo(), homeInfo.getColor(), homeInfo.getBackground(), homeInfo.getSuffixType(), homeInfo.getPrivacy(), null);
        }
    }

    @Override
    public void onClick(View v) {
        // The sub-list screens receive homeId, while the info and description editors receive the
        // whole homeInfo object.
        switch (v.getId()) {
            case R.id.rl_subscribeGroup:
                Intent subscribeAccountIntent = new Intent(self, SubscribeAccountSettingSubGroupListAct.class);
                subscribeAccountIntent.putExtra("BUNDLE_KEY_HOME_ID", homeId);
                ActivityNavigator.startActivity(self, subscribeAccountIntent);
                break;
            case R.id.rl_subscriberNum:
                Intent subscriberIntent = new Intent(self, SubscribeAccountSettingSubMemberListAct.class);
                subscriberIntent.putExtra("BUNDLE_KEY_HOME_ID", homeId);
                ActivityNavigator.startActivity(self, subscriberIntent);
                break;
            case R.id.ll_info:
                Intent registerInfoIntent = new Intent(self, SubscribeAccountOrGroupModifyInfo.class);
                registerInfoIntent.putExtra("INTENT_HOMEINFO_ID", homeInfo);
                registerInfoIntent.putExtra("INTENT_HOMEINFO_TYPE", 1);
                this.startActivity(registerInfoIntent);
                break;
            case R.id.privatePassword:
                final InputTextDialog.Builder builder = new InputTextDialog.Builder(this);
                // The dialog starts with the current password and accepts only the listed letters
                // and digits.
                builder.setTitle("设置订阅口令")
                        .setCancelable(true)
                        .setHint("请输入申请口令")
                        .setText(StringUtils.isNotEmpty(homeInfo.getKeywords()) ? homeInfo.getKeywords() : "")
                        .setDigitsOnly(true, "0123456789abcdefjhigklmnopqrstuvwxyzABCDEFJHIGKLMNOPQRSTUVWXYZ")
                        .setButton("完成", new InputTextDialog.Builder.OnConfirmListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog, View v, EditText editText) {
                                String newPassword = editText.getText().toString();
                                // A non-empty entry that differs from the current password is
                                // saved. Anything else clears it, including re-entering the same
                                // one: with "abc1" saved, typing "abc1" again sends an empty
                                // password.
                                if (StringUtils.isNotEmpty(newPassword) && !homeInfo.getKeywords().equals(newPassword)) {
                                    setPassword(newPassword);
                                } else {
                                    setPassword("");
                                }
                            }
                        });
                InputTextDialog dialog = builder.build();
                dialog.show();
                break;
            case R.id.rc_cancel_follow:
                cancelFollow();
                break;
            case R.id.rl_intro:
                Intent descIntent = new Intent(self, SubscribeAccountOrGroupEditDescAct.class);
                descIntent.putExtra("INTENT_HOMEINFO", homeInfo);
                descIntent.putExtra("INTENT_HOMEINFO_TYPE", 1);
                startActivityForResult(descIntent, 18);
                break;
            case R.id.bindWeChatOA:
                Intent intent;
                // The account counts as bound when it has a positive id and a non-empty WeChat id.
                // A bound account opens the status screen with the account object. Otherwise the
                // bind screen gets only the home id. The two screens read it under
                // BUNDLE_KEY_HOMEID and BUNDLE_KEY_HOME_ID respectively.
                if (officialAccount != null && officialAccount.getId() > 0 && StringUtils.isNotEmpty(officialAccount.getWxId())) {
                    intent = new Intent(self, BindWeChatOfficialAccountStatusAct.class);
                    intent.putExtra("BUNDLE_KEY_HOMEID", homeId);
                    intent.putExtra("BUNDLE_KEY_WECHAT", officialAccount);
                } else {
                    intent = new Intent(self, BindWeChatOfficialAccountAct.class);
                    intent.putExtra("BUNDLE_KEY_HOME_ID", homeId);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckChanged(CusSettingBar settingBar, SwitchButton view, final boolean checked) {
        // Bars are matched by identity against the fields assigned in bindHomeInfo and
        // setupSettingBars.
        if (settingBar == this.stickyOnTopBar) {
            this.setStickyOnTop(checked);
        } else if (settingBar == avoidDisturbBar) {
            // Mute sends message flag 3 when checked and 1 when unchecked; the local message flag
            // changes only after the server accepts.
            AldeRioApi.setHomeMessageFlag(homeInfo.getId(), checked ? 3 : 1, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object sender, JSONObject response) {
                    WidgetUtil.setMyMessageFlag(homeInfo, checked);
                }

                @Override
                public void onFailure(Object sender, String error) {

                }
            });
        } else if (settingBar == this.notShowInSearchBar) {
            // Reads the bar's own state rather than the checked argument: checked maps to -1,
            // hidden from search, and unchecked maps to 0.
            setRecommendFlag(notShowInSearchBar.getCheckBoxState() ? -1 : 0);
        } else if (settingBar == this.fansGroupBar) {
            // chatFlag becomes 1 or 0 in memory, and the cache is saved, only after the server
            // confirms.
            AldeRioApi.updateChatFlag(homeId, checked ? 1 : 0, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object sender, JSONObject response) {
                    homeInfo.setChatFlag(checked ? 1 : 0);
                    EntityCacheController.saveCache();
                }

                @Override
                public void onFailure(Object sender, String error) {

                }
            });
        }
    }

    /**
     * Pinning is stored locally rather than on the server. It updates the conversation rows of the
     * current user whose imgroupid equals this account's id, writing type 1 or 0. The analytics
     * event fires only when pinning, not when unpinning.
     */
    protected void setStickyOnTop(boolean isSticky) {
        if (isSticky)
            Analytics.getInstance().onEvent("clk_friend_settings_top");
        String arg_with_me = "" + GroupApplication.getInstance2().getUserId();
        String arg = "" + homeInfo.getId();
        String[] mySelectStr = new String[]{arg_with_me, arg};
        String mySelection = "accountid =? and (imgroupid =? )";
        ContentValues values = new ContentValues();
        values.put("type", (isSticky ? 1 : 0));
        self.getContentResolver().update(ImConversationUri.getConversationUri(self), values, mySelection, mySelectStr);
    }

    /**
     * After the server confirms, joinFlag is cleared and cached, and two EventBus intents ask
     * other screens to refresh before this screen closes. On failure the error is shown and
     * nothing changes.
     */
    private void cancelFollow() {
        AldeRioApi.cancelSubscribe(homeInfo.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object sender, JSONObject response) {
                homeInfo.setJoinFlag(0);
                EntityCacheController.saveCache();
                Toaster.showMessage("已取消订阅");
                EventBus.getDefault().post(new Intent("com.calnonia.help.action.INTENT_ACTION_UPDATE_MSG_WIDGET"));
                // 刷新订阅号列表
                EventBus.getDefault().post(new Intent("GroupSubscribeAccountFragment_INTENT_ACTION_REFRESH_PAGE"));
                // 关闭当前页
                finish();
            }

            @Override
            public void onFailure(Object sender, String error) {
                Toaster.showFailure(error);
            }
        });
    }

    /**
     * An empty password means removing it. The bar text and the cached keywords follow the
     * server's answer, so they stay unchanged on failure.
     */
    private void setPassword(final String password) {
        AldeRioApi.updateHomeKeywords(homeInfo.getId(), password, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object sender, JSONObject response) {
                if (StringUtils.isNotEmpty(password)) {
                    ToastUtil.showToast("成功设置订阅口令！");
                    passwordBar.setTailText("已设置");
                } else {
                    ToastUtil.showToast("成功取消订阅口令！");
                    passwordBar.setTailText("未设置");
                }
                homeInfo.setKeywords(password);
                EntityCacheController.saveCache();
            }

            @Override
            public void onFailure(Object sender, String error) {
                Toaster.showFailure(error);
            }
        });
    }

    /**
     * recommendFlag is -1 to hide from search and 0 to show. The cache is saved on success, with a
     * toast only for -1.
     */
    private void setRecommendFlag(final int recommendFlag) {
        AldeRioApi.updateRecommendFlag(homeInfo.getId(), recommendFlag, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object sender, JSONObject response) {
                homeInfo.setRecommendFlag(recommendFlag);
                EntityCacheController.saveCache();
                if (recommendFlag == -1) {
                    ToastUtil.showToast("设置成功！");
                }
            }

            @Override
            public void onFailure(Object sender, String error) {
                Toaster.showFailure(error);
            }
        });
    }


    /**
     * Requests the linked WeChat official account and stores it even when unbound. The bar then
     * shows a reviewing label for bindStatus 1, the account name for 2, and nothing for other
     * statuses or when unbound. A failure calls showError and leaves the placeholder text set in
     * setupSettingBars.
     */
    private void loadOfficialAccount() {
        AldeRioApi.getWeChatOfficialAccount(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object sender, JSONObject response) {
                officialAccount = new WeChatOfficialAccount(response);
                if (officialAccount.getId() > 0 && StringUtils.isNotEmpty(officialAccount.getWxId())) {
                    if (officialAccount.getBindStatus() == 1) {
                        bindWeChatBar.setTailText("审核中");
                    } else if (officialAccount.getBindStatus() == 2) {
                        bindWeChatBar.setTailText(officialAccount.getWxName());
                    } else {
                        bindWeChatBar.setTailText("");
                    }
                } else {
                    bindWeChatBar.setTailText("");
                }
            }

            @Override
            public void onFailure(Object sender, String error) {
                showError(error);
            }
        });

    }

}
