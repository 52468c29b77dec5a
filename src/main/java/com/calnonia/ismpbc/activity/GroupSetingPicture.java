/*
 * Shows a three-option picture-browsing setting as a list and, after any tap, keeps exactly one
 * option checked. bindViews builds the items, wraps them in a GroupSetAdapter and routes row taps
 * through onItemClick to each item's own listener. Each listener stores its label through
 * MsgNotifySettings, sets the three checked flags, refreshes the adapter and posts an update
 * Intent on the event bus.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.GroupSetItem;

import app.adapter2.GroupSetAdapter;
import app.config.MsgNotifySettings;

import java.util.ArrayList;

/**
 * 图片设置
 */
public class GroupSetingPicture extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<GroupSetItem> items;
	private GroupSetAdapter adapter;


	/**
	 * These labels are both the text shown in the list and the values stored through
	 * MsgNotifySettings. The initial checked state is found by exact string equality against them,
	 * so changing a label stops previously saved values from matching any row.
	 */
	private String bigImageValue="大图";
	private String autoImageValue="自适应";
	private String noImageValue="无图";

	private GroupSetItem bigImageItem;
	private GroupSetItem autoImageItem;
	private GroupSetItem noImageItem;

	/**
	 * Fills items in display order: a GroupSetItem built with true, the three options, then
	 * another GroupSetItem built with true. The position onItemClick receives indexes this same
	 * order.
	 */
	private void initItems() {
		items = new ArrayList<GroupSetItem>();


		GroupSetItem item = new GroupSetItem(true);
		items.add(item);

		// The listeners read adapter and the other two item fields only when clicked, not when
		// created. So it does not matter that noImageItem and adapter are still unassigned at this
		// point.
		bigImageItem = new GroupSetItem(bigImageValue, new GroupSetItem.GroupSetItemClickListener() {
			@Override
			public void onClick() {
				MsgNotifySettings.setPublicPicture(self,bigImageValue);
				bigImageItem.setChecked(true);
				noImageItem.setChecked(false);
				autoImageItem.setChecked(false);
				adapter.notifyDataSetChanged();
				sendUpdateBroadcast();
			}
		});
		// getPublicPicture is read once per option. If the stored value matches none of the three
		// labels, no row starts checked until the user taps one.
		boolean isbigImage = MsgNotifySettings.getPublicPicture(self).equals(bigImageValue);

		bigImageItem.setChecked(isbigImage);
		bigImageItem.setType(3);
		bigImageItem.setrImage(R.drawable.calendar_set_category_chosen);
		items.add(bigImageItem);

		autoImageItem = new GroupSetItem(autoImageValue, new GroupSetItem.GroupSetItemClickListener() {
			@Override
			public void onClick() {
				MsgNotifySettings.setPublicPicture(self,autoImageValue);
				bigImageItem.setChecked(false);
				noImageItem.setChecked(false);
				autoImageItem.setChecked(true);
				adapter.notifyDataSetChanged();
				sendUpdateBroadcast();
			}
		});

		boolean isAuto = MsgNotifySettings.getPublicPicture(self).equals(autoImageValue);
		autoImageItem.setChecked(isAuto);
		autoImageItem.setType(3);
		autoImageItem.setrImage(R.drawable.calendar_set_category_chosen);
		items.add(autoImageItem);

		noImageItem = new GroupSetItem(noImageValue, new GroupSetItem.GroupSetItemClickListener() {
			@Override
			public void onClick() {
				MsgNotifySettings.setPublicPicture(self,noImageValue);
				bigImageItem.setChecked(false);
				noImageItem.setChecked(true);
				autoImageItem.setChecked(false);
				adapter.notifyDataSetChanged();
				sendUpdateBroadcast();
			}
		});
		boolean isNoImage = MsgNotifySettings.getPublicPicture(self).equals(noImageValue);
		noImageItem.setChecked(isNoImage);
		noImageItem.setType(3);
		noImageItem.setrImage(R.drawable.calendar_set_category_chosen);
		items.add(noImageItem);

		GroupSetItem item1 = new GroupSetItem(true);
		items.add(item1);
	}

	/**
	 * The Intent is posted on eventBus rather than sent as an Android broadcast, so only eventBus
	 * subscribers that match the action string see it.
	 */
	private void sendUpdateBroadcast(){
		Intent intent=new Intent("com.calnonia.action.update.setting.picture");
		eventBus.post(intent);
	}
	@Override
	protected int getLayoutId2() {
		return R.layout.act_group_set;
	}
	@Override
	protected void bindViews(View view) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleAndIcon("图片浏览设置", 0, null);
		listView = (ListView) view.findViewById(R.id.set_list);
		listView.setOnItemClickListener(this);
		// initItems must run before the adapter is built, because the adapter is handed the items
		// list.
		initItems();
		adapter = new GroupSetAdapter(this,items);
		listView.setAdapter(adapter);
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Position indexes straight into items, which the adapter was also given. For example,
		// position 2 is autoImageItem, so tapping it stores "自适应".
		items.get(position).listener.onClick();
	}
}
