/*
 * Shows the equity centre menu with four entries: benefit code, bill list, key export and security
 * password, with GroupSetItem(true) entries between them. initItems builds the items with their
 * click listeners, bindViews hands them to a GroupSetAdapter, and onItemClick runs the listener of
 * the tapped item. The screen registers with the event bus after the content is set and
 * unregisters when it is destroyed.
 */
package com.calnonia.ismpbc.equity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter2.GroupSetAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.GroupSetItem;

import java.util.ArrayList;

public class EquityHelpCenterAct extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView setList;
	private ArrayList<GroupSetItem> items;
	private GroupSetAdapter adapter;

	public EquityHelpCenterAct() {
		// The handler answers message code 1001 by rebuilding the items and giving the new list to
		// the adapter, then passes the message to the default handling.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1001) {
					initItems();
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * Builds nine items, placing GroupSetItem(true) entries around four labelled type-2 entries at
	 * positions 1, 3, 5 and 7. Each call makes a new list rather than editing the old one.
	 */
	private void initItems() {
		items = new ArrayList<GroupSetItem>();
		GroupSetItem item = new GroupSetItem(true);
		items.add(item);

		item = new GroupSetItem("权益码", new GroupSetItem.GroupSetItemClickListener() {

			@Override
			public void onClick() {
				// The benefit code entry starts its activity directly. The other entries go
				// through EquityNavigator.
				Intent intent = new Intent(self, BenefitCodeAct.class);
				self.startActivity(intent);
			}
		});
		item.setType(2);
		items.add(item);

		item = new GroupSetItem(true);
		items.add(item);

		item = new GroupSetItem("明细", new GroupSetItem.GroupSetItemClickListener() {

			@Override
			public void onClick() {
				EquityNavigator.startBillList(self);
			}
		});
		item.setType(2);
		items.add(item);

		item = new GroupSetItem(true);
		items.add(item);

		item = new GroupSetItem("导出密钥", new GroupSetItem.GroupSetItemClickListener() {

			@Override
			public void onClick() {
				EquityNavigator.startExportKeys(self);
			}
		});
		item.setType(2);
		items.add(item);

		item = new GroupSetItem(true);
		items.add(item);

		item = new GroupSetItem("安全密码", new GroupSetItem.GroupSetItemClickListener() {

			@Override
			public void onClick() {
				EquityNavigator.startModifyPassword(self);
			}
		});
		item.setType(2);
		items.add(item);

		item = new GroupSetItem(true);
		items.add(item);
	}

	@Override
	public void afterContentSet() {
		// This registration pairs with the unregister in onActivityDestroyed.
		eventBus.register(this);
	}

	@Override
	protected void bindViews(View freeTipView) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setupTitle("权益中心", 0, null);
		setList = (ListView) findView(R.id.set_list);
		setList.setOnItemClickListener(this);
		initItems();
		// The items must be built before the adapter, which takes the list when it is constructed.
		adapter = new GroupSetAdapter(this, items);
		setList.setAdapter(adapter);
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_transaction_safety;
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onEventMainThread(Intent intent) {
		// A null intent is ignored; otherwise only the action is read.
		if (intent == null)
			return;
		String action = intent.getAction();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This class adds no header to the list, so the click position is used directly as the
		// index into items.
		items.get(position).getListener().onClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen finishes and the event still goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onStateChanged(boolean state) {
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		
	}

}
