/*
 * Lets the user pick a channel from category tabs and returns it to the caller. reloadNodes builds
 * the tabs from the application's channel-type list, putting a recent-publish tab first and, in
 * mode 1, an admin-account tab second. Picking a tab sets selectedNode and calls loadChannels,
 * which chooses the request by the node's type and hands it a ChannelLoadCallback. That callback
 * fills the adapter and calls mergeChannelsOfType, which adds followed channels from the account
 * cache and sorts. Any response whose node is no longer selectedNode is dropped, so only the
 * visible tab changes the list.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ChannelAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;
import com.calnonia.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChannelTypeAct extends BaseActivity {
	private TopBarForMultiFunc topBar;
	private TopBarForMultiFunc categoryBar;
	/**
	 * Package-private because ChannelLoadCallback and ChannelAppendCallback read them.
	 */
	CusCanRefreshLayout refreshLayout;
	OfficialChannelNode selectedNode;
	ChannelAdapter channelAdapter;
	/**
	 * Id -1 row placed at the top of an empty recent tab; the comparator sorts negative ids first.
	 */
	private Channel placeholderChannel;
	private Comparator<Channel> channelComparator;
	private String templateId;
	/**
	 * Index i here matches title index i in categoryBar, which onCategorySelected relies on.
	 */
	private ArrayList<OfficialChannelNode> nodes = new ArrayList<>();
	private ArrayList<Channel> channels = new ArrayList<>();
	/**
	 * Replaced in bindViews by the account's followed-channel cache; mergeChannelsOfType reads it
	 * under its own lock.
	 */
	private HashMap<String, AbsModel> channelCache = new HashMap<>();
	/**
	 * 0 by default; 1 changes the title and may add the admin-account tab.
	 */
	private int mode = 0;

	@Override
	public void afterContentSet() {
		eventBus.register(this);
	}

	@Override
	protected void bindViews(View contentView) {
		topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
		topBar.showArrowBack();
		topBar.setTitleList(mode == 0 ? "选择分类俱乐部" : "选择发布");
		topBar.layoutTitleWithRight();
		topBar.setListener(new TopBarForMultiFunc.TopBarListener() {

			@Override
			public void onMoodClick() {
			}

			@Override
			public void onLogoClick() {
			}

			@Override
			public void onButtonClick(int id) {
				// Button id 99 closes the screen without a result.
				if (id == 99) {
					finish();
				}
			}

			@Override
			public void onTitleClick(int id) {
			}
		});
		categoryBar = (TopBarForMultiFunc) findViewById(R.id.topbar_selector);
		categoryBar.setItemSpacing(ScreenUtil.dipToPx(self,10.0F));
		categoryBar.setListener(new TopBarForMultiFunc.TopBarListener() {

			@Override
			public void onMoodClick() {
			}

			@Override
			public void onLogoClick() {
			}

			@Override
			public void onButtonClick(int id) {
			}

			@Override
			public void onTitleClick(int index) {
				onCategorySelected(index);
			}
		});

		refreshLayout = (CusCanRefreshLayout) findViewById(R.id.refresh_view);
		// 20 rows per page, matching the load-more page size in loadChannels.
		refreshLayout.setCurPageSize(20);
		refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
			@Override
			public void onRefresh() {
				loadChannels(null, false);
			}

			@Override
			public void onLoadMore() {
				// The ids of channels already held are sent as the paging marker, and
				// ChannelLoadCallback treats a non-empty value as an append.
				loadChannels(IdListJoiner.joinIds(channels), false);
			}
		});
		channelAdapter = new ChannelAdapter(self, channels);
		channelAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
		channelAdapter.setClickListener(new ChannelAdapter.ChannelClickListener() {
			@Override
			public void onItemClick(Channel channel) {
				// Only checked when a template was requested and the channel lists template ids;
				// the match is a substring search, and a channel with no template ids passes.
				if (StringUtil.isNotEmpty(templateId)) {
					if (StringUtil.isNotEmpty(channel.getTemplateIds())) {
						if (channel.getTemplateIds().indexOf(templateId) == -1) {
							ToastUtil.showToast("此俱乐部没有分享链接的模板, 请换一个俱乐部!");
							return;
						}
					}
				}
				Intent intent = new Intent();
				// The caller receives the chosen channel under "RETURN_KEY_CHANNEL" with
				// RESULT_OK.
				intent.putExtra("RETURN_KEY_CHANNEL", channel);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		refreshLayout.setAdapter(channelAdapter);

		refreshLayout.showLoading();

		placeholderChannel = new Channel();
		placeholderChannel.setId(-1L);

		// If the type list is not yet loaded, this only starts that load, and the tabs are built
		// later by onEventMainThread.
		reloadNodes();
		channelCache = EntityCacheController.switchAccountCache().getFollowedChannels();
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		super.onEventMainThread(intent);
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			// Rebuilds the tabs when the official channel list changes, including after the load
			// reloadNodes started.
			if ("RmsgChannelListFragment_INTENT_UPDATE_OFFICIAL_CHANNEL_LIST".equals(intent.getAction())) {
				reloadNodes();
			}
		}
	}

	@Override
	protected void readIntentArgs(Bundle ioBundle) {
		// With no bundle, no template filter applies and mode stays 0.
		if (ioBundle != null) {
			templateId = ioBundle.getString("template");
			mode = ioBundle.getInt("BUNDLE_KEY_MODE", 0);
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_select_channel_type;
	}


	private void onCategorySelected(int index) {
		// Tapping the tab already shown does nothing.
		if (selectedNode == nodes.get(index)) {
			return;
		}
		categoryBar.updateSelectedTitle(index, true);
		selectedNode = nodes.get(index);
		// Negative types (recent -1, account -2) come as one list, so auto load-more is switched
		// off for them.
		if (selectedNode.getType() >= 0) {
			refreshLayout.setAutoLoadMoreEnable(true);
		} else {
			refreshLayout.setAutoLoadMoreEnable(false);
		}
		loadChannels(null, true);
	}

	private void loadChannels(String ids, boolean showLoading) {
		if (showLoading) {
			refreshLayout.resetData();
			refreshLayout.showLoading();
		}
		refreshLayout.setAutoLoadMoreEnable(selectedNode == null || selectedNode.getType() >= 0);
   		int pageSize = 0;
   		// A first page or refresh asks for at least as many rows as are shown, e.g. 35 shown gives
   		// 35 and 5 shown gives 20; load-more always asks for 20.
   		if (TextUtils.isEmpty(ids)) {
   			pageSize = Math.max(20, channelAdapter == null ? 0 : channelAdapter.getData().size());
		} else {
   			pageSize = 20;
		}
		int type = selectedNode == null ? 0 : selectedNode.getType();
		OfficialChannelNode node = selectedNode;
		ChannelLoadCallback cb = new ChannelLoadCallback(this, type, node, ids);
		// Only the general list request takes ids and pageSize; the recent and account requests
		// ignore them.
		if (type == -1) {
			AldeRioApi.requestRecentChannels(BaseApplication.getInstance().getUserId(), cb);
		} else if (type == -2) {
			AldeRioApi.requestAccountChannels(BaseApplication.getInstance().getUserId(), 2, cb);
		} else {
			AldeRioApi.requestChannelList(null, null, null, 1, type, 0L, 0L, 0L, 0L, ids, pageSize, cb);
		}
	}

	/**
	 * Appends the user's owned channels below the placeholder in the recent tab; auto load-more is
	 * off and nothing is cleared first.
	 */
	private void loadAccountChannels() {
		OfficialChannelNode current = selectedNode;
		refreshLayout.setAutoLoadMoreEnable(false);
		AldeRioApi.requestOwnedChannels(new RoomApi.MainThreadParsingCallback() {
			@Override
			public void onFailure(Object o, String s) {
				ToastHelper.show(s);
				refreshLayout.showFirstPageData(null);
			}

			@Override
			public Object onSuccess(Object o, JSONObject jsonObject) {
				JSONArray array = JsonUtil.getValue(jsonObject, "list", JSONArray.class);
				ArrayList<Channel> list = new ArrayList<>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject item = array.getJSONObject(i);
							Channel channel = new Channel(item);
							list.add(channel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return list;
			}

			@Override
			public void onResponse(Object o, Object response) {
				// current is the node captured when the request was made; a response for a tab the
				// user has left is ignored.
				if (current != selectedNode) {
					return;
				}
				refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
					@Override
					public int getItemCount() {
						ArrayList<Channel> list = (ArrayList<Channel>) response;
						if (list != null) {
							channelAdapter.getData().addAll(list);
						}
						return list.size();
					}
				});
			}
		});
	}

	/**
	 * Without a type list, asks the application to load one and waits for the update event;
	 * otherwise rebuilds nodes, selects the recent tab and loads it without the full loading view.
	 */
	private void reloadNodes() {
		JSONArray channelTypeList = GroupApplication.getInstance2().getChannelTypeList();
		if (channelTypeList == null) {
			GroupApplication.getInstance2().loadOfficialChannelList();
		} else {
			nodes.clear();
			for (int i = 0; i < channelTypeList.length(); i++) {
				try {
					JSONObject item = channelTypeList.getJSONObject(i);
					OfficialChannelNode node = new OfficialChannelNode(item);
					nodes.add(node);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			OfficialChannelNode node = new OfficialChannelNode.RecentPublishChannelNode();
			nodes.add(0, node);
			// The admin tab is added only in mode 1 when the account has admin channels, and
			// always sits at index 1.
			if (mode == 1) {
				if (!EntityCacheController.switchAccountCache().getAdminChannels().isEmpty()) {
					OfficialChannelNode node1 = new OfficialChannelNode.MyShareAccountChannelNode();
					nodes.add(1, node1);
				}
			}
			selectedNode = node;
			categoryBar.setTitleList(getNodeNames());
			loadChannels(null, false);
		}
	}

	/**
	 * For the recent tab (-1), an empty result gets the placeholder plus a separate owned-channel
	 * load; -2 is left as returned; any other type inserts each cached channel of that type whose
	 * id is not yet in channels, then sorts.
	 */
	final void mergeChannelsOfType(OfficialChannelNode node) {
		int type = node.getType();
		if (type == -1) {
			if (channelAdapter.getData().isEmpty()) {
				channelAdapter.getData().add(placeholderChannel);
				loadAccountChannels();
			}
		} else if (type == -2) {
			//此类型不合并缓存中的俱乐部
		} else {
			// Locks the shared cache map while iterating it.
			synchronized (channelCache) {
				for (Map.Entry<String, AbsModel> entry : channelCache.entrySet()) {
					if (((Channel) entry.getValue()).getType() == type) {
						boolean exists = false;
						for (int i = 0; i < channels.size(); i++) {
							if (channels.get(i).getId() == ((Channel) entry.getValue()).getId()) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							channels.add(0, (Channel) entry.getValue());
						}
					}
				}
				sortChannels();
			}
		}
	}

	/**
	 * Builds the comparator once: negative ids first, then selfFlag 1 before 0, then followFlag 1
	 * before 0; ties return 0, and Collections.sort is stable, so they keep their order. E.g. a
	 * self channel that is not followed sorts ahead of a followed channel that is not self.
	 */
	private void sortChannels() {
		if (channelComparator == null) {
			channelComparator = new Comparator<Channel>() {
				@Override
				public int compare(Channel c1, Channel c2) {
					if (c1.getId() < 0 && c2.getId() > 0) {
						//id 为负的占位项排在最前
						return -1;
					} else if (c1.getId() > 0 && c2.getId() < 0) {
						return 1;
					} else if (c1.getSelfFlag() == 1 && c2.getSelfFlag() == 0) {
						return -1;
					} else if (c1.getSelfFlag() == 0 && c2.getSelfFlag() == 1) {
						return 1;
					} else if (c1.getFollowFlag() == 1 && c2.getFollowFlag() == 0) {
						return -1;
					} else if (c1.getFollowFlag() == 0 && c2.getFollowFlag() == 1) {
						return 1;
					}
					return 0;
				}
			};
		}
		Collections.sort(channels, channelComparator);
	}

	/**
	 * Tab titles in node order, for categoryBar.
	 */
	private String[] getNodeNames() {
		String[] descs = new String[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			descs[i] = nodes.get(i).getName();
		}
		return descs;
	}
}
