/*
 * Shows the territory entries of one contact passed in the launching extras, with keyword search,
 * pull-to-refresh and load-more. The contact is read in readIntentArgs, then bindViews calls
 * initViews, which starts the first loadMapList; each response goes through parseMapList into
 * mapList, then updateAdapter and updateEmptyState. The adapter renders mapList itself, so
 * clearing or appending to that list and notifying it is how the screen changes. The field
 * searchIds steers each request: empty means a refresh that replaces the list, non-empty means
 * load-more that appends. Enter, pull-down and the clear button all reset or change the state the
 * next request reads.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.calnonia.ismpbc.adapter.FindMapAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

import org.json.JSONArray;
import org.json.JSONObject;

import http.RequestListener;

/**
 * 搜索某个联系人的地盘
 */
public class SearchGlobalTerritoryByOneAct extends BaseActivity {
	private EditText searchEdit;
	private String keyword = "";
	private ImageView backView, clearView;
	private TextView cancelView, typeView,titleView;

	private RecyclerView recyclerView;
	private SpringView springView;
	private View emptyView;

	private FindMapAdapter adapter;
	/**
	 * Set by the first delete key on an empty field and cleared once the field gets text, so
	 * leaving by delete needs two presses on an empty field.
	 */
	private boolean exitArmed = false;//true表示输入框为空时已按过一次删除键，再按则退出
	private List<FindMap> mapList = new ArrayList<>();

	private int pageSize = 20;
	/**
	 * Comma-joined ids of loaded entries sent with a load-more request; empty for a first page or
	 * refresh, and loadMapList's success handler uses this to choose between append and replace.
	 */
	private String searchIds;
	private CloudContact contact;

	@Override
	protected void readIntentArgs(Bundle extras) {
		super.readIntentArgs(extras);
		// With no extras, contact stays null and bindViews finishes the activity instead.
		if (extras == null) {
			return;
		}
		contact = (CloudContact) extras.getSerializable("searchContact");
		if (contact == null) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_search_global_people;
	}

	@Override
	protected void bindViews(View contentView) {
		searchEdit = (EditText) findView(R.id.editText_Search);
		backView = (ImageView) findView(R.id.iv_back);
		clearView = (ImageView) findView(R.id.btn_del_search);
		cancelView = (TextView) findView(R.id.tv_cancel);
		typeView = (TextView) findView(R.id.tv_type);
		titleView = (TextView) findView(R.id.tv_title);

		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
		springView = (SpringView) contentView.findViewById(R.id.swipeRefreshLayout);
		emptyView = findView(R.id.view_empty);
		// Checked again here because initViews reads contact.getName() and loadMapList reads
		// contact.getAccountId(), so a null contact must stop before either runs.
		if (contact == null) {
			finish();
			return;
		}
		initViews();
		initListeners();
	}

	private void initViews() {
		recyclerView.setHasFixedSize(true);

		//刷新框架
		springView.setType(SpringView.Type.FOLLOW);
		springView.setGive(SpringView.Give.BOTH);
		springView.setHeader(new SpringHeaderView(self));
		springView.setFooter(new SpringFooterView(self));

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
		recyclerView.setLayoutManager(linearLayoutManager);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		searchEdit.setHint("搜索");
		titleView.setText("地盘");

		typeView.setText(contact.getName());
		typeView.setVisibility(View.VISIBLE);

		// Starts with no loaded ids so the first request counts as a refresh.
		searchIds = "";
		loadMapList();
		recyclerView.setBackgroundResource(R.color.white);
	}

