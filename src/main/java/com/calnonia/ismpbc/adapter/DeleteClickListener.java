/*
 * Opens a confirm dialog for deleting one active item, with ConfirmDeleteListener attached to its
 * OK button.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.model.ActiveAboutHome;

/**
 * 删除点击监听器
 */
class DeleteClickListener implements View.OnClickListener {
    final CommonActiveAdapter adapter;
    final ActiveAboutHome active;

    DeleteClickListener(CommonActiveAdapter adapter, ActiveAboutHome active) {
        this.adapter = adapter;
        this.active = active;
    }

    @Override
    public void onClick(View view) {
        // Skips only when the active id is 0 and there is no usable post id; active id 0 with post
        // id 7 still opens the dialog, and so does active id 5 with no post info.
        if (active.getId() == 0 && (active.getPostInfo() == null || active.getPostInfo().getId() == 0)) {
            return;
        }

        EditDialog dialog = new EditDialog.DialogBuilder(adapter.context).setMessage("确定删除？")
                .setOkButton("删除", new ConfirmDeleteListener(this))
                .create();
        dialog.show();
    }
}
