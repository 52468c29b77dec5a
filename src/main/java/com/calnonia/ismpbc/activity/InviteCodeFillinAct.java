/*
 * A screen where the user types, or gets pasted from the clipboard, an invitation code and submits
 * it. readIntentArgs sets source from "INTENT_PARAMETER", using "" when it is absent. bindViews
 * and initTopBar call source.equals, so source must be set first. After a successful submit, an
 * empty source opens RegMobileActivity, and "bindFriend" stores the three returned codes and posts
 * a list refresh. Every success then finishes the screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.login.reg.RegMobileActivity;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InviteCodeFillinAct extends BaseActivity implements View.OnClickListener {
    /**
     * Never null after readIntentArgs; "bindFriend" changes the button label, the topbar buttons
     * and the submit outcome.
     */
    private String source;
    private EditText contentEdit;

    @Override
    protected void bindViews(View parentView) {
        initTopBar(parentView);
        findViewById(R.id.next).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content);
        // In the bindFriend flow the next button reads "确定".
        if (source.equals("bindFriend")) {
            TextView nextButton = (TextView) findViewById(R.id.next);
            nextButton.setText("确定");
        }
        // Runs after contentEdit is bound, because a match is written into it.
        pasteCodeFromClipboard();
    }

    protected void initTopBar(View rootView) {
        TopBarForMultiFunc topbar = (TopBarForMultiFunc) rootView.findViewById(R.id.topbar);
        topbar.setTitleList("填写邀请码");
        topbar.showArrowBack();

        if (!source.equals("bindFriend")) {
            // Button 25, which opens registration, is added only outside the bindFriend flow.
            topbar.setRightButtons(new int[]{25});
        }
        topbar.layoutTitleWithRight();
        topbar.makeRootTransparent();

        topbar.setListener(new TopBarForMultiFunc.TopBarListener() {

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onTitleClick(int position) {
            }

            @Override
            public void onButtonClick(int id) {
                // Button id 99 closes the screen.
                if (id == 99) {
                    finish();
                }
                // Opens registration with empty lockedCode and inviteCode extras, the same extras
                // used after a submit with an empty source.
                if (id == 25) {
                    Intent intent = new Intent(self, RegMobileActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("lockedCode", "");
                    extras.putString("inviteCode", "");
                    intent.putExtras(extras);
                    self.startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            final String codeValue = contentEdit.getText().toString();
            if (StringUtil.isNotEmpty(codeValue)) {
                submitCode(codeValue);
            } else {
                ToastUtil.showToast("请填写邀请码！");
            }
        }
    }

    //提交邀请码
    private void submitCode(final String codeValue) {
        AldeRioApi.submitInviteCode(codeValue, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                if (StringUtil.isEmpty(source)) {
                    Intent intent = new Intent(self, RegMobileActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("lockedCode", "");
                    extras.putString("inviteCode", "");
                    intent.putExtras(extras);
                    self.startActivity(intent);
                } else if (source.equals("bindFriend")) {
                    String childRegCode = data.optString("childRegCode");
                    String childRegCodeToFans = data.optString("childRegCodeToFans");
                    // Each of the three preference files is cleared before its single key is
                    // written.
                    SharedPrefUtils.clearPrefs(self, "REG_CODE_NAME");
                    SharedPrefUtils.clearPrefs(self, "CODE_NAME");
                    SharedPrefUtils.clearPrefs(self, "FANS_CODE_NAME");
                    SharedPrefUtils.putStringPref(self, "REG_CODE_NAME", "REG_CODE", codeValue);
                    SharedPrefUtils.putStringPref(self, "CODE_NAME", "INVITATION_CODE", childRegCode);
                    SharedPrefUtils.putStringPref(self, "FANS_CODE_NAME", "FANS_CODE", childRegCodeToFans);
                    //通知刷新列表数据
                    eventBus.post(new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH"));
                }
                // Any other non-empty source just closes the screen.
                finish();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                // On failure the server message is shown and the screen stays open for another
                // try.
                ToastUtil.showToast(errMsg);
            }
        });
    }

    /**
     * 功能描述：从剪贴板的文字中取出邀请码并填入
     */
    public void pasteCodeFromClipboard() {
        // Clipboard items are scanned in order, and the first run of six uppercase letters or
        // digits fills the field. For example, "Code: AB12CD34" gives "AB12CD". Lowercase text
        // does not match, and the field stays unchanged when nothing matches.
        ClipboardManager clipboard = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        String content = "";
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item == null || TextUtils.isEmpty(item.getText())) {
                    continue;
                }
                content = item.getText().toString();
                if (!StringUtil.isEmpty(content)) {
                    String regEx = "[A-Z0-9]{6}";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(content);
                    if (matcher.find()) {
                        String code = matcher.group();
                        contentEdit.setText(code);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        if (args != null) {
            source = args.getString("INTENT_PARAMETER");
        }
        // Defaulting to "" keeps the later source.equals calls from failing on a missing extra.
        if (source == null) {
            source = "";
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_invitecode_fillin;
    }
}
