/*
 * Dispatches a choice from the three-item menu that RmsgMoreClickListener shows for another user's
 * rmsg whose type is not 2.
 */
package com.calnonia.ismpbc.adapter;

import android.widget.BaseAdapter;

import com.calnonia.core.widget.view.ListMenuDialog;

/**
 * 他人动态的菜单监听器
 */
class RmsgMenuOtherListener implements ListMenuDialog.OnItemSelectListener {
    final RmsgMoreClickListener moreListener;

    RmsgMenuOtherListener(RmsgMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public void onItemSelected(BaseAdapter adapter, int position) {
        // Position 0 toggles collect, 1 calls deleteRmsg with the render config, and 2 starts a
        // report using the config's context; any other position does nothing.
        if (position == 0) {
            CommonRmsgAdapter.toggleCollect(moreListener.rmsg);
        }
        if (position == 1) {
            CommonRmsgAdapter.deleteRmsg(moreListener.rmsg, moreListener.config);
        }
        if (position == 2) {
            CommonRmsgAdapter.reportRmsg(moreListener.config.context, moreListener.rmsg);
        }
    }
}
