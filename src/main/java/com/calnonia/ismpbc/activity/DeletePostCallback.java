/*
 * Server callback for deleting a post, built by DeletePostListener, which supplies both the
 * fragment and the captured index. On failure it shows the error and closes the dialog. On success
 * it closes the dialog, removes the post at that index if the index is still below the list size,
 * redraws the list and footer, and confirms the delete with a toast.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;

import org.json.JSONObject;

import com.calnonia.plugin.im.RoomApi;

class DeletePostCallback extends RoomApi.JsonCallback {
    final DeletePostListener listener;
    final DialogInterface dialog;

    DeletePostCallback(final DeletePostListener listener, final DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(final Object o, final String s) {
        this.listener.fragment.dismissTipDialog();
        this.listener.fragment.showToastText(s);
        this.dialog.dismiss();
    }

    @Override
    public void onSuccess(final Object o, final JSONObject jsonObject) {
        this.listener.fragment.dismissTipDialog();
        this.dialog.dismiss();
        // Only the upper bound is checked, so removal still happens by index rather than by post
        // id.
        if (this.listener.fragment.postList != null && this.listener.fragment.postList.size() > this.listener.i) {
            this.listener.fragment.postList.remove(this.listener.i);
        }
        this.listener.fragment.adapter.notifyDataSetChanged();
        this.listener.fragment.updateFooter();
        this.listener.fragment.showToastText("删除成功");
    }
}
