/*
 * Receives the server's answer to a note-list request made by the activity. onSuccess turns the
 * JSON into Note objects. onResponse then hands them, with their count, to the refresh layout
 * through a NoteListApplier that carries this callback's search key and page size.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.model.Note;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NoteListCallback extends RoomApi.MainThreadParsingCallback {
    final NoteSessionDetailsAct activity;
    final String searchKey;
    final int pageSize;

    NoteListCallback(NoteSessionDetailsAct activity, String searchKey, int pageSize) {
        this.activity = activity;
        this.searchKey = searchKey;
        this.pageSize = pageSize;
    }

    @Override
    public void onFailure(Object tag, String errMsg) {
        ToastUtil.showShortToast(errMsg);

        activity.refreshLayout.showFirstPageData(null);
    }

    @Override
    public Object onSuccess(Object tag, JSONObject json) {
        // A missing or empty "list" gives an empty result. An entry that throws JSONException is
        // skipped, so the result can be shorter than the array.
        JSONArray jsonArray = JsonUtil.getField(json, "list", JSONArray.class);
        ArrayList<Note> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Note periodNote = new Note(object);
                    list.add(periodNote);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public void onResponse(Object tag, Object parsedData) {
        ArrayList<Note> list = (ArrayList<Note>) parsedData;
        // A null result is reported as 0 items.
        int serverSize = list == null ? 0 : list.size();
        activity.refreshLayout.showPageData(serverSize, new NoteListApplier(this, parsedData));
    }
}
