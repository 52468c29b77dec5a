/*
 * Builds a dialog in code whose title and hint depend on the type: TYPE_CANCEL gets the cancel
 * wording, and any other value gets the finish wording. Both buttons only forward to the
 * ReasonListener, and neither closes the dialog, so dismissal is left to the listener.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for the reason of cancelling a reward (type 2) or for the words on finishing it (type 1).
 */
public class RewardReasonDialog extends Dialog {

    /**
     * Only TYPE_CANCEL is tested, so 1 or any other number shows the finish title and hint.
     */
    public static final int TYPE_FINISH = 1;
    public static final int TYPE_CANCEL = 2;

    public interface ReasonListener {
        void onCancel();

        /**
         * Receives the field itself rather than its text, so the caller reads and checks the
         * input.
         */
        void onConfirm(EditText editText);
    }

    private final EditText editText;
    private ReasonListener listener;

    public RewardReasonDialog(Context context, int type) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(type == TYPE_CANCEL ? "取消悬赏" : "完成悬赏");
        root.addView(title);
        editText = new EditText(context);
        editText.setHint(type == TYPE_CANCEL ? "请输入取消原因" : "发表一下感言吧");
        root.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, both buttons do nothing and the dialog stays open.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        buttons.addView(cancel);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setPadding(pad, pad / 2, pad, pad / 2);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(editText);
                }
            }
        });
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    public void setListener(ReasonListener listener) {
        this.listener = listener;
    }
}
