package com.calnonia.ismpbc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.AccountApi;
import analytics.Analytics;
import app.account.BaseApplication;
import http.ApiCallback;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

/**
 * 注册
 */

public class RegQC3InfoActivity extends BaseActivity {
    private Topbar topbar;
    private EditText nameEdit;
    private CircularImage headLogo;
    private CusPersonLogoView logoView;
    protected CloudContact contact;
    private ImageView addIcon;
    private TextView submitButton;
    /**
     * Sent unchanged as the profile gender, since nothing in this screen changes it.
     */
    private int gender = 0;

    private String mobile;
    private String password;
    private String nickname;
    private String birthday;
    /**
     * Empty string means no server-side avatar path is known yet; handleRegCodeResponse relies on
     * that to fall back to the cached profile's logo.
     */
    private String logo = "";
    private String regCode;
    /**
     * Server-relative path shown as the placeholder avatar until the user picks an image;
     * validateAndSubmit treats any logo containing "DefaultLogo" as not yet customised.
     */
    private String defaultLogo = "/upload/common/male_DefaultLogo_1.png";
    private String childRegCode;
    private String childRegCodeToFans;
    private ImageView clearIcon;
    private String avatarPath;
    /**
     * True only when readIntentArgs received both mobile and password; it decides whether
     * submission logs in first and whether the main screen opens afterwards.
     */
    private boolean autoLogin = true;

    @Override
    protected int getLayoutId2() {
        return R.layout.reg_act_perfect_information;
    }

