/*
 * Wraps a caller-supplied view in a full-width dialog that closes on outside touches and uses the
 * menu animation style. The constructor sizes and offsets the window from the default display, so
 * the dialog's height comes from the content view itself.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calnonia.ismpbc.R;

public class BottomMenuDialog extends Dialog {
    public BottomMenuDialog(Context context, View contentView) {
        this(context, contentView, null);
    }

    public BottomMenuDialog(Context context, View contentView, DialogInterface.OnDismissListener onDismissListener) {
        super(context, R.style.transparentFrameWindowNoTitleStyle);
        setContentView(contentView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnDismissListener(onDismissListener);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // The y offset is the display's full height, and where that places the window depends on
        // the gravity the dialog style sets. The width is then set to the display width in pixels
        // before the attributes are applied.
        lp.y = d.getHeight();
        onWindowAttributesChanged(lp);
        lp.width = d.getWidth();
        window.setAttributes(lp);
    }
}
