/*
 * Builds the dialog's content in the constructor from dialog_agreement, filling in the title, the
 * message and the two button texts. Button clicks go to a listener that is set later with
 * setListener. Neither button dismisses the dialog here, so closing it is left to the listener.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * Dialog that asks the user to agree to the user agreement and privacy terms: a title, the
 * message (which may hold links), and an agree and a disagree button.
 */
public class AgreementDialog extends Dialog {

    public interface AgreementDialogListener {
        void onAgree();

        void onDisagree();
    }

    private AgreementDialogListener listener;

    public AgreementDialog(Context context, String title, CharSequence message, CharSequence agreeText, CharSequence disagreeText) {
        super(context);
        setContentView(R.layout.dialog_agreement);
        ((TextView) findViewById(R.id.agreement_title)).setText(title);
        TextView messageView = (TextView) findViewById(R.id.agreement_message);
        messageView.setText(message);
        // LinkMovementMethod makes clickable spans in the message respond to taps; without it,
        // links in the text are shown but do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView agreeView = (TextView) findViewById(R.id.agreement_agree);
        agreeView.setText(agreeText);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so it may be set after construction;
                // clicks before that are ignored.
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        TextView disagreeView = (TextView) findViewById(R.id.agreement_disagree);
        disagreeView.setText(disagreeText);
        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
    }

    public void setListener(AgreementDialogListener listener) {
        this.listener = listener;
    }
}
