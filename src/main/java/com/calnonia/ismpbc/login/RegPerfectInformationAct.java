/*
 * Lets a user complete a profile (nickname, avatar, plus carried-over gender and birthday), either
 * right after registering or later from inside the app. readIntentArgs picks the mode: a mobile
 * and a password in the intent mark a new user, and otherwise the stored contact is edited and
 * bindViews prefills it. Submitting runs validateAndSubmit. It either uploads a newly picked
 * avatar and then saves, or saves with the current logo. Both paths end in submitProfile, which
 * sends the contact to the server and, on success, updates the application's cached contact. The
 * avatar comes from a photo picker and cropper whose results return through onActivityResult and
 * are kept in avatarPath.
 */
package com.calnonia.ismpbc.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.model.InvitationCode;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import http.RequestListener;
import analytics.Analytics;
import app.account2.AccountApi;
import com.calnonia.util.ToastUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegPerfectInformationAct extends BaseActivity {
    private Topbar topbar;
    private CircularImage avatarView;
    private ImageView addIcon;
    private EditText nameInput;
    private Button submitButton;
    /**
     * Stays 0 for a new user; for an existing user it is copied from the contact in bindViews and
     * written back in saveProfile.
     */
    private int gender = 0;
    /**
     * Set only in edit mode from the stored contact, so for a new user it is still null when
     * saveProfile derives the age from it.
     */
    private String birthday;
    private String nickname;
    private String mobile;
    private String password;
    /**
     * Filled just before saveProfile, either with the upload response's filePath or with the
     * contact's existing logo.
     */
    private String logo = "";
    private String avatarPath;
    /**
     * Overwritten by readIntentArgs, so the true default only holds until the intent has been
     * read.
     */
    private boolean isNewUser = true;
    /**
     * Taken from the application in readIntentArgs and taken again in saveProfile before it is
     * modified, so edits always start from the cached copy.
     */
    protected CloudContact contact;

    /**
     * Shows the waiting tip for the request; every reply path dismisses it, except that a
     * malformed JSON body is only logged and leaves the user on this screen with no message.
     */
    private void submitProfile(CloudContact contact) {
        showWaiting();
        AldeRioApi.updateUserProfile(contact, new RequestListener() {
            @Override
            public void onSuccess(Object tag, String response) {
                dismissTip();
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    boolean success = json.optBoolean("ok");
                    int code = json.optInt("code");

                    if (success) {
                        // Writes the accepted contact into the application cache first, so
                        // listeners reacting to the events below read the new values.
                        BaseApplication.getInstance().updateCloudContact(contact);
                        sendProfileUpdatedBroadcast();
                        ProfileUpdateEvent profileUpdateEvent = new ProfileUpdateEvent();
                        profileUpdateEvent.setType(105);
                        eventBus.post(profileUpdateEvent);
                        // New users are taken into the main screen. Existing users simply return
                        // to whatever screen opened this one.
                        if (isNewUser) {
                            AccountApi.enterMainActivityDefault(self);
                        }
                        finish();
                    } else {
                        // On a rejected save the server's msg is shown and the screen stays open,
                        // so the user can correct the input and submit again.
                        showToast(msg);
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException exception) {
                dismissTip();
                showToast(getString(R.string.net_error));
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        avatarView = (CircularImage) findView(R.id.cv_headLogo);
        addIcon = (ImageView) findView(R.id.tv_add);
        nameInput = (EditText) findView(R.id.et_name);
        submitButton = (Button) findView(R.id.regGoon);

        // Default title and a right-hand skip button; edit mode replaces the title further down.
        String title = "欢迎来到" + self.getResources().getString(R.string.app_name);
        topbar.setTitle(title);
        topbar.setButtonsVisible(false, false, true);
        topbar.setButtonTexts("", "", "跳过");

        // Skip button. For a new user with a stored invitation code, the code is looked up and
        // MainActivity is opened with the result. A failed lookup does nothing.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                if (isNewUser) {
                    String invitationCode = SharedPrefUtils.getString(self, "REG_CODE_NAME", "REG_CODE", "");
                    if (StringUtil.isNotEmpty(invitationCode)) {
                        AldeRioApi.queryInvitationCode(invitationCode, new GroupController.JsonCallback() {
                            @Override
                            public void onSuccess(Object tag, JSONObject invitationJson) {
                                InvitationCode invitationCode = new InvitationCode(invitationJson);
                                Intent intent = new Intent(self, MainActivity.class);
                                intent.putExtra("invitationCode", invitationCode);
                                ActivityNavigator.startActivity(self, intent);
                            }

                            @Override
                            public void onFailure(Object tag, String msg) {

                            }
                        });
                    }
                }
                // Runs at once, without waiting for the invitation lookup, so skipping always
                // closes this screen in both modes.
                finish();
            }

            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        // Edit mode relies on readIntentArgs having already set isNewUser and contact.
        if (!isNewUser) {
            // Names that only echo the mobile or the account id are treated as unset. For example,
            // with accountId 42 and name "42" the field starts empty, while "Ann" would be shown.
            nameInput.setText(contact.getName().equals(contact.getMobile()) || contact.getName().equals(contact.getAccountId() + "") ? "" : contact.getName());
            // Places the cursor after the prefilled text.
            nameInput.setSelection(nameInput.getText().length());
            gender = contact.getGender();
            birthday = contact.getBirthday();
            ImageLoader2.getInstance().loadImage(self, avatarView, contact.getLogo());
            submitButton.setText("保存");
            topbar.setTitle("完善个人资料");
        }

        bindClickListeners();
    }

    /**
     * The avatar image and the add icon open the same picker, so either one starts an avatar
     * change.
     */
    private void bindClickListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(self, "clk_register_complete");
                validateAndSubmit();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton.getInstance3().showPhotoPicker(self, false);
            }
        });
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton.getInstance3().showPhotoPicker(self, false);
            }
        });
    }

    /**
     * Camera results (7014) and picker results (7015) are each passed on to the cropper, with
     * request codes 7011 and 7012. Both crop results then land in the shared 7011/7012 branch.
     * Non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7014:
                    // The camera file comes from the shared picker singleton; if it is missing or
                    // was never written, no crop is started.
                    if (AppSingleton.getInstance3().getCameraFile() != null && AppSingleton.getInstance3().getCameraFile().exists()) {
                        String path = AppSingleton.getInstance3().getCameraFile().getPath();
                        AppSingleton.getInstance3().startCropImage(self, null, path, 7011);
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }
                    break;
                case 7011:
                case 7012:
                    if (data != null) {
                        String avatarPath = data.getStringExtra("image-path");
                        Log.v("test", "PHOTO_CROP path =" + avatarPath);
                        if (StringUtil.isNotEmpty(avatarPath)) {
                            if (!avatarPath.startsWith("file://")) {
                                avatarPath = "file://" + avatarPath;
                            }
                            this.avatarPath = avatarPath;
                            ImageLoader2.getInstance().loadImage(self, avatarView, avatarPath);
                        }
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }
                    break;
                case 7015:
                    // Returns with no message when the picker gives back no data.
                    if (data == null) return;
                    String tempFilePath = "";
                    int pickType = data.getIntExtra("type", -1);
                    // Type 0 and type 1 read their path from different extras. Type 2 is rejected.
                    // Any other value leaves the path empty and ends in the error toast below.
                    if (pickType == 0) {
                        tempFilePath = data.getStringExtra("back_with_photo");
                    } else if (pickType == 1) {
                        tempFilePath = data.getStringExtra("back_with_token_photo");
                    } else if (pickType == 2) {
                        ToastUtil.show(self, "不支持视频");
                        return;
                    }
                    if (StringUtil.isNotEmpty(tempFilePath)) {
                        Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                        AppSingleton.getInstance3().startCropImage(self, null, tempFilePath, 7012);
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }

                    break;
            }
        }
    }

    /**
     * Sends the action Intent as an event on the event bus rather than as a system broadcast, so
     * only bus subscribers receive it.
     */
    private void sendProfileUpdatedBroadcast() {
        Intent intent = new Intent("com.calnonia.action.update.my.profile");
        eventBus.post(intent);
    }

    /**
     * Age is recomputed from birthday on every save, so the two stay consistent on the server.
     */
    private void saveProfile() {
        contact = BaseApplication.getInstance().getContact2();
        contact.setName(nickname);
        contact.setGender(gender);
        contact.setAge(DateUtil.getAgeFromBirthday(birthday));
        contact.setBirthday(birthday);
        contact.setLogo(logo);
        submitProfile(contact);
    }

    /**
     * On success the returned filePath becomes logo and saveProfile runs. An upload or JSON
     * failure shows a toast and saves nothing. An IOException only closes the waiting tip.
     */
    private void uploadAvatar() {
        showWaiting();
        try {
            HttpClient.uploadFile(ImageUrlUtil.buildUploadUrl(2, 1, 1), avatarPath, new RequestListener() {
                @Override
                public void onSuccess(Object tag, String response) {
                    dismissTip();
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.optBoolean("ok");
                        String msg = json.optString("msg");
                        if (success) {
                            JSONObject data = json.optJSONObject("data");
                            logo = JsonUtil.getValue(data, "filePath", String.class);
                            saveProfile();
                        } else {
                            showToast("头像上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("头像上传失败");
                    }
                }

                @Override
                public void onFailure(Object tag, HTTPException exception) {
                    dismissTip();
                    showToast("头像上传失败");
                }
            }, null);
        } catch (IOException e) {
            e.printStackTrace();
            dismissTip();
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and stops the submit. Only a full
     * pass reaches an upload or a save.
     */
    private void validateAndSubmit() {
        nickname = nameInput.getText().toString().trim();
        if (StringUtil.isEmpty(nickname)) {
            showToast("请设置昵称");
            return;
        }

        // Length is counted after trimming, so "  abcdefghij  " (10 characters) passes and 11
        // characters are rejected.
        if (nickname.length() > 10) {
            showToast("昵称不能超过十个字");
            return;
        }
        // New users must always pick an avatar; existing users must pick one only when their logo
        // is empty or the default one.
        if (isNewUser && StringUtil.isEmpty(avatarPath)) {
            showToast("请设置头像");
            return;
        }
        if (!isNewUser && (StringUtil.isEmpty(contact.getLogo()) || contact.getLogo().contains("DefaultLogo")) && StringUtil.isEmpty(avatarPath)) {
            showToast("请设置头像");
            return;
        }

        // Uploads whenever a new avatar was picked or no real logo exists; otherwise the current
        // logo URL is reused and no upload happens.
        if (StringUtil.isEmpty(contact.getLogo()) || contact.getLogo().contains("DefaultLogo") || StringUtil.isNotEmpty(avatarPath)) {
            uploadAvatar();
            return;
        }

        logo = contact.getLogo();

        saveProfile();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.reg_act_perfect_information;
    }

    /**
     * Both intent extras must be non-empty for new-user mode; a missing or empty one switches to
     * editing the stored contact.
     */
    @Override
    protected void readIntentArgs(Bundle bundle) {
        mobile = getIntent().getStringExtra("intent_arg_reg_mobile");
        password = getIntent().getStringExtra("intent_arg_reg_password");
        if (!StringUtil.isEmpty(mobile) && !StringUtil.isEmpty(password)) {
            isNewUser = true;
        } else {
            isNewUser = false;
        }

        contact = BaseApplication.getInstance().getContact2();
    }
}
