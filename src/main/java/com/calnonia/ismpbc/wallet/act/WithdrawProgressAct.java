/*
 * Shows the withdrawal progress screen with a top bar and a finish button. bindViews wires them so
 * that the top bar's left button and the finish button each close the activity through finish(),
 * while the right and title taps do nothing.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

/**
 * 提现
 */
public class WithdrawProgressAct extends BaseActivity implements View.OnClickListener {
    private TextView finishButton;
    private Topbar topbar;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_withdraw_progress;
    }

    @Override
    protected void bindViews(View view) {
        // tv_title is looked up but only held in a local, so its text is whatever the layout gives
        // it.
        TextView tvTitle = findView(R.id.tv_title);
        finishButton = findView(R.id.tv_finish);
        finishButton.setOnClickListener(this);
        topbar = findView(R.id.topbar);
        topbar.setTitle("提现");
        topbar.setButtonTexts("", "", "");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                finish();
                break;
            default:
                break;
        }
    }
}
