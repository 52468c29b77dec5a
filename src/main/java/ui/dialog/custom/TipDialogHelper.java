package ui.dialog.custom;

import androidx.appcompat.app.c_2;

import com.kongzue.dialog.v3.TipDialog;

/**
 * Static shortcuts forwarding to TipDialog.H with a resource id and to TipDialog.I with text.
 */
public class TipDialogHelper extends TipDialog {

    public static TipDialog showTipResource(c_2 context, int resourId) {
        return TipDialog.H(context,resourId);
    }

    public static TipDialog showTipText(c_2 context, String msg) {
        return TipDialog.I(context, msg);
    }


}
