/*
 * Shows a message with a progress layout for an Activity, built entirely in the constructor.
 * show(), hide() and dismiss() do nothing once the owning activity is finishing or missing, so no
 * window call is made for a closing screen.
 */
package com.calnonia.core.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StyleRes;

public class ProgressDialog extends Dialog {
    private TextView messageView;
    private Activity activity;

    public ProgressDialog(Context context, String message) {
        this(context,message,true);
    }

    public ProgressDialog(Context context, String message, boolean cancelable) {
        super(context, StyleRes.dialog);
        // The context must be an Activity, or this cast throws.
        this.activity = (Activity) context;

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Requested before setContentView, since the platform rejects window features after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(LayoutIds.lx_progressdialog, null);
        ProgressBar progressbar = (ProgressBar) v.findViewById(IdRes.progressbar);
        ImageView resultInfo = (ImageView) v.findViewById(IdRes.result_info);
        this.messageView = (TextView) v.findViewById(IdRes.dialog_text);
        messageView.setText(message);
        this.setContentView(v);
        this.setCancelable(cancelable);
    }

    public void dismiss() {
        if(this.activity == null || this.activity.isFinishing())return;
        super.dismiss();
    }

    public void hide() {
        if(this.activity == null || this.activity.isFinishing())return;
        super.hide();
    }
    public void show() {
        if(this.activity == null || this.activity.isFinishing())return;
        super.show();
    }
}
