/*
 * Reuses the friend-selection screen to list contacts from the local contact database for
 * invitation. setupTopbar adds an "邀请" button and wires the topbar actions, then triggers
 * refreshData. getDataList turns each stored Contact's local contact into a CloudContact for the
 * parent's list.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.sqlite.SqliteContactDao;
import com.calnonia.core.widget.view.Topbar;

import java.util.ArrayList;

public class InviteLocalContactAct extends SelectFriendToCreateTalkGroupAct {

	@Override
	protected void setupTopbar(Topbar topbar) {
		topbar.setSubtitle("去邀请通讯录好友");
		topbar.setRightButton("邀请", Topbar.POSITION_RIGHT);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View view) {
				// The left button hands the current selection back through the parent's
				// returnSelection.
				returnSelection();
			}

			@Override
			public void onBackClick(View view) {
				// The keyboard is hidden using the window token of view 9002 before closing.
				inputMethodManager.hideSoftInputFromWindow(viewRegistry.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRightClick(View view) {

			}
		});

		// Data loads here, after the listener is set, because initData is left empty.
		refreshData();
	}

	@Override
	protected void initData() {
		// 无需初始化数据
	}

	@Override
	protected ArrayList<CloudContact> getDataList() {
		ArrayList list = new ArrayList();
		// Every value from the contact map is cast to Contact.
		list.addAll(SqliteContactDao.loadAllContacts(self).values());
		
		ArrayList<CloudContact> copys = new ArrayList<CloudContact>();
		for (int i = 0; i < list.size(); i++) {
			BaseContact friend = ((Contact) list.get(i)).getLocalContact();
			CloudContact cc = new CloudContact();
			// Ids are 1-based positions in this list, not database ids, so they follow the map's
			// iteration order.
			cc.setId(i + 1);
			cc.setName(friend.getName());
			cc.setMobiles(friend.getMobile());
			cc.setLogo(friend.getLogo());
			copys.add(cc);
		}
		return copys;
	}

}
