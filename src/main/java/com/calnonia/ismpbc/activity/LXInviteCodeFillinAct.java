/*
 * Collects an optional invite code during an OAuth sign-up and then hands off to the
 * mobile-binding screen. readIntentArgs keeps the OAuth id, type, defend flag and json, which must
 * be carried forward unchanged. bindViews wires the two buttons and tries to prefill the code from
 * the clipboard. Next checks the code with the server before moving on, while Skip moves on at
 * once with an empty code. Either path ends in jumpToBindMobile, which finishes this activity so
 * Back does not return here.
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

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.login.BindOauthMobileAct1;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LXInviteCodeFillinAct extends BaseActivity implements View.OnClickListener {
    private EditText inviteCodeInput;
    private String oauthId;
    private int oauthType;
    private String json;
    private int defendFlag;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An empty field never reaches the server; the user sees a toast instead.
        if (id == R.id.next) {
            String s = inviteCodeInput.getText().toString();
            if (StringUtils.isNotEmpty(s)) {
                submitInviteCode(s);
            } else {
                ToastUtil.showToast("请填写邀请码！");
            }
        } else if (id == R.id.skip) {
            // Skip bypasses the server check and forwards an empty invite code.
            jumpToBindMobile("", "");
        }
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        // With no arguments, the fields keep their defaults (null strings, zero ints), and those
        // defaults are forwarded unchanged.
        if (args != null) {
            oauthId = args.getString("oauthId");
            oauthType = args.getInt("oauthType");
            defendFlag = args.getInt("defendFlag");
            json = args.getString("json");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_lx_invitecode_fillin;
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, false);
        topbar.setTitle("填写邀请码");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onCenterClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        inviteCodeInput = (EditText) findViewById(R.id.content);
        pasteInviteCodeFromClipboard();
    }

    /**
     * Walks the clipboard items in order and stops at the first six-character run of uppercase
     * letters or digits. For example, "code: AB12CD!" fills in "AB12CD". "ab12cd" has no match,
     * and "ABCDEFGH" yields "ABCDEF".
     */
    public void pasteInviteCodeFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = clipboard.getPrimaryClip();
        // With an empty clipboard the field is left as it is.
        if (primaryClip == null) {
            return;
        }
        for (int i = 0; i < primaryClip.getItemCount(); i++) {
            ClipData.Item itemAt = primaryClip.getItemAt(i);
            if (itemAt != null && !TextUtils.isEmpty(itemAt.getText())) {
                String inviteCode = itemAt.getText().toString();
                if (!StringUtils.isEmpty(inviteCode)) {
                    // find() is used rather than matches(), so the code may sit inside longer
                    // text.
                    Matcher matcher = Pattern.compile("[A-Z0-9]{6}").matcher(inviteCode);
                    if (matcher.find()) {
                        inviteCodeInput.setText(matcher.group());
                        return;
                    }
                }
            }
        }
    }

    /**
     * The parameter is final because the success callback forwards it. On failure the server's
     * message is shown and the user stays on this screen.
     */
    private void submitInviteCode(final String s) {
        AldeRioApi.checkInviteCode(s, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // After a successful check the next screen receives the checked invite code.
                jumpToBindMobile(s, "");
            }
        });
    }

    /**
     * Both callers pass an empty lockedCode. phone and safeCode are always sent empty and the
     * title is fixed. finish() runs after startActivity, so the new screen replaces this one on
     * the back stack.
     */
    private void jumpToBindMobile(String inviteCode, String lockedCode) {
        Intent it4 = new Intent(self, BindOauthMobileAct1.class);
        Bundle bl4 = new Bundle();
        bl4.putString("inviteCode", inviteCode);
        bl4.putString("lockedCode", lockedCode);
        bl4.putInt("defendFlag", defendFlag);
        bl4.putString("oauthId", oauthId);
        bl4.putInt("oauthType", oauthType);
        bl4.putString("json", json);
        bl4.putString("title", "绑定手机号码");
        bl4.putString("phone", "");
        bl4.putString("safeCode", "");
        it4.putExtras(bl4);
        self.startActivity(it4);
        finish();
    }
}
