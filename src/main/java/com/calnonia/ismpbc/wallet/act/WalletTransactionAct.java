/*
 * Loads and lists the wallet's transaction records. bindViews shows the loading state, finds the
 * top bar and list, and calls loadTransactions, which requests records through
 * WalletApi.getRecords. On a parsed reply, initData builds a TransactionAdapter over the records
 * field and attaches it to the RecyclerView. Each row shows subject, creation time and a signed
 * amount with its unit. serverConfig, taken from the launching intent's bundle, feeds the amount
 * conversion in convert.
 */
package com.calnonia.ismpbc.wallet.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletApi;
import com.calnonia.ismpbc.wallet.model.WalletModel;
import com.calnonia.ismpbc.wallet.model.WalletServerConfig;
import com.calnonia.util.MoneyUtils;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import http.RequestListener;
import transaction.TransactionRecord;

/**
 * 钱包交易记录
 */
public class WalletTransactionAct extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Keeps its previous value (null on first load) when the reply has no records, and is replaced
     * with a new list whenever at least one record arrives.
     */
    private List<TransactionRecord> records;
    /**
     * Read from the "walletServerConfig" bundle entry in readIntentArgs; convert reads
     * getBalanceToPeny from it for every row, so this screen expects to be started with that
     * entry.
     */
    private WalletServerConfig serverConfig;

    private void loadTransactions() {
        WalletApi.getRecords(0, 1, 200, 1, new RequestListener() {
            @Override
            public void onSuccess(Object object, String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean ok = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    String code = jo.optString("code");
                    if (ok) {
                        JSONObject josn = jo.optJSONObject("data");
                        int currencyType = josn.optInt("currencyType");
                        int shotType = josn.optInt("shotType");
                        int pageSize = josn.optInt("pageSize");
                        int pageNum = josn.optInt("pageNum");
                        // This local array shadows the records field, which is why the list is
                        // written through WalletTransactionAct.this.records.
                        JSONArray records = josn.optJSONArray("records");
                        if (records != null && records.length() > 0) {
                            WalletTransactionAct.this.records = new ArrayList<>();
                            for (int i = 0; i < records.length(); i++) {
                                JSONObject json = records.optJSONObject(i);
                                TransactionRecord record = new TransactionRecord(json);
                                WalletTransactionAct.this.records.add(record);
                            }
                        }
                    } else {
                        showToast(getString(R.string.wallet_error));
                    }
                    // Runs after both the ok and the not-ok branch, so the adapter is built even
                    // when the server reports failure, using whatever the records field then
                    // holds.
                    initData();
                    stopLoading();
                } catch (Exception e) {
                    // A reply that is not JSON, or an ok reply without a data object, throws
                    // above; this path ends the loading state and shows the wallet error without
                    // calling initData.
                    dismissTip();
                    stopLoading();
                    showToast(getString(R.string.wallet_error));
                }

            }

            @Override
            public void onFailure(Object o, HTTPException e) {
                dismissTip();
                stopLoading();
                showToast(getString(R.string.net_error));
            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            WalletModel walletModel = (WalletModel) bundle.getSerializable("walletModel");
            serverConfig = (WalletServerConfig) bundle.getSerializable("walletServerConfig");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_transaction;
    }

    @Override
    protected void bindViews(View view) {
        hideLoading();//默认加载提示
        initViews();
        loadTransactions();
    }

    private void initViews() {
        Topbar topbar = findView(R.id.topbar);

        topbar.setTitle("交易记录");
        topbar.setButtonsVisible(true, false, false);
        recyclerView = findView(R.id.recyclerView_publish);
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        // Adds 15dp of left padding, converted to pixels for the screen density, and no padding on
        // the other sides.
        recyclerView.setPadding(ScreenUtil.dp2px(self, 15), 0, 0, 0);
        recyclerView.setLayoutManager(layoutManager);
        BaseQuickAdapter adapter = new TransactionAdapter(records);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0) {
                    records.size();
                }
            }
        });
    }

    class TransactionAdapter extends BaseQuickAdapter<TransactionRecord, BaseViewHolder> {

        public TransactionAdapter(List<TransactionRecord> records) {
            super(R.layout.item_wallet_transaction, records);
        }

        @Override
        protected void convert(BaseViewHolder item, TransactionRecord record) {
            TextView tv = item.getView(R.id.subject);
            tv.setText(record.getSubject());
            tv = item.getView(R.id.createtime);
            tv.setText(record.getCreateTime());

            tv = item.getView(R.id.price);
            // The record amount and the server config's balance-to-penny value go through
            // MoneyUtils.sum, and the result is the text shown.
            String price = MoneyUtils.sum(record.getAmount(), serverConfig.getBalanceToPeny());
            int flag = MoneyUtils.compare(price, "0");
            // Only a positive comparison result gets a leading "+": "5" becomes "+5", while zero
            // and negative results keep their text. The unit from getUnit() is then appended after
            // the sign and number.
            if (flag != 0 && flag >= 1) {
                price = "+" + price;
            }
            price += record.getUnit();
            tv.setText(price);
        }
    }
}
