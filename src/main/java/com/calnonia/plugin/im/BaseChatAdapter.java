/*
 * Base list adapter that builds its ChatListPresenter through the subclass and forwards view-type
 * count, group id and loaded/editable state to it. createPresenter runs from this constructor,
 * before any subclass field initialisers run.
 */
package com.calnonia.plugin.im;

import android.app.Activity;
import android.widget.BaseAdapter;

public abstract class BaseChatAdapter extends BaseAdapter {
    protected ChatListPresenter presenter;

    public BaseChatAdapter(Activity cxt) {
        presenter = createPresenter(cxt);
        presenter.setAdapter(this);
    }

    public abstract ChatListPresenter createPresenter(Activity cxt);

    @Override
    public int getViewTypeCount() {
        // The number of view types is whatever the presenter reports as its max pending count.
        return presenter.getMaxPendingCount();
    }

    public long getGroupId() {
        return presenter.getVoiceId();
    }

    public boolean isLoaded() {
        return presenter.isVoicePlaying();
    }

    public void setGroupId(long groupId) {
        presenter.setVoiceId(groupId);
    }

    public void setEditable(boolean isLoaded) {
        presenter.setVoicePlaying(isLoaded);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }
}
