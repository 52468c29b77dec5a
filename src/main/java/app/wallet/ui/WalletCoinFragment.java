/*
 * Shows the wallet cash balance, converted with the server config's balance rate, and two
 * settlement buttons. Both buttons currently only pop a "not yet available" message dialog.
 * initViews dereferences both argument objects, so initArguments must have supplied them first.
 */
package app.wallet.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.ismpbc.wallet.model.WalletModel;
import com.calnonia.ismpbc.wallet.model.WalletServerConfig;
import com.calnonia.util.MoneyUtils;

/**
 * 钱包余额
 */
public class WalletCoinFragment extends BaseFragment implements View.OnClickListener {

    private WalletModel walletModel;
    private WalletServerConfig serverConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_wallet_coin;
    }


    @Override
    protected void initArguments(Bundle args) {
        if (args != null) {
            // The same keys that WalletBeanFragment puts into its child's bundle.
            this.walletModel = (WalletModel) args.getSerializable("walletModel");
            this.serverConfig = (WalletServerConfig) args.getSerializable("walletServerConfig");
        }
    }


    @Override
    protected void initViews(View v) {

        // Both buttons share this fragment's onClick, which branches on the view id.
        v.findViewById(R.id.settle_coin).setOnClickListener(this);
        v.findViewById(R.id.settle_record).setOnClickListener(this);

        ((TextView) v.findViewById(R.id.tv_remaining_coin)).setText(MoneyUtils.toDisplayAmount(walletModel.getCash(), serverConfig.getBalanceToPeny()));

        refreshView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both settle actions show the same one-button message dialog with an empty title.
            case R.id.settle_coin:
                WalletPrefs.showMessageDialog(activity, "", "暂未开通!", "确认");
                break;
            case R.id.settle_record:
                WalletPrefs.showMessageDialog(activity, "", "暂未开通!", "确认");
                break;
            default:
                break;
        }
    }

    private void refreshView() {
    }
}
