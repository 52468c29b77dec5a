/*
 * Handles one channel-list request for SelectChannelTypeAct. onSuccess turns the response's "list"
 * array into Channel objects, and onResponse passes that list to the refresh layout through a
 * ChannelAppendCallback. A failure shows its message and reports a null first page.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChannelLoadCallback extends RoomApi.MainThreadParsingCallback {

	final SelectChannelTypeAct activity;
	/**
	 * The node's type is copied here at request time so parsing does not read the activity's
	 * current selection.
	 */
	final int type;
	final OfficialChannelNode node;
	final String keyword;


	ChannelLoadCallback(SelectChannelTypeAct activity, int type, OfficialChannelNode node, String keyword) {
		this.activity = activity;
		this.type = type;
		this.node = node;
		this.keyword = keyword;
	}

	@Override
	public void onFailure(Object o, String s) {
		ToastHelper.show(s);
		activity.refreshLayout.showFirstPageData(null);
	}

	@Override
	public Object onSuccess(Object o, JSONObject jsonObject) {
		JSONArray array = JsonUtil.getValue(jsonObject, "list", JSONArray.class);
		ArrayList<Channel> list = new ArrayList<>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				// A malformed entry is logged and skipped, and the rest of the page still loads.
				try {
					JSONObject item = array.getJSONObject(i);
					Channel channel = new Channel(item);
					// Type -1 is the recent-channels request; the channel with id 1 is left out of
					// it.
					if (type == -1) {
						if (channel.getId() != 1L) {
							list.add(channel);
						}
					} else {
						list.add(channel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	@Override
	public void onResponse(Object o, Object response) {
		// Compared by identity: if the user has switched category since the request, this response
		// is dropped so it cannot overwrite the newer list.
		if (node != activity.selectedNode) {
			return;
		}
		activity.refreshLayout.showFirstPageData(new ChannelAppendCallback(this, response));
	}
}
