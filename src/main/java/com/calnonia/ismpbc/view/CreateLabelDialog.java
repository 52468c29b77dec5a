/*
 * Shows a title-less dialog where the user types a short label and confirms it. Confirming trims
 * the text and rejects blanks with a toast. It then lets an optional listener decide whether the
 * dialog closes. show() locks the hosting activity's soft input mode and raises the keyboard after
 * a delay. dismiss() hides the keyboard, then unlocks and reapplies that mode shortly after
 * closing, so the two calls work as a pair.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.KeyboardUtil;

import com.calnonia.util.ToastHelper;

public class CreateLabelDialog extends Dialog {
    private BaseActivity activity;
    /**
     * Created along with the dialog, so it posts to the looper of the thread that constructs the
     * dialog.
     */
    private Handler handler = new Handler();
    private View cancelView, okView;
    private EditText labelEditText;
    private OnLabelSubmitListener listener;

    public CreateLabelDialog(BaseActivity activity) {
        super(activity, R.style.transparentFrameWindowStyle);
        this.activity = activity;
        initViews();
    }

    public interface OnLabelSubmitListener{
        boolean validate(String text);
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_create_new_circle_label, null);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);

        labelEditText = layout.findViewById(R.id.edit_label);
        cancelView = layout.findViewById(R.id.cancel);
        okView = layout.findViewById(R.id.ok);
        // Caps the label at 5 characters. Input made only of spaces still passes this filter, but
        // it trims to empty and is rejected on confirm.
        labelEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        WidgetUtil.addInputFilters(labelEditText);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String labelName = labelEditText.getText().toString().trim();
                if(TextUtils.isEmpty(labelName)){
                    ToastHelper.show("请输入标签内容");
                    return;
                }

                // 监听返回 true 时保持对话框打开
                if (listener !=null){
                    if(!listener.validate(labelName)){
                        dismiss();
                    }
                }else {
                    // With no listener, any non-empty label closes the dialog.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window goes away, while the edit text is still
        // attached.
        KeyboardUtil.hideKeyboard(activity, labelEditText);
        super.dismiss();
        // 150 ms after the dialog closes, the handler releases the activity's soft input lock and
        // reapplies its mode.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.setSoftInputLocked(false);
                activity.applySoftInputMode();
            }
        }, 150);
    }

    public void setListener(OnLabelSubmitListener mListener) {
        this.listener = mListener;
    }

    @Override
    public void show() {
        super.show();
        // The mode is reset and then locked while the dialog is up, and dismiss() releases the
        // lock.
        activity.resetSoftInputMode();
        activity.setSoftInputLocked(true);
        // Posted on the edit text with a 250 ms delay, so the keyboard is requested after show()
        // has returned and the view is attached.
        labelEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(activity, labelEditText, 0L);
            }
        },250);
    }
}
