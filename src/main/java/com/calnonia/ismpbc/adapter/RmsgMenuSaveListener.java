/*
 * Handles the two-item menu shown for type 2 rmsgs when the top option is not offered.
 */
package com.calnonia.ismpbc.adapter;

import android.widget.BaseAdapter;

import com.calnonia.core.widget.view.ListMenuDialog;

/**
 * 带收藏选项的菜单监听器
 */
class RmsgMenuSaveListener implements ListMenuDialog.OnItemSelectListener {
    final RmsgMoreClickListener moreListener;
    /**
     * True when the rmsg's author id equals the current user id, as decided once in
     * RmsgMoreClickListener.
     */
    final boolean isMyRmsg;

    RmsgMenuSaveListener(RmsgMoreClickListener moreListener, boolean isMyRmsg) {
        this.moreListener = moreListener;
        this.isMyRmsg = isMyRmsg;
    }

    @Override
    public void onItemSelected(BaseAdapter adapter, int position) {
        if (position == 0) {
            CommonRmsgAdapter.toggleCollect(moreListener.rmsg);
        }
        // The second slot means delete for the user's own rmsg, which goes through the confirm
        // dialog, and report for anyone else's, matching the labels built in
        // RmsgMoreClickListener.
        if (position == 1) {
            if (isMyRmsg) {
                CommonRmsgAdapter.showDeleteDialog(moreListener.rmsg, moreListener.config);
            } else {
                CommonRmsgAdapter.reportRmsg(moreListener.config.context, moreListener.rmsg);
            }
        }
    }
}
