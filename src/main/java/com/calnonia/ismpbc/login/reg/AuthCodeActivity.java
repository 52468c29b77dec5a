/*
 * Drives the registration step where the user types a four-digit SMS code. Each keystroke lands in
 * an EditText that is cleared straight away, and the character moves into the four-slot codeDigits
 * list, which a four-column grid displays. Backspace empties the last filled slot. When all four
 * slots are full they are joined into inputCode and passed to submitTokenLogin, and performSend
 * posts that code with the mobile number. A successful JSON reply opens RegPawActivity with the
 * mobile number and the returned safeCode, while the countdown callbacks keep the resend button
 * disabled until onCountdownFinished enables it.
 */
package com.calnonia.ismpbc.login.reg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import http.ApiCallback;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeActivity extends BaseSmsAuthCodeActivity {
    private TextView resendButton;
    private EditText codeInput;// 验证码
    private RecyclerView codeRecyclerView;
    private CodeInputAdapter adapter;
    private String mobile;//手机号
    private TextView mobileText;
    /**
     * Code that performSend posts; filled either from the four slots in refreshCodeInput or
     * directly by onSmsCodeFilled.
     */
    private String inputCode;
    /**
     * One entry per code digit, where an empty string marks an unfilled slot. The grid adapter is
     * built on this list, so slots are changed with set and never added or removed after
     * initViews.
     */
    private ArrayList<String> codeDigits = new ArrayList<>();


    /**
     * Puts digit into the lowest-index empty slot and does nothing once all four are filled. It
     * does not redraw the grid, so callers follow it with refreshCodeInput. For example,
     * "1","2","","" receiving "3" becomes "1","2","3","".
     */
    private void appendDigit(String digit) {
        int filledCount = countFilledDigits();
        if (filledCount == 4) {
            return;
        }

        // 找到第一个空位置并填入
        for (int i = 0; i < codeDigits.size(); i++) {
            if (TextUtils.isEmpty(codeDigits.get(i))) {
                codeDigits.set(i, digit);
                break;
            }
        }
    }


    /**
     * Clears the highest-index filled slot and redraws at once. With every slot empty it changes
     * nothing. Because appendDigit fills from the front, this removes the most recently entered
     * digit.
     */
    private void deleteDigit() {
        // 从后向前找到最后一个非空位置
        for (int i = codeDigits.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(codeDigits.get(i))) {
                codeDigits.set(i, "");
                refreshCodeInput();
                return;
            }
        }
    }

    /**
     * Returns 0 to 4. The full check and the submit trigger rely on this count because the list
     * size stays at four.
     */
    private int countFilledDigits() {
        int count = 0;
        for (int i = 0; i < codeDigits.size(); i++) {
            if (!TextUtils.isEmpty(codeDigits.get(i))) {
                count++;
            }
        }
        return count;
    }

    private void initCodeRecycler() {
        codeRecyclerView = findViewById(R.id.code_recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

        codeRecyclerView.setLayoutManager(gridLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Horizontal gap between cells: screen width minus a 30dp margin on each side and
                // four 49dp cells, shared over the three gaps. On a 1080px screen at 3x density
                // this is (1080 - 180 - 588) / 3 = 104px.
                float width = (RecyclerViewUtil.getScreenWidth(self) - ScreenUtil.dip2px(self, 30 * 2) - ScreenUtils.dip2px(self, 49) *
                        4) / 3;

                float height = ScreenUtils.dip2px(self, 0);

                // Recomputed on every layout pass and applied with a zero vertical offset for each
                // cell position.
                RecyclerViewUtil.setGridItemOffsets(1, 4, outRect, parent.getChildAdapterPosition(view), (int) width, (int) -height);
            }
        };
        codeRecyclerView.addItemDecoration(itemDecoration);
        // Created after initViews has added the four empty slots, so the grid starts with four
        // blank cells.
        adapter = new CodeInputAdapter(codeDigits);
        codeRecyclerView.setAdapter(adapter);
    }

    private class CodeInputAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<String,
            BaseViewHolder> {

        public CodeInputAdapter(List<String> data) {
            super(R.layout.item_auth_code_input, data);

        }

        @Override
        protected void convert(BaseViewHolder helper, String digit) {
            TextView numberTextView = helper.getView(R.id.number);
            numberTextView.setText(digit);
        }
    }

    private void bindInputListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field keeps it empty between key presses. That setText call runs
                // this watcher again with empty text, which this length check skips.
                if (s != null && s.length() > 0) {
                    codeInput.setText("");
                    // Input typed after all four slots are full is dropped, although the field is
                    // still cleared.
                    if (countFilledDigits() < 4) {
                        appendDigit(s.toString());
                        refreshCodeInput();
                    }
                }
            }
        });

        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to key-down so one press removes one digit. With no digits entered
                // it returns false and the EditText handles the key itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (countFilledDigits() > 0) {
                        deleteDigit();
                        refreshCodeInput();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void initViews() {
        codeDigits.add("");
        codeDigits.add("");
        codeDigits.add("");
        codeDigits.add("");// 初始化4个空位

        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.initTitle("注册", true, false, false);

        InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
        mobileText = (TextView) findView(R.id.tv_mobile);
        codeInput = findViewById(R.id.et_code);

        initCodeRecycler();

        resendButton = findViewById(R.id.regGoon);
        resendButton.setEnabled(false);
        resendButton.setBackgroundResource(R.drawable.yellow_btn_with_shadow_alpha_36);
        resendButton.setTextColor(self.getResources().getColor(R.color.public_bg_color_yellow_fc962c));
        // remainingSeconds2 starts from totalCountdown, so the first label shows 60 before any
        // tick arrives.
        resendButton.setText(String.format(getString(R.string.resend_authcode_not_line), remainingSeconds2) + "S");

        Intent intent = getIntent();
        String tempmobile = intent.getStringExtra("intent_arg_reg_mobile");
        String tempInvitecode = intent.getStringExtra("intent_arg_invite_code");
        // The countdown starts only when a mobile number was passed in. Without one, mobile stays
        // null and the resend button stays disabled.
        if (StringUtil.isNotEmpty(tempmobile)) {
            this.mobile = tempmobile;
            mobileText.setText(tempmobile);
            startCountdown();
        }
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only becomes clickable after onCountdownFinished enables it.
                requestAuthCodeByMobile(mobile);
            }
        });
    }

    private void refreshCodeInput() {
        adapter.notifyDataSetChanged();

        // 如果4位都已填满，提交验证码
        if (countFilledDigits() == 4) {
            // performSend sends inputCode, so it is rebuilt from the four slots before
            // submitting. For example, "1","2","3","4" gives "1234".
            inputCode = "";
            for (int i = 0; i < codeDigits.size(); i++) {
                inputCode += codeDigits.get(i);
            }
            // Runs on every refresh while all four slots are full. Deleting a digit drops the
            // count below four, so nothing is resubmitted until the fourth slot is filled again.
            submitTokenLogin(inputCode);
        }
    }



    /**
     * 倒计时更新时回调
     */
    @Override
    public void onCountdownTick(int remainingSeconds) {
        resendButton.setEnabled(false);
        resendButton.setBackgroundResource(R.drawable.yellow_btn_with_shadow_alpha_36);
        resendButton.setTextColor(self.getResources().getColor(R.color.public_bg_color_yellow_fc962c));
        resendButton.setText(String.format(getString(R.string.resend_authcode_not_line), remainingSeconds) + "S");
    }

    @Override
    protected void bindViews(View view) {
        // initViews must run first because bindInputListeners attaches to codeInput, which
        // initViews looks up.
        initViews();
        bindInputListeners();
    }

    @Override
    public void onRequestSuccess(String response) {
        dismissTip();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing ok reads as false and takes the error branch.
            boolean retBool = jsonObject.optBoolean("ok");
            String retMsg = jsonObject.optString("msg");
            if (retBool) {
                // On success the countdown stops and the mobile number plus the server's safeCode
                // go to RegPawActivity. This screen is not finished here.
                stopCountdown();
                JSONObject jsonData = jsonObject.optJSONObject("data");
                String safeCode = jsonData.optString("safeCode");
                Intent intent = new Intent(this, RegPawActivity.class);
                intent.putExtra("mobile", this.mobile);
                intent.putExtra("safeCode", safeCode);
                startActivity(intent);
            } else {
                showToast(retMsg);
                // On a rejected code the entered digits stay in their slots.
                smsCodePending = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastById(R.string.reg_info_error);
        }
    }

    @Override
    public void onSmsCodeFilled(String code) {
        // Stored first because performSend reads this field, not the argument. The four-slot grid
        // is not updated.
        inputCode = code;
        submitTokenLogin(code);
    }

    public int totalCountdown = 60;
    @SuppressLint("HandlerLeak")
    private Handler timerHandler;
    /**
     * Instance fields initialize in textual order, so totalCountdown is already 60 when this is
     * set.
     */
    private int remainingSeconds2 = totalCountdown;


    /**
     * 验证码发送请求返回后回调
     */
    @Override
    public void onAuthCodeSent(String response) {
        dismissTip();

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean retBool = jsonObject.optBoolean("ok");
            long retCode = jsonObject.optLong("code");
            String retMsg = jsonObject.optString("msg");

            if (retBool) {
                // The countdown restarts only when the server accepts the send. A rejection or an
                // unparseable reply stops it.
                startCountdown();
                showToastById(R.string.authcode_sended);
            } else {
                showToast(retMsg);
                stopCountdown();
            }
        } catch (JSONException e) {
            showToastById(R.string.reg_info_error);
            stopCountdown();
        }
    }

    /**
     * 倒计时结束时回调
     */
    @Override
    public void onCountdownFinished() {
        // Restores the enabled, full-colour style and a fixed label so a new code can be
        // requested.
        resendButton.setText("重新获取验证码");
        resendButton.setEnabled(true);
        resendButton.setBackgroundResource(R.drawable.yellow_btn_with_shadow);
        resendButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 倒计时重置时回调
     */
    @Override
    public void onCountdownReset() {
    }

    @Override
    public void performSend(ApiCallback callback) {
        AccountApi.confirmRegisterSafeCode(self, mobile, inputCode, callback);
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        AccountApi.sendRegisterSafeCode(mobile, callback);
    }

    {
        new Runnable() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(101000);
            }
        };
        // For message 101000 it decrements remainingSeconds2 and calls tick while the value is
        // zero or above, otherwise it stops the countdown. Starting from 60, the 60th message
        // ticks at 0 and the 61st stops it. Messages are ignored once the activity is finishing.
        timerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                if (msg.what == 101000) {
                    remainingSeconds2--;
                    if (remainingSeconds2 >= 0) {
                        tick();
                    } else {
                        stopCountdown();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.activity_reg_authcode;
    }

}
