/*
 * Shows the real-name verification form. bindViews looks up the name and ID-number fields, the
 * front and back photo tiles and the submit button, then sets the top bar title. It also routes
 * taps on the two tiles and the submit button to this activity's onClick. onClick tells the three
 * apart by view id and only shows a toast naming the tapped area; taps on any other view fall
 * through to the default case.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.SquareRelativeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ToastUtil;

/**
 * 实名认证
 */
public class WalletRealNameAuthenticationAct extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private SquareRelativeLayout srl_front, srl_back;
    private TextView tv_confirm;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_realname_authentication;
    }

    @Override
    protected void bindViews(View view) {
        topbar = findView(R.id.topbar);
        EditText et_name = findView(R.id.et_name);
        EditText et_number = findView(R.id.et_number);
        srl_front = findView(R.id.srl_front);
        srl_back = findView(R.id.srl_back);
        tv_confirm = findView(R.id.tv_confirm);
        ScrollView scrollView = findView(R.id.sv_view);

        topbar.setTitle("实名认证");
        srl_front.setOnClickListener(this);
        srl_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case answers one of the three views registered in bindViews, and none of them sends
        // a request.
        switch (v.getId()) {
            case R.id.srl_front://正面照片

                ToastUtil.showToast("正面照片");
                break;
            case R.id.srl_back://背面照片

                ToastUtil.showToast("背面照片");
                break;
            case R.id.tv_confirm://提交

                ToastUtil.showToast("提交");
                break;
            default:
                break;
        }
    }


}
