/*
 * Contact picker for creating a watch room. A header row shows the current user's logo and name
 * above the list. Each row's left checkbox is shown and is ticked when that contact's account id
 * is in selectedContacts. The Done button is set in setupTopbar and set again after each add or
 * remove, and it is always clickable, so the user can finish with no one picked.
 */
package com.calnonia.ismpbc.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import app.account.BaseApplication;

public class SelectContactForCreateWatchRoomAct extends SelectContactListPublicAct {

	@Override
	protected void initViews2() {
		View v = LayoutInflater.from(self).inflate(R.layout.layout_create_watch_room_self_item, null);
		ImageView logo = (ImageView) v.findViewById(R.id.logo);
		ImageLoader2.getInstance().loadImage(self, logo, BaseApplication.getInstance().getLogo2());
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(BaseApplication.getInstance().getName2());
		adapter.addHeaderView(v);
		// Called after the header is added.
		updateEmptyView();
	}

	@Override
	protected String getTitleText() {
		return "选择好友";
	}

	@Override
	protected void setupTopbar(Topbar topbar) {
		super.setupTopbar(topbar);
		topbar.setRightText("完成", Topbar.POSITION_RIGHT);
		topbar.setRightAreaTextBtnClickable(true);
	}

	@Override
	protected void loadContacts() {
		super.loadContacts();
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact cloudContact, CheckBox leftCheckBox) {
		leftCheckBox.setVisibility(View.VISIBLE);
		for (int i = 0; i < selectedContacts.size(); i++) {
			if (selectedContacts.get(i).getAccountId() == cloudContact.getAccountId()) {
				leftCheckBox.setChecked(true);
				return true;
			}
		}
		leftCheckBox.setChecked(false);
		return true;
	}

	@Override
	protected void addSelectedContact(CloudContact c) {
		super.addSelectedContact(c);
		// The top bar is looked up again by view id 9000 on each change.
		Topbar topbar = viewRegistry.findViewOfType(9000, Topbar.class);
		topbar.setRightText("完成", Topbar.POSITION_RIGHT);
		topbar.setRightAreaTextBtnClickable(true);
	}

	@Override
	protected void removeSelectedContact(CloudContact c) {
		super.removeSelectedContact(c);
		Topbar topbar = viewRegistry.findViewOfType(9000, Topbar.class);
		topbar.setRightText("完成", Topbar.POSITION_RIGHT);
		topbar.setRightAreaTextBtnClickable(true);
	}
}
