/*
 * Lets the user pick room members to add as friends and opens AddFriendActivity with the chosen
 * ids. readIntentArgs loads the room, and loadContacts fills the list from its members. The
 * current user and existing friends go into lockedContacts, and every other member starts
 * selected. Locked contacts ignore toggles and show disabled checkboxes. The activity stays
 * registered on eventBus from afterContentSet until onActivityDestroyed, and it finishes when a
 * specific action intent arrives.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import app.account.BaseApplication;

import java.util.ArrayList;

public class SelectAddWatchRoomGuestToStableFriendAct extends SelectContactListPublicAct {
	private long homeId;
	private int privacy;
	private AldeRioInfo homeInfo;
	protected ArrayList<CloudContact> lockedContacts = new ArrayList<>();//默认选中禁止反选的
	@Override
	public void afterContentSet() {
		eventBus.register(this);
	}

	@Override
	protected void loadContacts() {
		contacts.clear();
        contacts.addAll(homeInfo.getMemberList());
		lockedContacts.clear();
        //默认全选，是好友和自己名字标灰
		for (int i = 0; i < contacts.size(); i++) {
			// The user and existing friends are locked rather than selected. They count toward the
			// shown total, but returnSelection never sends them.
			if(contacts.get(i).getAccountId() == BaseApplication.getInstance().getUserId()
					|| ContactHelper.isFriend(contacts.get(i).getAccountId())) {
				lockedContacts.add(contacts.get(i));
			} else {
				selectedContacts.add(contacts.get(i));
			}
		}
		updateConfirmButton();
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		homeId = bundle.getLong("homeId");
		privacy = bundle.getInt("privacy");
		// A privacy of 0 reads the room from AldeRioCache, and any other value reads it from
		// the controller. The title also depends on this value.
		if(privacy == 0){
			homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
		} else{
			homeInfo = AldeRioController.getInstance().findInfo(homeId);
		}
		// If neither source has the room, the screen closes, because loadContacts needs homeInfo's
		// member list.
		if(homeInfo == null) {
			forceFinish();
		}
	}

	@Override
	protected void updateConfirmButton() {
		Topbar topbar = viewRegistry.typedView(9000, Topbar.class);
		// Locked contacts are included in the count. With 5 members, the user and one friend
		// locked and 3 selected, the text reads 完成(5/5); deselecting one gives 完成(4/5).
		topbar.setAreaText(String.format("完成(%d/%d)", selectedContacts.size()+lockedContacts.size(), contacts.size()), Topbar.POSITION_RIGHT);
		// The confirm button is clickable only while at least one unlocked member is selected.
		topbar.setRightAreaTextBtnClickable(selectedContacts.size() > 0);
	}

	@Override
	protected void fillSelectedLogo(CloudContact contact, CusPersonLogoView logoView) {
	}

	@Override
	protected void toggleContact(CloudContact contact) {
		// Taps on locked contacts change nothing.
		for (int j = 0; j < lockedContacts.size(); j++) {
			if (lockedContacts.get(j).getAccountId() == contact.getAccountId()) {
				return;
			}
		}
		boolean selected = false;
		// Contacts are matched by account id, not by object, so a different CloudContact instance
		// for the same account still counts as selected.
		for (int i = 0; i < selectedContacts.size(); i++) {
			CloudContact contact2 = selectedContacts.get(i);
			if (contact2.getAccountId() == contact.getAccountId()) {
				selected = true;
				break;
			}
		}
		if (selected) {
			for (int i = 0; i < selectedContacts.size(); i++) {
				CloudContact contact2 = selectedContacts.get(i);
				if (contact2.getAccountId() == contact.getAccountId()) {
					removeSelectedContact(contact);
					break;
				}
			}
		} else {
			addSelectedContact(contact);
		}
	}

	@Override
	protected void returnSelection() {
		String idsForOneKeyAddAll = "";
		for (int i = 0; i < selectedContacts.size(); i++) {
			CloudContact contact = selectedContacts.get(i);
			// The last id gets no comma: ids 11, 12 and 13 give "11,12,13", and an empty selection
			// gives an empty string.
			idsForOneKeyAddAll += contact.getAccountId() + (i == selectedContacts.size()-1 ? "" : ",");
		}
		Intent inten = new Intent(this, AddFriendActivity.class);
		inten.putExtra("idsForOneKeyAddAll", idsForOneKeyAddAll);
		inten.putExtra("source", "3");
		inten.putExtra("homePrivacy", privacy);
		ActivityNavigator.startActivity(self, inten);
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder item, CloudContact contact, CheckBox cbIndicator) {
		cbIndicator.setVisibility(View.VISIBLE);
		cbIndicator.setEnabled(true);
		// Locked contacts and the current user get a disabled checkbox. Every other contact is
		// checked only if its account id is in selectedContacts.
		for (int j = 0; j < lockedContacts.size(); j++) {
			if (lockedContacts.get(j).getAccountId() == contact.getAccountId()) {
				cbIndicator.setEnabled(false);
				return true;
			}
			if (contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
				cbIndicator.setEnabled(false);
				return true;
			}
		}
		boolean isChecked = false;
		for (int i = 0; i < selectedContacts.size(); i++) {
			CloudContact contact2 = selectedContacts.get(i);
			if (contact2.getAccountId() == contact.getAccountId()) {
				isChecked = true;
				break;
			}
		}
		cbIndicator.setChecked(isChecked);
		return true;
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		super.onEventMainThread(intent);
		String action = intent.getAction();
		// Any other action is ignored here after the base class has handled it.
		if("com.calnonia.action.ACTION_FINISH_SELECT_ADD_WATCH_ROOM_GUEST_TO_STABLE_FRIEND_ACT".equals(action)){
			finish();
		}
	}

	@Override
	protected String getTitleText() {
		if(privacy == 0){
			return "添加全部厅宾为好友";
		}else{
			return "添加全部成员为好友";
		}
	}
}
