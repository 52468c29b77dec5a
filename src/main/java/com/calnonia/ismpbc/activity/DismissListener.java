/*
 * Hides the soft keyboard when the invite-reason dialog closes, using the dialog's edit field and
 * the owning activity as context.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.util.KeyboardUtil;

class DismissListener implements EditDialog.OnDismissListener {
    final EditDialog dialog;
    final JoinRequestCallback joinRequest;

    /**
     * The dialog is kept here because onDismiss receives no dialog argument.
     */
    DismissListener(JoinRequestCallback joinRequest, EditDialog dialog) {
        this.joinRequest = joinRequest;
        this.dialog = dialog;
    }
    @Override
    public void onDismiss() {
        KeyboardUtil.hideKeyboard(joinRequest.activity.self, dialog.getEditText());
    }
}
