/*
 * Last registration step, where the user types or picks an invitation code before the account is
 * created. The mobile number, password and safeCode arrive as intent extras. Either submit button
 * checks that those three values and the typed code are non-empty, then posts them through
 * registerMobileWithRegCode. A pull-to-refresh list loads invitation codes page by page and sorts
 * them by used count, highest first, and tapping one copies its id into the input. A successful
 * reply opens RegQC3InfoActivity and finishes this screen; a rejected or unreadable reply shows a
 * tip and then calls AccountApi.startRegMobileActivity.
 */
package com.calnonia.ismpbc.login.reg;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import analytics.Analytics;
import app.config.ChannelConfig;
import http.ApiCallback;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.InvitationCodeListAdapter;
import com.calnonia.ismpbc.login.RegQC3InfoActivity;
import com.calnonia.ismpbc.model.InvitationCode;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import com.calnonia.util.TipUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码输入 注册请求
 */
public class RegInvitateCodeActivity extends BaseSmsAuthCodeActivity {
    private LinearLayout rootLayout;
    private String mobile;//手机号
    private String password;//密码
    private String safeCode;//需要比较的验证码安全码
    private EditText inviteCodeInput;//邀请码
    private Button submitButton;
    private Button submitButtonNew;
    private InvitationCodeListAdapter invitationAdapter;
    private List<InvitationCode> invitations;
    private RecyclerView recyclerView;
    private SpringView springView;
    private int pageIndex = 1;
    private int pageSize = 50;
    private String lastIds = "";

    /**
     * 加载邀请码列表
     */
    private void loadInvitationCodes() {
        hideLoading();
        // Requests the current pageIndex and pageSize. Results are appended to invitations rather
        // than replacing them, so the list grows with each page until onRefresh clears it.
        AldeRioApi.requestInvitationCodes(pageIndex, pageSize, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String msg) {
                // A failed request only calls stopLoading. No message is shown and the current
                // list stays as it is.
                stopLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                stopLoading();
                JSONArray jsonArray = JsonUtil.optValue(json, "list", JSONArray.class);
                // A missing or empty list adds nothing, but the list is still re-sorted and the
                // adapter notified.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        InvitationCode invitation = new InvitationCode(jsonArray.optJSONObject(i));
                        invitations.add(invitation);
                    }
                }
                sortAndIndexInvitations();
                invitationAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends mobile and password under the intent_arg_reg keys and finishes, so back navigation
     * does not return to this screen.
     */
    private void navigateToRegQC3Info(String mobile, String password) {
        Intent intent = new Intent(self, RegQC3InfoActivity.class);
        intent.putExtra("intent_arg_reg_mobile", mobile);
        intent.putExtra("intent_arg_reg_password", password);
        startActivity(intent);
        finish();
    }

    /**
     * Success navigates and returns early. A false ok and malformed JSON both show a tip and then
     * fall through to AccountApi.startRegMobileActivity.
     */
    private void handleRegisterResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean retBool = jsonObject.optBoolean("ok");
            String retMsg = jsonObject.optString("msg");

            if (retBool) {
                navigateToRegQC3Info(mobile, password);
                return;
            } else {
                TipUtil.showTip(self, retMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TipUtil.showTip(self, "注册失败 服务器返回格式有误");
        }
        AccountApi.startRegMobileActivity(self);
    }

    /**
     * Created lazily on the first sort and reused for later ones.
     */
    private Comparator<InvitationCode> usedNumComparator;

