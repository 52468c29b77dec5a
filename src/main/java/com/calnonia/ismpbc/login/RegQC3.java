/*
 * Runs a sign-up screen where the user enters a mobile number, an SMS code, a password and an
 * optional invitation code, and must tick an agreement box before submitting. A pull-to-refresh
 * list shows invitation codes fetched page by page and re-sorted so the most used come first;
 * tapping one copies its id into the invitation field. Requesting a code goes through
 * requestAuthCode, and onAuthCodeSent starts or stops a countdown whose ticks relabel the code
 * button. A successful response in onRequestSuccess yields a safeCode, which register() sends with
 * the mobile and password read from the form, and handleRegResponse opens RegQC3InfoActivity when
 * the server accepts.
 */
package com.calnonia.ismpbc.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.InvitationCodeListAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.InvitationCode;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.util.JsonUtils;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import app.config.ChannelConfig;
import http.ApiCallback;
import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import com.calnonia.util.ToastHelper;

/**
 * Registration activity built on the SMS-code base class; it supplies the layout, the field checks
 * and the request bodies, and reacts to the base class's countdown and response hooks.
 */
public class RegQC3 extends BaseSmsAuthCodeActivity {

    private TextView tvAgree;
    private TextView tvAgreePrivacy;
    private CheckBox cbAgree;
    private TextView tvLogin;
    private Topbar topbar;

    private Button regButton;
    /**
     * Wrapper around an EditText with an icon and an optional right-hand text; the four layouts
     * below are read through getEditText() whenever a request is built.
     */
    private LoginEditLayout mobileLayout; // 手机
    private LoginEditLayout pwdLayout; // 密码

    private LoginEditLayout attentionLayout; // 邀请码
    private LoginEditLayout authCodeLayout; // 验证码

    private RecyclerView recyclerView;
    private SpringView springView;
    /**
     * Backing list shared by the adapter, the item click handler and the sort; it is mutated in
     * place, so the adapter must be notified after each change.
     */
    private List<InvitationCode> codeList;
    private InvitationCodeListAdapter codeAdapter;
    /**
     * Page number sent with the next list request; it starts at 1, goes up by one per load-more,
     * and goes back to 1 on refresh.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    /**
     * Comma-joined ids of the codes already shown, rebuilt on each load-more and cleared on
     * refresh.
     */
    private String codeIds = "";

    /**
     * Filled from the form in onRequestSuccess and read again by handleRegResponse when the info
     * page is opened.
     */
    private String mobile = "";
    private String password = "";
    /**
     * Token taken from the data object of the code-confirmation response and passed to register().
     */
    private String safeCode;
    /**
     * Created on first sort and then reused for every later sort.
     */
    private Comparator<InvitationCode> usedNumComparator;

    @Override
    protected int getLayoutId() {
        return R.layout.act_login_reg_qc_3;
    }

