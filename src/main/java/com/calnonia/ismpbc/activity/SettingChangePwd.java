/*
 * Lets a signed-in user change the password in two server steps after local checks. Tapping Done
 * runs validateAndChangePassword, which checks the three fields and then sends the encoded old
 * password to verifyPassword. The returned safeCode is passed with the new and confirmed passwords
 * to changePassword, and only an ok reply to that call closes the screen. A separate link opens
 * the forgotten-password flow.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AccountSettingsApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.FindPwd1;
import com.calnonia.util.CacheKeyUtil;
import com.calnonia.util.StringUtil;

import org.json.JSONObject;

import app.account2.AccountApi;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

//设置页面，修改原有密码
public class SettingChangePwd extends BaseActivity {

    private static final String TAG = "SettingChangePwd";
    private EditText oldPwdET, newPwdET, confirmPwdET;

    // 提交新密码到服务器
    private void submitNewPassword(String newPwd, String confirmPwd, String safeCode) {
        // The waiting tip was already dismissed before this second call. On ok the screen finishes
        // and a success toast is shown; otherwise the server's msg is shown and the fields stay
        // filled for another try.
        AccountSettingsApi.changePassword(newPwd, confirmPwd, safeCode, new RequestListener() {

            @Override
            public void onSuccess(Object tag, String result) {
                ToastUtil.log(TAG, "返回修改密码的接口：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSuccess = json.optBoolean("ok");
                    String responseMsg = json.optString("msg");
                    if (isSuccess) {
                        SettingChangePwd.this.finish();
                        ToastUtil.show(self, "新密码修改成功!");
                    } else {
                        ToastUtil.show(self, responseMsg);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only printed, and no toast appears.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                ToastUtil.show(self, "网络异常!");
            }
        });
    }

    // 验证密码并处理密码修改的逻辑
    private void validateAndChangePassword() {
        // These are final so the verifyPassword callback can pass them on to submitNewPassword.
        final String oldPwd = oldPwdET.getText().toString();
        final String newPwd = newPwdET.getText().toString();
        final String confirmPwd = confirmPwdET.getText().toString();

        // 验证三个密码输入的格式
        if (!checkPasswordField(oldPwd, "旧密码") || !checkPasswordField(newPwd, "新密码") || !checkPasswordField(confirmPwd, "确认密码")) {
            // The || chain stops at the first bad field, so only one toast appears: an empty old
            // password shows "请正确输入旧密码" and the other fields are not checked.
            return;
        }

        // 确保新密码和确认密码一致
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.show(self, "新密码不一致！");
            return;
        }

        // 显示等待提示
        showWaiting();

        // 验证旧密码
        AccountSettingsApi.verifyPassword(CacheKeyUtil.encode(oldPwd), new RequestListener() {
            @Override
            public void onSuccess(Object tag, String result) {
                dismissTip();
                // 响应中含有 safeCode，不写入日志
                ToastUtil.log(TAG, "返回旧密码的接口");
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSuccess = json.optBoolean("ok");
                    String responseMsg = json.optString("msg");
                    // An ok reply must carry data.safeCode, and an empty code shows a
                    // network-error toast; a false ok means the old password was rejected.
                    if (isSuccess) {
                        JSONObject dataJson = json.optJSONObject("data");
                        String safeCode = dataJson.optString("safeCode");
                        if (StringUtil.isNotEmpty(safeCode)) {
                            // 调用新密码提交接口
                            submitNewPassword(newPwd, confirmPwd, safeCode);
                        } else {
                            ToastUtil.show(self, "网络异常!");
                        }
                    } else {
                        ToastUtil.show(self, "旧密码效验失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissTip();
                ToastUtil.show(self, "网络异常!!");
            }
        });
    }

    // 检查密码合法性
    private boolean checkPasswordField(String pwd, String fieldName) {
        // Empty input and input failing AccountApi.isValidPassword get different toasts, both
        // naming the field, e.g. "新密码不符合规范".
        if (StringUtil.isEmpty(pwd)) {
            ToastUtil.show(self, "请正确输入" + fieldName);
            return false;
        }
        if (!AccountApi.isValidPassword(pwd)) {
            ToastUtil.show(self, fieldName + "不符合规范");
            return false;
        }
        return true;
    }


    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("设置联兮密码");
        topbar.setBarTexts("", "", "完成");
        topbar.getLine().setVisibility(View.VISIBLE);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                validateAndChangePassword();
            }
        });

        oldPwdET = (EditText) findView(R.id.oldPwdET);
        newPwdET = (EditText) findView(R.id.newPwdET);
        confirmPwdET = (EditText) findView(R.id.confirmPwdET);

        // Opens FindPwd1 with isLogin set to true, without finishing this screen.
        findView(R.id.forgetPwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(self, FindPwd1.class);
                it.putExtra("isLogin", true);
                startActivity(it);
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_setting_change_pwd;
    }


}
