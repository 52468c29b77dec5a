/*
 * Handles the three-item menu for type 2 rmsgs when the render config both shows and allows
 * setting top.
 */
package com.calnonia.ismpbc.adapter;

import android.widget.BaseAdapter;

import com.calnonia.core.widget.view.ListMenuDialog;

/**
 * 带置顶选项的菜单监听器
 */
class RmsgMenuWithTopListener implements ListMenuDialog.OnItemSelectListener {
    final RmsgMoreClickListener moreListener;
    final boolean isMyRmsg;

    RmsgMenuWithTopListener(RmsgMoreClickListener moreListener, boolean isMyRmsg) {
        this.moreListener = moreListener;
        this.isMyRmsg = isMyRmsg;
    }

    @Override
    public void onItemSelected(BaseAdapter adapter, int position) {
        // Indices follow the label array built in RmsgMoreClickListener: 0 is top, 1 is collect,
        // and 2 is delete or report, so any change to that array's order needs the same change
        // here.
        if (position == 0) {
            CommonRmsgAdapter.toggleTop(moreListener.rmsg);
        }
        if (position == 1) {
            CommonRmsgAdapter.toggleCollect(moreListener.rmsg);
        }
        if (position == 2) {
            // For the user's own rmsg a confirm dialog comes before the delete; otherwise a report
            // is started with the config's context.
            if (isMyRmsg) {
                CommonRmsgAdapter.showDeleteDialog(moreListener.rmsg, moreListener.config);
            } else {
                CommonRmsgAdapter.reportRmsg(moreListener.config.context, moreListener.rmsg);
            }
        }
    }
}
