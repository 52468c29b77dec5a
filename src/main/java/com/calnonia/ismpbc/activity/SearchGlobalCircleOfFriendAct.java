/*
 * Searches contacts by name on the server, page by page, and opens
 * SearchGlobalCircleOfFriendPersonAct for the contact tapped, passing the keyword along. pageNum
 * is shared state: a new search or a pull-down refresh resets it to 1, and pull-up load-more
 * increments it. Page 1 replaces contacts and later pages append to it. The page registers on the
 * event bus while it is alive and finishes when the search-cancel action arrives.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchPeopleListAdapter;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import http.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGlobalCircleOfFriendAct extends BaseActivity {
	private EditText searchEdit;
	private ImageView backImage;
	private ImageView delSearchImage;
	private TextView cancelText;
	private TextView titleText;
	private RecyclerView recyclerView;
	private SpringView springView;
	private SearchPeopleListAdapter adapter;
	private View emptyView;
	private String keyword = "";
	/**
	 * Pages are 1-based and each asks for pageSize entries.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	private List<CloudContact> contacts = new ArrayList<>();

	private void setupList() {
		recyclerView.setHasFixedSize(true);
		springView.setType(SpringView.Type.FOLLOW);
		springView.setGive(SpringView.Give.BOTH);
		springView.setHeader(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView(self));
		springView.setFooter(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView(self));
		LinearLayoutManager ms = new LinearLayoutManager(self);
		recyclerView.setLayoutManager(ms);
		((SimpleItemAnimator)recyclerView.getItemAnimator())
				.setSupportsChangeAnimations(false);
		searchEdit.setHint("搜索朋友圈");
		titleText.setText("搜索联系人的朋友圈");
		// A keyword passed in at launch starts a first-page search at once. This runs before
		// bindListeners, so the clear button is made visible here by hand.
		if (!TextUtils.isEmpty(keyword)) {
			searchEdit.setText(keyword);
			searchEdit.setSelection(searchEdit.getText().length());
			delSearchImage.setVisibility(View.VISIBLE);
			pageNum = 1;
			requestContacts();
		}
	}

	private void setupAdapter() {
		if (adapter == null) {
			adapter = new SearchPeopleListAdapter(self, contacts);
			recyclerView.setAdapter(adapter);
			adapter.setKeyword(keyword);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setKeyword(keyword);
			adapter.notifyDataSetChanged();
		}
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
				// Positions past the end of the list are ignored. Otherwise the tapped contact and
				// the current keyword go to the per-person search page.
				if (contacts == null || contacts.size() - 1 < i) {
					return;
				}
				CloudContact contact = contacts.get(i);
				Intent intent = new Intent(self, SearchGlobalCircleOfFriendPersonAct.class);
				intent.putExtra("key", keyword);
				intent.putExtra("searchContact", contact);
				ActivityNavigator.startActivity(self, intent, 0);

			}
		});
	}

	/**
	 * Parses the whole response again, expecting "ok", "msg" and a "data" object holding a "list"
	 * array of contacts. When "ok" is false it shows msg and returns an empty list. Any exception,
	 * including a missing "data" object, which leaves tmpJSO null, makes it return null instead.
	 */
	private ArrayList<CloudContact> parseContacts(String result) {
		ArrayList<CloudContact> contacts = new ArrayList<>();
		String msg = "";
		try {
			JSONObject jo = new JSONObject(result);
			boolean isSuccess = jo.optBoolean("ok");
			msg = jo.optString("msg");
			if (isSuccess) {
				JSONObject tmpJSO = jo.optJSONObject("data");
				JSONArray array = tmpJSO.optJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int k = 0; k < array.length(); k++) {
						CloudContact tmpCacheContact =
								CloudContact.toCloudContact(array.getJSONObject(k));
						contacts.add(tmpCacheContact);
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			contacts = null;
		}
		return contacts;
	}

	/**
	 * Asynchronous: a failure shows the network-error toast. A success with "ok" true clears the
	 * list only for page 1 and then appends the parsed page; for example, page 2 with 20 results
	 * grows 20 contacts to 40. A success with "ok" false leaves the list unchanged. The refresh
	 * animation is stopped on every path.
	 */
	private void requestContacts() {
		RoomApi.searchAccountListByName(keyword, pageNum, pageSize, new RequestListener() {
			@Override
			public void onFailure(Object requestTag, HTTPException e) {
				stopLoading();
				showToast(getString(R.string.net_error));
				springView.onFinishFreshAndLoad();
			}

			@Override
			public void onSuccess(Object requestTag, String result) {
				stopLoading();
				try {
					JSONObject jo = new JSONObject(result);
					String msg = jo.optString("msg");
					boolean isSuccess = jo.optBoolean("ok");
					int code = jo.optInt("code");
					if (isSuccess) {
						if (pageNum == 1) {
							contacts.clear();
						}
						ArrayList<CloudContact> parsed = parseContacts(result);
						if (parsed != null) {
							contacts.addAll(parsed);
						}
						setupAdapter();
						updateEmptyState();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached even when the response is not valid JSON, so the spring view never stays
				// stuck refreshing.
				springView.onFinishFreshAndLoad();

			}
		});
	}

	private void updateEmptyState() {
		if (contacts != null && contacts.size() > 0) {
			emptyView.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stored untrimmed; Enter trims it before the request.
				keyword = searchEdit.getText().toString();
				if (StringUtil.isEmpty(searchEdit.getText().toString())) {
					delSearchImage.setVisibility(View.INVISIBLE);
				} else {
					delSearchImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					keyword = searchEdit.getText().toString().trim();
					if (StringUtil.isEmpty(keyword)) {
						showToast("输入框为空，请输入");
					} else {
						KeyboardUtil.hideSoftInput(self, searchEdit);
						// A new search always starts again from page 1, so its results replace the
						// old ones.
						pageNum = 1;
						requestContacts();
					}
				}
				// Returning false leaves every key, Enter included, to the field's normal
				// handling.
				return false;
			}
		});
		delSearchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which resets keyword and hides this button;
				// the list is emptied locally without any request.
				searchEdit.setText("");
				contacts.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.calnonia.action.search.cancle");
				eventBus.post(intent);
				KeyboardUtil.hideSoftInput(self, searchEdit);
				finish();
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(self, searchEdit);
				finish();
			}
		});
		// Pull down reloads from page 1; pull up asks for the next page with the same keyword.
		springView.setListener(new SpringView.SpringListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				requestContacts();
			}

			@Override
			public void onLoadMore() {
				pageNum++;
				requestContacts();
			}
		});
	}

	@Override
	public void afterContentSet() {
		// The registration here is paired with the unregister in onActivityDestroyed, so events
		// stop once the page is destroyed.
		eventBus.register(this);
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getAction() == "com.calnonia.action.search.cancle") {
			KeyboardUtil.hideSoftInput(self, searchEdit);
			finish();
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_search_global_people;
	}

	@Override
	protected void readIntentArgs(Bundle args) {
		super.readIntentArgs(args);
		if (args == null) {
			return;
		}
		// "key" may be absent, which leaves keyword null; setupList's TextUtils.isEmpty check
		// treats that as no initial search.
		keyword = args.getString("key");
		String atIds = args.getString("atIds");
	}

	@Override
	protected void bindViews(View cv) {
		searchEdit = findView(R.id.editText_Search);
		backImage = findView(R.id.iv_back);
		delSearchImage = findView(R.id.btn_del_search);
		cancelText = findView(R.id.tv_cancel);
		titleText = findView(R.id.tv_title);
		recyclerView = cv.findViewById(R.id.recyclerView);
		springView = cv.findViewById(R.id.swipeRefreshLayout);
		emptyView = findView(R.id.view_empty);

		// setupList may start the first request before the listeners exist; its callbacks only
		// touch views that are already bound here.
		setupList();
		bindListeners();
	}
}
