/*
 * Collects the second registration step: nickname, password, gender and an optional avatar, for
 * the mobile and safeCode passed from the first step. validateAndSubmit checks the input and then
 * either registers at once with a default avatar path or first uploads the cropped avatar and
 * registers with the uploaded file path. A successful registration triggers a login with the same
 * mobile and password, whose success saves the account and opens Reg3; a failed registration shows
 * a message and calls AccountApi.startRegMobileActivity. Avatar choice is a two-request chain: the
 * picker returns under 7015, then the clipper returns under 7012 with the final file path.
 */
package com.calnonia.ismpbc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.widget.view.clipview.ClipImageAct;
import com.calnonia.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.PathConfig;
import com.calnonia.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.AccountApi;
import analytics.Analytics;
import http.ApiCallback;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

/**
 * 注册第二步：资料填写
 */
public class Reg2 extends BaseActivity {

    private String mobile;
    private String password;
    private String authcode;
    private LoginEditLayout nicknameLayout;
    private LoginEditLayout passwordLayout;

    private LoginTopbar topbar;

    private CircularImage avatarView;
    private ImageView addAvatarButton;
    private RadioGroup genderGroup;
    private Button nextButton;

    private String nickname;
    /**
     * 1 for the boy button, 2 for the girl button; any other checked id leaves the value as is.
     */
    private int gender = 1;
    private String avatarPath;
    /**
     * Filled just before submitRegister, either with defaultAvatarUrl or with the upload reply's
     * filePath.
     */
    private String avatarUrl = "";
    /**
     * Server-relative path sent when the user picked no avatar.
     */
    private String defaultAvatarUrl = "/upload/common/male_DefaultLogo_1.png";
    /**
     * 进入注册第三步
     */
    private void gotoReg3() {
        // Reg3 is started without finishing this activity.
        Intent intent = new Intent();
        intent.setClass(self, Reg3.class);
        startActivity(intent);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(self, "clk_register_complete");
                validateAndSubmit();
            }
        });

        nicknameLayout.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameLayout.getEditText().setText("");
            }
        });

        passwordLayout.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A masked field is switched to plain single-line display with the show icon; any
                // other state is masked again with the hide icon.
                if (passwordLayout.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordLayout.setRightImg(R.drawable.login_icon_reg_show_pwd);
                    passwordLayout.getEditText().setTransformationMethod(new SingleLineTransformationMethod());
                    // The caret is placed at the end of the text, or at 0 when there is none.
                    passwordLayout.getEditText().setSelection(passwordLayout.getEditText().getText()==null?0:passwordLayout.getEditText().getText().length()); // selection 光标位置
                } else {
                    passwordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
                    passwordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
                    passwordLayout.getEditText().setSelection(passwordLayout.getEditText().getText()==null?0:passwordLayout.getEditText().getText().length());
                }
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, PicSelectAct.class);
                // The picker is limited to one image; its result arrives in onActivityResult under
                // 7015.
                PathConfig.setPageSize(1);
                startActivityForResult(intent, 7015);
            }
        });

        addAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, PicSelectAct.class);
                PathConfig.setPageSize(1);
                startActivityForResult(intent, 7015);
            }
        });

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group rather than the checkedId argument.
                int radioButtonId = group.getCheckedRadioButtonId();
                if (radioButtonId == R.id.rb_boy) {
                    gender = 1;
                } else if (radioButtonId == R.id.rb_girl) {
                    gender = 2;
                }
            }
        });
    }

    private void handleAutoLoginResult(String responseString) {
        // success stays false when "ok" is false or the reply cannot be parsed, and code stays 0
        // if parsing fails before it is read; both paths end in handleLoginError.
        boolean success = false;
        int code = 0;
        try {
            JSONObject result = new JSONObject(responseString);
            code = result.optInt("code");
            boolean isok = result.optBoolean("ok");
            String msg = result.optString("msg");
            if (isok) {
                // Only a successful login saves the account with the registered mobile and
                // password and opens Reg3.
                AccountApi.saveLoginAccountToDb(self, mobile, password, result, 0, true);
                gotoReg3();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!success) {
            // For example a reply with ok false and code 5 calls handleLoginError with 5 and an
            // empty message.
            LoginDlg.handleLoginError(self, mobile, password, code, "");
        }
    }

    private void handleRegisterResult(String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            boolean isok = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (isok) {
                // Success returns here, so startRegMobileActivity below runs only after a
                // rejection or an unparsable reply.
                autoLogin(self);
                return;
            } else {
                ToastUtil.show(self, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON is reported as a format error.
            ToastUtil.show(self, "注册失败 服务器返回格式有误");
        }
        AccountApi.startRegMobileActivity(self);
    }

    private void initViews() {
        nicknameLayout.setIcon(R.color.transparent);
        nicknameLayout.getEditText().setHint("设置昵称");
        // Plain text input for the nickname.
        nicknameLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

        passwordLayout.setIcon(R.color.transparent);
        passwordLayout.getEditText().setHint("设置密码");
        // The hide icon marks the initial masked state that the toggle listener starts from.
        passwordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
        passwordLayout.setPasswordMode();
        // The password field is prefilled only when readIntentArgs found a password extra.
        if (StringUtil.isNotEmpty(password)) {
            passwordLayout.getEditText().setText(password);
        }

        topbar.getRightText().setVisibility(View.INVISIBLE);
        topbar.getLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitRegister() {
        showWaiting();
        // gender is 1 or 2 and avatarUrl already holds the default or uploaded path; the empty
        // strings and false are fixed values.
        AccountApi.registerMobile(mobile, password, nickname, gender, "", "", avatarUrl, "", authcode, false,  new ApiCallback() {

            @Override
            public void onFailure(Object data, HTTPException exception) {
                // On network failure the waiting tip is removed and a network error shown, and the
                // user can press Next again.
                dismissTip();
                ToastUtil.showNetError(self);
            }

            @Override
            public void onSuccess(Object data, String responseString) {
                dismissTip();
                handleRegisterResult(responseString);
            }

        });

    }

    /**
     * Opens the clipper with a square 1:1 crop; the result goes to the fragment when one is given,
     * else to the activity, under the caller's request code.
     */
    public static void startClipImage(Activity activity, Fragment fragment,  String filePath, int requestCode) {
        Intent intent = new Intent(activity, ClipImageAct.class);
        intent.putExtra("image-path", filePath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        showWaiting();
        try {
            // Registration is submitted only from this success path, so a failed upload shows a
            // toast and nothing is registered.
            HttpClient.uploadFile(ImageUrlUtil.getUploadUrl(2, 1, 1), avatarPath, new RequestListener() {

                @Override
                public void onFailure(Object o, HTTPException exception) {
                    dismissTip();
                    showToast("头像上传失败");
                }

                @Override
                public void onSuccess(Object o, String responseString) {
                    dismissTip();
                    try {
                        JSONObject result = new JSONObject(responseString);
                        boolean isok = result.optBoolean("ok");
                        String msg = result.optString("msg");
                        if (isok) {
                            JSONObject data = result.optJSONObject("data");
                            // The uploaded file's path becomes the avatar URL sent with the
                            // registration.
                            avatarUrl = JsonUtil.getValue(data, "filePath", String.class);
                            submitRegister();
                        } else {
                            showToast("头像上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("头像上传失败");
                    }
                }
            }, null);
        } catch (IOException e) {
            // If uploadFile throws before a request starts, the waiting tip is removed without a
            // toast.
            e.printStackTrace();
            dismissTip();
        }

    }

    /**
     * 校验并提交注册
     */
    private void validateAndSubmit() {
        // Both values are trimmed, so " ab12 " is checked and sent as "ab12".
        nickname = nicknameLayout.getEditText().getText().toString().trim();
        password = passwordLayout.getEditText().getText().toString().trim();

        // Checks run in order: nickname present, password present, password format, nickname
        // length; the first failure shows its toast and stops.
        if (StringUtil.isEmpty(nickname)) {
            showToast("请设置昵称");
            return;
        }
        if (StringUtil.isEmpty(password)) {
            showToast("请设置密码");
            passwordLayout.getEditText().requestFocus();
            return;
        }
        if (!AccountApi.isValidPassword(password)) {
            showToast("密码不符合规范");
            return;
        }
        // Length counts UTF-16 units: a ten-character nickname passes and an eleven-character one
        // is rejected.
        if (nickname.length() > 10) {
            showToast("昵称不能超过十个字");
            return;
        }
        // Guard that keeps gender at a positive value, falling back to 1.
        if (gender <= 0) {
            gender = 1;
        }

        // Without a cropped image the default path is used and registration is submitted directly;
        // otherwise the upload runs first.
        if (StringUtil.isEmpty(avatarPath)) {
            // 直接提交注册
            avatarUrl = defaultAvatarUrl;
            submitRegister();
        } else {
            uploadAvatar();
        }
    }

    @Override
    protected void bindViews(View v) {
        nextButton = findView(R.id.regGoon);

        nicknameLayout = findView(R.id.cv_single_username);
        passwordLayout = findView(R.id.cv_single_password);

        topbar = findView(R.id.cv_topbar);

        KenBurnsView banner = findView(R.id.iv_main_bg);

        avatarView = findView(R.id.cv_headLogo);
        addAvatarButton = findView(R.id.tv_add);
        genderGroup = findView(R.id.rb_gender);

        // initViews prefills the password, so it relies on readIntentArgs having already run;
        // listeners are bound after the views are set up.
        initViews();
        initOptionalViews();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7014) {
                // 该请求码不做处理
            } else if (requestCode == 7015) {
                if (data == null) {
                    ToastUtil.show(self, "拍照错误，请重试");
                    return;
                }
                // A missing or empty list shows the same error toast as missing data; only the
                // first selected path is passed on to the clipper under 7012.
                ArrayList<String> selectPicList = data.getStringArrayListExtra("images_strlist");
                if (selectPicList == null || selectPicList.isEmpty()) {
                    ToastUtil.show(self, "拍照错误，请重试");
                    return;
                }
                String tempFilePath = selectPicList.get(0);
                Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                startClipImage(self, null, tempFilePath, 7012);
            } else if (requestCode == 7012 || requestCode == 7011) { // 裁剪返回
                if (data == null) {
                    ToastUtil.show(self, "拍照错误，请重试");
                    return;
                }
                String path = data.getStringExtra("image-path");
                Log.v("test", "PHOTO_CROP path =" + path);
                if (StringUtil.isNotEmpty(path)) {
                    this.avatarPath = path;
                    if (!this.avatarPath.startsWith("file://")) {
                        this.avatarPath = "file://" + avatarPath;
                    }
                    ImageLoader2.getInstance().loadImage(self, avatarView, avatarPath);
                }
            } else {
                // Any other request code with an OK result shows a parameter error toast.
                ToastUtil.show(self, "参数异常");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ===================================================================================
    // 登录
    // ===================================================================================
    /**
     * 注册完后登录
     */
    protected void autoLogin(final Context context) {
        // Logs in with the mobile and the trimmed password just registered; a network failure only
        // shows a toast and the user stays on this screen.
        AccountApi.loginWithoutRandom(mobile, password, new ApiCallback() {
            @Override
            public void onFailure(Object data, HTTPException exception) {
                ToastUtil.showNetError(context);
            }

            @Override
            public void onSuccess(Object data, String responseString) {
                handleAutoLoginResult(responseString);
            }

        });
    }

    // ===================================================================================
    // 初始化数据
    // ===================================================================================
    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        // Keys match the extras Reg1 puts; a missing password extra leaves password null until
        // validateAndSubmit reads the field.
        mobile = getIntent().getStringExtra("intent_arg_reg_mobile");
        password = getIntent().getStringExtra("intent_arg_reg_password");
        authcode = getIntent().getStringExtra("intent_arg_reg_authcode");
    }

    private void initOptionalViews() {
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_reg_2;
    }
}
