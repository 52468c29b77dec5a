/*
 * Runs when the OK button of the delete dialog is pressed: with no post info it just closes the
 * dialog, otherwise it asks the server to delete the post by id and hands the reply to
 * DeleteActiveCallback.
 */
package com.calnonia.ismpbc.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;

/**
 * 确认删除监听器
 */
class ConfirmDeleteListener implements EditDialog.DialogBuilder.OnButtonClickListener {
    final DeleteClickListener deleteListener;

    ConfirmDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, View view) {
        // DeleteClickListener can open the dialog on a nonzero active id alone, so there may be no
        // post id to delete here.
        if (deleteListener.active.getPostInfo() == null) {
            dialog.dismiss();
            return;
        }
        // The post id is sent in its string form; the dialog is not dismissed on this path.
        AldeRioApi.deletePost("" + deleteListener.active.getPostInfo().getId(), new DeleteActiveCallback(this));
    }
}