    @Override
    protected void bindViews(View parent) {
        topbar = findView(R.id.topbar);
        headLogo = findView(R.id.cv_headLogo);
        logoView = findView(R.id.cus_reg_logo);
        addIcon = findView(R.id.tv_add);
        nameEdit = findView(R.id.et_name);
        clearIcon = findView(R.id.iv_del_icon);
        submitButton = findView(R.id.regGoon);
        // Shows the placeholder avatar immediately, overwriting whatever logo the cached contact
        // held.
        contact.setLogo(defaultLogo);
        logoView.bindContact(contact);
        topbar.setTitle("注册成功");
        topbar.setButtonVisibility(false, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View leftButton) {
                if (autoLogin) {
                }
                // The back button only closes this screen; whatever autoLogin holds, nothing else
                // runs.
                finish();
            }

            @Override
            public void onCenterClick(View centerButtons) {

            }

            @Override
            public void onRightClick(View rightButton) {

            }
        });
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored entirely, so avatarPath keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            String path;
            String tempFilePath1;
            switch (requestCode) {
                case 188:
                    // 单选返回值
                    if (null != data) {
                        // Reads only the first selected item, preferring the cropped file when the
                        // picker produced one.
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        String imagePath = "";
                        if (selectList.get(0).getCutPath() != null) {
                            imagePath = selectList.get(0).getCutPath();
                        } else {
                            imagePath = selectList.get(0).getPath();
                        }
                        if (StringUtil.isNotEmpty(imagePath)) {
                            if (StringUtil.isNotEmpty(imagePath)) {
                                if (!imagePath.startsWith("file://")) {
                                    imagePath = "file://" + imagePath;
                                }
                                this.avatarPath = imagePath;
                                contact.setLogo(imagePath);
                                logoView.bindContact(contact);
                            }
                        } else {
                            ToastUtil.show(self, "路径错误请重试");
                        }

                    }
                    break;
                case 7014:
                    // Camera result: the captured file is read from the shared singleton rather
                    // than the intent, then sent to cropping, whose result returns under 7011.
                    if (AppSingleton.getInstance3().getCameraFile() != null) {
                        if (AppSingleton.getInstance3().getCameraFile().exists()) {
                            tempFilePath1 = AppSingleton.getInstance3().getCameraFile().getPath();
                            AppSingleton.getInstance3().startCrop(self, null, tempFilePath1, 7011);
                        } else {
                            ToastUtil.show(self, "拍照错误，请重试");
                        }
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }
                    break;
                case 7011:
                    if (null != data) {
                        // Cropper result for a camera shot; it has the same handling as 7012,
                        // which follows a photo picked through the 7015 path.
                        path = data.getStringExtra("image-path");
                        Log.v("test", "PHOTO_CROP path =" + path);
                        if (StringUtil.isNotEmpty(path)) {
                            if (!path.startsWith("file://")) {
                                path = "file://" + path;
                            }
                            this.avatarPath = path;
                            contact.setLogo(path);
                            logoView.bindContact(contact);
                        }
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }
                    break;
                case 7012:
                    if (null != data) {
                        path = data.getStringExtra("image-path");
                        Log.v("test", "PHOTO_CROP path =" + path);
                        if (StringUtil.isNotEmpty(path)) {
                            if (!path.startsWith("file://")) {
                                path = "file://" + path;
                            }
                            this.avatarPath = path;
                            contact.setLogo(path);
                            logoView.bindContact(contact);
                        }
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }
                    break;

                case 7015:
                    if (data != null) {
                        String filePath = "";

                        // Type 0 and 1 carry a photo under different extras; type 2 is rejected;
                        // any other value leaves filePath empty and shows the error toast.
                        int type = data.getIntExtra("type", -1);
                        if (type == 0) {
                            filePath = data.getStringExtra("back_with_photo");
                        } else if (type == 1) {
                            filePath = data.getStringExtra("back_with_token_photo");
                        } else if (type == 2) {
                            ToastUtil.show(self, "不支持视频");
                            // This break leaves the whole switch, so a video never reaches the
                            // crop step.
                            break;
                        }
                        if (StringUtil.isNotEmpty(filePath)) {
                            Log.v("test", "PHOTO_CROP tempFilePath111 =" + filePath);
                            // Crops the chosen photo; its result arrives again in this method
                            // under 7012.
                            AppSingleton.getInstance3().startCrop(self, null, filePath, 7012);
                        } else {
                            ToastUtil.show(self, "拍照错误，请重试");
                        }

                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        mobile = getIntent().getStringExtra("intent_arg_reg_mobile");
        password = getIntent().getStringExtra("intent_arg_reg_password");
        // Auto-login needs both credentials; if either is missing the user is not logged in or
        // sent to the main screen after saving.
        if (StringUtil.isEmpty(mobile) || StringUtil.isEmpty(password)) {
            autoLogin = false;
        } else {
            autoLogin = true;
            // Each preference file is cleared before writing, so it holds only the latest mobile
            // or password.
            SharedPrefUtils.clearPrefs(self, "MOBILE");
            SharedPrefUtils.putStringPref(self, "MOBILE", "MOBILE_KEY", mobile);
            SharedPrefUtils.clearPrefs(self, "PASSWORD");
            SharedPrefUtils.putStringPref(self, "PASSWORD", "PASSWORD_KEY", password);
        }

        // Must be set here because bindViews and the picker handlers call methods on contact.
        contact = BaseApplication.getInstance().getContact2();
    }

    private void bindListeners() {
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gives visual feedback only: the submit button is never disabled, so
                // validateAndSubmit still checks for an empty name.
                String name = s.toString();
                if (StringUtil.isNotEmpty(name)) {
                    submitButton.setBackground(getResources().getDrawable(R.drawable.btn_login_reg_bgd));
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setBackground(getResources().getDrawable(R.drawable.bg_add_fans_no));
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
                // Resets the cached nickname as well, though validateAndSubmit re-reads it from
                // the field anyway.
                nickname = "";
            }
        });
        // A second watcher on the same field; it only warns, while validateAndSubmit applies the
        // length limit.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                // Counts UTF-16 chars of the untrimmed text, so 11 characters including a trailing
                // space still trigger this warning.
                if (number.length() > 10) {
                    showToast("昵称不能超过十个字");
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(self, "clk_register_complete");
                validateAndSubmit();
            }
        });
        headLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.getInstance().pickPhoto(RegQC3InfoActivity.this, true);
            }
        });
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.getInstance().pickPhoto(RegQC3InfoActivity.this, true);
            }
        });
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.getInstance().pickPhoto(RegQC3InfoActivity.this, false);
            }
        });
    }


    /**
     * Handles the login reply sent after registration: it stores the account and the three codes
     * from "data", then continues to the profile update. Any failure, whether ok is false, the
     * JSON is unreadable or "data" is missing (the resulting exception is caught), goes to
     * LoginDlg with the parsed code, or 0 if parsing stopped before it.
     */
    private void handleRegCodeResponse(String responseString) {
        int code = 0;
        boolean successed = true;

        try {
            JSONObject ret = new JSONObject(responseString);
            code = ret.optInt("code");
            boolean ok = ret.optBoolean("ok");
            String msg = ret.optString("msg");

            JSONObject map = ret.optJSONObject("data");
            regCode = map.optString("regCode");
            childRegCode = map.optString("childRegCode");
            childRegCodeToFans = map.optString("childRegCodeToFans");

            if (ok) {
                // The account is saved before the profile update, so the user counts as logged in
                // even if submitProfile later fails.
                AccountApi.saveLoginAccountToDb(self, mobile, password, ret, 0, true);
                // Each code file is cleared and rewritten, so only values from this response
                // remain.
                SharedPrefUtils.clearPrefs(self, "CODE_NAME");
                SharedPrefUtils.clearPrefs(self, "FANS_CODE_NAME");
                SharedPrefUtils.clearPrefs(self, "REG_CODE_NAME");
                SharedPrefUtils.putStringPref(self, "REG_CODE_NAME", "REG_CODE", regCode);
                SharedPrefUtils.putStringPref(self, "FANS_CODE_NAME", "FANS_CODE", childRegCodeToFans);
                SharedPrefUtils.putStringPref(self, "CODE_NAME", "INVITATION_CODE", childRegCode);
                // Reached without an upload when no avatar was picked; the logo already on the
                // cached profile is reused so the update does not send an empty logo.
                if (logo.equals("")) {
                    CloudContact myProfile = BaseApplication.getInstance().getContact2();
                    logo = myProfile.getLogo();
                }
                successed = true;
                fillContactAndSubmit();
            } else {
                successed = false;
            }
        } catch (Exception e) {
            successed = false;
            e.printStackTrace();
        }
        if (!successed) {
            LoginDlg.handleLoginError(self, mobile, password, code, "");
        }
    }

    /**
     * Logs in with the registration credentials; only a network failure is handled here, while
     * server-side rejections are handled in handleRegCodeResponse.
     */
    protected void login(final Context context) {
        AccountApi.loginWithoutRandom(mobile, password, new ApiCallback() {
            @Override
            public void onSuccess(Object bindData, String responseString) {
                handleRegCodeResponse(responseString);
            }

            @Override
            public void onFailure(Object bindData, HTTPException httpError) {
                ToastUtil.showNetError(context);
            }
        });
    }

    private void fillContactAndSubmit() {
        contact = BaseApplication.getInstance().getContact2();
        contact.setName(nickname);// 昵称
        contact.setGender(gender);// 性别
        // Age is derived from the birthday field as it stands; this class never assigns it.
        contact.setAge(DateUtil.getAgeFromBirthday(birthday));// 年龄
        contact.setBirthday(birthday);// 生日
        contact.setLogo(logo);
        submitProfile(contact);
    }

    private void broadcastProfileUpdate() {
        Intent intent = new Intent("com.calnonia.action.update.my.profile");
        // Sent on eventBus as a plain Intent rather than a system broadcast, so only eventBus
        // subscribers see it.
        eventBus.post(intent);
    }

    private void submitProfile(final CloudContact contact) {
        showWaiting();
        AldeRioApi.updateUserInfo(contact, new RequestListener() {
            @Override
            public void onSuccess(Object bindData, String responseString) {
                dismissTip();
                try {
                    JSONObject result = new JSONObject(responseString);
                    String msg = result.optString("msg");
                    boolean ok = result.optBoolean("ok");
                    int code = result.optInt("code");
                    if (ok) {
                        // The local cache is updated only after the server accepts the change,
                        // keeping it consistent with the server.
                        BaseApplication.getInstance().updateCloudContact(contact);
                        broadcastProfileUpdate();

                        ProfileUpdateEvent event = new ProfileUpdateEvent();
                        event.setType(105);
                        eventBus.post(event);

                        // Marks, per mobile number, that this account has completed the name step;
                        // the key includes the mobile so different accounts on one device stay
                        // separate.
                        SharedPrefUtils.clearPrefs(self, "EDIT_NAME_ISLOGIN" + mobile);
                        SharedPrefUtils.putBooleanToFile(self, "EDIT_NAME_ISLOGIN" + mobile, "EDIT_NAME_ISLOGIN_KEY", true);
                        if (autoLogin) {
                            // Without autoLogin the user stays on this screen after a successful
                            // save.
                            AccountApi.enterMainActivityDefault(self);
                        }
                    } else {
                        // Server rejection keeps the user here with the server message; a JSON
                        // parse error shows nothing beyond the stack trace.
                        showToast(msg);
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object bindData, HTTPException httpError) {
                dismissTip();
                showToast(getString(R.string.net_error));
            }
        });
    }

    private void uploadAvatar() {
        showWaiting();
        try {
            // Only the lowercase or uppercase ".gif" suffix selects the second argument 2, e.g.
            // "a.GIF" gives 2 while "a.Gif" or "a.jpg" give 1.
            String postUrl = ImageUrlUtil.getUploadUrl(2, avatarPath.endsWith(".gif") || avatarPath.endsWith(".GIF") ? 2 : 1, 1);
            HttpClient.uploadFile(postUrl, avatarPath, new RequestListener() {

                @Override
                public void onSuccess(Object bindData, String responseString) {
                    dismissTip();
                    try {
                        JSONObject json = new JSONObject(responseString);
                        boolean ok = json.optBoolean("ok");
                        String msg = json.optString("msg");
                        if (ok) {
                            JSONObject data = json.optJSONObject("data");
                            // The uploaded server path replaces the empty default, so
                            // handleRegCodeResponse will not fall back to the cached logo.
                            RegQC3InfoActivity.this.logo = JsonUtil.optValue(data, "filePath", String.class);
                            // Same branching as validateAndSubmit: with credentials the profile is
                            // sent only after login succeeds.
                            if (autoLogin) {
                                login(self);
                            } else {
                                fillContactAndSubmit();
                            }
                        } else {
                            showToast("头像上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("头像上传失败");
                    }
                }

                @Override
                public void onFailure(Object bindData, HTTPException httpError) {
                    dismissTip();
                    showToast("头像上传失败");
                }
            }, null);
        } catch (IOException e) {
            // If the upload cannot start, the spinner is dismissed but no message is shown.
            dismissTip();
            e.printStackTrace();
        }
    }

    /**
     * Entry point of the submit chain; it checks the nickname and then picks one of three routes
     * depending on autoLogin and whether an image was picked.
     */
    private void validateAndSubmit() {
        nickname = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(nickname)) {
            showToast("请输入昵称");
            return;
        }

        // Applied after trimming: "abcdefghij" (10) passes, "abcdefghijk" (11) is rejected.
        if (nickname.length() > 10) {
            showToast("昵称不能超过十个字");
            return;
        }
        // With credentials and no new image, the flow goes straight to login and the logo is
        // settled in handleRegCodeResponse.
        if (autoLogin && StringUtil.isEmpty(avatarPath)) {
            login(self);
        } else {
            // Without autoLogin this proceeds only when an image was picked or the logo is empty
            // or still a default; a custom logo with no new image makes the click do nothing.
            if (StringUtil.isEmpty(contact.getLogo()) || contact.getLogo().contains("DefaultLogo") || StringUtil.isNotEmpty(this.avatarPath)) {
                if (StringUtil.isNotEmpty(this.avatarPath)) {
                    uploadAvatar();
                } else {
                    // Sends the current logo unchanged, e.g. the placeholder path when the user
                    // never picked an image.
                    logo = contact.getLogo();
                    fillContactAndSubmit();
                }
            }
        }
    }
}
