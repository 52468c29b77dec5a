/*
 * Builds a text input dialog through a fluent Builder. The setters only record options; build()
 * inflates the layout, applies each option and returns the dialog without showing it. The text
 * field controls a clear icon that is visible only while the field holds text. The confirm button
 * hides the keyboard, passes the dialog, the button and the field to the OnConfirmListener, and
 * then dismisses. The caller reads the entered value from the EditText inside that callback.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

/**
 * @Description 输入对话框
 */
public class InputTextDialog extends Dialog {

    /**
     * Public so the Builder can create the dialog with its own theme. Callers normally go through
     * Builder.build.
     */
    public InputTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;

        /**
         * Only decides whether the close icon is shown. Touching outside still cancels, because
         * build always calls setCanceledOnTouchOutside(true) and never calls the dialog's
         * setCancelable.
         */
        private boolean cancelable = true;

        private boolean digitsOnly = false;

        private String title, text, hint, buttonText, digits;

        private OnConfirmListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * The digits string is used only when bool is true. In that case it is passed to
         * DigitsKeyListener, so typed input is limited to the characters it lists.
         */
        public Builder setDigitsOnly(boolean bool,String digitsValue){
            this.digitsOnly = bool;
            this.digits = digitsValue;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        /**
         * Both values are optional. An empty label keeps the layout's button text, and a null
         * listener makes confirm only dismiss the dialog.
         */
        public Builder setButton(String buttonText, OnConfirmListener listener) {
            this.buttonText = buttonText;
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog and new views from the current settings, so one Builder
         * can produce several independent dialogs.
         */
        public InputTextDialog build() {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InputTextDialog dialog = new InputTextDialog(context, R.style.transparentFrameWindowStyle);
            View layout = inflater.inflate(R.layout.dialog_input_text, null);
            // The title feature is requested before addContentView, because window features must
            // be requested before any content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView titleView = layout.findViewById(R.id.title);
            if (StringUtil.isNotEmpty(title)) {
                titleView.setText(title);
            }
            ImageView close = layout.findViewById(R.id.close);
            // With cancelable false the close icon is removed from layout with GONE, so no close
            // path is offered except touching outside or pressing back.
            if (cancelable) {
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(v -> dialog.dismiss());
            } else {
                close.setVisibility(View.GONE);
            }
            EditText content = layout.findViewById(R.id.content);
            ImageView del = layout.findViewById(R.id.iv_del);
            if (StringUtil.isNotEmpty(hint)) {
                content.setHint(hint);
            }
            // The preset text is applied before the TextWatcher is attached, so the clear icon's
            // first state has to be set here by hand.
            if (StringUtil.isNotEmpty(text)) {
                content.setText(text);
                del.setVisibility(View.VISIBLE);
            } else {
                del.setVisibility(View.INVISIBLE);
            }
            if (digitsOnly){
                content.setKeyListener(DigitsKeyListener.getInstance(digits));
            }
            // Example: typing "a" into an empty field shows the clear icon, and deleting back to
            // "" hides it again. INVISIBLE keeps the icon's space, so the field does not shift.
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (StringUtil.isEmpty(charSequence.toString())) {
                        del.setVisibility(View.INVISIBLE);
                    } else {
                        del.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Clearing with setText("") goes through the TextWatcher above, which then hides the
            // clear icon.
            del.setOnClickListener(v -> content.setText(""));
            TextView btnConfirm = layout.findViewById(R.id.button1);
            if (StringUtil.isNotEmpty(buttonText)) {
                btnConfirm.setText(buttonText);
            }
            // The keyboard is hidden before the listener runs. The dismiss comes after the
            // listener in every case, so a listener cannot keep the dialog open.
            btnConfirm.setOnClickListener(v -> {
                KeyboardUtil.hideKeyboard(context, content);
                if (listener != null) {
                    listener.onConfirm(dialog, v, content);
                }
                dialog.dismiss();
            });
            return dialog;
        }

        public interface OnConfirmListener {
            void onConfirm(DialogInterface dialog, View view, EditText content);
        }
    }
}
