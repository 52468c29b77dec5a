/*
 * Shows an identity-verification form with name and ID-number fields. When the submit text is
 * tapped, it checks that both fields are filled in. bindViews wires the submit view and the top
 * bar's back action. The tap arrives through onClick, which filters on the view id before calling
 * validateInput.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class RealCertificationAct extends BaseActivity implements View.OnClickListener {
    private Topbar topBar;
    private EditText nameInput;
    private EditText numberInput;
    private TextView submitButton;

    /**
     * Checks the name first and returns after its toast, so at most one message appears per tap.
     * With both fields non-empty, nothing is shown.
     */
    private void validateInput() {
        if (StringUtil.isEmpty(nameInput.getText().toString())) {
            showToast("请输入名字");
            return;
        }
        if (StringUtil.isEmpty(numberInput.getText().toString())) {
            showToast("请输身份证号");
        }
    }

    @Override
    protected void bindViews(View contentView) {
        topBar = (Topbar) findView(R.id.topbar);
        ScrollView scrollView = (ScrollView) findView(R.id.sv_view);
        nameInput = (EditText) findView(R.id.et_name);
        numberInput = (EditText) findView(R.id.et_number);
        ImageView frontImage = (ImageView) findView(R.id.iv_front);
        ImageView backImage = (ImageView) findView(R.id.iv_back);
        ImageView handImage = (ImageView) findView(R.id.iv_hand);
        ImageView specimenImage = (ImageView) findView(R.id.iv_specimen_sheet);
        submitButton = (TextView) findView(R.id.tv_go);
        LinearLayout auditWaitLayout = (LinearLayout) findView(R.id.ll_audit_wait);

        // The activity listens only on the submit view, so onClick never sees any other view.
        submitButton.setOnClickListener(this);

        topBar.setTitle("身份认证");
        topBar.setButtonTexts("", "", "");
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                // Back in the top bar closes the form without running validation.
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_real_certification;
    }

    @Override
    public void onClick(View v) {
        // Only the submit view's id triggers validation.
        if (v.getId() == R.id.tv_go) {
            validateInput();
        }
    }
}
