/*
 * Opens a one-item popup menu on long press. The menu is anchored to the activity's groupNameText
 * and placed at the last raw touch point that RecordTouchEventRelativeLayout reports. Its item
 * listener is a CopyMenuListener that holds this object and reads the activity and member fields
 * from it.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.model.AldeRioMember;

class LongPressListener implements View.OnLongClickListener {
    final PersonInfoActivity activity;
    final AldeRioMember member;

    LongPressListener(PersonInfoActivity activity, AldeRioMember member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public boolean onLongClick(View view) {
        ActionMenu.PopupMenuBuilder builder = ActionMenu.create(activity.groupNameText);
        builder.setTouchPoint(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAnchorView(activity.groupNameText).setItemListener(new CopyMenuListener(this));
        builder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
        builder.show();
        // Returning true consumes the long click.
        return true;
    }
}
