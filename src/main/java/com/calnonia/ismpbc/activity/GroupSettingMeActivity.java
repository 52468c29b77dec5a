/*
 * Edits the signed-in user's own profile: signature, gender and region, plus links to the business
 * card, personal labels and description lists. bindViews shows gender and address from the contact
 * in the showContact extra, then loadContact swaps in the CloudContact held by
 * EntityCacheController and shows the signature picked by the "from" extra. Edits from the gender
 * dialog and from child screens are written into contact and uploaded by saveContact. On success,
 * saveAndNotify caches the contact, redraws gender and posts an Intent and a ProfileUpdateEvent on
 * eventBus. The eventBus registration is bracketed by afterContentSet and onActivityDestroyed, and
 * onEventMainThread reacts to the posted Intents.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.activity.SelectArea2Activity;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import analytics.Analytics;

import org.json.JSONObject;

public class GroupSettingMeActivity extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private LinearLayout businessCardLayout, addressLayout, sexLayout, personLabelLayout, selfDesLayout, otherDesLayout,
            signLayout;
    private TextView genderView, signView, addressView;
    private View divider;
    private CloudContact contact;
    //0：显示个性签名，其他：显示对粉丝的签名
    private int from = 0;
    /**
     * Shared by the signature and add-friend branches of onClick; each branch overwrites it before
     * use.
     */
    private Intent intent;

    /**
     * Maps the gender dialog's row index to a stored gender code: row 0 ("男") gives 1, row 1 ("女")
     * gives 2, and any other index gives 0. genderText turns these codes back into labels; for
     * example, index 1 is stored as 2 and shown as "女".
     */
    private void setGenderFromIndex(int index) {
        switch (index) {
            case 0:
                contact.setGender(1);
                break;
            case 1:
                contact.setGender(2);
                break;
            default:
                contact.setGender(0);
                break;
        }
    }

    /**
     * @desc 用于发送刷新广播
     */
    private void sendProfileUpdateBroadcast() {
        Intent intent = new Intent("com.calnonia.action.update.my.profile");
        eventBus.post(intent);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_setting_me;
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        businessCardLayout = (LinearLayout) findView(R.id.ll_business_card);
        divider = findView(R.id.line);
        signView = (TextView) findView(R.id.tv_sign);
        signLayout = (LinearLayout) findView(R.id.ll_sign);
        addressLayout = (LinearLayout) findView(R.id.ll_address);
        personLabelLayout = (LinearLayout) findView(R.id.ll_person_label);
        selfDesLayout = (LinearLayout) findView(R.id.ll_selfdes);
        otherDesLayout = (LinearLayout) findView(R.id.ll_otherdes);
        addressView = (TextView) findView(R.id.tv_address);
        sexLayout = (LinearLayout) findView(R.id.ll_sex);
        genderView = (TextView) findView(R.id.tv_sex);
        from = getIntent().getIntExtra("from", 0);
        contact = (CloudContact) getIntent().getSerializableExtra("showContact");
        // loadContact works through a cache callback. So gender and address below come from the
        // passed contact, and the signature appears only once the cached model is delivered.
        loadContact();
        topbar.setButtons(true, false, false);
        topbar.setTitle("更多设置");
        genderView.setText(genderText(contact.getGender()));
        addressView.setText(contact.getAddress());
        businessCardLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        selfDesLayout.setOnClickListener(this);
        otherDesLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        personLabelLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Fetches the CloudContact for the current user id through the account cache. onLoaded
     * replaces contact and shows the signature for the current mode with the placeholder fallback.
     * onError only dismisses the tip and onNotCached does nothing, so in those cases contact stays
     * the instance passed in.
     */
    public void loadContact() {
        EntityCacheController.switchAccountCache().fetchModel(CloudContact.class, BaseApplication.getInstance().getUserId(),
                new EntityCacheController.AbsCacheCallback<CloudContact>() {
                    @Override
                    public void onNotCached() {

                    }

                    @Override
                    public void onLoaded(CloudContact contact1, boolean updated, JSONObject json) {
                        dismissTipDelayed();
                        contact = contact1;
                        contact.getDay();
                        if (from == 0) {
                            signView.setText(valueOrDefault(contact.getSignature()));
                        } else {
                            signView.setText(valueOrDefault(contact.getSignatureToFans()));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        dismissTipDelayed();
                    }
                });
    }

    /**
     * Copies every extra from the given Intent into a new explicit Intent for cls and starts it
     * for a result. A null intent starts cls with no extras.
     */
    public void startSelectActivity(Class<? extends Activity> cls, Intent intent, int requestCode) {
        Intent it = new Intent(self, cls);
        if (intent != null) {
            it.putExtras(intent);
        }
        startActivityForResult(it, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 15 comes from the area picker and 18 from the signature editor. Both cases
        // read the return_value extra and accept any non-null data without checking the result
        // code.
        switch (requestCode) {
            // 选择地区返回
            case 15:
                if (data != null) {
                    String address = data.getStringExtra("return_value");
                    // The chosen area is written to both hometown and address, and the label is
                    // updated before the server answers. If the upload then fails, the label still
                    // shows the new area.
                    contact.setHometown(address);
                    contact.setAddress(address);
                    addressView.setText(address);
                    saveContact();
                }
                break;
            // 个性签名返回
            case 18:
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
     * Passes raw through when StringUtil.isNotEmpty accepts it and otherwise substitutes "未设置", as
     * loadContact's onLoaded expects.
     */
    private String valueOrDefault(String raw) {
        if (StringUtil.isNotEmpty(raw)) {
            return raw;
        } else {
            return "未设置";
        }
    }
    /**
     * Uploads the whole contact behind a waiting tip. Only success reaches saveAndNotify; failure
     * toasts the error text and leaves the local edit in place.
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
     * Gender is redrawn only here, so a gender picked in the dialog shows on screen only after the
     * upload succeeds.
     */
    private void saveAndNotify() {
        BaseApplication.getInstance().updateContactAsync(contact);
        //显示性别
        genderView.setText(genderText(contact.getGender()));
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
            case R.id.ll_person_label:
                ActivityNavigator.toPersonLabel(self);
                break;
            case R.id.ll_sign:
                    // Request code 18 must match the case in onActivityResult. The editor is
                    // seeded with the signature chosen by from.
                    intent = new Intent(this, SignatureActivity.class);
                    intent.putExtra("signature", from == 0 ? contact.getSignature() : contact.getSignatureToFans());
                    startActivityForResult(intent, 18);

                break;
            case R.id.ll_fanzxing:
                ActivityNavigator.toQrCode(self, 2);
                break;
            case R.id.ll_add_friend:
                intent = new Intent(this, SetFansMoneyActivity.class);
                intent.putExtra("cloudContact", contact);
                startActivity(intent);
                break;
            // Description lists use 33 and 34 in mode 0, and 35 and 36 otherwise, for the own and
            // other rows, always with -1 as the last argument.
            case R.id.ll_selfdes:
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
            case R.id.ll_address:
                // The area picker receives a title, this activity's class name and two boolean
                // flags through startSelectActivity. Its answer comes back to onActivityResult
                // under code 15.
                Intent it = new Intent();
                it.putExtra("title", "地区");
                it.putExtra("return_activity_name", getClass().getName());
                it.putExtra("is_not_have_buxian", true);
                it.putExtra("showLocateAddress", true);
                startSelectActivity(SelectArea2Activity.class, it, 15);
                break;
            case R.id.ll_sex:
                // The order of these labels must stay in step with setGenderFromIndex: index 0 is
                // "男" and index 1 is "女". A selection is uploaded at once through saveContact.
                String[] sexs = {"男", "女"};
                ListMenuDialog listMenuDialog = new ListMenuDialog(self, sexs, false);
                listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter baseAdapter, int i) {
                        setGenderFromIndex(i);
                        saveContact();
                    }
                });
                listMenuDialog.showAtBottom();
                break;
        }
    }

    /**
     * Receives Intents posted on eventBus, including the one posted by saveAndNotify here. The
     * profile action redraws the raw signature for the current mode from the in-memory contact.
     * EVENT_UPDATE_TAGS runs loadContact again.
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

    /**
     * Reverses setGenderFromIndex for display: 1 gives "男", 2 gives "女", and 0 or any other code
     * gives empty text.
     */
    private String genderText(int intValue) {
        switch (intValue) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "";
        }
    }
}
