/*
 * Long-press handler that pops a one-item copy menu at the last recorded touch point and passes
 * item clicks to a NameCopyListener. That listener reads back the activity and member held here to
 * find the nickname to copy.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.model.AldeRioMember;

class NameLongClickListener implements View.OnLongClickListener {
    final FriendDetailsActivity activity;
    final AldeRioMember member;

    NameLongClickListener(FriendDetailsActivity activity, AldeRioMember member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public boolean onLongClick(View view) {
        ActionMenu.PopupMenuBuilder popupWindow = ActionMenu.create(activity.nicknameText);
        // The menu is created on nicknameText but anchored to groupNicknameText.
        popupWindow.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAnchorView(activity.groupNicknameText).setOnItemClickListener(new NameCopyListener(this));
        popupWindow.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
        popupWindow.show();
        // Returning true consumes the long press.
        return true;
    }
}
