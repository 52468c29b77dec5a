/*
 * Handles the OK button of the delete confirmation. It shows the wait dialog and asks the server
 * to delete the post at the index captured when the dialog was built, passing itself and the
 * dialog to DeletePostCallback.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.FeedApi;

class DeletePostListener implements EditDialog.DialogBuilder.OnButtonClickListener {
    final CircleOfFriendFragment fragment;
    final int i;

    DeletePostListener(final CircleOfFriendFragment fragment, final int i) {
        this.fragment = fragment;
        this.i = i;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final View view) {
        this.fragment.showWaitDialog();
        // The post id is sent as a string, read from postList at the moment OK is pressed.
        FeedApi.deleteFeed("" + fragment.postList.get(this.i).getId(), new DeletePostCallback(this, dialogInterface));
    }
}
