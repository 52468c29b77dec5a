/*
 * Inflates a bar with back, title and right-hand views; back closes the hosting screen, the right
 * view forwards its click to one listener set by setmListener, and the setters fill the title from
 * an rmsg's sender, a session name or a note.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.Rmsg;

/**
 * Title bar of the detail screens: back on the left, the title (the sender or session name) in
 * the middle and a "more" button on the right that goes to the listener.
 */
public class TopbarForDetail extends LinearLayout {

    public interface TopbarClickListener {
        void onClick(View v);
    }

    private TextView titleView;
    private TopbarClickListener mListener;

    public TopbarForDetail(Context context) {
        super(context);
        init();
    }

    public TopbarForDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_topbar_for_detail, this, true);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes when the context is itself an Activity; a wrapped context makes
                // the back tap do nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        findViewById(R.id.right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the right tap is ignored.
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setmListener(TopbarClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Takes any view id inside the bar; ids not found are ignored rather than failing.
     */
    public void setItemVisibility(int itemId, int visibility) {
        View item = findViewById(itemId);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    public void setData(Rmsg rmsg) {
        // A missing rmsg or sender clears the title to empty.
        titleView.setText(rmsg == null || rmsg.getSender() == null ? "" : rmsg.getSender().getName());
    }

    // The comment session with one person on an rmsg.
    public void bindData(Rmsg rmsg, long sessionAid, String sessionName) {
        // Only the session name reaches the title.
        titleView.setText(sessionName);
    }

    public void setDataForSubscribeAccount(Note note) {
        titleView.setText(note == null ? "" : note.getName());
    }
}
