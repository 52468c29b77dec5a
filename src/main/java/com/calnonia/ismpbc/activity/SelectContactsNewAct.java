/*
 * Searchable friend picker with two modes set by the intent. In mode 1, tapping a row returns that
 * one contact at once; in mode 0, rows toggle checkboxes and 完成 returns the whole set. Friends are
 * loaded from the cached friend map, and the comparator is built while the intent args are read,
 * before any data is requested. Each data request runs the optional filter over the list, then
 * sorts A–Z initials ahead of other characters; a section header appears wherever the initial
 * changes. Results go back under selected_friend.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import prompt.PromptUtil;

public class SelectContactsNewAct extends AbsSearchablePersonListActivity<CloudContact> {
	protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
	protected Comparator<CloudContact> contactComparator;

	private AbsFilter filter;
	// 1：选中后直接返回；0：多选，点“完成”返回
	private int mode = 1;
	private ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();

	/**
	 * Membership is by account id; removal drops the stored object that was found, not the
	 * argument.
	 */
	private void toggleSelection(CloudContact cloudContact) {
		CloudContact selected = findSelected(cloudContact);
		if (selected != null) {
			this.selectedContacts.remove(selected);
		} else {
			this.selectedContacts.add(cloudContact);
		}
	}

	private CloudContact findSelected(CloudContact cloudContact) {
		for (int i = 0; i < this.selectedContacts.size(); i++) {
			CloudContact contact = this.selectedContacts.get(i);
			if (contact.getAccountId() == cloudContact.getAccountId()) {
				return contact;
			}
		}
		return null;
	}

	/**
	 * An empty selection shows a prompt and keeps the screen open.
	 */
	private void confirmSelection() {
		if ((this.selectedContacts == null) || (this.selectedContacts.isEmpty())) {
			PromptUtil.show(self, "请选择联系人");
			return;
		} else {
			Intent i = new Intent();
			i.putExtra("selected_friend", selectedContacts);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	protected void initData() {
		// The side bar letters come from contacts, which readIntentArgs has already loaded.
		getSideBar().setVisibility(View.VISIBLE);
		getSideBar().setData(null, CollectionUtil.getLetters(contacts));
	}

	protected void loadContacts() {
		HashMap<Long, CloudContact> fs = ContactHelper.getFriendMap(BaseApplication.getInstance());
		if (fs != null) {
			contacts.clear();
			contacts.addAll(fs.values());
		}
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder viewHolder, CloudContact object, CheckBox checkBox) {
		// In mode 1, returns false before touching the checkbox.
		if (this.mode == 1) return false;
		checkBox.setVisibility(View.VISIBLE);
		CloudContact selected = findSelected(object);
		if (selected == null) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
		return true;
	}

	@Override
	public boolean onFillingLogo(BaseViewHolder holder, CloudContact model, ImageView iv) {
		return false;
	}

	@Override
	public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact model, ImageView logoBottomIcon) {
		return false;
	}

	@Override
	public boolean onFillingName(BaseViewHolder holder, CloudContact model, TextView name) {
		return false;
	}

	@Override
	public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact contact, ImageView customTailImageView) {
		return false;
	}

	/**
	 * Shows a header on the first row and wherever the initial differs from the previous row. For
	 * example, initials A, A, B give headers A, none, B.
	 */
	@Override
	public boolean onFillingSection(BaseViewHolder viewHolder, CloudContact object, CloudContact preceding, TextView tvSection) {
		tvSection.setVisibility(View.VISIBLE);
		if (viewHolder.getPosition() == 0) {
			tvSection.setText("" + object.getTopChar());
			return true;
		}
		if (preceding != null && preceding.getTopChar() != object.getTopChar())
			tvSection.setText("" + object.getTopChar());
		else {
			tvSection.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Hides the keyboard first. In mode 1 the selection starts empty, so the toggle adds the
	 * tapped contact and confirmSelection returns it. In mode 0 the list is only redrawn so the
	 * checkboxes update.
	 */
	@Override
	protected void onItemSelected(CloudContact selectedPerson) {
		KeyboardUtil.hideKeyboard(self, viewRegistry.viewById(9002));
		toggleSelection(selectedPerson);
		if (this.mode == 1)
			confirmSelection();
		else
			this.adapter.notifyDataSetChanged();
	}


	/**
	 * Gives the adapter the contacts list if the adapter already exists, then builds the
	 * comparator. Initials in A–Z sort ahead of others; otherwise contacts are ordered by char
	 * value.
	 */
	protected void setupSorting() {
		if (this.adapter != null)
			this.adapter.setData(contacts);

		this.contactComparator = new Comparator<CloudContact>() {

			@Override
			public int compare(CloudContact lhs, CloudContact rhs) {
				// A-Z 开头的排在其他字符前面
				if (!((lhs.getTopChar() >= 'A') && (lhs.getTopChar() <= 'Z') || (rhs.getTopChar() < 'A') || (rhs.getTopChar() > 'Z')))
					return 1;
				if (!(((rhs.getTopChar() >= 'A') && (rhs.getTopChar() <= 'Z')) || (lhs.getTopChar() < 'A') || (lhs.getTopChar() > 'Z')))
					return -1;

				if (lhs.getTopChar() > rhs.getTopChar())
					return 1;
				else if (lhs.getTopChar() < rhs.getTopChar())
					return -1;
				else
					return 0;
			}
		};
	}

	@Override
	protected ArrayList<CloudContact> getDataList() {
		onSortData(contacts);
		return contacts;
	}

	/**
	 * When a filter is set, it runs on the list before every sort; the method returns true.
	 */
	@Override
	public boolean onSortData(ArrayList<CloudContact> data) {
		if (this.filter != null)
			this.filter.doFilter(data);
		Collections.sort(data, this.contactComparator);
		return true;
	}

	/**
	 * ARG_MODE defaults to 1 when missing. Loading and comparator setup happen here so both are
	 * ready before getDataList sorts.
	 */
	@Override
	protected void readIntentArgs(Bundle args) {
		if (args != null) {
			this.filter = ((AbsFilter) args.getSerializable("ARG_FILTER"));
			this.mode = args.getInt("ARG_MODE", 1);
		}
		loadContacts();
		setupSorting();

	}

	@Override
	protected void setupTopbar(Topbar topbar) {
		// In mode 0, a 完成 button is added, and its click confirms through onRightClick.
		topbar.setTitle("查找好友", true, false, this.mode == 0);
		if (this.mode == 0) {
			topbar.setRightText("完成", Topbar.POSITION_RIGHT);
		}
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onTitleClick(View v) {
			}

			@Override
			public void onRightClick(View v) {
				SelectContactsNewAct.this.confirmSelection();
			}

			@Override
			public void onLeftClick(View v) {
				// Uses the search box registered as 9002 to get the window token.
				inputMethodManager.hideSoftInputFromWindow(viewRegistry.viewById(9002).getWindowToken(), 0);
				finish();
			}
		});
	}

}
