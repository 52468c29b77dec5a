/*
 * Background parse step of loadNewer: turns the response's "list" array into IMForDisplay items
 * and saves them in bulk. It keeps only those not already cached, merges them into the entry in
 * date order, and then sets unreadCount from newNum. An exception at any point is swallowed and
 * the remaining steps are skipped; run returns 0 every time.
 */
package com.calnonia.imcache.helper;

import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.util.JsonUtil;

import app.task2.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import im.message.ImMessageManager;

class ParseNewerTask implements Task {
    final JSONObject json;
    final LoadNewerCallback owner;

    ParseNewerTask(LoadNewerCallback owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public int run() {
        try {
            ArrayList<IMForDisplay> datas = new ArrayList<>();
            JSONArray msgs = JsonUtil.getJsonArray(json, "list",
                    JSONArray.class);

            if (msgs != null && msgs.length() > 0) {
                for (int i = 0, len = msgs.length(); i < len; i++) {
                    final JSONObject jsonObject = msgs.getJSONObject(i);
                    IMForDisplay item = new IMForDisplay(jsonObject, true);
                    datas.add(item);
                }
                // Saving happens before removeDuplicates, so messages already in the cache are
                // also passed to insertImBatch.
                ImMessageManager.getInstance().insertImBatch(datas);
                owner.cache.removeDuplicates(owner.entry, datas);
                owner.entry.messages.addAll(0, datas);
                owner.cache.sortMessages(owner.entry, owner.entry.messages);
            }
            // Set even when the list is empty or missing; optInt gives 0 when newNum is absent,
            // which clears the unread count.
            int newNum = json.optInt("newNum");
            owner.entry.info.unreadCount = newNum;
        } catch (Exception e) {
            // 忽略解析异常
        }
        return 0;
    }
}
