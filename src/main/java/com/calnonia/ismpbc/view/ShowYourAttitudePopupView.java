/*
 * A full-size FrameLayout with a translucent backdrop and a white panel at the bottom holding a
 * title, the quoted comment, a text field, a 置顶显示 checkbox and a send button. show() stores the
 * comment, attitude and callback, resets the field and checkbox, and makes the view visible. Send
 * passes the attitude, trimmed text, checkbox state and quoted content to the callback without
 * closing. A backdrop tap, close(), saveAndDismiss() and handleBack() all hide the view and notify
 * the DismissListener.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.model.Comment;

/**
 * Popup laid over the whole window in which the user agrees or disagrees with a comment and
 * may add a text. It sits in the activity's decor view; the back key closes it.
 */
public class ShowYourAttitudePopupView extends FrameLayout {

    public enum Attitude {
        AGREE, DISAGREE
    }

    public interface AttitudeCallback {
        void onAttitudeSelected(ShowYourAttitudePopupView dialog, Attitude attitude, String content,
                                boolean addAtTop, String referContent, String atAids);
    }

    /**
     * Adds nothing to AttitudeCallback, so either type can be passed to show.
     */
    public interface AttitudeListener extends AttitudeCallback {
    }

    public interface DismissListener {
        void onDismiss();
    }

    private final LinearLayout contentFrame;
    private final TextView titleView;
    private final TextView referView;
    private final EditText contentEdit;
    private final CheckBox topCheck;
    private Comment comment;
    private Attitude attitude;
    private AttitudeCallback callback;
    private DismissListener dismissListener;

    public ShowYourAttitudePopupView(Context context) {
        super(context);
        // Half-transparent black scrim: an alpha of 0x80 is 128 of 255.
        setBackgroundColor(0x80000000);
        // Being clickable, the backdrop takes taps that would otherwise reach the views beneath,
        // and its listener closes the popup.
        setClickable(true);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        contentFrame = new LinearLayout(context);
        contentFrame.setOrientation(LinearLayout.VERTICAL);
        contentFrame.setBackgroundColor(0xFFFFFFFF);
        contentFrame.setPadding(pad, pad, pad, pad);
        // Clickable so taps on empty parts of the panel stop here instead of reaching the backdrop
        // listener and closing the popup.
        contentFrame.setClickable(true);
        // Full width and content height, with Gravity.BOTTOM anchoring the panel to the bottom
        // edge.
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        titleView = new TextView(context);
        contentFrame.addView(titleView);
        referView = new TextView(context);
        referView.setMaxLines(2);
        contentFrame.addView(referView);
        contentEdit = new EditText(context);
        contentEdit.setHint("说说你的理由（选填）");
        contentFrame.addView(contentEdit);
        topCheck = new CheckBox(context);
        topCheck.setText("置顶显示");
        contentFrame.addView(topCheck);
        TextView sendView = new TextView(context);
        sendView.setText("发表");
        sendView.setGravity(Gravity.CENTER);
        sendView.setPadding(pad, pad, pad, pad);
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        contentFrame.addView(sendView);
    }

    /**
     * Returns the white panel on its own, apart from the backdrop.
     */
    public View getContentFrame() {
        return contentFrame;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Opens the popup for agreeing or disagreeing with the comment.
     */
    public void show(Comment comment, Attitude attitude, AttitudeCallback callback) {
        this.comment = comment;
        this.attitude = attitude;
        this.callback = callback;
        titleView.setText(attitude == Attitude.AGREE ? "认同" : "不认同");
        referView.setText(comment == null ? "" : comment.getContent());
        // Each show starts with an empty field and unchecked box, so text kept by saveAndDismiss
        // lasts only until the next show.
        contentEdit.setText("");
        topCheck.setChecked(false);
        setVisibility(VISIBLE);
        contentEdit.requestFocus();
    }

    private void submit() {
        // Without a callback, send does nothing; the popup stays open after sending and the
        // callback receives this view so it can close it.
        if (callback != null) {
            String referContent = comment == null ? "" : comment.getContent();
            callback.onAttitudeSelected(this, attitude, contentEdit.getText().toString().trim(),
                    topCheck.isChecked(), referContent, "");
        }
    }

    // Closes without sending.
    public void close() {
        setVisibility(GONE);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    // Closes; typed text is kept in the field for the next time.
    public void saveAndDismiss() {
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            // Moves the cursor to the end of the kept text; an empty field is skipped.
            contentEdit.setSelection(contentEdit.getText().length());
        }
        close();
    }

    /**
     * The back key closes a shown popup; returns true when it did.
     */
    public boolean handleBack() {
        // Returns false when hidden, so the caller handles back in its normal way.
        if (getVisibility() == VISIBLE) {
            saveAndDismiss();
            return true;
        }
        return false;
    }
}
