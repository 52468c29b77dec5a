/*
 * Applies one fetched page of notes to the note-list activity when asked for an item count: page
 * type 0 empties the shared list first, each element of the "list" array becomes a Note and is
 * appended, and the new total is returned.
 */
package com.calnonia.ismpbc.activity;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.model.Note;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class NoteListAppender implements CusCanRefreshLayout.ItemCountProvider{
    final SubscribeNoteListCallback callback;
    final JSONObject json;

    NoteListAppender(SubscribeNoteListCallback cb, JSONObject object) {
        this.callback = cb;
        this.json = object;
    }

    @Override
    public int getItemCount() {
        if (callback.pageType == 0) {
            callback.activity.notes.clear();
        }

        JSONArray list = json.optJSONArray("list");
        ArrayList<Note> notes = new ArrayList<>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject jsonObject = list.getJSONObject(i);
                    Note note = new Note(jsonObject);
                    notes.add(note);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callback.activity.notes.addAll(notes);
        }
        // Returns the whole list size, not the number added, so a load-more page of 5 after 20
        // notes gives 25.
        return callback.activity.notes.size();
    }
}
