/*
 * Handles clicks on the popup menu that LongPressListener builds. When the chosen item has id 3,
 * it reads the member's name for the activity's homeId and copies it to the clipboard using the
 * activity's self context. It does nothing when that name is empty.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.StringUtil;

class CopyMenuListener implements ActionMenu.PopupMenuItemListener {
    final LongPressListener longPressListener;

    CopyMenuListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public void onMenuItemClick(int mid, ActionMenu.PopupMenuItem menuItem, Object extra) {
        // Id 3 is the only item LongPressListener adds, labelled as copy.
        if (menuItem.getId() == 3) {
            if (!StringUtil.isNotEmpty(this.longPressListener.member.getNameOnlyQuanNick(this.longPressListener.activity.homeId))) {
                return;
            }
            BaseActivity baseActivity = this.longPressListener.activity.self;
            ClipboardUtil.copyToClipboard(baseActivity, this.longPressListener.member.getNameOnlyQuanNick(this.longPressListener.activity.homeId));
        }
    }
}
