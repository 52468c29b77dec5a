/*
 * Shows the coin settlement screen with a top bar, a WeChat entry, an Alipay entry and the
 * available coin and RMB figures. bindViews sets up the top bar and then calls initViews, which
 * registers this activity as the click listener on the two entries and the coin figure. onClick
 * maps each of those views to one action. The WeChat entry opens a dialog about enabling Alipay
 * settlement, the Alipay entry opens a SettleDialog, and the coin figure starts
 * ApplyFansFriendAct.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.dialog.SettleDialog;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

/**
 * 结算联兮币
 */
public class WalletSettleCoinAct extends BaseActivity implements View.OnClickListener {

    private Topbar topbar;


    @Override
    protected void readIntentArgs(Bundle arg) {

    }

    /**
     * Looks up and wires the views after bindViews has set up the top bar; the two CusSettingBar
     * entries and the coin text all share this activity's onClick.
     */
    private void initViews() {
        CusSettingBar settleWechat = findView(R.id.settle_wechat);//微信
        settleWechat.setOnClickListener(this);

        CusSettingBar settleAlipay = findView(R.id.settle_alipay);//支付宝
        settleAlipay.setOnClickListener(this);

        TextView currentCoin = findView(R.id.currentCoin);
        currentCoin.setOnClickListener(this);
        // Both figures are fixed strings set here, not read from any request or intent.
        String availableCoin = "88888";
        currentCoin.setText(availableCoin);//可用联兮币

        TextView transformRMB = findView(R.id.transformRMB);
        String availableRMB = "888.88";
        transformRMB.setText(availableRMB);//可兑换人民币
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_settle_coin;
    }

    @Override
    protected void bindViews(View view) {
        topbar = findView(R.id.topbar);
        topbar.setTitle("结算联兮币");
        topbar.setButtonIcons(0, 0, 0);
        // Only the left button is shown, and tapping it finishes the activity.
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                self.finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        initViews();
    }

    /**
     * 开通支付宝弹窗
     */
    private void showOpenAlipayDialog() {
        // Both buttons only dismiss the dialog; neither starts another screen or a request.
        new EditDialog.DialogBuilder(self)
                .setHideCancelButton(true)
                .setTitle("开通支付宝结算功能")
                .setMessage("开通支付宝账户后可将联兮币收入结算到支付宝")
                .setOkTextColor(R.color.public_bg_color_9b69fd)
                .setOkButton("现在去开通", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .setCancelButton("以后再说", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 支付宝结算弹窗
     */
    private void showAlipaySettleDialog() {
        // The title, message and account text are fixed strings, and confirming only dismisses the
        // dialog.
        new SettleDialog.SettleDialogBuilder(self)
                .setTitle("结算567元到支付宝")
                .setMessage("結算至支付宝賬戶：")
                .setSecondaryMessage("16811112222")
                .setConfirmButton("", new SettleDialog.SettleDialogBuilder.SettleConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, View view) {
                        dialog.dismiss();

                    }
                })
                .create().show();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // There is no default case, so clicks from any other view are ignored; only the three
        // views registered in initViews reach here.
        switch (v.getId()) {
            case R.id.settle_wechat:
                showOpenAlipayDialog();//开通支付宝弹窗
                break;
            case R.id.settle_alipay:
                showAlipaySettleDialog();//结算到支付宝弹窗
                break;
            case R.id.currentCoin:
                // Tapping the coin figure opens ApplyFansFriendAct rather than a settlement
                // action.
                startActivity(new Intent(self, ApplyFansFriendAct.class));
                break;
        }
    }
}
