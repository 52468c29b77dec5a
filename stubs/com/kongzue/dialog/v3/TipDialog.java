// Stand-in for DialogV3's TipDialog (com.kongzue.dialog; the library is not served): a small
// centred dialog with a message, either a wait tip that stays until dismissed or a result tip
// (success, warning, error) that closes itself after 1.5 s. One wait tip at a time is kept in
// waitDialogTemp.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

import listener.OnTipDismissListener;

public class TipDialog extends BaseDialog {
    public enum TYPE {
        WARNING, SUCCESS, ERROR, OTHER
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final long RESULT_DURATION_MS = 1500;

    public static TipDialog waitDialogTemp;

    private AppCompatActivity context;
    private Dialog dialog;
    private TextView messageView;
    private CharSequence message;
    private TYPE type;
    private boolean cancelable;
    private OnTipDismissListener onDismissListener;

    protected TipDialog() {
    }

    public static TipDialog showWait(AppCompatActivity context, String message) {
        dismissWait();
        TipDialog tip = build(context, message, null);
        waitDialogTemp = tip;
        return tip;
    }

    public static TipDialog showWait(AppCompatActivity context, int messageResId) {
        return showWait(context, context.getString(messageResId));
    }

    public static TipDialog show(AppCompatActivity context, String message, TYPE type) {
        dismissWait();
        final TipDialog tip = build(context, message, type);
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                tip.doDismiss();
            }
        }, RESULT_DURATION_MS);
        return tip;
    }

    private static TipDialog build(AppCompatActivity context, String message, TYPE type) {
        TipDialog tip = new TipDialog();
        tip.context = context;
        tip.message = message;
        tip.type = type;
        tip.showDialog();
        return tip;
    }

    private void showDialog() {
        if (context == null || context.isFinishing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad / 2f);
        messageView.setBackground(background);
        messageView.setText(prefix() + (message == null ? "" : message));
        bindView(messageView);
        dialog.setContentView(messageView);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                isShow = false;
                if (waitDialogTemp == TipDialog.this) {
                    waitDialogTemp = null;
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        dialog.show();
        isShow = true;
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    /**
     * This stub marks the tip's type with a text symbol put in front of the message; DialogV3
     * shows an icon for the type instead.
     */
    private String prefix() {
        if (type == TYPE.SUCCESS) {
            return "\u2713 ";
        } else if (type == TYPE.ERROR) {
            return "\u2717 ";
        } else if (type == TYPE.WARNING) {
            return "! ";
        }
        return "";
    }

    /**
     * Empty in this stub, because showDialog builds the plain message view itself; DialogV3's
     * TipDialog fills its own inflated layout here.
     */
    @Override
    public void bindView(View rootView) {
    }

    public TipDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public TipDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(prefix() + (message == null ? "" : message));
        }
        return this;
    }

    public TipDialog setMessage(int messageResId) {
        return setMessage(context.getString(messageResId));
    }

    public TipDialog setOnDismissListener(OnTipDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public String getMessage() {
        return message == null ? null : message.toString();
    }

    public TYPE getType() {
        return type;
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        isShow = false;
    }

    private static void dismissWait() {
        if (waitDialogTemp != null) {
            waitDialogTemp.doDismiss();
            waitDialogTemp = null;
        }
    }

    /** Closes the current wait tip. */
    public static void dismiss() {
        dismissWait();
    }

    /** Closes the current wait tip after the given delay. */
    public static void dismiss(int millis) {
        final TipDialog tip = waitDialogTemp;
        if (tip == null) {
            return;
        }
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                tip.doDismiss();
            }
        }, millis);
    }
}
