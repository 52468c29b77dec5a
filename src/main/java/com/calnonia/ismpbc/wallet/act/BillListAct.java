/*
 * Shows a pull-to-refresh list of wallet bills and opens BillDetailsAct for a tapped row.
 * bindViews finds the views, initList sets up the title bar, an empty list and the listeners, and
 * refreshBills fills the list. A pull from the top runs refreshBills again. loadBills rebuilds the
 * shared bills list in place and pushes it to the adapter.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.WalletBillAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.model.WalletBill;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshBase;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class BillListAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private PullToRefreshListView listView;

    /**
     * Created once in initList and cleared on each load, never replaced, so the adapter and the
     * click handler always see the same list.
     */
    private ArrayList<WalletBill> bills;
    private WalletBillAdapter adapter;

    private void loadBills() {
        bills.clear();
        // Builds 20 entries with ids 0 to 19; createTime is now minus i squared milliseconds, so
        // entry 3 is 9 ms older than entry 0.
        for (int i = 0; i < 20; i++) {
            WalletBill walletBill = new WalletBill();
            walletBill.setId(i);
            walletBill.setDetails("银行卡提现" + i);
            walletBill.setCreateTime(System.currentTimeMillis() - (i * i));
            bills.add(walletBill);
        }
        refreshAdapter();
        // Ends the pull animation; it also runs for the first load from bindViews, when no pull is
        // in progress.
        listView.onRefreshComplete();
    }

    private void initList() {
        topbar.setTitle("明细");
        topbar.setButtonImages(0, 0, 0);
        topbar.setButtonTexts("", "", "");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        // Only pull-down refresh is enabled, so onPullUpToRefresh is not expected to fire.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDivider(null);
        bills = new ArrayList<>();
        // Attaches the adapter to the empty list before any load, so loadBills always finds an
        // adapter to update.
        refreshAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            /**
             * 下拉刷新
             *
             * @param refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshBills();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });
    }

    /**
     * Creates and attaches the adapter on the first call; later calls only hand it the list and
     * notify it.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new WalletBillAdapter(self);
            adapter.setData(bills);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setData(bills);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshBills() {
        loadBills();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_bill_list;
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
        initList();
        refreshBills();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Click positions include the inner ListView's header rows. For example, with one
            // header, position 1 maps to bills index 0; a header tap, or any index outside the
            // list, is ignored.
            position -= listView.getRefreshableView().getHeaderViewsCount();
            if (position < 0 || position >= bills.size()) {
                return;
            }
            Intent intent = new Intent(self, BillDetailsAct.class);
            // BillDetailsAct reads this back with getSerializable under the same key.
            intent.putExtra("walletBill", bills.get(position));
            self.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
