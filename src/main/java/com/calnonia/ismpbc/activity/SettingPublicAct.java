/*
 * Builds the general chat settings as GroupSetItem rows separated by line entries and shows them
 * through GroupSetAdapter. Toggle rows (type 1) flip their checked state, save it through
 * MsgNotifySettings and refresh the list. Action rows (type 2) open the chat background picker or
 * a confirm dialog that clears all chat history. onItemClick forwards a row tap to that item's
 * listener. The activity registers with the event bus after content is set, unregisters on
 * destroy, and refreshes the list when the picture-update action arrives.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter2.GroupSetAdapter;
import app.config.MsgNotifySettings;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.GroupSetItem;
import com.calnonia.plugin.im.ImDbHelper;

import java.util.ArrayList;

/**
 * 聊天通用设置页面
 * */
public class SettingPublicAct extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/*=========================== 变量区 ============================*/
	private ListView listView;
	private ArrayList<GroupSetItem> items;
	private GroupSetAdapter itemAdapter;
	private GroupSetItem autoReceivePicItem;
	private GroupSetItem voiceModeItem;
	private GroupSetItem backgroundItem;

	// 初始化设置项
	private void initItems() {
		// Order matters because onItemClick indexes this list by adapter position. Entries built
		// with GroupSetItem(true) sit between the setting rows.
		items = new ArrayList<GroupSetItem>();
		GroupSetItem lineItem = new GroupSetItem(true);
		items.add(lineItem);
		autoReceivePicItem = new GroupSetItem("2G/3G/4G下自动接收图片",
				new GroupSetItem.GroupSetItemClickListener() {

					@Override
					public void onClick() {
						// The state is flipped first and the new value is then saved, so the
						// stored setting equals what the row now shows.
						autoReceivePicItem.setChecked(
								!autoReceivePicItem.isChecked());
						MsgNotifySettings.setPublicNetwork(self,
								autoReceivePicItem.isChecked());
						itemAdapter.notifyDataSetChanged();
					}
				});
		autoReceivePicItem.setType(1);
		// The initial checked state comes from the stored settings, so the row shows the last
		// saved choice.
		autoReceivePicItem
				.setChecked(MsgNotifySettings.isPublicNetwork(self));
		items.add(autoReceivePicItem);

		GroupSetItem line01 = new GroupSetItem(true);
		items.add(line01);

		GroupSetItem item = new GroupSetItem("聊天背景",
				new GroupSetItem.GroupSetItemClickListener() {
					@Override
					public void onClick() {
						startActivity(new Intent(self, IMSelectChatBackgroundAct.class));
					}
				});
		item.setType(2);
		items.add(item);
		GroupSetItem line11 = new GroupSetItem(true);
		items.add(line11);

		voiceModeItem = new GroupSetItem("听筒模式",
				new GroupSetItem.GroupSetItemClickListener() {
					@Override
					public void onClick() {
						voiceModeItem.setChecked(
								!voiceModeItem.isChecked());
						MsgNotifySettings.setPublicReceiver(self,
								voiceModeItem.isChecked());
						itemAdapter.notifyDataSetChanged();
					}
				});
		voiceModeItem.setType(1);
		voiceModeItem.setChecked(MsgNotifySettings.isPublicReceiver(self));
		items.add(voiceModeItem);

		GroupSetItem line2 = new GroupSetItem(true);
		items.add(line2);

		item = new GroupSetItem("清空聊天记录",
				new GroupSetItem.GroupSetItemClickListener() {
					@Override
					public void onClick() {
						new EditDialog.DialogBuilder(self).setMessage("确定清空所有聊天记录？")
								.setOkButton(
										new EditDialog.DialogBuilder.OnButtonClickListener() {

											@Override
											public void onClick(DialogInterface dialog, View button) {
												// History is cleared only after OK is pressed in the
												// confirm dialog.
												ImDbHelper.clearAllChatHistory(
														self);

											}
										})
								.create().show();
					}
				});
		item.setType(2);
		items.add(item);

		GroupSetItem line3 = new GroupSetItem(true);
		items.add(line3);
	}

	/*=========================== 重写区============================*/
	@Override
	protected int getLayoutId2() {
		return R.layout.act_group_set;
	}

	@Override
	protected void bindViews(View view) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.initTitle("通用",
				0, null);

		listView = (ListView) view.findViewById(R.id.set_list);
		listView.setOnItemClickListener(this);
		initItems();
		// initItems runs before this line because the adapter is built from items.
		itemAdapter = new GroupSetAdapter(this, items);
		listView.setAdapter(itemAdapter);
	}

	@Override
	public void afterContentSet() {
		eventBus.register(this);
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Subtracting the header rows turns the list position into an index into items.
			position -= listView.getHeaderViewsCount();// 这个是为了空出headerview的位置
			if (position < 0 || position > items.size()) {
				return;
			}
			GroupSetItem item = items
					.get(position);
			item.getListener().onClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null) {
			return;
		}
		// Only this action triggers a refresh; any other intent is ignored.
		if ("com.calnonia.action.update.setting.picture"
				.equals(intent.getAction())) {
			if (backgroundItem != null) {
				backgroundItem
						.setName(MsgNotifySettings.getPublicPicture(self));
			}
			if (itemAdapter != null) {
				itemAdapter.notifyDataSetChanged();
			}
		}
	}
}
