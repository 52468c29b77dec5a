/*
 * Shows a title-less dialog for entering a topic of up to 8 characters. A non-empty trimmed topic
 * goes to the optional listener, and the dialog then closes. Blank input only shows a toast.
 * show() locks the hosting activity's soft input mode and raises the keyboard, and dismiss() hides
 * the keyboard and later unlocks that mode.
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
import com.calnonia.util.KeyboardUtil;

import com.calnonia.util.ToastHelper;

public class CreateTopicRoomDialog extends Dialog {
    private BaseActivity activity;
    private Handler handler = new Handler();
    private View cancelView, okView;
    private EditText topicEditText;
    private OnTopicSubmitListener listener;

    public interface OnTopicSubmitListener{
        void onSubmit(String topic);
    }

    public CreateTopicRoomDialog(BaseActivity activity) {
        super(activity, R.style.transparentFrameWindowStyle);
        this.activity = activity;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_create_new_topic_room, null);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);

        topicEditText = layout.findViewById(R.id.edit_topic);
        cancelView = layout.findViewById(R.id.cancel);
        okView = layout.findViewById(R.id.ok);
        // This is the only filter on the field. A topic of spaces passes it here, but it trims to
        // empty on submit and is rejected.
        topicEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String topic = topicEditText.getText().toString().trim();
                if(TextUtils.isEmpty(topic)){
                    ToastHelper.show("请输入话题内容");
                    return;
                }
                // The listener runs before dismiss(), while the dialog is still showing. Without a
                // listener, a valid topic just closes the dialog.
                if (listener !=null){
                    listener.onSubmit(topic);
                }
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the edit text is still attached, before the window is
        // removed.
        KeyboardUtil.hideKeyboard(activity, topicEditText);
        super.dismiss();
        // After 150 ms, the handler created with the dialog releases the activity's soft input
        // lock and reapplies its mode.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.setSoftInputLocked(false);
                activity.applySoftInputMode();
            }
        }, 150);
    }

    public void setListener(OnTopicSubmitListener mListener) {
        this.listener = mListener;
    }

    @Override
    public void show() {
        super.show();
        activity.resetSoftInputMode();
        activity.setSoftInputLocked(true);
        // Posted on the edit text with a 500 ms delay, so the keyboard request runs after the
        // window is shown and the lock is in place.
        topicEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(activity, topicEditText, 0L);
            }
        },500);
    }
}
