/*
 * Background parse step of loadMore: turns the response's "list" array into IMForDisplay items and
 * saves all of them. It appends those not already cached and sorts the entry, then sets
 * unreadCount from newNum and raises maxImId. Its return value is the number of messages actually
 * added, which NotifyOlderTask reads; an exception leaves the count reached so far.
 */
package com.calnonia.imcache.helper;

import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.util.JsonUtil;

import app.task2.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import im.message.ImMessageManager;

class ParseOlderTask implements Task {
    final JSONObject json;
    final LoadOlderCallback owner;

    ParseOlderTask(LoadOlderCallback owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public int run() {
        int size = 0;
        try {
            ArrayList<IMForDisplay> messages = new ArrayList<>();
            JSONArray msgs = JsonUtil.getJsonArray(json, "list",
                    JSONArray.class);
            long maxId = 0;
            if (msgs != null && msgs.length() > 0) {
                for (int i = 0, len = msgs.length(); i < len; i++) {
                    final JSONObject jsonObject = msgs.getJSONObject(i);
                    IMForDisplay item = new IMForDisplay(jsonObject, true);
                    messages.add(item);
                    // maxId covers every parsed item, including ones later dropped as duplicates.
                    maxId = Math.max(maxId, item.getImId());
                }
                ImMessageManager.getInstance().insertImBatch(messages);
                owner.cache.removeDuplicates(owner.entry, messages);
                // Example: 10 parsed messages with 3 already cached give size 7; maxId still comes
                // from all 10.
                size = messages.size();
                owner.entry.messages.addAll(messages);
                owner.cache.sortMessages(owner.entry, owner.entry.messages);
            }

            // newNum replaces unreadCount outright, and optInt gives 0 when it is absent;
            // updateMaxImId only raises maxImId, so a maxId of 0 from an empty list changes
            // nothing.
            int newNum = json.optInt("newNum");
            owner.entry.info.unreadCount = newNum;
            owner.entry.info.updateMaxImId(maxId);
        } catch (Exception e) {
            // 忽略解析异常
        }
        return size;
    }
}