	private void updateAdapter() {
		// The adapter is built once around the same mapList object, so later changes to that list
		// only need a notify call; the click listener is set again on each call.
		if (adapter == null) {
			adapter = new FindMapAdapter(self, mapList);
			recyclerView.setAdapter(adapter);
		}
		adapter.setKeyword(keyword);
		adapter.setShowSiteType(true);
		adapter.notifyDataSetChanged();
		//设置地盘条目的点击监听
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				if (position >= 0 && position <= mapList.size()) {
					Analytics.getInstance().onEvent("clk_concern_item_enter_detail");
					FindMap findMap = mapList.get(position);
					ActivityNavigator.openEngagementDetail(self, findMap.getId(), findMap.getMtype(), findMap);
				}
			}
		});
	}

	/**
	 * Returns the entries from data.list when the reply's ok flag is true; when it is false it
	 * shows the reply's msg and returns an empty list. Any exception, including a missing data
	 * object or list, yields null, which callers treat as nothing to add.
	 */
	private List<FindMap> parseMapList(String resJson) {
		boolean isOK = false;
		String msg = "";
		List<FindMap> DataList = new ArrayList<>();
		try {
			JSONObject jo = new JSONObject(resJson);
			isOK = jo.optBoolean("ok");
			msg = jo.optString("msg");

			if (isOK) {
				JSONArray json = jo.optJSONObject("data").optJSONArray("list");
				for (int i = 0; i < json.length(); i++) {
					JSONObject param = json.optJSONObject(i);
					FindMap findMap = new FindMap(param);
					DataList.add(findMap);
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return DataList;
	}

	private void loadMapList() {
		// The request uses the current keyword and searchIds, so callers set both before calling;
		// both callbacks stop the pull-to-refresh, tip and loading indicators first.
		FeedApi.getPersonFeed(contact.getAccountId(), 2, pageSize, searchIds, keyword, 0L, 0L, new RequestListener() {
			@Override
			public void onFailure(Object tag, HTTPException error) {
				springView.onFinishFreshAndLoad();
				dismissTip();
				stopLoading();
				updateEmptyState();
				showToast(getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object reply, String response) {
				springView.onFinishFreshAndLoad();
				dismissTip();
				stopLoading();

				// 有已加载的id时为加载更多，追加；否则为刷新，替换
				if (StringUtil.isNotEmpty(searchIds)) {
					List<FindMap> indexList = parseMapList(response);
					if (indexList != null) {
						mapList.addAll(indexList);
					}
				} else {
					List<FindMap> indexList = parseMapList(response);
					mapList.clear();
					if (indexList != null) {
						mapList.addAll(indexList);
					}
				}

				updateAdapter();
				updateEmptyState();

			}
		});
	}

	private void updateEmptyState() {
		// The title row is hidden together with the list whenever there are no entries.
		if (mapList != null && mapList.size() > 0) {
			emptyView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only tracks the raw text; a search is sent on Enter, refresh or load-more, which
				// read this value then.
				keyword = searchEdit.getText().toString();
				if (StringUtil.isEmpty((searchEdit.getText().toString()))) {
					clearView.setVisibility(View.INVISIBLE);
				} else {
					clearView.setVisibility(View.VISIBLE);
					exitArmed = false;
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
				// Enter trims the keyword and, when non-empty, resets searchIds so the result
				// replaces the current list.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					keyword = searchEdit.getText().toString().trim();
					if (StringUtil.isEmpty(keyword)) {
						showToast("输入框为空，请输入");
					} else {
						KeyboardUtil.hideKeyboard(self, searchEdit);
						searchIds = "";
						loadMapList();
					}
				}
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					// First delete on an empty field only arms the exit and consumes the key; a
					// second one while still empty hides the keyboard and closes the screen.
					if (!exitArmed && StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
						exitArmed = true;
						return true;
					} else {
						if (exitArmed && StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
							KeyboardUtil.hideKeyboard(self, searchEdit);
							finish();
						}
					}
				}
				return false;
			}
		});

		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also empties the shown list at once without a new request.
				searchEdit.setText("");

				mapList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts an Intent with this action on the event bus before closing.
				Intent intent = new Intent("com.calnonia.action.search.cancle");
				eventBus.post(intent);
				KeyboardUtil.hideKeyboard(self, searchEdit);
				finish();
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideKeyboard(self, searchEdit);
				finish();
			}
		});

		springView.setListener(new SpringView.SpringListener() {
			@Override
			public void onRefresh() {
				// Pull-down drops the loaded ids so the response replaces mapList.
				searchIds = "";
				loadMapList();
			}

			@Override
			public void onLoadMore() {
				if (mapList != null && mapList.size() > 0) {
					searchIds = "";
					// Each id is put in front of the string, so entries a, b, c give "c,b,a,"
					// before StringUtil.removeTrailingComma is applied; with an empty list
					// searchIds keeps its value and the request repeats as before.
					for (int i = 0; i < mapList.size(); i++) {
						FindMap findMap = mapList.get(i);
						searchIds = findMap.getId() + "," + searchIds;
					}
					searchIds = StringUtil.removeTrailingComma(searchIds);
				}
				loadMapList();
			}
		});
	}

}
