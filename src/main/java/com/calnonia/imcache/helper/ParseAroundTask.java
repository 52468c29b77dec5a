/*
 * Background parse step of loadAround: reads the response's "list" array into IMForDisplay items
 * and saves them in bulk through ImMessageManager. It then drops those whose imId is already
 * cached and merges the rest into the entry in date order. Any exception from parsing or saving is
 * swallowed, and run returns 0 in every case.
 */
package com.calnonia.imcache.helper;

import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.util.JsonUtil;

import app.task2.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import im.message.ImMessageManager;

class ParseAroundTask implements Task {
    final JSONObject json;
    final LoadAroundCallback owner;

    ParseAroundTask(LoadAroundCallback owner, JSONObject json) {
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
                // Prepending only places the new messages; the sort that follows puts the merged
                // list in date order.
                owner.entry.messages.addAll(0, datas);
                owner.cache.sortMessages(owner.entry, owner.entry.messages);
            }
        } catch (Exception e) {
            // 忽略解析异常
        }
        return 0;
    }
}
