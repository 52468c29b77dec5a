/*
 * Screen for an organization's logo and name settings. It builds a 44 dp circular image inside the
 * logo bar and updates it from the results of picker, crop and camera screens. Request codes 1001,
 * 7011 and 7012 load the returned path into that image. Code 7015 passes a captured photo to
 * cropImage with code 7012, so the cropped result comes back through the same method. Other
 * request codes, and a successful editMTProfile reply, run onProfileUpdated, which posts an Intent
 * and a ProfileUpdateEvent with action 105 on eventBus.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import http.RequestListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizeChangelogoNameAct extends BaseActivity implements RequestListener ,View.OnClickListener{

    private Topbar topbar;
    private CircularImage logoImage;
    private CusSettingBar nameBar,logoBar;
    private String avatarPath;

    /**
     * Posts stopLoading 300 ms later on the Looper of the calling thread. Both request callbacks
     * call it after a reply.
     */
    private void refreshAfterDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        }, 300);
    }

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("设置头像名称");
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                PersonTagStateController.getInstance().notifyTagsUpdated();
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
        logoBar = (CusSettingBar) findViewById(R.id.logo_bar);
        nameBar = (CusSettingBar) findViewById(R.id.name_bar);

        logoBar.setOnClickListener(this);
        nameBar.setOnClickListener(this);
        // Must run after logoBar is found, because showLogo adds its image into logoBar.
        showLogo();//展示组织logo
    }

    /**
     * The Intent is posted as an object on eventBus, so only bus subscribers receive it; no system
     * broadcast is sent here.
     */
    private void broadcastProfileUpdate() {
        Intent intent = new Intent("com.calnonia.action.update.my.profile");
        eventBus.post(intent);
    }

    /**
     * Creates the circular image and adds it to logoBar only on the first call. Later calls do
     * nothing, so repeated updates never add a second view and never reload the picture.
     */
    private void showLogo() {
        if (logoImage == null) {
            logoImage = new CircularImage(self);
            // The image is 44 dp square with 15 dp margins above and below.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(self, 44f), ScreenUtil.dip2px(self, 44f));
            p.topMargin = ScreenUtil.dip2px(self, 15f);
            p.bottomMargin = ScreenUtil.dip2px(self, 15f);
            logoImage.setLayoutParams(p);
            logoBar.addCustomView(logoImage);
        }
    }

    /**
     * Since this posts action 105 and onEventMainThread answers action 105 with showLogo, a copy
     * of this screen that receives the event runs showLogo once more.
     */
    private void onProfileUpdated() {

        showLogo();

        broadcastProfileUpdate();
        ProfileUpdateEvent event = new ProfileUpdateEvent();
        event.setAction(105);
        eventBus.post(event);
        dismissTipDelayed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_change_logo_name;
    }

    @Override
    protected void bindViews(View parentView) {

        initViews();
    }

    /**
     * Ends the loading state 300 ms later and runs showLogo for a getMobilePerson failure. Every
     * failure then shows the network error string.
     */
    @Override
    public void onFailure(Object tag, HTTPException e) {
        dismissTip();
        refreshAfterDelay();

        if (tag.equals("getMobilePerson")) {
            showLogo();
        }
        showToast(getString(R.string.net_error));
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] guaranteedPermissions,
                                       boolean[] grantResultsGuaranteed) {
        // The image picker opens only when hasAllPermissions accepts the grant results. The
        // superclass result is returned either way.
        if (hasAllPermissions(grantResultsGuaranteed)) {
            AppSingleton.getInstance3().pickImages(self, 1, new ArrayList<String>(), true, false, 0);

        }

        return super.onPermissionsResult(requestCode, guaranteedPermissions, grantResultsGuaranteed);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked here. Each branch acts only when data is non-null and holds
        // the expected extra.
        switch (requestCode) {
            case 9:
                if (data != null) {
                    data.getStringExtra("return_value");
                }
                break;
            case 1001:
                if (data != null) {
                    String avatarUrl = data.getStringExtra("img");
                    if (StringUtil.isNotEmpty(avatarUrl)) {
                        // This branch and the 7011/7012 branch show the new image at once.
                        avatarPath = avatarUrl;
                        ImageLoader2.getInstance().loadImage(self, logoImage, avatarPath);
                    }
                }
                break;
            case 7011:
            case 7012:
                if (data != null) {
                    String avatarUrl = data.getStringExtra("image-path");
                    if (StringUtil.isNotEmpty(avatarUrl)) {
                        avatarPath = !avatarUrl.startsWith("file://") ? "file://" + avatarUrl : avatarUrl;
                        ImageLoader2.getInstance().loadImage(self, logoImage, avatarPath);
                    }
                }
                break;
            case 7015:
                if (data != null) {
                    String tempFilePath = data.getStringExtra("back_with_photo");

                    // If the first extra is missing or empty, the second key is tried.
                    if (StringUtil.isEmpty(tempFilePath))
                        tempFilePath = data.getStringExtra("back_with_token_photo");

                    if (StringUtil.isNotEmpty(tempFilePath)) {
                        Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                        // The cropped result returns to this method with request code 7012.
                        AppSingleton.getInstance3().cropImage(self, null, tempFilePath, 7012);
                    } else {
                        ToastUtil.showToastWithContext(self, "拍照错误，请重试");
                    }
                }
                break;

            default:
                // Every request code not listed above triggers the profile update, including the
                // event with action 105.
                onProfileUpdated();
                break;


        }
    }


    @Override
    public void onEventMainThread(ProfileUpdateEvent event) {
        if (event != null) {
            if (event.getAction() == 105) {
                showLogo();
            }
        }
    }

    /**
     * Parses the reply. When ok is true, getMobilePerson runs showLogo and editMTProfile runs
     * onProfileUpdated. When ok is false, the server msg is shown only for editMTProfile.
     * Malformed JSON is only printed, but the loading state is still ended first.
     */
    @Override
    public void onSuccess(Object tag, String json) {
        dismissTip();
        refreshAfterDelay();
        try {
            JSONObject jb = new JSONObject(json);
            String msg = jb.optString("msg");
            boolean ok = jb.optBoolean("ok");
            jb.optInt("code");
            if (ok) {
                if (tag.equals("getMobilePerson")) {
                    jb.optJSONObject("data");
                    showLogo();
                } else if (tag.equals("editMTProfile")) {
                    onProfileUpdated();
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
}
