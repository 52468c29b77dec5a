/*
 * Supplies the item count the refresh layout asks for, and fills the activity's channel adapter
 * along the way: it drops old rows when no keyword was given, appends the loaded channels, then
 * lets the activity merge in cached channels for the node.
 */
package com.calnonia.ismpbc.activity;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

class ChannelAppendCallback implements CusCanRefreshLayout.ItemCountProvider {
	final ChannelLoadCallback owner;
	final Object response;

	ChannelAppendCallback(ChannelLoadCallback owner, Object response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public int getItemCount() {
		ArrayList<Channel> list = (ArrayList<Channel>) response;
		// The keyword carries the joined ids from a load-more request, so an empty one marks a
		// first page or refresh and the old rows are replaced instead of extended.
		if (StringUtil.isEmpty(owner.keyword)) {
			if (owner.activity.channelAdapter.getData().size() > 0) {
				owner.activity.channelAdapter.getData().clear();
			}
		}
		if (list != null) {
			owner.activity.channelAdapter.getData().addAll(list);
		}
		owner.activity.mergeChannelsOfType(owner.node);
		return list.size();
	}
}
