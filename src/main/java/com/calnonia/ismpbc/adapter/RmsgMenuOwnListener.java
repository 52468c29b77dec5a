/*
 * Dispatches a choice from the two-item menu shown for the user's own rmsg when its type is not 2.
 */
package com.calnonia.ismpbc.adapter;

import android.widget.BaseAdapter;

import com.calnonia.core.widget.view.ListMenuDialog;

/**
 * 自己动态的菜单监听器
 */
class RmsgMenuOwnListener implements ListMenuDialog.OnItemSelectListener {
    final RmsgMoreClickListener moreListener;

    RmsgMenuOwnListener(RmsgMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public void onItemSelected(BaseAdapter adapter, int position) {
        // Position 0 toggles collect; position 1 opens the delete confirm dialog instead of
        // deleting at once; any other position is ignored.
        if (position == 0) {
            CommonRmsgAdapter.toggleCollect(moreListener.rmsg);
        }
        if (position == 1) {
            CommonRmsgAdapter.showDeleteDialog(moreListener.rmsg, moreListener.config);
        }
    }
}
