/*
 * Shows the recharge screen: a grid of amounts taken from the server config, an agreement checkbox
 * that restyles the confirm button, and a link to the service agreement. Confirming with the box
 * checked opens a PaymentDialog for the selected amount. Once a password is entered there,
 * submitRecharge sends the converted amount and the Wi-Fi IP in underscore form through
 * WalletApi.createCharge. On success the order id is posted on the event bus and walletModel is
 * rebuilt from the response. initViews dereferences serverConfig, so initArguments must have
 * supplied it first.
 */
package app.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.ServerUrls;
import app.dialog.PaymentDialog;
import app.fragment.BaseFragment;

import com.calnonia.core.http.HTTPException;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletApi;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.ismpbc.wallet.act.WalletCoinExplainAct;
import com.calnonia.ismpbc.wallet.act.WalletTransactionAct;
import com.calnonia.ismpbc.wallet.model.WalletModel;
import com.calnonia.ismpbc.wallet.model.WalletServerConfig;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import http.RequestListener;

import com.calnonia.util.LogUtil;

import org.json.JSONObject;

import adapter.RechargeAmountAdapter;
import order.OrderInfo;

public class BeanRechargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used when the pay info is logged after a successful charge.
     */
    public static final String TAG = BeanRechargeFragment.class.getSimpleName();

    /**
     * 同意充值协议
     */
    private CheckBox agreeBox;

    /**
     * 同意充值协议的提示
     */
    private TextView agreementText;

    /**
     * 金额选择器适配器
     */
    private RechargeAmountAdapter amountAdapter;

    /**
     * Comes from the arguments and is forwarded to the transactions screen. Each successful charge
     * response replaces it, or sets it to null when the response has no wallet object.
     */
    private WalletModel walletModel;
    /**
     * Supplies the selectable recharge amounts to the grid adapter and is forwarded with
     * walletModel to the transactions screen.
     */
    private WalletServerConfig serverConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_wallet_various_topup;
    }

    @Override
    protected void initViews(View v) {
        // Declared final because the checkbox listener captures it to restyle the button on every
        // change.
        final RelativeLayout confirmLayout = (RelativeLayout) v.findViewById(R.id.layout_confirm);
        confirmLayout.setOnClickListener(this);
        v.findViewById(R.id.transactions).setOnClickListener(this);

        agreementText = (TextView) v.findViewById(R.id.tv_agree);

        agreeBox = (CheckBox) v.findViewById(R.id.cb_agree);
        agreeBox.setChecked(true); //默认同意充值协议
        // The change listener fires only on later toggles, so the initial checked state is applied
        // to the button here.
        updateAgreeBackground(agreeBox.isChecked(), confirmLayout);
        agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAgreeBackground(isChecked, confirmLayout);
            }
        });

        GridView gridView = (GridView) v.findViewById(R.id.gv_variousRechargeAmount);
        amountAdapter = new RechargeAmountAdapter(activity, serverConfig.getChargeAmount());
        gridView.setAdapter(amountAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the item views currently attached to the grid are reset to white before the
                // tapped one is highlighted.
                for (int i = 0; i < parent.getChildCount(); i++)
                    parent.getChildAt(i).findViewById(R.id.item_ll_topup).setBackgroundResource(R.color.white);

                view.setBackgroundResource(R.drawable.cus_round_colorful_4dp);
                // The adapter keeps the chosen position, and the confirm click reads it back to
                // build the order.
                amountAdapter.setSelectedPosition(position);
            }
        });

        setupAgreementText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_confirm:
                if (agreeBox.isChecked()) { // 验证充值协议是否选中
                    int position = amountAdapter.getSelectedPosition();
                    String item = (String) amountAdapter.getItem(position);
                    // Only the text before the first hyphen is the amount, so an item such as
                    // "50-5" yields "50".
                    final String amountText = item.split("-")[0];
                    PaymentDialog mPaymentDialog = new PaymentDialog(activity, amountText);
                    mPaymentDialog.setPaymentListener(new PaymentDialog.PaymentListener() {
                        @Override
                        public void onPaymentSelected(String pwd) {
                            showProgressMessage("正在购买,请不要离开...");
                            int amount;
                            // When ServerUrls.env is 3 the amount is multiplied by 100, so "50" is
                            // sent as 5000; otherwise it is sent unchanged. A non-numeric amount
                            // text makes parseInt throw.
                            if (ServerUrls.env == 3) {
                                amount = Integer.parseInt(amountText) * 100;
                            } else {
                                amount = Integer.parseInt(amountText);
                            }
                            // The remark is always empty, and the IP is the Wi-Fi address with its
                            // dots turned into underscores.
                            submitRecharge(pwd, amount, ipToKey(getLocalIp()), "");
                        }
                    });
                    mPaymentDialog.showAtBottom();
                } else {
                    ToastUtil.showToast("请先同意充值协议！");
                }
                break;

            case R.id.transactions:
                Bundle bundle = new Bundle();
                // Uses the same keys that initArguments reads, so the receiving screen can restore
                // both objects.
                bundle.putSerializable("walletModel", walletModel);
                bundle.putSerializable("walletServerConfig", serverConfig);

                Intent intent = new Intent(activity, WalletTransactionAct.class);
                intent.putExtras(bundle);
                startActivity(intent);

                break;
        }
    }

    public void setupAgreementText() {
        // The link range is found with indexOf on the quoted title. If text no longer contains it,
        // indexOf returns -1, setSpan throws, and the catch falls back to plain text.
        String text = "已阅读并同意" + "《星桥钱包服务协议》" + "";

        try {
            SpannableString spannable = new SpannableString(text);
            // The span draws the title in the accent color without an underline and opens the
            // agreement explanation screen when tapped.
            spannable.setSpan(new ClickableSpan() {
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(activity, WalletCoinExplainAct.class));
                }
            }, text.indexOf("《星桥钱包服务协议》"), text.indexOf("《星桥钱包服务协议》") + "《星桥钱包服务协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            agreementText.setHighlightColor(getResources().getColor(R.color.transparent)); // 设置点击后的颜色为透明
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
            agreementText.setText(text);
        }
    }

    /**
     * Reads the IP of the current Wi-Fi connection as an int and formats it as a dotted quad. A
     * zero value formats as 0.0.0.0.
     */
    private String getLocalIp() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return Formatter.formatIpAddress(ipAddress);
    }

    private String ipToKey(String ip) {
        // String.replace treats the dot literally and replaces every one, so a.b.c.d becomes
        // a_b_c_d.
        return ip.replace(".", "_");
    }

    /**
     * 提交充值订单
     */
    private void submitRecharge(String payPwd, int amount, String clientIp, String remark) {
        // Every outcome, whether network failure, rejection, success or a parse error, calls
        // showTipDialog before any further message is shown.
        WalletApi.createCharge(payPwd, amount, clientIp, remark, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                showTipDialog();
                showToastText(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String response) {
                // Any exception while reading the response, such as a missing data object, is
                // printed and reported to the user as an error.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "ok" field reads as false, so the reply is handled as a rejection
                    // and its msg is shown in a dialog.
                    boolean ok = jsonObject.optBoolean("ok");
                    String msg = jsonObject.optString("msg");
                    String code = jsonObject.optString("code");
                    if (ok) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        JSONObject jsonWallet = jsonData.optJSONObject("wallet");
                        OrderInfo orderinfo = new OrderInfo();
                        // The order id is taken from data and broadcast below. The other OrderInfo
                        // fields are used only in the log line.
                        String orderId = jsonData.optString("orderId");
                        orderinfo.setAgentId(jsonData.optString("agentId"));
                        orderinfo.setTokenId(jsonData.optString("tokenId"));
                        orderinfo.setOrderId(orderId);
                        orderinfo.setChannel(jsonData.optString("channel"));
                        orderinfo.setPayType(jsonData.optString("payType"));

                        // The intent is not sent as a system broadcast. It is posted on eventBus
                        // with the order id as an extra.
                        Intent intent = new Intent("com.calnonia.ismpbc.wallet.payment.orderid");
                        intent.putExtra("orderId", orderId);
                        eventBus.post(intent);

                        // Any wallet object in the response replaces walletModel. Without one, the
                        // field is cleared to null.
                        if (jsonWallet != null) {
                            walletModel = new WalletModel(jsonWallet);
                            if (StringUtil.isEmpty(orderinfo.getAgentId())) {
                                String payInfo = orderinfo.getPayType() + "," + orderinfo.getAgentId() + "," + orderinfo.getTokenId() + "," + orderinfo.getChannel();
                                LogUtil.e(TAG, "向Heepay SDK提交的数据：" + payInfo);
                            }
                        } else {
                            walletModel = null;
                        }
                        showTipDialog();
                    } else {
                        showTipDialog();
                        // The server's msg text is shown unchanged in a dialog with a single
                        // confirm button.
                        WalletPrefs.showMessageDialog(activity, "", msg, "确认");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showTipDialog();
                    showToastText(getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * 更新同意充值协议的背景
     *
     * @param checked
     * @param confirmLayout
     */
    private void updateAgreeBackground(boolean checked, View confirmLayout) {
        // Only the button background changes here. The click handler checks agreeBox on its own
        // before it proceeds.
        if (checked) {
            confirmLayout.setBackgroundResource(R.drawable.cus_round_colorful_1000dp_reverse_color);
        } else {
            confirmLayout.setBackgroundResource(R.drawable.btn_group_black_un_click_bgd);
        }
    }


    @Override
    protected void initArguments(Bundle args) {
        // With null arguments both fields stay null, and initViews will then fail on serverConfig.
        if (args != null) {
            this.walletModel = (WalletModel) args.getSerializable("walletModel");
            this.serverConfig = (WalletServerConfig) args.getSerializable("walletServerConfig");
        }
    }
}
