/*
 * Edits the signed-in user's profile in one of two modes chosen by the "from" extra: 0 means
 * settings aimed at friends, any other value means settings aimed at fans. bindViews reads the
 * passed contact, hides rows that do not apply to the mode and starts loadContact, which replaces
 * contact with a freshly fetched profile and fills in the signature and price texts. Edits
 * returned through onActivityResult are written into contact, then either uploaded with
 * saveContact or applied straight away. saveAndNotify then caches the contact and posts an Intent
 * and a ProfileUpdateEvent on eventBus. The eventBus registration made in afterContentSet is
 * undone in onActivityDestroyed, and onEventMainThread handles the posted Intents.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.InputHelper;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import analytics.Analytics;

import org.json.JSONObject;

public class GroupSettingFriendOrFanActivity extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private LinearLayout businessCardLayout, selfDesLayout, otherDesLayout, friendIdLayout, fanIdLayout,
            signLayout, qrLayout, fanQrLayout, addFriendLayout;
    private TextView friendIdView, idView, signView, priceView;
    private View divider;
    /**
     * Starts as the contact from the showContact extra and is replaced by each successful
     * loadContact. Edits are written into whichever instance is current at that moment.
     */
    private CloudContact contact;
    //0：针对好友设置，其他：针对粉丝设置
    private int from = 0;

    /**
     * @desc 用于发送刷新广播
     */
    private void sendProfileUpdateBroadcast() {
        Intent intent = new Intent("com.calnonia.action.update.my.profile");
        eventBus.post(intent);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_setting_friend_or_fan;
    }

    /**
     * Pairs with the unregister in onActivityDestroyed. Without this registration
     * onEventMainThread is never called.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        businessCardLayout = (LinearLayout) findView(R.id.ll_business_card);
        selfDesLayout = (LinearLayout) findView(R.id.ll_selfdes);
        otherDesLayout = (LinearLayout) findView(R.id.ll_otherdes);
        divider = findView(R.id.line);
        fanIdLayout = (LinearLayout) findView(R.id.ll_fan_id);
        friendIdLayout = (LinearLayout) findView(R.id.ll_friend_id);
        friendIdView = (TextView) findView(R.id.tv_friend_id);
        idView = (TextView) findView(R.id.tv_id);
        signView = (TextView) findView(R.id.tv_sign);
        signLayout = (LinearLayout) findView(R.id.ll_sign);
        qrLayout = (LinearLayout) findView(R.id.ll_zxing);
        fanQrLayout = (LinearLayout) findView(R.id.ll_fanzxing);
        addFriendLayout = (LinearLayout) findView(R.id.ll_add_friend);
        priceView = (TextView) findView(R.id.tv_friend_price);
        // from and contact must be read before loadContact and the mode branch below, because both
        // use them.
        from = getIntent().getIntExtra("from", 0);
        contact = (CloudContact) getIntent().getSerializableExtra("showContact");
        // loadContact is asynchronous. The ID texts below are filled from the passed contact right
        // away, while the signature and price appear only when the request returns.
        loadContact();
        topbar.setButtons(true, false, false);
        // Friend mode hides the fan ID, fan QR, add-friend and price rows. Fan mode hides the
        // business card, its divider, the friend ID and the personal QR rows. Click listeners are
        // attached to every row in both modes, but hidden rows cannot be tapped.
        if (from == 0) {
            topbar.setTitle("针对好友设置");
            fanIdLayout.setVisibility(View.GONE);
            fanQrLayout.setVisibility(View.GONE);
            addFriendLayout.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
        } else {
            topbar.setTitle("针对粉丝设置");
            businessCardLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            friendIdLayout.setVisibility(View.GONE);
            qrLayout.setVisibility(View.GONE);
        }
        friendIdView.setText(contact.getSocialId());
        // Appending an empty string turns whatever getId returns into a String for setText.
        idView.setText(contact.getId()+"");
        businessCardLayout.setOnClickListener(this);
        selfDesLayout.setOnClickListener(this);
        otherDesLayout.setOnClickListener(this);
        friendIdLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        qrLayout.setOnClickListener(this);
        fanQrLayout.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Requests the profile for BaseApplication's current user id, not the passed contact's id.
     * Both callbacks dismiss the tip. On success, the "profile" part of the JSON becomes the new
     * contact, and the signature for the current mode is shown through valueOrDefault. The day
     * value goes into priceView, or empty text when it is empty; this also happens in friend mode,
     * where priceView is hidden.
     */
    public void loadContact() {
        AldeRioApi.getProfile(BaseApplication.getInstance().getUserId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object reqContext, String errmsg) {
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object reqContext, JSONObject json) {
                dismissTipDelayed();
                contact = CloudContact.toCloudContact(json, "profile");
                String day = contact.getDay();
                if (from == 0) {
                    signView.setText(valueOrDefault(contact.getSignature()));
                } else {
                    signView.setText(valueOrDefault(contact.getSignatureToFans()));
                }
                if (StringUtil.isNotEmpty(day)) {
                    priceView.setText(day);
                } else {
                    priceView.setText("");
                }
            }
        });
    }

    /**
     * Request code 2001 comes from the social-ID editor and 18 from the signature input. Both must
     * match the codes passed in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 修改社交号返回
            case 2001:
                if (data != null) {
                    // The new social ID is applied only when the editor reports RESULT_OK. It goes
                    // through saveAndNotify directly, without the saveContact upload.
                    if (resultCode == RESULT_OK) {
                        String id = data.getStringExtra("socialId");
                        friendIdView.setText(id);
                        contact.setSocialId(id);
                        saveAndNotify();
                    }
                }
                break;
            // 个性签名返回
            case 18:
                // The result code is not examined here; any non-null data is taken. return_value
                // is written to the friend or fan signature according to the mode, and the contact
                // is then uploaded.
                if (data != null) {
                    Analytics.getInstance().onEvent("clk_mine_alias");
                    String rv = data.getStringExtra("return_value");
                    if (from == 0) {
                        contact.setSignature(rv);
                    } else {
                        contact.setSignatureToFans(rv);
                    }
                    saveContact();
                }
                break;
        }
    }

    /**
     * Returns raw when StringUtil.isNotEmpty accepts it; anything it rejects is shown as the
     * placeholder "未设置".
     */
    private String valueOrDefault(String raw) {
        if (StringUtil.isNotEmpty(raw)) {
            return raw;
        } else {
            return "未设置";
        }
    }
    /**
     * Shows the waiting tip and uploads the whole contact, running saveAndNotify only on success.
     * On failure the tip is dismissed and the error text is toasted, while the in-memory contact
     * keeps the edit that was not saved.
     */
    private void saveContact() {
        showWaiting();
        AldeRioApi.updateProfile(contact, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object reqContext, String errmsg) {
                dismissTipDelayed();
                showToast(errmsg);
            }

            @Override
            public void onSuccess(Object reqContext, JSONObject json) {
                dismissTipDelayed();
                saveAndNotify();
            }
        });
    }

    /**
     * Updates the app-level copy through updateContactAsync, then posts the profile Intent, which
     * this activity also receives in onEventMainThread. Last, it posts a ProfileUpdateEvent of
     * type 105 for other subscribers.
     */
    private void saveAndNotify() {
        BaseApplication.getInstance().updateContactAsync(contact);
        //信息更新成功，发送event广播和广播
        sendProfileUpdateBroadcast();
        ProfileUpdateEvent updateEvent = new ProfileUpdateEvent();
        updateEvent.setType(105);
        eventBus.post(updateEvent);
    }
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.ll_business_card:
                ActivityNavigator.toBusinessCard(self, GroupApplication.getInstance2().getUserId());
                break;
            case R.id.ll_friend_id:
                // Editing is refused when DateUtil.isSameYear puts the last social-ID change in
                // the same year as now. That time is read from BaseApplication's contact, not from
                // this screen's contact.
                if (DateUtil.isSameYear(BaseApplication.getInstance().getContact2().getUpdateSocialIdTime(),
                        System.currentTimeMillis())) {
                    showToast("未超过一个自然年，不可进入编辑");
                }
                else {
                    ActivityNavigator.toEditSocialId(self, 2001);
                }
                break;
            case R.id.ll_zxing:
                ActivityNavigator.toQrCode(self, 1);
                break;
            case R.id.ll_sign:
                if (from == 0) {
                    // Both branches open the same input under request code 18 and differ only in
                    // the initial text: the friend signature in mode 0, the fan signature
                    // otherwise.
                    InputHelper.openInputForResult(this, 18, 2, 30, "请输入个性签名", "个性签名",
                            contact.getSignature());
                } else {
                    InputHelper.openInputForResult(this, 18, 2, 30, "请输入个性签名", "个性签名",
                            contact.getSignatureToFans());
                }
                break;
            case R.id.ll_fanzxing:
                ActivityNavigator.toQrCode(self, 2);
                break;
            case R.id.ll_add_friend:
                // Hands the current in-memory contact to SetFansMoneyActivity under the
                // cloudContact extra; no result is expected back.
                Intent it = new Intent(this, SetFansMoneyActivity.class);
                it.putExtra("cloudContact", contact);
                startActivity(it);
                break;
            case R.id.ll_selfdes:
                // The own-description row passes 33 in friend mode and 35 in fan mode; the
                // other-description row below passes 34 and 36. All four calls pass -1 as the last
                // argument.
                if (from == 0) {
                    ActivityNavigator.toDescriptionList(self, 33, -1);
                } else {
                    ActivityNavigator.toDescriptionList(self, 35, -1);
                }
                break;
            case R.id.ll_otherdes:
                if (from == 0) {
                    ActivityNavigator.toDescriptionList(self, 34, -1);
                } else {
                    ActivityNavigator.toDescriptionList(self, 36, -1);
                }
                break;
        }
    }

    /**
     * Receives Intents posted on eventBus, including the one saveAndNotify posts from this screen.
     * The profile action redraws the raw signature text for the current mode from the in-memory
     * contact. EVENT_UPDATE_TAGS calls loadContact again.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.calnonia.action.update.my.profile".equals(intent.getAction())) {
            if (from == 0) {
                signView.setText(contact.getSignature());
            } else {
                signView.setText(contact.getSignatureToFans());
            }
        }
        if ("EVENT_UPDATE_TAGS".equals(intent.getAction())) {
            loadContact();
        }
    }
}
