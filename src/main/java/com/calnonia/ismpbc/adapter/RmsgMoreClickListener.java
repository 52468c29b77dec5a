/*
 * Builds and shows the bottom menu for one rmsg's more icon. The menu contents depend on whether
 * the current user wrote the rmsg, whether its type is 2, and, for type 2, whether the render
 * config both shows and allows the top option. Each menu is paired with the listener class whose
 * position handling matches its label order, and each listener gets this object to reach the rmsg
 * and config. The top and collect labels switch according to the current flags.
 */
package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.view.View;

import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.WidgetUtil;

import app.account.BaseApplication;

/**
 * 更多点击监听器
 */
class RmsgMoreClickListener implements View.OnClickListener {
    final CommonRmsgAdapter.RenderConfig config;
    final Rmsg rmsg;
    /**
     * Used only for the context that the menu dialog is created with.
     */
    final View moreIconView;

    RmsgMoreClickListener(CommonRmsgAdapter.RenderConfig config, Rmsg rmsg, View moreIconView) {
        this.config = config;
        this.rmsg = rmsg;
        this.moreIconView = moreIconView;
    }

    @Override
    public void onClick(View view) {
        // When this check returns true, no menu is shown.
        if (WidgetUtil.checkLoggedIn((Activity) config.context)) {
            return;
        }
        // Ownership decides whether the last menu slot is delete or report.
        boolean isMyRmsg = rmsg.getAid() == BaseApplication.getInstance().getUserId();
        int saveFlag = rmsg.getSaveFlag();
        int topFlag = rmsg.getTopFlag();
        int rmsgType = rmsg.getType();
        // Type 2 example: an own rmsg with topFlag 0, saveFlag 1 and both config checks true gives
        // set-top, uncollect and delete, handled by RmsgMenuWithTopListener.
        if (rmsgType == 2) {
            if (config.showTopOption() && config.canSetTop()) {
                String[] itemArr;
                if (isMyRmsg) {
                    // A nonzero flag selects the cancel label.
                    itemArr = new String[]{topFlag != 0 ? "取消置顶" : "置顶",
                            saveFlag != 0 ? "取消收藏" : "收藏", "删除"};
                } else {
                    itemArr = new String[]{topFlag != 0 ? "取消置顶" : "置顶",
                            saveFlag != 0 ? "取消收藏" : "收藏", "举报"};
                }
                ListMenuDialog dialog = new ListMenuDialog(moreIconView.getContext(), itemArr);
                dialog.setOnItemSelectListener(new RmsgMenuWithTopListener(this, isMyRmsg));
                dialog.showAtBottom();
            } else {
                String[] itemArr;
                if (isMyRmsg) {
                    itemArr = new String[]{saveFlag != 0 ? "取消收藏" : "收藏", "删除"};
                } else {
                    itemArr = new String[]{saveFlag != 0 ? "取消收藏" : "收藏", "举报"};
                }
                ListMenuDialog dialog = new ListMenuDialog(moreIconView.getContext(), itemArr);
                dialog.setOnItemSelectListener(new RmsgMenuSaveListener(this, isMyRmsg));
                dialog.showAtBottom();
            }
        } else {
            // For other types, the user's own rmsg gets two items for RmsgMenuOwnListener, and
            // anyone else's gets three items for RmsgMenuOtherListener.
            if (isMyRmsg) {
                ListMenuDialog dialog = new ListMenuDialog(moreIconView.getContext(),
                        new String[]{saveFlag != 0 ? "取消收藏" : "收藏", "删除"});
                dialog.setOnItemSelectListener(new RmsgMenuOwnListener(this));
                dialog.showAtBottom();
            } else {
                ListMenuDialog dialog = new ListMenuDialog(moreIconView.getContext(),
                        new String[]{saveFlag != 0 ? "取消收藏" : "收藏", "减少这类信息", "举报"});
                dialog.setOnItemSelectListener(new RmsgMenuOtherListener(this));
                dialog.showAtBottom();
            }
        }
    }
}
