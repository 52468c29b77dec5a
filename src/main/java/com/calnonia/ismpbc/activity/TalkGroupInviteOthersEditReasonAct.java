/*
 * Lets the user write a reason of up to 200 characters for inviting others into a group, then
 * sends it for the group owner's approval. readIntentArgs takes the group id and the invitees' id
 * string from the bundle. bindViews sets up the top bar, the length limit and a live character
 * counter. The top bar's right button sends the trimmed text through HomeApi.inviteWithReason. The
 * screen closes on success, and also on a detailed failure with code 1, which in addition records
 * a tip in the group and closes the friend-selection screen if it is open.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class TalkGroupInviteOthersEditReasonAct extends BaseActivity {
    private EditText introduceEdit;
    private TextView introduceNumText;
    private Topbar topbar;
    /**
     * Invitee ids as passed under KEY_IDS; empty if the key is absent.
     */
    private String homeIds;
    /**
     * Group the invitation targets; stays 0 if the bundle is null.
     */
    private long homeId;

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            this.homeIds = bundle.getString("KEY_IDS", "");
            this.homeId = bundle.getLong("KEY_HOME_ID");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_talk_group_invite_others_edit_reason;
    }

    @Override
    protected void bindViews(View v) {
        initTopbar();
        introduceEdit = (EditText) findView(R.id.et_introduce);
        introduceNumText = (TextView) findView(R.id.tv_introduce_num);
        // The filter caps input at 200 characters, matching the counter's /200.
        introduceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        introduceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the trimmed length, so "  hi " shows 2/200 while the field
                // holds 5 characters.
                String content = s.toString().trim();
                if (StringUtil.isEmpty(content)) {
                    introduceNumText.setText("0/200");
                } else {
                    introduceNumText.setText(content.length() + "/200");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("等待群主审批");
        // Only the right slot gets text, and clicking it sends the request.
        topbar.setButtonTexts("", "", "发送");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                submitApply();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
    }

    private void submitApply() {
        // Each of the three callback paths hides this waiting indicator.
        showWaiting();
        String introduce = introduceEdit.getText().toString().trim();
        HomeApi.inviteWithReason(homeId, homeIds, introduce, new GroupController.JsonCallback() {

            @Override
            public void onFailureDetail(Object args, String content, String errMsg) {
                dismissTipDelayed();
                // The same success toast appears on this failure path before the code is checked.
                ToastUtil.showToast("申请成功");
                // The code is read from errMsg as JSON; only code 1 records the tip and closes
                // screens, and other codes leave this screen open.
                int code = JsonUtil.getValue(errMsg, "code", Integer.class);
                if (code == 1) {
                    ImDbHelper.saveGroupTip(self, homeId, "群邀请已发给群主，请等待群主确认", System.currentTimeMillis());
                    // Closes SelectFriendToCreateTalkGroupAct if it is on the activity stack, so
                    // both screens are gone afterwards.
                    Activity activity = ActivityStack.getInstance().findActivity(SelectFriendToCreateTalkGroupAct.class.getName());
                    if (activity != null) {
                        activity.finish();
                    }
                    finish();
                }
            }

            @Override
            public void onSuccess(Object args, JSONObject response) {
                dismissTipDelayed();
                ToastUtil.showToast("申请成功");
                finish();
            }

            @Override
            public void onFailure(Object args, String errMsg) {
                // A plain failure only hides the indicator; no message is shown and the screen
                // stays open.
                dismissTipDelayed();
            }
        });
    }
}
