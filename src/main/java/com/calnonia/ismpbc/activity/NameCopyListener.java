/*
 * Handles the copy item of the nickname menu built by NameLongClickListener: item 3 copies the
 * member's home nickname for the activity's homeId, only when that nickname is not empty.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.StringUtil;

class NameCopyListener implements ActionMenu.PopupMenuItemListener {
    final NameLongClickListener parent;

    NameCopyListener(NameLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
        if (item.getId() == 3) {
            if (StringUtil.isNotEmpty(parent.member.getNameOnlyQuanNick(parent.activity.homeId))) {
                ClipboardUtil.copyToClipboard(parent.activity.self, parent.member.getNameOnlyQuanNick(parent.activity.homeId));
            }
        }
    }
}
