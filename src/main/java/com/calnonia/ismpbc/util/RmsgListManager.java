/*
 * Loads rmsg pages of PAGE_SIZE from the server and keeps every loaded rmsg in one shared list;
 * loadMore uses that list to know where to continue. refresh asks from an empty cursor and
 * replaces the list, while loadMore uses the id of the last loaded rmsg as the cursor and appends.
 * onSuccess turns the reply's "list" array into Rmsg objects and returns them. onResponse casts
 * its response back to that list, updates the shared list under the instance lock, and then calls
 * back.
 */
package com.calnonia.ismpbc.util;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pages through the general rmsg list that tops up short lists: refresh loads the first page,
 * loadMore the next one after the last loaded rmsg.
 */
public class RmsgListManager {

    public interface RmsgListCallback {
        void onRmsgListLoaded(ArrayList<Rmsg> topList, ArrayList<Rmsg> moreList);
    }

    private static final int PAGE_SIZE = 20;
    private static final RmsgListManager instance = new RmsgListManager();

    private final ArrayList<Rmsg> loaded = new ArrayList<Rmsg>();

    public static RmsgListManager getInstance() {
        return instance;
    }

    public synchronized void reset() {
        loaded.clear();
    }

    public void refresh(final RmsgListCallback callback) {
        load("", true, callback);
    }

    public void loadMore(final RmsgListCallback callback) {
        String cursor;
        synchronized (this) {
            // The cursor is read under the lock. With nothing loaded yet, for example after reset,
            // loadMore starts from the first page as refresh does, but keeps first false, so it
            // appends instead of replacing.
            cursor = loaded.isEmpty() ? "" : String.valueOf(loaded.get(loaded.size() - 1).getId());
        }
        load(cursor, false, callback);
    }

    private void load(String cursor, final boolean first, final RmsgListCallback callback) {
        AldeRioApi.getRmsgList(cursor, PAGE_SIZE, new GroupController.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object tag, JSONObject result) {
                ArrayList<Rmsg> rmsgs = new ArrayList<Rmsg>();
                JSONArray list = JsonUtil.getValue(result, "list", JSONArray.class);
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // Entries that are not JSON objects are skipped, so they never become
                        // empty Rmsg rows.
                        if (list.optJSONObject(i) != null) {
                            rmsgs.add(new Rmsg(list.optJSONObject(i)));
                        }
                    }
                }
                return rmsgs;
            }

            @Override
            public void onFailure(Object tag, String reason) {
            }

            @Override
            public void onResponse(Object tag, Object response) {
                @SuppressWarnings("unchecked")
                ArrayList<Rmsg> page = (ArrayList<Rmsg>) response;
                synchronized (RmsgListManager.this) {
                    if (first) {
                        loaded.clear();
                    }
                    loaded.addAll(page);
                }
                if (callback != null) {
                    // On refresh the page goes in both arguments. On loadMore the first argument
                    // is an empty list and only the second holds the new page.
                    callback.onRmsgListLoaded(first ? page : new ArrayList<Rmsg>(), page);
                }
            }
        });
    }
}