    @Override
    protected void initViews(View view) {
        topbar = findView(R.id.topbar);
        regButton = findView(R.id.regGoon);
        mobileLayout = findView(R.id.cv_single_mobile);
        authCodeLayout = findView(R.id.cv_single_authcode);
        pwdLayout = findView(R.id.cv_single_pwd);
        attentionLayout = findView(R.id.cv_single_attention);
        recyclerView = findView(R.id.recyclerView);
        springView = findView(R.id.springView);
        tvAgree = findView(R.id.tv_agree);
        tvAgreePrivacy = findView(R.id.tv_agree_privacy);
        cbAgree = findView(R.id.cb_agree);
        tvLogin = findView(R.id.tv_login);
        // The list must exist before loadInvitationCodes runs, because its success callback
        // appends to it.
        codeList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The request is asynchronous; its callback touches codeAdapter, which is created further
        // down in this same method, so the adapter is in place before any response is handled.
        loadInvitationCodes();

        initFormViews();
        initListeners();
        springView.setFooter(new SpringHeaderView(self));
        springView.setHeader(new SpringFooterView(self));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over: the list is emptied and paging goes back to page 1 with
                // size 50 before the first page is fetched again.
                codeList.clear();
                codeIds = "";
                pageIndex = 1;
                pageSize = 50;
                loadInvitationCodes();
                // The spinner is closed as soon as the request is issued, not when its response
                // arrives.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                if (codeList != null && codeList.size() > 0) {
                    codeIds = "";
                    for (int i = 0; i < codeList.size(); i++) {
                        // Each id is put in front of the string built so far, so for ids a then b
                        // the loop gives "b,a,", which is then passed to
                        // StringUtils.trimTrailingComma.
                        codeIds = codeList.get(i).getId() + "," + codeIds;
                    }
                    codeIds = StringUtils.trimTrailingComma(codeIds);
                }
                // Each load-more asks for the next page of 50: page 2, then page 3.
                pageIndex++;
                loadInvitationCodes();
                springView.onFinishFreshAndLoad();
            }
        });
        codeAdapter = new InvitationCodeListAdapter(self, codeList);
        recyclerView.setAdapter(codeAdapter);
        codeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The id, not the display name, is what goes into the invitation field; the name
                // only appears in the toast.
                String inviteCode = codeList.get(position).getId();
                attentionLayout.getEditText().setText(inviteCode);
                ToastUtil.show("你已选择了" + codeList.get(position).getName() + "的粉丝好友邀请码，注册成功后，可成为对方的粉丝");
            }
        });

    }

    /**
     * 获取邀请码
     */
    private void loadInvitationCodes() {
        // A failed request only hides the loader, so the list keeps whatever it already held.
        showLoading();
        AldeRioApi.getInvitationCodeList(pageIndex, pageSize, new GroupController.GroupCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                hideLoading();
                JSONArray inviteCodArray = JsonUtils.getValue(result, "list",
                        JSONArray.class);
                // A missing or empty "list" adds nothing, but the list is still re-sorted and the
                // adapter refreshed.
                if (inviteCodArray != null && inviteCodArray.length() > 0) {
                    for (int i = 0; i < inviteCodArray.length(); i++) {
                        InvitationCode ptc = new InvitationCode(inviteCodArray.optJSONObject(i));
                        codeList.add(ptc);
                    }
                }
                // Sorting covers the whole list, so rows from earlier pages can move below newly
                // loaded ones.
                sortAndIndexCodes();
                codeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 跳转到info页
     */
    private void startRegInfoActivity(String mobile, String password) {
        Intent intent = new Intent(self, RegQC3InfoActivity.class);
        // Keys read by RegQC3InfoActivity; the values are the mobile and password stored in
        // onRequestSuccess.
        intent.putExtra("intent_arg_reg_mobile", mobile);
        intent.putExtra("intent_arg_reg_password", password);
        startActivity(intent);
        // Finishing here keeps Back on the info page from returning to this form.
        finish();
    }


    /**
     * 处理注册请求响应
     */
    private void handleRegResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            // On success the user moves to the info page and the method returns, skipping
            // handleRegisterFailure. A rejected response or unparseable JSON shows a toast and then
            // calls handleRegisterFailure.
            if (ok) {
                startRegInfoActivity(this.mobile, this.password);
                return;
            } else {
                ToastHelper.show(self, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();// 服务器返回数据格式出错
            ToastHelper.show(self, "注册失败 服务器返回格式有误");
        }
        AccountApi.handleRegisterFailure(self);
    }


    private void showTermsOfService() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(self);
        // An asset that cannot be read yields an empty string, so the dialog opens with no
        // message.
        dialog.setMessage(readAssetText("terms_of_service.txt"));
        // The button has no action of its own; tapping it just dismisses the dialog.
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {

            }
        });
        dialog.show();
    }

    private void showPrivacyPolicy() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(self);
        dialog.setMessage(readAssetText("terms_of_service_privacy.txt"));
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {

            }
        });
        dialog.show();
    }

    private void sortAndIndexCodes() {
        // Sorts the code list by used count, highest first, and then numbers each row by its new
        // position.
        if (usedNumComparator == null) {
            usedNumComparator = new Comparator<InvitationCode>() {
                @Override
                public int compare(InvitationCode o1, InvitationCode o2) {
                    // Returning 1 when o1 has fewer uses puts it after o2, so the order is
                    // descending; equal counts return 0 and keep their order, since
                    // Collections.sort is stable.
                    int x = 0;
                    if (o1.getUsedNum() < o2.getUsedNum()) {
                        x = 1;
                    } else if (o1.getUsedNum() > o2.getUsedNum()) {
                        x = -1;
                    }
                    return x;
                }
            };
        }
        Collections.sort(codeList, usedNumComparator);

        // Example: used counts 3, 7 and 5 sort to 7, 5, 3 and get indexes 0, 1 and 2; num always
        // equals i.
        int num = 0;
        for (int i = 0; i < codeList.size(); ++i, num++) {
            InvitationCode tag = codeList.get(i);
            tag.setInviteCodeIndex(num);
        }
    }

    // 提交注册
    private void register(String mobile, String password, String safeCode, String inviteCode) {
        // The waiting tip is dismissed in both callbacks, whichever way the request ends.
        showWaiting();
        // Mobile is passed twice, followed by fixed placeholder values and the channel from
        // ChannelConfig; the invitation code may be the empty string from an untouched field.
        AccountApi.register(mobile, password, safeCode, inviteCode, mobile, 0, "", "", "", ChannelConfig.getChannel(),
                new ApiCallback() {
                    public void onFailure(Object tag, HTTPException exception) {
                        RegQC3.this.dismissTip();
                        ToastHelper.showRequestFailed(RegQC3.this.self);
                    }

                    public void onResponse(Object tag, String result) {
                        RegQC3.this.dismissTip();
                        RegQC3.this.handleRegResponse(result);
                        // This event is logged whenever a response arrives, before it is known
                        // whether the server accepted the registration.
                        Analytics.getInstance().onEvent("clk_mine_reg_success");
                    }
                });
    }

    /**
     * 从asset下读取文件
     */
    public String readAssetText(String fileName) {
        String text = "";
        try {
            InputStream is = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = is.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            is.read(buffer);
            text = new String(buffer, "utf-8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Takes a colour resource id and makes the protocol title inside "同意《…》" a clickable link in
     * that colour.
     */
    public void setAgreementSpan(final int color) {
        String agree = "同意";
        String pri = "";
        String tag1 = "《示例平台用户使用协议》";
        // pri is empty, so the text is "同意" followed by tag1; the span runs from index 2 to 14,
        // covering the twelve-character title.
        String text = agree + tag1 + pri;
        try {
            SpannableString spannableString1 = new SpannableString(text);
            spannableString1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTermsOfService();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The colour comes from the id captured when the span was built, so each call
                    // replaces the text with a new span in the new colour.
                    ds.setColor(getResources().getColor(color));
                    ds.setUnderlineText(false);
                }
            }, text.indexOf(tag1), text.indexOf(tag1) + tag1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight stops the link area from flashing when tapped;
            // LinkMovementMethod is needed for the ClickableSpan to receive clicks at all.
            tvAgree.setHighlightColor(getResources().getColor(R.color.transparent));
            tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
            tvAgree.setText(spannableString1);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the span fails, the same text is shown without a link.
            tvAgree.setText(text);
        }
    }

    public void setPrivacySpan(final int color) {
        String agree = "";
        String tag2 = "、《用户隐私协议》";
        String endTag = "";
        // Both extra parts are empty, so the span starts at index 0 and covers all nine
        // characters, including the leading "、".
        String text = agree + tag2 + endTag;

        try {
            SpannableString spannableString2 = new SpannableString(text);
            spannableString2.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showPrivacyPolicy();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(color));
                    ds.setUnderlineText(false);
                }
            }, text.indexOf(tag2), text.indexOf(tag2) + tag2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAgreePrivacy.setHighlightColor(getResources().getColor(R.color.transparent));
            tvAgreePrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            tvAgreePrivacy.setText(spannableString2);
        } catch (Exception e) {
            e.printStackTrace();
            tvAgreePrivacy.setText(text);
        }
    }

    /**
     * 初始化点击
     */
    public void initListeners() {
        topbar.setTitle("注册");
        // Title and right-side clicks do nothing; the back arrow closes the screen the same way
        // the system back key does.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen replaces this one, so Back from it does not return here.
                startActivity(new Intent(RegQC3.this.self, LoginDlg.class));
                finish();
            }
        });

        regButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting needs the agreement box ticked; otherwise both protocol links are
                // redrawn in another colour to draw the eye to them.
                if (cbAgree.isChecked()) {
                    submitRegister(mobileLayout.getEditText(), authCodeLayout.getEditText(), pwdLayout.getEditText(), attentionLayout.getEditText());
                } else {
                    ToastUtil.show("请仔细阅读并同意《示例平台服务使用协议》、《用户隐私协议》");
                    setAgreementSpan(R.color.public_txt_color_ffef6f63);
                    setPrivacySpan(R.color.public_txt_color_ffef6f63);
                }
            }
        });

        authCodeLayout.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the code request goes out; it is cleared again in
                // onRequestSuccess when the server rejects the code.
                smsCodePending = true;
                requestAuthCode(mobileLayout.getEditText());
            }
        });
    }

    /**
     * 设置输入框显示效果
     */
    public void initFormViews() {
        // 验证码
        authCodeLayout.setIcon(R.drawable.login_icon_code);
        // 手机
        mobileLayout.setIcon(R.drawable.login_icon_phone);
        // Caps the mobile field at 11 characters as typed; format is still checked later by
        // verifyMobile.
        mobileLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // 密码
        pwdLayout.setIcon(R.drawable.login_icon_password);
        pwdLayout.setPasswordMode();//密码格式
        // 邀请码
        attentionLayout.setIcon(R.drawable.login_icon_invitation);
        attentionLayout.setTextInputType();

        authCodeLayout.getEditText().setHint("请输入验证码");
        mobileLayout.getEditText().setHint(R.string.input_mobile);
        pwdLayout.getEditText().setHint("密码8~20位");
        attentionLayout.getEditText().setHint("可选择输入下方的邀请码");

        authCodeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_6a70f8));
        authCodeLayout.setRightText("获取验证码");

        // The links start in the normal link colour and are set back to it whenever the box gets
        // ticked.
        setAgreementSpan(R.color.public_txt_color_6a70f8);
        setPrivacySpan(R.color.public_txt_color_6a70f8);

        // 同意协议
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Ticking swaps the button to its active background and restores the link
                    // colour; unticking only swaps the background, and the click handler still
                    // checks the box itself.
                    regButton.setEnabled(true);
                    regButton.setBackgroundResource(R.drawable.btn_login_reg_bgd);

                    setAgreementSpan(R.color.public_txt_color_6a70f8);
                    setPrivacySpan(R.color.public_txt_color_6a70f8);

                } else {
                    regButton.setEnabled(true);
                    regButton.setBackgroundResource(R.drawable.btn_group_black_un_click_bgd);
                }
            }
        });

    }


    @Override
    public void onCountdownTick(int remaining) {
        // Each tick disables the code button and shows the remaining seconds through the resend
        // format string; onCountdownFinished undoes all four changes.
        authCodeLayout.getRightText().setEnabled(false);
        authCodeLayout.setRightText(String.format(getString(R.string.resend_authcode_not_line), remaining));
        // 修改倒计时验证码按钮的显示效果
        authCodeLayout.setRightImg(R.drawable.bg_login_get_code_again_bg);
        authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_666666));
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen directly.
        finish();
    }

    @Override
    public boolean canSwipeBack() {
        // Swipe-to-close is turned off for this screen.
        return false;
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

    @Override
    public void onRequestSuccess(String result) {
        dismissTip();
        // Mobile and password are read from the form when the response arrives, not when the
        // request was sent, and are kept for the info page.
        this.mobile = mobileLayout.getEditText().getText().toString();
        this.password = pwdLayout.getEditText().getText().toString();
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                // A confirmed code stops the countdown and moves straight on to register() with
                // the current invitation-field text.
                stopCountdown();
                JSONObject data = jsonObject.optJSONObject("data");
                this.safeCode = data.optString("safeCode");
                register(this.mobile, this.password, this.safeCode, attentionLayout.getEditText().getText().toString());
            } else {
                showToast(msg);
                // A rejected code empties the code field and clears the pending flag so a new code
                // can be requested.
                authCodeLayout.getEditText().setText("");
                smsCodePending = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON only shows an error toast; the code field and the countdown are
            // left as they are.
            showToastById(R.string.reg_info_error);
        }
    }

    @Override
    public boolean verifyMobile(EditText inputView) {
        String mobile = inputView.getText().toString();
        // An empty number also moves focus to the mobile field, while a number that fails
        // AccountApi.isValidMobile only shows a toast.
        if (StringUtils.isEmpty(mobile)) {
            showToastById(R.string.input_mobile);
            mobileLayout.getEditText().requestFocus();
            return false;
        } else if (!AccountApi.isValidMobile(mobile)) {
            showToastById(R.string.moible_noncompliant);
            return false;
        }
        return true;
    }

    @Override
    public boolean verifyPasswordNotEmpty(EditText inputView) {
        // Only emptiness of the given view is tested; on empty the toast names the invitation code
        // and focus goes to the invitation field.
        if (StringUtils.isEmpty(inputView.getText().toString())) {
            ToastUtil.show("邀请码不能为空");
            attentionLayout.getEditText().requestFocus();
            return false;
        }
        return true;
    }


    @Override
    public boolean verifyAuthCode(EditText inputView) {
        // Only emptiness is checked here; whether the code is right is decided by the server.
        if (StringUtils.isEmpty(inputView.getText().toString())) {
            showToastById(R.string.authritycode_cant_empty);
            authCodeLayout.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public boolean verifyPasswordFormat(EditText inputView) {
        String pwd = inputView.getText().toString();
        // Emptiness is checked first so that case gets its own toast and focus; format rules are
        // left to AccountApi.isValidPassword.
        if (StringUtils.isEmpty(pwd)) {
            ToastUtil.show("密码不能为空");
            pwdLayout.getEditText().requestFocus();
            return false;
        }
        if (!AccountApi.isValidPassword(pwd)) {
            ToastUtil.show("密码格式不正确");
            return false;
        }
        return true;
    }

    @Override
    public void onSmsCodeFilled(String smsCode) {
        // The received code is put in the field with the cursor at its end, and the form is
        // submitted at once if the agreement box is ticked.
        authCodeLayout.getEditText().setText(smsCode);
        authCodeLayout.getEditText().setSelection(smsCode.length());
        if (cbAgree.isChecked())
            submitSmsLogin(mobileLayout.getEditText(), authCodeLayout.getEditText());
        else ToastUtil.show("请仔细阅读并同意《示例平台服务使用协议》、《用户隐私协议》");
    }

    @Override
    public void onAuthCodeSent(String result) {
        dismissTip();
        try {
            String mobile = mobileLayout.getEditText().getText().toString();
            JSONObject jsonObject = new JSONObject(result);
            boolean ok = jsonObject.optBoolean("ok");
            long code = jsonObject.optLong("code");
            String msg = jsonObject.optString("msg");
            // On success, focus moves to the code field and the resend countdown starts; on a
            // rejection or bad JSON the countdown is stopped so the button is usable again.
            if (ok) {
                authCodeLayout.getEditText().requestFocus();
                startCountdown();
                showToastById(R.string.authcode_sended);
            } else {
                showToast(msg);
                stopCountdown();
            }
        } catch (JSONException e) {
            showToastById(R.string.reg_info_error);
            stopCountdown();
        }
    }

    @Override
    public void onCountdownFinished() {
        // Restores the button label, enables it, and resets its background and text colour to
        // their first state.
        authCodeLayout.setRightText("发送验证码");
        authCodeLayout.getRightText().setEnabled(true);
        authCodeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_6a70f8));
    }

    @Override
    public void onCountdownReset() {

    }

    @Override
    public void performSend(ApiCallback callback) {
        // Both values are read from the fields at call time; the callback comes from the caller
        // and receives the server reply.
        String mobile = mobileLayout.getEditText().getText().toString();
        String authCode = authCodeLayout.getEditText().getText().toString();
        AccountApi.confirmRegisterSafeCode(self, mobile, authCode, callback);
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        // Sends the current mobile field text to AccountApi.sendAuthCode; the reply goes to the
        // caller's callback.
        AccountApi.sendAuthCode(mobileLayout.getEditText().getText().toString(), callback);
    }

}