    private void sortAndIndexInvitations() {
        if (usedNumComparator == null) {
            usedNumComparator = new Comparator<InvitationCode>() {
                @Override
                public int compare(InvitationCode o1, InvitationCode o2) {
                    // Orders by used count, highest first: it returns 1 when o1 has fewer uses, so
                    // o1 goes after o2. Counts 3, 7, 5 sort to 7, 5, 3. Ties keep their current
                    // order because Collections.sort is stable.
                    if (o1.getUsedNum() < o2.getUsedNum()) {
                        return 1;
                    } else if (o1.getUsedNum() > o2.getUsedNum()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
        }

        Collections.sort(invitations, usedNumComparator);

        // index moves in step with i, so each code gets its position in the sorted list, 0 to size
        // minus 1.
        int index = 0;
        for (int i = 0; i < invitations.size(); i++, index++) {
            invitations.get(i).setInviteCodeIndex(index);
        }
    }

    private void submitRegistration(String mobile, String password, String safeCode, String inviteCode) {
        // Shows a waiting tip that both callbacks dismiss before they handle the result.
        showWaiting();

        AccountApi.registerMobileWithRegCode(
                mobile,
                password,
                safeCode,
                inviteCode,
                mobile,
                0,
                "",
                "",
                "",
                ChannelConfig.getChannel(),
                new ApiCallback() {
                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        dismissTip();
                        // A network failure shows a generic network tip and leaves this screen
                        // open for another attempt.
                        TipUtil.showNetworkErrorTip(RegInvitateCodeActivity.this.self);
                    }

                    @Override
                    public void onSuccess(Object tag, String responseText) {
                        dismissTip();
                        handleRegisterResponse(responseText);
                        Analytics.getInstance().onEvent("clk_mine_reg_success");
                    }
                }
        );
    }

    @Override
    public void onAuthCodeSent(String response) {

    }

    @Override
    public void onSmsCodeFilled(String code) {

    }

    @Override
    public void onCountdownReset() {

    }

    @Override
    public void onCountdownTick(int remainingSeconds) {

    }

    @Override
    public void onCountdownFinished() {
        // Only this countdown hook does anything here; the other base-class callbacks in this
        // class are empty.
        submitButton.setEnabled(true);
    }

    @Override
    public void onRequestSuccess(String response) {

    }

    @Override
    public void performSend(ApiCallback callback) {

    }

    @Override
    public void performSendCode(ApiCallback callback) {

    }

    /**
     * 获取根布局宽高
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int height = rootLayout.getHeight();
            int width = rootLayout.getWidth();
        }
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.initTitle("注册", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        inviteCodeInput = (EditText) findView(R.id.et_center);
        submitButton = (Button) findView(R.id.regGoon);
        TextView tv_getCode = (TextView) findView(R.id.tv_getCode);
        ImageView handImg_iv = (ImageView) findView(R.id.iv_hand);
        submitButtonNew = (Button) findView(R.id.regGoonNew);
        rootLayout = (LinearLayout) findView(R.id.ll_bg);
        Intent intent = getIntent();
        // These extras come from the previous step. The password arrives under pwd but leaves
        // under intent_arg_reg_password.
        mobile = intent.getStringExtra("mobile");
        safeCode = intent.getStringExtra("safeCode");
        password = intent.getStringExtra("pwd");
        submitButton.setEnabled(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when all four values are non-empty. Otherwise it reports the first
                // missing one, checked in the order mobile, safeCode, password, invite code.
                if (StringUtil.isNotEmpty(mobile) && StringUtil.isNotEmpty(password) && StringUtil.isNotEmpty(safeCode) && StringUtil.isNotEmpty(inviteCodeInput.getText().toString())) {
                    submitRegistration(mobile, password, safeCode, inviteCodeInput.getText().toString());
                } else if (StringUtil.isEmpty(mobile)) {
                    ToastUtil.showToast("手机号码不能为空");
                } else if (StringUtil.isEmpty(safeCode)) {
                    ToastUtil.showToast("验证码不能为空");
                } else if (StringUtil.isEmpty(password)) {
                    ToastUtil.showToast("密码不能为空");
                } else if (StringUtil.isEmpty(inviteCodeInput.getText().toString())) {
                    ToastUtil.showToast("邀请码不能为空");
                }
            }
        });
        submitButtonNew.setEnabled(true);
        submitButtonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and submission as submitButton, so both buttons behave the same.
                if (StringUtil.isNotEmpty(mobile) && StringUtil.isNotEmpty(password) && StringUtil.isNotEmpty(safeCode) && StringUtil.isNotEmpty(inviteCodeInput.getText().toString())) {
                    submitRegistration(mobile, password, safeCode, inviteCodeInput.getText().toString());
                } else if (StringUtil.isEmpty(mobile)) {
                    ToastUtil.showToast("手机号码不能为空");
                } else if (StringUtil.isEmpty(safeCode)) {
                    ToastUtil.showToast("验证码不能为空");
                } else if (StringUtil.isEmpty(password)) {
                    ToastUtil.showToast("密码不能为空");
                } else if (StringUtil.isEmpty(inviteCodeInput.getText().toString())) {
                    ToastUtil.showToast("邀请码不能为空");
                }
            }
        });
        //初始化
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.springView);
        // The adapter, the sort, the refresh handler and the item click all use this one list, so
        // it is cleared and appended in place and never reassigned.
        invitations = new ArrayList<InvitationCode>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        //加载数据
        loadInvitationCodes();
        //设置上下拉刷新

        springView.setFooter(new SpringFooterView(self));
        springView.setHeader(new SpringHeaderView(self));

        springView.setListener(new SpringView.SpringListener() {

            @Override
            public void onRefresh() {
                // Clears the list and notifies the adapter at once so old codes disappear, resets
                // paging, then reloads the first page.
                invitations.clear();
                invitationAdapter.notifyDataSetChanged();
                lastIds = "";
                pageIndex = 1;
                pageSize = 50;
                //加载数据
                loadInvitationCodes();
                // Ends the pull gesture right after the request starts, without waiting for its
                // reply.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadMore() {
                if (invitations != null && invitations.size() > 0) {
                    lastIds = "";
                    // Each id is put in front of the ones before it, so ids A, B, C build
                    // "C,B,A,", which then goes through StringUtil.removeTrailingComma.
                    for (int i = 0; i < invitations.size(); i++) {
                        String id = invitations.get(i).getId();
                        lastIds = id + "," + lastIds;
                    }
                    lastIds = StringUtil.removeTrailingComma(lastIds);
                }
                // Each load-more asks for the next page with the same page size. After two
                // load-mores, pageIndex is 3 and pageSize is 50. Refresh resets them to 1 and 50.
                pageIndex++;
                //加载数据
                loadInvitationCodes();
                springView.onFinishFreshAndLoad();
            }
        });
        // Wraps the same invitations list that the load callback fills.
        invitationAdapter = new InvitationCodeListAdapter(self, invitations);
        recyclerView.setAdapter(invitationAdapter);
        invitationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes invitations directly, which matches the adapter's order
                // after sorting. The chosen id goes into the input with the cursor at its end, and
                // a toast names the code's owner.
                String inviteCode = invitations.get(position).getId();
                inviteCodeInput.setText(inviteCode);
                inviteCodeInput.setSelection(inviteCode.length());
                ToastUtil.showToast("你已选择了" + invitations.get(position).getName() + "的粉丝好友邀请码，注册成功后，可成为对方的粉丝");
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_reg_invitatecode;
    }
}
