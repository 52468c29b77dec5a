/*
 * Handles a choice from the per-comment menu dialog on the post detail screen. It reads and writes
 * fields of the owning AldeRioPostDetailAct directly: the clipboard, the input views and the reply
 * state. Choosing report opens a second ListMenuDialog, and its ReportReasonListener reaches back
 * through this object's activity and comment.
 */
package com.calnonia.ismpbc.activity;

import android.content.ClipData;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.model.PostComment;

class CommentMenuListener implements ListMenuDialog.OnItemSelectListener {
    final AldeRioPostDetailAct activity;
    /**
     * own decides whether item 3 deletes the comment or opens the report reasons; position is the
     * comment's row index that deleteComment receives.
     */
    final boolean own;
    final PostComment comment;
    final int position;

    CommentMenuListener(AldeRioPostDetailAct activity, boolean own, PostComment comment, int position) {
        this.activity = activity;
        this.own = own;
        this.comment = comment;
        this.position = position;
    }

    // 1: quote the comment, 2: copy its text, 3: delete an own comment or report another one
    @Override
    public void onItemSelected(BaseAdapter adapter, int position) {
        // The parameter position is the menu index and shadows the field, so the comment's row is
        // read as this.position.
        if (position == 3) {
            if (this.own) {
                this.activity.deleteComment(comment.getId(), this.position);
                return;
            }
            String[] reasons = new String[]{"广告骚扰", "黄赌毒", "辱骂/诅咒/人肉", "刷屏闹版", "政治敏感"};
            // One int per reason, all -2, so the array length matches reasons.
            ListMenuDialog dialog = new ListMenuDialog(this.activity.self, reasons, new int[]{-2, -2, -2, -2, -2});
            dialog.setOnItemSelectListener(new ReportReasonListener(this, reasons));
            dialog.showAtBottom();
        } else if (position == 2) {
            // Replaces whatever clip the system clipboard held; "Label" is only the clip's
            // description.
            this.activity.clipboard.setPrimaryClip(ClipData.newPlainText("Label", this.comment.getContent()));
            Toast.makeText(this.activity.self, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        } else if (position == 1) {
            // Quoting stores the comment and its id as the reply target, then swaps the bottom bar
            // for the focused input bar, whose hint names the comment's author.
            this.activity.selectedComment = this.comment;
            this.activity.replyId = comment.getId();
            this.activity.inputEdit.setFocusable(true);
            this.activity.inputEdit.requestFocus();
            this.activity.inputEdit.setHint("引用" + this.comment.getMember().getName());
            this.activity.bottomBar.setVisibility(View.GONE);
            this.activity.inputBar.setVisibility(View.VISIBLE);
            this.activity.setInputVisible(true);
        }
    }
}
