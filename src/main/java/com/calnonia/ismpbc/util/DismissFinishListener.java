/*
 * Finishes the activity held by the given UpdateGroupInfoListener when onDismiss fires, which that
 * listener wires to its success message.
 */
package com.calnonia.ismpbc.util;

import listener.DismissListener;

class DismissFinishListener implements DismissListener {

    final UpdateGroupInfoListener outer;

    DismissFinishListener(UpdateGroupInfoListener updateGroupInfoListener) {
        this.outer = updateGroupInfoListener;
    }

    @Override
    public void onDismiss() {
        outer.activity.finish();
    }
}
