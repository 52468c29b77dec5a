/*
 * Shows the bean balance and hosts two child fragments in one container, activation and recharge,
 * showing one of them depending on the wallet status. The fragment registers with eventBus in
 * onViewReady and unregisters in onCleanup. While registered, recharge and pay success events
 * rewrite the balance text. The wallet model and server config come from the arguments and are
 * passed on to the recharge child under the same keys.
 */
package app.wallet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.BaseApplication;
import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.model.WalletModel;
import com.calnonia.ismpbc.wallet.model.WalletServerConfig;
import com.calnonia.util.MoneyUtils;

public class WalletBeanFragment extends BaseFragment implements View.OnClickListener {

    private WalletModel walletModel;
    private WalletServerConfig serverConfig;


    private TextView balanceView;

    private Fragment activateFragment;
    private Fragment topupFragment;

    /**
     * Begun in initViews and committed once in updateFragments. A FragmentTransaction cannot be
     * committed twice, so a later update needs a new one.
     */
    private FragmentTransaction transaction;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_wallet_bean_topup;
    }

    @Override
    public void onViewReady() {

        eventBus.register(this);
    }

    @Override
    protected void initViews(View v) {
        balanceView = (TextView) findView(R.id.tv_remaining_balance);
        // Both walletModel and serverConfig are dereferenced here, so the arguments must supply
        // them before initViews runs.
        balanceView.setText(MoneyUtils.toDisplayAmount(walletModel.getBalance(), serverConfig.getBalanceToPeny()));
        balanceView.setOnClickListener(this);

        transaction = getChildFragmentManager().beginTransaction();
        activateFragment = new WalletActivateFragment();
        topupFragment = new BeanRechargeFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("walletModel", walletModel);
        bundle.putSerializable("walletServerConfig", serverConfig);
        // Only the recharge child receives the bundle, because the activation fragment ignores its
        // arguments.
        topupFragment.setArguments(bundle);

        updateFragments();
    }


    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remaining_balance:
                break;
            default:
                break;
        }
    }

    //监听更新余额
    @Override
    public void onEventMainThread(Intent intent) {
        // A null intent is ignored, and only the two success actions change the balance text.
        if (intent == null) return;
        if (intent.getAction() == "com.calnonia.action.updata.racharge.success" || intent.getAction() == "com.calnonia.action.updata.pay.success") {
            balanceView.setText(Math.round(BaseApplication.getInstance().getLatitude()) + "大米");
        }
    }

    private void updateFragments() {
        // Without a wallet model no child is added and the transaction is left uncommitted.
        if (walletModel == null) {
            return;
        }
        // Both children are added so that switching later needs only show and hide calls.
        transaction.add(R.id.fragment_container, topupFragment);
        transaction.add(R.id.fragment_container, activateFragment);

        // Status -1 or 0 shows activation and status 1 shows recharge. Any other status leaves
        // both added fragments visible, since added fragments are shown by default.
        if (walletModel.getStatus() == -1 || walletModel.getStatus() == 0) {
            transaction.show(activateFragment);
            transaction.hide(topupFragment);
        } else if (walletModel.getStatus() == 1) {
            transaction.show(topupFragment);
            transaction.hide(activateFragment);
        }

        transaction.commit();
    }

    @Override
    protected void initArguments(Bundle args) {
        if (args != null) {
            this.walletModel = (WalletModel) args.getSerializable("walletModel");
            this.serverConfig = (WalletServerConfig) args.getSerializable("walletServerConfig");
        }
    }
}
