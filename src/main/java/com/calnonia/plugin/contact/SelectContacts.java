/*
 * Runs a contact picker screen backed by a pull-to-refresh list with a search box, an alphabetical
 * side bar and a horizontal row of the picked contacts. readIntentArgs reads the options and
 * initViews builds the views, then calls loadContacts. Contacts come either from the intent's
 * "intentAllData" list or from ContactHelper's callbacks. Both sources are posted to
 * contactsHandler, which installs the list and restores earlier picks. Check state lives in the
 * adapter's checked map: getSelectedContacts derives the picks from it, and refreshSelectedViews
 * mirrors them as LogoTabs. Confirming returns them in a result intent unless a ConfirmListener is
 * present.
 */
package com.calnonia.plugin.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonia.core.controller.ContactCallback;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.SideBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import handler.MsgSoundParser;
import app.contact.select.ContactSelectAdapter;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContacts extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private String title = "选择对象";

	/**
	 * 单选
	 */
	public interface SingleSelectListener {
		public void onContactSelected(CloudContact contact);
	}

	/**
	 * 确定状态选择
	 */
	public interface ConfirmListener {
		public void onConfirmed();
	}

	private InputMethodManager inputMethodManager;
	protected EditText searchEditText;
	protected RelativeLayout searchLayout;
	protected PullToRefreshListView listView;
	protected ArrayList<CloudContact> exceptContacts;
	protected ArrayList<CloudContact> contacts;

	private int contactType;

	protected ArrayList<CloudContact> selectedContacts;
	protected ContactSelectAdapter adapter;

	// For multi-select
	private LinearLayout selectedContainer;

	/**
	 * 1 means single-select; any other value allows multi-select.
	 */
	protected int singleSelect = 0;
	protected int returnType;
	protected long accountId;

	protected boolean showMyself;
	protected boolean showCheckBox = true;

	private SideBar sideBar;
	private Topbar topbar;
	private boolean showEmptyTip = false; // 是否显示侧边索引栏
	private ArrayList<CloudContact> allContacts;
	private SingleSelectListener singleSelectListener;
	public SingleSelectListener getSingleSelectListener() {
		return singleSelectListener;
	}

	private ConfirmListener confirmListener;

	public ConfirmListener getConfirmListener() {
		return confirmListener;
	}

	/**
	 * Every message first calls dismissTipDelayed. Codes 10002 and 10004 carry an ArrayList of
	 * contacts. Code 10003 reports failure: it shows a toast and closes the screen.
	 */
	protected MsgSoundParser contactsHandler = new MsgSoundParser(
			new MsgSoundParser.MessageCallback() {
				@Override
				public void handleMessage(Message msg) {
					SelectContacts.this.dismissTipDelayed();
					switch (msg.what) {
					case 10002:
					case 10004: {
						// A non-empty list is used as-is, so ensureSelfInList may insert into the
						// sender's list. A null or empty list becomes a fresh empty list, so the
						// adapter never gets null.
						ArrayList<CloudContact> cs = (ArrayList<CloudContact>) msg.obj;
						if (cs != null && !cs.isEmpty()) {
							contacts = cs;
						} else {
							contacts = new ArrayList<CloudContact>();
						}
						ensureSelfInList(contacts);
						adapter.setSelfFirst(showMyself);
						adapter.setFilteredContacts(contacts);
						adapter.setContacts(contacts);
						adapter.notifyDataSetChanged();
						// Only type 0 re-checks the preselected contacts; type 1 instead drops
						// them from the list in collectContacts.
						if (contactType == 0) {
							restoreSelected();
						}
						// && binds tighter than ||, so the side bar is hidden when anything is
						// selected or when showEmptyTip is false.
						if (selectedContacts != null
								&& selectedContacts.size() > 0
								|| !showEmptyTip) {
							sideBar.setVisibility(View.GONE);
						} else {
							sideBar.bindListView(listView.getRefreshableView(),
									adapter.getSectionIndex());
							sideBar.invalidate();
							sideBar.setVisibility(View.VISIBLE);
						}
						listView.onRefreshComplete();
						break;
					}
					case 10003:
						Toast.makeText(self, "获取联系人失败", Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					default:
						break;
					}
				}
			});

	@Override
	protected int getLayoutId2() {
		return LayoutIds.act_contact_select;
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		// The application's user id takes precedence; the bundle's "accountId" is used only when
		// that id is not positive.
		accountId = BaseApplication.getInstance().getUserId();
		if (accountId <= 0 && bundle != null) {
			accountId = bundle.getLong("accountId", 0);
		}
		if (accountId <= 0) {
			Toast.makeText(self, "未传入账户信息，无法获取联系人", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		// With no bundle, every option keeps its default. exceptContacts stays null, which
		// collectContacts tolerates, and initViews creates selectedContacts at its end.
		if (bundle == null) {
			return;
		}
		showMyself = bundle.getBoolean("showMyself", false);
		contactType = bundle.getInt("type", 0);
		bundle.getLong("officeId", BaseApplication.getInstance()
				.getDefaultTime());
		returnType = bundle.getInt("returnType", 0);
		selectedContacts = (ArrayList<CloudContact>) bundle
				.getSerializable("selected_friend");
		if (selectedContacts == null) {
			selectedContacts = new ArrayList<CloudContact>();
		}
		singleSelect = bundle.getInt("isSingleSelect", 0);
		exceptContacts = (ArrayList<CloudContact>) bundle
				.getSerializable("exceptArrayList");
		if (exceptContacts == null) {
			exceptContacts = new ArrayList<CloudContact>();
		}
		// Adds a placeholder with id 9527 to the exclusion list, so collectContacts drops any map
		// entry with that key.
		CloudContact c = new CloudContact();
		c.setId(9527);
		exceptContacts.add(c);
		// When present, this list goes straight to contactsHandler, bypassing collectContacts, so
		// exclusions and the type 1 filter do not apply to it.
		allContacts = (ArrayList<CloudContact>) bundle
				.getSerializable("intentAllData");
		title = bundle.getString("title", "选择对象");
		bundle.getBoolean("showSelectDialog", false);
	}

	@Override
	protected void bindViews(View rootView) {
		initViews();
	}

	private void initSearch() {
		searchLayout = (RelativeLayout) findViewById(IdRes.group_search_rl);
		final ImageView deleteButton = (ImageView) searchLayout
				.findViewById(IdRes.btn_del_search);
		searchEditText = (EditText) searchLayout
				.findViewById(IdRes.EditText_Search);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters only once contacts have arrived; the side bar is hidden while filtering.
				if (listView != null && adapter != null) {
					if (contacts != null && contacts.size() > 0) {
						adapter.getFilter().filter(s);
						sideBar.setVisibility(View.GONE);
					}
				}
				if (StringUtil.isEmpty(searchEditText.getText().toString())) {
					deleteButton.setImageResource(DrawableIds.icon_search);
					// Same visibility rule as in contactsHandler, applied when the search box is
					// cleared.
					if ((selectedContacts == null || selectedContacts.size() <= 0)
							&& showEmptyTip) {
						sideBar.setVisibility(View.VISIBLE);
					}
				} else
					deleteButton.setImageResource(DrawableIds.btn_del_search);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 点击清除按钮清空搜索内容
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		// Tapping anywhere on the search row focuses the field and opens the keyboard.
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchEditText.requestFocus();
				inputMethodManager.showSoftInput(searchEditText, 0);
			}
		});
		if (StringUtil.isEmpty(searchEditText.getText().toString())) {
			deleteButton.setImageResource(DrawableIds.icon_search);
		}
	}

	/**
	 * Builds a 44×44 dp tab; the CloudContact is wrapped in a Contact whose second argument is
	 * null.
	 */
	private LogoTab createLogoTab(final CloudContact contact) {
		return new LogoTab(self, new Contact(contact, null), 44, 44);
	}

	/**
	 * 供子类重载的额外初始化
	 */
	protected void initExtra() {

	}

	protected void initViews() {
		inputMethodManager = (InputMethodManager) self
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (PullToRefreshListView) findViewById(IdRes.list);
		initSearch();
		initExtra();
		// Single-select turns off the adapter's multi-select; contact type 0 turns on its
		// multi-deselect flag.
		boolean enableMultiSelect = singleSelect == 1 ? false : true;
		boolean multiDeselect = contactType == 0 ? true : false;

		// The adapter starts with an empty list. contactsHandler replaces the data when it arrives.
		contacts = new ArrayList<>();
		adapter = new ContactSelectAdapter(self, contacts, showCheckBox,
				enableMultiSelect, multiDeselect);
		listView.setAdapter(adapter);

		selectedContainer = (LinearLayout) this
				.findViewById(IdRes.selectView_layout);
		HorizontalScrollView sv = (HorizontalScrollView) this
				.findViewById(IdRes.selectView);
		if (singleSelect == 1)
			selectedContainer.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(IdRes.sideBar);
		sideBar.setVisibility(View.GONE);
		TextView dialog = (TextView) findViewById(IdRes.dialogText);
		topbar = (Topbar) findViewById(IdRes.topbar);
		topbar.setTitleBar(title, true, false, true);
		topbar.setRightText("完成", Topbar.POSITION_RIGHT);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onRightClick(View v) {
				SelectContacts.this.onConfirm();
			}

			@Override
			public void onLeftClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(), 0);
				finish();
			}

			@Override
			public void onTitleClick(View v) {
			}
		});

		// The result always arrives through contactsHandler, whether it came from the intent or from a
		// request.
		loadContacts(3);

		listView.setOnItemClickListener(this);
		// Hides the keyboard on any touch; returning false lets the list still scroll and handle
		// clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(), 0);
				return false;
			}
		});

		// Covers the null-bundle case, so restoreSelected, onItemClick and finishWithResult get a
		// list.
		if (selectedContacts == null)
			selectedContacts = new ArrayList<>();
	}

	protected void onConfirm() {
		finishWithResult(null);
	}

	/**
	 * A null c rebuilds the selection from the adapter's check state; a non-null c replaces it
	 * with just that contact. If a ConfirmListener exists, no intent is built and the activity
	 * stays open.
	 */
	protected void finishWithResult(CloudContact c) {
		if (getConfirmListener() == null) {
			Intent intent = new Intent();
			if (c == null) {
				selectedContacts = getSelectedContacts();
			} else {
				selectedContacts.clear();
				selectedContacts.add(c);
			}
			intent.putExtra("returnType", returnType);
			intent.putExtra("selected_friend", selectedContacts);
			intent.putExtra("shown_list", contacts);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			getConfirmListener().onConfirmed();
		}
	}

	// initData
	public void loadContacts(int mode) {
		// The intent's list is posted with the same code as local data, so both paths share the
		// handler's logic; mode is used only when requesting.
		if (allContacts != null) {
			contactsHandler.obtainMessage(10002, allContacts).sendToTarget();
		} else {
			requestContacts(mode);
		}
	}

	protected void requestContacts(int mode) {
		ContactHelper.loadContactMap(self, accountId, mode,
				new ContactCallback() {

					@Override
					public void onLocalData(Object o) {
						// Unless showMyself is set, removes the current user's key from the map it
						// was given. It always posts 10002, even when the list is empty, which
						// shows an empty list.
						HashMap<Long, CloudContact> contactsMap = (HashMap<Long, CloudContact>) o;
						ArrayList<CloudContact> cs = new ArrayList<>();
						if (contactsMap != null && !showMyself) {
							contactsMap.remove(BaseApplication.getInstance()
									.getUserId());
						}
						if (contactsMap != null && contactsMap.size() > 0) {
							cs = collectContacts(contactsMap);
						}
						contactsHandler.obtainMessage(10002, cs).sendToTarget();
					}

					@Override
					public void onSuccess(String resp) {
						try {
							JSONObject json = new JSONObject(resp);
							// A missing or negative "s" counts as failure. A missing "data" object
							// makes data null, throws below, and is caught as failure too.
							if (json.optInt("s", -1) < 0) {
								contactsHandler.sendEmptyMessage(10003);
								return;
							}
							JSONObject data = json.optJSONObject("data");
							JSONArray array = data.optJSONArray("list");
							ArrayList<CloudContact> cs = new ArrayList<>();
							if (array != null && array.length() > 0) {
								HashMap<Long, CloudContact> map = ContactHelper
										.parseCloudContacts(self, accountId,
												array);
								cs = collectContacts(map);
								// The parsed map is saved through ContactHelper before the list is
								// posted as 10004.
								ContactHelper.saveFollowMap(self, accountId,
										map);
							}
							contactsHandler.obtainMessage(10004, cs).sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
							contactsHandler.sendEmptyMessage(10003);
						}
					}

					@Override
					public void onMessage(String e) {
					}

					@Override
					public void onFailure(String e) {
						// Any request failure closes the screen via code 10003.
						contactsHandler.sendEmptyMessage(10003);
					}
				});
	}

	/**
	 * First collects the positive ids of exceptContacts. Type 1 also drops ids already in
	 * selectedContacts. For example, keys {5, 7, 12, 9527} with 7 selected give {5, 12} for type 1
	 * and {5, 7, 12} for type 0. The result is then sorted by ContactHelper.sortContacts.
	 */
	private ArrayList<CloudContact> collectContacts(
			HashMap<Long, CloudContact> map) {
		ArrayList<CloudContact> cs = new ArrayList<>();
		HashSet<Long> ex = new HashSet<>();
		if (exceptContacts != null && !exceptContacts.isEmpty()) {
			for (int i = 0; i < exceptContacts.size(); i++) {
				CloudContact c = exceptContacts.get(i);
				if (c != null && c.getId() > 0) {
					ex.add(c.getId());
				}
			}
		}
		if (contactType == 1) {
			for (long id : map.keySet()) {
				boolean shouldIgnore = false;
				if (selectedContacts != null && !selectedContacts.isEmpty()) {
					for (int i = 0; i < selectedContacts.size(); i++) {
						if (id == selectedContacts.get(i).getId()) {
							shouldIgnore = true;
						}
					}
				}
				if (!ex.isEmpty() && ex.contains(id)) {
					shouldIgnore = true;
				}
				if (!shouldIgnore) {
					cs.add(map.get(id));
				}
			}
		} else {
			for (long id : map.keySet()) {
				boolean shouldIgnore = false;
				if (!ex.isEmpty() && ex.contains(id)) {
					shouldIgnore = true;
				}
				if (!shouldIgnore) {
					cs.add(map.get(id));
				}
			}
		}
		return ContactHelper.sortContacts(cs);
	}

	/**
	 * Matches the current user by getAccountId, not getId. If no entry matches, getContact2 is
	 * inserted at index 0, so the user appears first.
	 */
	protected void ensureSelfInList(ArrayList<CloudContact> cs) {
		if (cs == null || !showMyself)
			return;
		boolean selfInList = false;
		for (int i = 0; i < cs.size(); i++) {
			CloudContact c = cs.get(i);
			if (c.getAccountId() == BaseApplication.getInstance().getUserId()) {
				selfInList = true;
				break;
			}
		}
		if (!selfInList) {
			cs.add(0, BaseApplication.getInstance().getContact2());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count the pull-to-refresh header rows, so this converts to an adapter
		// index; a negative result means a header was tapped and is ignored.
		position = position
				- listView.getRefreshableView().getHeaderViewsCount();
		KeyboardUtil.hideSoftInput(self, searchEditText);
		ArrayList<CloudContact> cs = adapter.getContacts();
		if (position < 0)
			return;
		// In single-select mode, with the listener from onCreate, a tap finishes at once with that
		// contact; otherwise the tap toggles its check.
		if (singleSelect == 1 && getSingleSelectListener() != null) {
			getSingleSelectListener().onContactSelected(cs.get(position));
			return;
		}
		// A contact missing from the checked map or mapped to false becomes checked; one mapped to
		// true becomes unchecked.
		if (adapter.getCheckedMap().containsKey(cs.get(position).getId())
				&& adapter.getCheckedMap().get(cs.get(position).getId())) {
			adapter.setChecked(cs.get(position), false);
		} else {
			adapter.setChecked(cs.get(position), true);
		}
		selectedContacts = getSelectedContacts();
		refreshSelectedViews();
	}

	/**
	 * Walks the full contacts list rather than the filtered one, so picks hidden by the search
	 * stay included. The result keeps the order of contacts.
	 */
	public ArrayList<CloudContact> getSelectedContacts() {
		ArrayList<CloudContact> selectedContacts = new ArrayList<>();
		if (contacts == null || contacts.size() == 0) {
			return selectedContacts;
		}
		for (int i = 0; i < contacts.size(); i++) {
			if (adapter.getCheckedMap().containsKey(
					contacts.get(i).getId())
					&& adapter.getCheckedMap().get(
							contacts.get(i).getId())) {
				selectedContacts.add(contacts.get(i));
			}
		}
		return selectedContacts;
	}

	protected void initSingleSelectListener() {
		singleSelectListener = new SingleSelectListener() {
			@Override
			public void onContactSelected(CloudContact contact) {
				finishWithResult(contact);
			}
		};
	}

	/**
	 * Checks each preselected contact with a positive id in the adapter, then rebuilds the row of
	 * selected tabs.
	 */
	protected void restoreSelected() {
		selectedContainer.removeAllViews();
		for (int i = 0; i < selectedContacts.size(); i++) {
			if (selectedContacts.get(i) != null
					&& selectedContacts.get(i).getId() > 0) {
				adapter.setChecked(selectedContacts.get(i), true);
			}
			refreshSelectedViews();
		}
	}

	/**
	 * Rebuilds the whole row on every call. A tab's click unchecks its contact and rebuilds the
	 * row again, which removes that tab.
	 */
	protected void refreshSelectedViews() {
		ArrayList<CloudContact> cs = getSelectedContacts();
		selectedContainer.removeAllViews();
		LogoTab view;
		for (int i = 0; i < cs.size(); i++) {
			final CloudContact item = cs.get(i);
			if (item == null || item.getId() <= 0)
				continue;
			view = createLogoTab(item);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.setChecked(item, false);
					refreshSelectedViews();
				}
			});
			selectedContainer.addView(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the single-select listener that onItemClick reads.
		initSingleSelectListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
