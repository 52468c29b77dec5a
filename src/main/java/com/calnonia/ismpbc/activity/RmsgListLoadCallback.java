/*
 * Handles one main-feed request from RmsgListFragment2.requestRmsgs, keeping that request's
 * fragment, seek type and keyword. onSuccess parses the "list" array into Rmsg rows in the
 * fragment's look mode and skips entries that fail to parse. onResponse drops answers for a seek
 * type that is no longer current, sets the headers, and through showFirstPageData replaces or
 * extends the fragment's rmsgList. onFailure shows the message and an empty first page.
 */
package com.calnonia.ismpbc.activity;

import android.text.TextUtils;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.ReadHistoryCache;
import com.calnonia.ismpbc.util.RmsgUnreadCounter;
import com.calnonia.ismpbc.view.CusPersonRelationDepthSelector;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.CacheRemover;
import com.calnonia.util.JsonUtil;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RmsgListLoadCallback extends RoomApi.MainThreadParsingCallback {
    final RmsgListFragment2 fragment;
    final CusPersonRelationDepthSelector.SeekType seekType;
    final String keyword;

    RmsgListLoadCallback(RmsgListFragment2 fragment, CusPersonRelationDepthSelector.SeekType seekType, String keyword) {
        this.fragment = fragment;
        this.seekType = seekType;
        this.keyword = keyword;
    }

    @Override
    public void onFailure(Object request, String returnMsg) {
        ToastUtil.show(returnMsg);
        fragment.refreshLayout.showFirstPageData(null);
    }

    @Override
    public void onResponse(Object request, Object response) {
        // 关系筛选已切换时丢弃旧请求的结果
        if (seekType != fragment.seekType) return;

        // A logged-in feed shows neither extra header, while a logged-out one shows the login
        // prompt.
        fragment.showShareAccountHeader(false);
        fragment.showNotLoginHeader(BaseApplication.getInstance().isLoggedIn() ? false : true);
        fragment.refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
            @Override
            public int getItemCount() {
                // Runs before the clear below, so each id of the rows shown before this first page
                // is passed to setLastRead for this seek type.
                if (fragment.needRecordRead && TextUtils.isEmpty(keyword)) {
                    fragment.adapter.setExpandLines(seekType.ordinal());
                    for (int i = 0; i < fragment.rmsgList.size(); i++) {
                        ReadHistoryCache.getInstance().setLastRead(seekType.ordinal(), fragment.rmsgList.get(i).getId());
                    }
                }
                // A first page starts over: the placeholder block is dropped, the list is emptied,
                // the cached copy is removed and unread counts are refetched. On the main tab an
                // empty Rmsg is also posted on the event bus.
                if (TextUtils.isEmpty(keyword)) {
                    fragment.appendStartIndex = -1;
                    fragment.rmsgList.clear();
                    CacheRemover.getInstance().remove(fragment.getCacheKey());
                    RmsgUnreadCounter.getInstance().fetchUnreadCounts(fragment.channelId);
                    if (fragment.isMainTab) {
                        fragment.eventBus.post(new Rmsg());
                    }
                }
                ArrayList<Rmsg> list = (ArrayList<Rmsg>) response;
                if (list == null) {
                    return 0;
                }

                fragment.rmsgList.addAll(list);
                // Tops up with RmsgListManager items when that is enabled, then places the read
                // divider against the stored last read id.
                fragment.loadMoreRmsgs(keyword, list.size(), true);
                if (fragment.needRecordRead && TextUtils.isEmpty(keyword)) {
                    fragment.insertSeekDivider(seekType);
                }
                return list.size();
            }
        });
    }

    @Override
    public Object onSuccess(Object request, JSONObject response) {
        JSONArray jsonArray = JsonUtil.optValue(response, "list", JSONArray.class);
        ArrayList<Rmsg> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject ja = jsonArray.getJSONObject(i);
                    Rmsg contact = new Rmsg(ja);
                    contact.setLookMode(fragment.lookMode);
                    list.add(contact);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
