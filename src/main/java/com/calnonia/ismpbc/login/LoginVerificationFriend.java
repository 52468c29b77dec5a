/*
 * Runs a login check in which the user picks friends to confirm an account. `readIntentArgs` takes
 * the mobile, password and login json from the intent. `bindViews` then builds the grid, fetches
 * the friend list by mobile and binds the listeners. Taps toggle checked states in
 * `ContactSelectAdapter`, capped at three, and the continue button submits the chosen ids once
 * three are picked. An ok reply saves the login from the stored json and reports login success,
 * while failure codes open `LoginVerificationFriendFailure`.
 */
package com.calnonia.ismpbc.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.account2.AccountApi;
import app.account2.ContactSelectAdapter;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.NoScrollGridView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.contact.LogoTab;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;
import http.ApiCallback;
import app.config.ServerUrls;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerificationFriend extends BaseActivity {

	/**
	 * Extras read in `readIntentArgs`; `json` is parsed only after verification succeeds and is
	 * saved with `password`, so it must be the login reply text.
	 */
	private String mobile = "";
	private String password = "";
	private String json = "";
	/**
	 * The adapter owns the checked state, keyed by grid position, and each position is also an
	 * index into `contacts`.
	 */
	private ContactSelectAdapter adapter;


	private View rootView;
	public Topbar topBar;
	public LinearLayout selectedContainer;
	public Button goOnButton;

	public NoScrollGridView friendGrid;

	/**
	 * `contacts` is replaced on each friend-list reply; `selectedContacts` stays null until the
	 * first grid tap and is then rebuilt after every tap.
	 */
	protected ArrayList<CloudContact> contacts;
	protected ArrayList<CloudContact> selectedContacts;

	@Override
	protected void readIntentArgs(Bundle args) {
		if (args != null) {
			mobile = args.getString("mobile");
			password = args.getString("password");
			json = args.getString("json");
		}
		// Both server calls are keyed by mobile, so an empty value shows a toast and closes the
		// screen.
		if (StringUtil.isEmpty(mobile)) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_login_verification_friend;
	}

	@Override
	protected void bindViews(View rootLayout) {
		rootView = rootLayout;
		topBar = (Topbar) findView(R.id.topbar);
		findView(R.id.ll_select);
		selectedContainer = (LinearLayout) findView(R.id.selectView_layout);
		goOnButton = (Button) findView(R.id.btn_goon);

		friendGrid = (NoScrollGridView) findView(R.id.gridView);
		// The list must exist before `updateAdapter`, so the grid starts empty; the fetch starts
		// after the adapter exists, so the reply takes the notify branch.
		contacts = new ArrayList<CloudContact>();
		updateAdapter();

		loadFriendList();
		initTopBar();
		bindListeners();
	}

	private void loadFriendList() {
		AccountApi.getVerifyFriends(mobile, new ApiCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.showNetworkError(self);
			}

			@Override
			public void onSuccess(Object tag, String json) {
				dismissTip();
				handleFriendListResponse(json);
			}
		});
	}

	/**
	 * Walks `contacts` by index and keeps each position the adapter marks true; a position with no
	 * entry counts as unchecked. The result follows grid order, not tap order, and is empty when
	 * `contacts` is null or empty.
	 */
	public ArrayList<CloudContact> getSelectedContacts() {

		ArrayList<CloudContact> contacts2 = new ArrayList<CloudContact>();
		if (contacts == null || contacts.size() == 0) {
			return contacts2;
		}
		for (int i = 0; i < contacts.size(); i++) {
			if (adapter.getCheckedStates().containsKey(i)
					&& adapter.getCheckedStates().get(i)) {
				CloudContact userC = contacts.get(i);
				contacts2.add(userC);
			}
		}
		return contacts2;
	}

	/***
	 * 获取好友列表
	 * 
	 * @param json
	 */
	public void handleFriendListResponse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			long code = obj.optLong("code");
			boolean ok = obj.optBoolean("ok");
			String msg = obj.optString("msg");
			// The list is reset before `ok` is checked, so each reply rebuilds it from scratch.
			contacts = new ArrayList<CloudContact>();
			if (ok) {
				JSONObject data = obj.optJSONObject("data");

				JSONArray jArray = data.optJSONArray("personList");
				if (jArray != null && jArray.length() >= 0) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jc = jArray.getJSONObject(i);
						CloudContact cc = new CloudContact();
						cc.setId(jc.optLong("aid"));
						cc.setName(jc.optString("name"));
						// Each logo path is made a full URL against `ServerUrls.domainUrl` before
						// it goes into the contact.
						cc.setLogo(ImageUrlUtil.getFullUrl(jc.optString("logo"),
								ServerUrls.domainUrl));
						cc.setRemark(jc.optString("remark"));
						contacts.add(cc);
					}
				}
				updateAdapter();
			} else {
				// Code -1 opens the failure page with `isFriendEnough` false, and -2 opens it with
				// true. Any other code only shows `msg`. Every non-ok branch closes this screen.
				if (code == -1L) {
					openFailurePage(false);
				} else if (code == -2L) {
					openFailurePage(true);
				} else {
					showToast(msg);
				}
				finish();
			}

		} catch (Exception e) {
		}
	}

	/***
	 * 发起验证
	 */
	private void submitVerification() {
		showWaiting();
		// Ids go as one comma-joined string from `joinSelectedIds`, built from `selectedContacts`
		// as of the last tap.
		AccountApi.verifyFriends(self, mobile,joinSelectedIds(), new ApiCallback() {
			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.showNetworkError(self);
			}

			@Override
			public void onSuccess(Object tag, String json) {
				dismissTip();
				handleVerifyResponse(json);
			}
		});
	}

	/**
	 * The first call creates the adapter and attaches it to the grid; later calls swap the data
	 * and notify.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			adapter = new ContactSelectAdapter(self);
			adapter.setData(contacts);
			friendGrid.setAdapter(adapter);
		} else {
			adapter.setData(contacts);
			adapter.notifyDataSetChanged();
		}
	}

	private void bindListeners() {
		goOnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap handler refuses a fourth pick, so this check lets a submit through only
				// with exactly three friends.
				if (selectedContacts == null || selectedContacts.size() < 3) {
					showToast("选择好友数不足");
				} else {
					submitVerification();
				}
			}
		});

		friendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long Id) {
				ArrayList<CloudContact> ccList = (ArrayList<CloudContact>) adapter.getData();
				// A checked position is always unchecked, whatever the count.
				if (adapter.getCheckedStates().containsKey(position)
						&& adapter.getCheckedStates().get(position)) {
					adapter.setPositionChecked(position, false);
				} else {
					// A size above two means three are already chosen; a new pick is refused
					// before it is checked, so the count never passes three.
					if (selectedContacts != null && selectedContacts.size() > 2) {
						showToast("最多选择三个");
						return;
					}
					adapter.setPositionChecked(position, true);
				}
				// The selection is recomputed after every change, so the button check and
				// `joinSelectedIds` see the current picks.
				selectedContacts = getSelectedContacts();
				refreshSelectedView();
			}
		});
	}

	private void initTopBar() {
		topBar.setTitle("好友验证");
		topBar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick(View btn) {
			}

			@Override
			public void onBackClick(View btn) {
				finish();
			}

			@Override
			public void onTitleClick(View btn) {
			}

		});

	}

	public void handleVerifyResponse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			long code = obj.optLong("code");
			boolean ok = obj.optBoolean("ok");
			String msg = obj.optString("msg");
			// On ok, the login json passed in at start, not this reply, is saved with mobile and
			// password. If that json fails to parse, the save is skipped but `onLoginSuccess`
			// still runs.
			if (ok) {
				try {
					AccountApi.saveLoginInfo(self, mobile, password,
							new JSONObject(this.json), 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AccountApi.onLoginSuccess(self);
				finish();
			} else {
				// Only code -1 leaves the screen; other codes show `msg` and keep the current
				// picks so the user can submit again.
				if (code == -1L) {
					openFailurePage(false);
					finish();
				} else if (code == -2L) {
					showToast(msg);
				} else {
					showToast(msg);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * `friendEnough` travels as the `isFriendEnough` extra, which the failure screen reads to pick
	 * its reason text.
	 */
	private void openFailurePage(boolean friendEnough) {
		Intent i = new Intent(self, LoginVerificationFriendFailure.class);
		i.putExtra("mobile", mobile);
		i.putExtra("isFriendEnough", friendEnough);
		startActivity(i);
	}

	/**
	 * For ids 5, 9 and 12, the loop builds ",5,9,12", which is handed to `StringUtil.trimComma`. A
	 * null or empty selection gives "".
	 */
	private String joinSelectedIds() {
		if (selectedContacts != null && selectedContacts.size() != 0) {
			String ids = "";
			for (int i = 0; i < selectedContacts.size(); i++) {
				ids += "," + selectedContacts.get(i).getId();
			}
			return StringUtil.trimComma(ids);
		}
		return "";
	}

	/**
	 * Clears the strip and rebuilds it on each call, adding one logo tab per selected contact in
	 * grid order and skipping null entries.
	 */
	protected void refreshSelectedView() {
		ArrayList<CloudContact> users = getSelectedContacts();
		selectedContainer.removeAllViews();
		for (int i = 0; i < users.size(); i++) {
			CloudContact cc = users.get(i);
			if (cc == null) {
				continue;
			}
			RelativeLayout tab = createLogoTab(cc);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			selectedContainer.addView(tab);
		}
	}

	/**
	 * Wraps the cloud contact in a `Contact` with a null second argument and draws it at 44 by 44.
	 */
	private LogoTab createLogoTab(CloudContact cc) {
		return new LogoTab(self, new Contact(cc, null), 44, 44);
	}
}
