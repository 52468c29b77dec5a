/*
 * Shows a contact's profile (avatar, name, introduction, gender, area) in setting bars and lets
 * the user edit each field. Tapping a bar opens an editor, picker or dialog, and each result
 * returns through onActivityResult under its request code. There the value is written into the
 * shared contact object and usually sent with AldeRioApi.updateProfile, either through an inline
 * JsonCallback (submitProfile) or with this activity as the RequestListener (saveProfile), whose
 * onSuccess branches on the request tag. After a successful save, onProfileSaved refreshes the
 * bars, updates the application's cached contact and posts an Intent and a type-105
 * ProfileUpdateEvent on eventBus; this activity also receives that event and reloads its contact.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.activity.SelectArea2Activity;
import com.calnonia.util.EditTextHelper;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import m5.StatisticsAgent;
import app.account.BaseApplication;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

/**
 * 修改用户信息
 */
public class GroupPersonInfoNewEdit extends BaseActivity implements
        RequestListener, View.OnClickListener {


    private CusSettingBar logoBar;
    private CircularImage logoImage;
    private CusSettingBar nameBar;
    private CusSettingBar introduceBar;
    private CusSettingBar sexBar;
    private CusSettingBar areaBar;

    /**
     * Single mutable model for the screen: every editor result is written here before it is
     * submitted, and it is replaced when a getMobilePerson response or a type-105 event arrives.
     */
    protected CloudContact contact;
    /**
     * Path of a newly picked or cropped avatar; when set, refreshView loads it directly instead of
     * going through ImageUrlUtil.
     */
    private String logoPath;
    private Topbar topbar;
    /**
     * Taken from the contact when one was passed, otherwise from the "accountId" extra; a value of
     * 0 or below closes the screen in initData.
     */
    protected long accountId;

    /**
     * Maps the dialog row to the gender code that genderText reads back: row 0 (男) gives 1, row 1
     * (女) gives 2, and any other row gives 0 (unset).
     */
    private void applyGender(int position) {
        if (position == 0) {
            contact.setGender(1);
        } else if (position == 1) {
            contact.setGender(2);
        } else {
            contact.setGender(0);
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so stopLoading runs on that thread 300
     * ms after the response has been handled.
     */
    private void refreshDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        }, 300);
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_personinfo_edit;
    }


    /**
     * onClick identifies a tap by comparing the view reference with these fields, so every
     * clickable bar must be assigned here and have this activity as its listener.
     */
    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        logoBar = (CusSettingBar) findViewById(R.id.logo_bar);
        nameBar = (CusSettingBar) findViewById(R.id.name_bar);
        introduceBar = (CusSettingBar) findViewById(R.id.introduce_bar);
        sexBar = (CusSettingBar) findViewById(R.id.sex_bar);
        areaBar = (CusSettingBar) findViewById(R.id.area_bar);
        logoBar.setOnClickListener(this);
        nameBar.setOnClickListener(this);
        introduceBar.setOnClickListener(this);
        sexBar.setOnClickListener(this);
        areaBar.setOnClickListener(this);


    }


    /**
     * With no extras, accountId falls back to 0, so the toast is shown and the activity finishes
     * before the topbar or the bars are set up.
     */
    private void initData() {
        AppSingleton.getInstance3();
        contact = (CloudContact) getIntent().getSerializableExtra("contact");


        if (contact == null) {
            accountId = getIntent().getLongExtra("accountId", 0);
        } else {
            accountId = contact.getAccountId();
        }

        if (accountId <= 0) {
            ToastUtil.show(self, "无效的联系人");
            finish();
            return;
        }
        topbar.setTitle("个人资料");
        topbar.showButtons(true, false, false);
        // Back notifies PersonTagStateController before finishing; the head and right buttons do
        // nothing.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View txt) {
                PersonTagStateController.getInstance().notifyTagsUpdated();
                finish();
            }

            @Override
            public void onHeadClick(View imgHead) {

            }

            @Override
            public void onRightClick(View txt) {

            }
        });
        refreshView();

    }

    /**
     * Posted on eventBus rather than sent as a system broadcast, so only bus subscribers such as
     * onEventMainThread(Intent) receive it.
     */
    private void broadcastProfileUpdate() {
        Intent intent = new Intent("com.calnonia.action.update.my.profile");
        eventBus.post(intent);
    }

    /**
     * Can be called repeatedly: the 44dp avatar with 15dp top and bottom margins is created and
     * added to logoBar only on the first call and reused afterwards.
     */
    private void refreshView() {

        // An empty name is shown as "未设置", while signature and address are passed to their bars
        // unchanged.
        nameBar.setTailText(textOrDefault(contact.getName()));
        //加载头像
        if (logoImage == null) {
            logoImage = new CircularImage(self);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil
                    .dp2px(self, 44), ScreenUtil.dp2px(self, 44));
            lp.topMargin = ScreenUtil.dp2px(self, 15);
            lp.bottomMargin = ScreenUtil.dp2px(self, 15);
            logoImage.setLayoutParams(lp);
            logoBar.addTailView(logoImage);
        }
        if (logoPath != null && !"".equals(logoPath)) {
            ImageLoader2.getInstance().loadImage(self, logoImage, logoPath);
        } else {
            ImageLoader2.getInstance().loadImage(self, logoImage,
                    ImageUrlUtil.getImageUrl(contact.getLogo()));
        }

        introduceBar.setTailText(contact.getSignature());
        //性别 0-空 1-男 2-女
        sexBar.setTailText(genderText(contact.getGender()));

        //所在地地址信息
        areaBar.setTailText(contact.getAddress());
    }

    private String textOrDefault(String value) {
        return StringUtil.isNotEmpty(value) ? value : "未设置";
    }

    /**
     * The reply goes to the inline callback, not to this activity's onSuccess, so no tag check
     * happens; on failure the server's message is shown and the contact keeps the unsaved value.
     */
    private void submitProfile() {
        showWaiting();
        AldeRioApi.updateProfile(contact, new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissTipDelayed();
                onProfileSaved();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                dismissTipDelayed();
                showToast(errMsg);
            }
        });
    }

    /**
     * Also reached from the default branch of onActivityResult, so it can run without any request
     * having been sent. Because it posts a type-105 event, this activity's own handler then
     * reloads the contact from BaseApplication.
     */
    private void onProfileSaved() {
        refreshView();
        BaseApplication.getInstance().updateContactAsync(contact);
        broadcastProfileUpdate();
        ProfileUpdateEvent profileUpdateEvent = new ProfileUpdateEvent();
        profileUpdateEvent.setType(105);
        eventBus.post(profileUpdateEvent);
        dismissTipDelayed();
    }


    /**
     * Registration is paired with the unregister in onActivityDestroyed.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    /**
     * Views must be bound before initData, because initData configures the topbar and refreshView
     * writes into the bars.
     */
    @Override
    protected void bindViews(View rootView) {
        bindViews();
        initData();
    }

    /**
     * For a failed getMobilePerson request the bars are redrawn from the contact that is already
     * held.
     */
    @Override
    public void onFailure(Object tag, HTTPException e) {
        dismissTip();
        refreshDelayed();
        if (tag.equals("getMobilePerson")) {
            refreshView();
        }
        showToast(getString(R.string.net_error));
    }

    @Override
    public boolean onPermissionsResult(int requestCode,
                                       IPermissionEnum.PERMISSION[] permissions, boolean[] goranted) {
        // The photo selector opens only when every requested permission was granted; the result
        // still goes to the superclass either way.
        if (hasAllPermissions(goranted)) {
            AppSingleton.getInstance3().selectPhotos(self, 1, new ArrayList<>(), true,
                    false, 0);
        }
        return super.onPermissionsResult(requestCode, permissions, goranted);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Copies the extras of values onto an explicit intent for clazz; a null values starts the
     * activity with no extras.
     */
    public void launchActivityForResult(Class<? extends Activity> clazz,
                                        Intent values, int requestCode) {
        Intent intent = new Intent(self, clazz);
        if (values != null) {
            intent.putExtras(values);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onEventMainThread(Intent event) {
        super.onEventMainThread(event);
    }

    /**
     * Uses this activity as the listener, so the reply is handled by onSuccess or onFailure below
     * according to its tag. Both branches send the same request, whatever type is passed.
     */
    public void saveProfile(final int type) {
        if (type != 0) {
            showWaiting();
            AldeRioApi.updateProfile(contact, this);
        } else {
            showWaiting();
            AldeRioApi.updateProfile(contact, this);
        }
    }

    /**
     * Picking a row submits immediately; the bar is redrawn only after the save succeeds, through
     * onProfileSaved.
     */
    private void setGender() {
        String[] items = {"男", "女"};
        ListMenuDialog listMenuDialog = new ListMenuDialog(self, items, false);
        listMenuDialog
                .setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(BaseAdapter adapter, int position) {
                        applyGender(position);
                        submitProfile();
                    }
                });
        listMenuDialog.showAtBottom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked; each branch acts only when data is non-null.
        switch (requestCode) {
            // Result of the name editor started in onClick; an empty name falls back to the
            // account id as text, so account 1024 is saved as "1024".
            case 9:
                if (data != null) {
                    String result = data.getStringExtra("return_value");
                    if (StringUtil.isEmpty(result)) {
                        contact.setName(accountId + "");
                    } else {
                        contact.setName(result);
                    }
                    saveProfile(1);
                }
                break;
            // The introduction is stored as the signature, and refreshView shows it at once,
            // before the server has confirmed the save.
            case 18:
                if (data != null) {
                    // 统计点击事件
                    StatisticsAgent.getInstance().onEvent("clk_mine_alias");
                    String alias = data.getStringExtra("return_value");
                    contact.setSignature(alias);
                    submitProfile();
                    refreshView();
                }
                break;
            // Only the local contact changes here; no request is sent.
            case 33:
                if (data != null) {
                    String sign = data.getStringExtra("return_value");
                    contact.setSelfDes(sign);
                    refreshView();
                }
                break;
            // Result of the logo chooser started with 1001; the image is shown right away and then
            // saved.
            case 1001:
                if (data != null) {
                    String path = data.getStringExtra("img");
                    if (StringUtil.isNotEmpty(path)) {
                        logoPath = path;
                        contact.setLogo(path);
                        ImageLoader2.getInstance().loadImage(self, logoImage,
                                logoPath);
                        saveProfile(0);
                    }
                }
                break;
            // The photo path may arrive under either extra; it is passed on for cropping with
            // request code 7012, whose result arrives in the case below.
            case 7015:
                if (data != null) {
                    String tempFilePath = "";
                    tempFilePath = data.getStringExtra("back_with_photo");
                    if (StringUtil.isEmpty(tempFilePath)) {
                        tempFilePath = data
                                .getStringExtra("back_with_token_photo");
                    }

                    if (StringUtil.isNotEmpty(tempFilePath)) {
                        Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                        AppSingleton.getInstance3().cropPhoto(self, null,
                                tempFilePath, 7012);
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }
                }
                break;
            case 7011:
            case 7012:
                if (data != null) {
                    String tempFilePath = "";
                    tempFilePath = data.getStringExtra("image-path");
                    if (StringUtil.isNotEmpty(tempFilePath)) {
                        if (!tempFilePath.startsWith("file://")) {
                            tempFilePath = "file://" + tempFilePath;
                        }
                        logoPath = tempFilePath;
                        contact.setLogo(tempFilePath);
                        saveProfile(0);
                    }
                }
                break;
            // Result of the area picker started from onClick; the same value goes into both
            // hometown and address, and the bar is updated directly because refreshView is not
            // called here.
            case 15:
                if (data != null) {
                    String area2 = data.getStringExtra("return_value");
                    contact.setHometown(area2);
                    contact.setAddress(area2);
                    areaBar.setTailText(area2);
                    submitProfile();
                }
                break;
            // Only the address changes, and only locally; nothing is submitted.
            case 19:
                if (data != null) {
                    String area2 = data.getStringExtra("return_value");
                    contact.setAddress(area2);
                    refreshView();
                }
                break;
            // Any request code not listed above runs onProfileSaved.
            default:
                onProfileSaved();
                break;
        }
    }

    /**
     * The loading tip is dismissed before parsing, so a malformed response is only printed. A
     * successful getMobilePerson replaces the contact with the "data" object, a successful
     * editMTProfile runs onProfileSaved, and a failed editMTProfile shows the server's msg.
     */
    @Override
    public void onSuccess(Object tag, String response) {
        dismissTip();
        refreshDelayed();
        try {
            JSONObject obj = new JSONObject(response);
            String msg = obj.optString("msg");
            boolean ok = obj.optBoolean("ok");
            int code = obj.optInt("code");
            if (ok) {
                if (tag.equals("getMobilePerson")) {
                    JSONObject profileObj = obj.optJSONObject("data");
                    contact = CloudContact.toCloudContact(profileObj);
                    refreshView();
                } else if (tag.equals("editMTProfile")) {
                    onProfileSaved();
                }
            } else {
                if (tag.equals("editMTProfile")) {
                    showToast(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap starts its screen with the request code that onActivityResult checks: 9 for the
     * name, 1001 for the logo, 18 for the introduction and 15 for the area; gender uses a dialog
     * instead.
     */
    @Override
    public void onClick(View v) {
        //改名字
        if (v == nameBar) {
            EditTextHelper.startEditText(self,
                    9,
                    1,
                    16, "请输入名字", "设置名字",
                    contact.getName());
        }
        //修改头像
        if (v == logoBar) {
            ActivityNavigator.startChooseLogo(self, contact.getId(), contact.getLogo(), 1001);
        }
        //个人介绍
        if (v == introduceBar) {
            ActivityNavigator.startEditIntroduce(self, 18, 18);
        }
        //性别
        if (v == sexBar) {
            setGender();
        }
        //地区
        if (v == areaBar) {
            // Tells the area picker which activity to return to and asks it to offer the located
            // address; its result returns under code 15.
            String title = "地区";

            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("return_activity_name", getClass().getName());
            intent.putExtra("is_not_have_buxian", true);
            intent.putExtra("showLocateAddress", true);
            launchActivityForResult(SelectArea2Activity.class, intent,
                    15);
        }
    }

    /**
     * Type 105 is the value onProfileSaved posts; the contact is then replaced with
     * BaseApplication's copy and the bars are redrawn.
     */
    @Override
    public void onEventMainThread(ProfileUpdateEvent event) {
        if (event != null
                && event.getType() == 105) {
            contact = BaseApplication.getInstance().getContact2();
            refreshView();
        }
    }

    /**
     * Reverses applyGender: 1 gives "男", 2 gives "女", and 0 or any other code gives an empty
     * string.
     */
    private String genderText(int gender) {
        if (gender == 1) {
            return "男";
        }
        if (gender == 2) {
            return "女";
        }
        return "";
    }

}
