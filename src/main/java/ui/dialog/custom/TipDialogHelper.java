package ui.dialog.custom;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.TipDialog;

/**
 * Static shortcuts forwarding to TipDialog.showWait with a resource id and with text.
 */
public class TipDialogHelper extends TipDialog {

    public static TipDialog showTipResource(AppCompatActivity context, int resourId) {
        return TipDialog.showWait(context,resourId);
    }

    public static TipDialog showTipText(AppCompatActivity context, String msg) {
        return TipDialog.showWait(context, msg);
    }


}
