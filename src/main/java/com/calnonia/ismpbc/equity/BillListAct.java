/*
 * Lists bills in a pull-to-refresh list and opens BillDetailsAct for a tapped row. bindViews wires
 * the views, initTopbarAndList creates the empty bills list and the adapter, and then refreshBills
 * fills the list. Each pull-down repeats loadBills, which rebuilds the list in place and pushes it
 * to the same adapter.
 */
package com.calnonia.ismpbc.equity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshBase;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class BillListAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private Topbar topbar;
	private PullToRefreshListView listView;

	private ArrayList<EquityBill> bills;
	private EquityBillAdapter adapter;

	/** 加载账单数据 */
	private void loadBills() {
		// Clearing first keeps repeated refreshes from piling up duplicate rows. The list is
		// always regenerated as twenty bills with ids 0 to 19.
		bills.clear();
		for (int i = 0; i < 20; i++) {
			EquityBill bill = new EquityBill();
			bill.setId(i);
			bill.setDetails("银行卡提现" + i);
			// Each bill is i*i milliseconds older than now. For example, bill 3 is 9 ms earlier
			// and bill 19 is 361 ms earlier.
			bill.setCreateTime(System.currentTimeMillis() - (i * i));
			bills.add(bill);
		}
		updateAdapter();
		// Ends the pull-to-refresh indicator. This also runs on the first load, which bindViews
		// starts.
		listView.onRefreshComplete();
	}

	/** 初始化TopBar和账单列表 */
	private void initTopbarAndList() {
		topbar.setTitle("明细");

		topbar.setButtonIcons(0, 0, 0);
		topbar.setButtonTexts("", "", "");
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View btn) {
				finish();
			}

			@Override
			public void onRightClick(View btn) {

			}

			@Override
			public void onTitleClick(View btn) {

			}
		});

		// Only pull-down from the top triggers a refresh, so the empty pull-up callback is not
		// reached through this mode.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRefreshableView().setDivider(null);
		// The list must exist before updateAdapter, which hands this list to the adapter.
		bills = new ArrayList<EquityBill>();
		updateAdapter();
		listView.setOnItemClickListener(this);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshBills();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	private void updateAdapter() {
		// The adapter is created and attached once. Later calls reuse it and only pass the list
		// again and notify.
		if (adapter == null) {
			adapter = new EquityBillAdapter(self);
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
	protected void bindViews(View freeTipView) {
		topbar = (com.calnonia.core.widget.view.Topbar) findView(R.id.topbar);
		listView = (PullToRefreshListView) findView(R.id.list);
		initTopbarAndList();
		// Runs after initTopbarAndList, because loadBills needs both bills and adapter to exist.
		refreshBills();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_bill_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Row positions include list header views, so they are subtracted to get a bills
			// index. With one header, tap position 1 maps to bills index 0.
			position = position
					- listView.getRefreshableView().getHeaderViewsCount();
			if (position < 0 || position > bills.size()) {
				return;
			}
			Intent intent = new Intent(self, BillDetailsAct.class);
			// The bill travels as a Serializable extra under the key that BillDetailsAct reads.
			intent.putExtra("walletBill", bills.get(position));
			self.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
