package com.calnonia.core.widget.view;

import android.content.Context;

/**
 * The app's common message dialog (title, message, ok and cancel buttons): the EditDialog
 * without its input field, under the name many screens use.
 */
public class CommonDialog extends EditDialog {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class DialogBuilder extends EditDialog.DialogBuilder {
        public DialogBuilder(Context context) {
            super(context);
        }
    }

    public static class Builder extends DialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
