package com.calnonia.ismpbc.util;

import android.view.View;
import android.widget.EditText;

import com.calnonia.ismpbc.model.AldeRioMember;

/**
 * Holds no state. atSelectedMember puts an @-mention of the picked member into an input.
 */
public class EmptyHolder {

    /** Inserts "@name " at the cursor of the input. */
    public void atSelectedMember(View input, AldeRioMember member) {
        if (input instanceof EditText && member != null) {
            EditText edit = (EditText) input;
            edit.getText().insert(Math.max(edit.getSelectionStart(), 0), "@" + member.getNameConcernBackup() + " ");
        }
    }
}
