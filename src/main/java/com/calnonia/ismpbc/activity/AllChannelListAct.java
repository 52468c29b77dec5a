/*
 * Shows a pull-to-refresh, auto-loading list of channels, chosen by a type read from the intent:
 * all, joined or created. A refresh calls loadChannels(null), which replaces the adapter's data.
 * Load-more passes the joined ids of the current channels so the server can exclude them, and the
 * results are appended. The callback's onSuccess parses the JSON into Channel objects, and
 * onResponse receives that list and hands its size to the refresh layout.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.account.BaseApplication;
import com.calnonia.util.ToastHelper;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ChannelAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllChannelListAct extends BaseActivity {

	private CusCanRefreshLayout refreshLayout;
	private ChannelAdapter channelAdapter;
	private ArrayList<Channel> channels = new ArrayList<>();

	/**
	 * Read in readIntentArgs; bindViews uses it for the title, and loadChannels uses it to pick
	 * the API call.
	 */
	private int channelType = 0;
	//0: 默认查询全部的俱乐部；
	//1: 查询加入的俱乐部；
	//2: 查询自己建立的俱乐部

	private void loadChannels(String excludeIds) {

		// On refresh, the page size grows to cover the rows already shown, for example 35 loaded
		// gives max(20, 35) = 35; load-more always asks for 20.
		int pageSize = 20;
		if (TextUtils.isEmpty(excludeIds)) {
			pageSize = Math.max(20, channelAdapter == null ? 0 : channelAdapter.getData().size());
		}
		RoomApi.MainThreadParsingCallback callBack = new RoomApi.MainThreadParsingCallback() {
			@Override
			public void onResponse(Object tag, Object result) {
				refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
					@Override
					public int getItemCount() {
						ArrayList<Channel> list = (ArrayList<Channel>) result;
						// The list is cleared only on a refresh, so paging appends while a refresh
						// replaces.
						if (StringUtil.isEmpty(excludeIds) && channelAdapter.getData().size() > 0)
							channelAdapter.getData().clear();
						if (list != null)
							channelAdapter.getData().addAll(list);
						return list.size();
					}
				});
			}

			@Override
			public void onFailure(Object tag, String errmsg) {
				ToastHelper.show(errmsg);
				// Passing null ends the refresh or load state without adding rows.
				refreshLayout.showFirstPageData(null);
			}

			@Override
			public Object onSuccess(Object tag, JSONObject obj) {
				JSONArray list = JsonUtil.getValue(obj, "list", JSONArray.class);
				ArrayList<Channel> channelList = new ArrayList<>();
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						// An entry that fails to parse is skipped, so the returned count can be
						// smaller than the server's list.
						try {
							JSONObject jo = list.getJSONObject(i);
							Channel channel = new Channel(jo);
							channelList.add(channel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return channelList;
			}
		};
		if (channelType == 0) {
			// Only this query takes excludeIds and pageSize; the joined and created queries take
			// just the user id.
			AldeRioApi.getChannelList(null, null, null, -1, 0, 0L, 0L, 0L, 0L, excludeIds, pageSize, callBack);
		} else if (channelType == 1) {
			AldeRioApi.getJoinedChannelList(BaseApplication.getInstance().getUserId(), callBack);
		} else if (channelType == 2) {
			AldeRioApi.getCreatedChannelList(BaseApplication.getInstance().getUserId(), callBack);
		}
	}

	@Override
	protected void bindViews(View v) {

		Topbar topbar = findViewById(R.id.topbar);
		String title = "全部俱乐部";
		if (channelType == 1){
			title = "加入的俱乐部";
		}else if (channelType == 2){
			title = "自建的俱乐部";
		}
		topbar.setTitle(title);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {

			}

			@Override
			public void onCenterClick(View v) {

			}
		});

		refreshLayout = findViewById(R.id.refresh_view);
		// Matches the load-more page size of 20.
		refreshLayout.setCurPageSize(20);
		refreshLayout.setAutoLoadMoreEnable(true);
		refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
			@Override
			public void onRefresh() {

				loadChannels(null);
			}

			@Override
			public void onLoadMore() {

				loadChannels(IdListJoiner.joinIds(channels));
			}
		});

		channelAdapter = new ChannelAdapter(self, channels);
		channelAdapter.setEmptyView(R.layout.layout_public_empty_view,
				(ViewGroup) refreshLayout.getRecyclerView().getParent());
		refreshLayout.setAdapter(channelAdapter);
		// The first load runs after the adapter is attached, since onResponse writes into
		// channelAdapter.
		loadChannels(null);
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {

		super.readIntentArgs(bundle);
		if (bundle != null) {

			channelType = bundle.getInt("BUNDLE_KEY_CHANNEL_TYPE", 0);
		}
	}

	@Override
	protected int getLayoutId2() {

		return R.layout.act_all_channel_list;
	}
}
