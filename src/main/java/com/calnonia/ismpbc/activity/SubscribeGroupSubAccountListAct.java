/*
 * Lists the accounts that one subscription group, given by INTENT_HOME_ID, subscribes to, with a
 * search bar that opens the account search screen. Every load, whether from onResume,
 * pull-to-refresh or load-more, passes null as lastIds, so the shown list is replaced each time.
 * On success the callback parses the JSON into AldeRioInfo objects. The refresh layout then
 * applies them to accounts through an item-count provider.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusSubscribeAccountEmptyView;
import com.calnonia.ismpbc.view.CusSubscribeAccountInfoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeGroupSubAccountListAct extends BaseActivity implements View.OnClickListener {

	private long homeId;
	private SubAccountAdapter adapter;
	/**
	 * The adapter is built on this list; only the item-count provider in loadSubAccounts changes
	 * it.
	 */
	private ArrayList<AldeRioInfo> accounts = new ArrayList<>();
	private CusCanRefreshLayout refreshLayout;

	private void initSearchBar() {
		View searchContentFrame = findViewById(R.id.search_content_frame);
		// Right padding of 13 dp, converted to pixels for the screen's density.
		searchContentFrame.setPadding(0, 0, ScreenUtil.dp2px(self, 13), 0);
		searchContentFrame.setOnClickListener(this);
		findViewById(R.id.layout_cancel).setVisibility(View.GONE);
		findViewById(R.id.layout_cancel).setVisibility(View.GONE);
		EditText editText = findViewById(R.id.editText_Search);
		editText.setHint("查找添加更多订阅号");
		// Not focusable, so a tap reaches the click listener and opens the search screen instead
		// of starting text entry.
		editText.setFocusable(false);
		editText.setOnClickListener(this);
	}

	private void initTopBar() {
		Topbar topbar = findViewById(R.id.topbar);
		topbar.setTitle("订阅的订阅号");
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onRightClick(View view) {

			}

			@Override
			public void onLeftClick(View view) {
				finish();
			}

			@Override
			public void onTitleClick(View view) {
			}
		});
	}

	/**
	 * lastIds only decides whether accounts is cleared; it is not sent with the request.
	 */
	private void loadSubAccounts(String lastIds) {
		AldeRioApi.getSubscribedAccountList(homeId, new RoomApi.MainThreadParsingCallback() {
			@Override
			public Object onSuccess(Object tag, JSONObject jo) {
				// If "list" is missing, data stays empty, so the layout later receives zero new
				// items.
				JSONArray subArray = JsonUtil.opt(jo, "list", JSONArray.class);
				ArrayList<AldeRioInfo> data = new ArrayList<>();
				if (subArray != null && subArray.length() > 0) {
					for (int i = 0; i < subArray.length(); i++) {
						JSONObject item;
						try {
							item = subArray.getJSONObject(i);
							AldeRioInfo subAccount = new AldeRioInfo(item);
							data.add(subAccount);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return data;
			}

			@Override
			public void onResponse(Object tag, final Object result) {
				refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
					@Override
					public int getItemCount() {
						// Null or empty lastIds means a fresh load, so old rows are dropped before
						// the new batch is added.
						if (TextUtils.isEmpty(lastIds)) {
							accounts.clear();
						}
						ArrayList<AldeRioInfo> data = (ArrayList<AldeRioInfo>) result;
						if (data == null) {
							return 0;
						}
						accounts.addAll(data);
						// Returns this batch's size, not the accumulated total; with lastIds null
						// the two are equal.
						return data.size();
					}
				});
			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				// Null tells the layout that no data arrived; no error message is shown here.
				refreshLayout.showFirstPageData(null);
			}
		});
	}

	@Override
	protected void bindViews(View view) {
		initTopBar();
		initSearchBar();
		refreshLayout = findViewById(R.id.sub_account_list);
		refreshLayout.setAutoLoadMoreEnable(false);
		adapter = new SubAccountAdapter(accounts);
		adapter.setEmptyView(new CusSubscribeAccountEmptyView(self));
		refreshLayout.setAdapter(adapter);
		refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
			@Override
			public void onLoadMore() {
				loadSubAccounts(null);
			}

			@Override
			public void onRefresh() {
				// Starts a fresh load that replaces the accounts already shown.
				loadSubAccounts(null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_content_frame:
			// The frame and the non-focusable text field both open the same search screen.
			case R.id.editText_Search:{
				Intent intent = new Intent(self, SearchSubscribeAccountAct.class);
				ActivityNavigator.start(self, intent);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSubAccounts(null);
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		if (null != bundle) {
			// Defaults to 0 when the key is absent.
			homeId = bundle.getLong("INTENT_HOME_ID");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_group_subscribe_accountlist;
	}

	private class SubAccountAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
		public SubAccountAdapter(List<AldeRioInfo> data) {
			super(R.layout.item_subscribe_account, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, AldeRioInfo item) {
			((CusSubscribeAccountInfoView) holder.getView(R.id.subscribe_account_view)).bind(item, true, null);
		}
	}
}
