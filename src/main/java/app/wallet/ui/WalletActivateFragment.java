/*
 * Shows the wallet activation screen. Its one button opens the pay-password setup flow through
 * WalletNavigator, and the loading indicator is shown as soon as the views are built.
 */
package app.wallet.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletNavigator;

/**
 * 激活钱包
 */
public class WalletActivateFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.frag_wallet_activate;
    }

    @Override
    protected void initViews(View v) {
        RelativeLayout acitive_layout = findView(R.id.rl_acitive);
        acitive_layout.setOnClickListener(this);

        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_acitive:
                // Navigation needs the hosting activity, which BaseFragment exposes as activity.
                WalletNavigator.openActiveSetPayPwd(activity);
                break;
            default:
                break;
        }
    }
    /**
     * This screen needs no arguments, so the bundle is ignored.
     */
    @Override
    protected void initArguments(Bundle args) {

    }
}
