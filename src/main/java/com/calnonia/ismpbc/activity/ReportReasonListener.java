/*
 * Reports the comment held by the outer CommentMenuListener to its activity, sending the chosen
 * reason's label text.
 */
package com.calnonia.ismpbc.activity;

import android.widget.BaseAdapter;

import com.calnonia.core.widget.view.ListMenuDialog;

class ReportReasonListener implements ListMenuDialog.OnItemSelectListener {
    final CommentMenuListener outer;
    final String[] reasons;

    ReportReasonListener(CommentMenuListener outer, String[] reasons) {
        this.outer = outer;
        this.reasons = reasons;
    }

    @Override
    public void onItemSelected(BaseAdapter adapter, int position) {
        // position indexes the same reasons array the dialog was built from, so it must lie within
        // that array.
        outer.activity.reportComment(outer.comment.getId(), this.reasons[position]);
    }
}
