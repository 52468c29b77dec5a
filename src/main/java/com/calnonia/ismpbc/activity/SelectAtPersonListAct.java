/*
 * Lets the user pick one room member to mention and returns the choice as RETURN_KEY_SELECTED_NAME
 * and RETURN_KEY_SELECTED_ID in the result intent. readIntentArgs loads the room from the entity
 * cache and closes the screen if it is missing. loadContacts then fills the list from the room's
 * members, fetching them first if none are loaded, and leaves out the current user. Managers also
 * get a header row that returns the fixed entry 全体成员 with id -20.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;

import app.account.BaseApplication;

public class SelectAtPersonListAct extends SelectContactListPublicAct {

	private long homeId;
	private AldeRioInfo homeInfo;
	private boolean aboveManager = false;

	@Override
	protected void loadContacts() {
		loadMembers(true);
	}

	private void loadMembers(boolean fetchMembers) {
		// Fetches at most once. Both the loaded and the failure callbacks re-enter with
		// fetchMembers set to false, so a member list still empty after a failure shows an empty
		// list instead of fetching again.
		if (fetchMembers && homeInfo.getMemberList().isEmpty()) {
			AldeRioController.getInstance().fetchMembers(homeInfo, new AldeRioController.InfoCallback() {
				@Override
				public void onInfoLoaded(AldeRioInfo homeInfo) {
					loadMembers(false);
				}

				@Override
				public void onFailure() {
					loadMembers(false);
				}
			});
			return;
		}
		contacts.clear();
		contacts.addAll(homeInfo.getMemberList());
		int foundSelfIndex = -1;
		// Only the first entry with the user's account id is removed.
		for (int i = 0; i < contacts.size(); i++) {
			CloudContact contact = contacts.get(i);
			if (contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
				foundSelfIndex = i;
				break;
			}
		}
		if (foundSelfIndex >= 0) contacts.remove(foundSelfIndex);
		refreshData();
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		if (bundle != null) {
			homeId = bundle.getLong("SelectAtPersonListAct_BUNDLE_KEY_HOME_ID", 0);
			bundle.getBoolean("SelectAtPersonListAct_BUNDLE_KEY_IS_PRIVATE_TALK_GROUP", true);

			AldeRioInfo info = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
			this.homeInfo = info;
			if (info == null) {
				forceFinish();
				return;
			}
			this.aboveManager = info.isAboveManager();
		}
	}

	@Override
	protected String getTitleText() {
		return "选择@的人";
	}

	@Override
	protected void initViews2() {
		// Non-managers get no header row.
		if (!aboveManager) return;
		View headerView = LayoutInflater.from(self).inflate(R.layout.layout_at_person_header, null);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("RETURN_KEY_SELECTED_NAME", "全体成员");
				data.putExtra("RETURN_KEY_SELECTED_ID", -20L);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		adapter.addHeaderView(headerView);
		updateEmptyView();
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder item, CloudContact contact, CheckBox cbIndicator) {
		// Switches the adapter to single selection on every bind.
		adapter.setSingleSelection(true);
		return false;
	}

	@Override
	protected void onItemSelected(CloudContact contact) {
		String SBName = contact.getRealName();
		String nickname = contact.getNameOnlyQuanNick();
		// Uses the nickname, and falls back to the real name only when the nickname is null or
		// empty.
		String name = !TextUtils.isEmpty(nickname) ? nickname : SBName;
		long id = contact.getAccountId();
		Intent data = new Intent();
		data.putExtra("RETURN_KEY_SELECTED_NAME", name);
		data.putExtra("RETURN_KEY_SELECTED_ID", id);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Closes with anim_at_act_exit and no incoming animation.
		overridePendingTransition(0, R.anim.anim_at_act_exit);
	}

	@Override
	public boolean isTransitionEnabled() {
		return false;
	}
}
