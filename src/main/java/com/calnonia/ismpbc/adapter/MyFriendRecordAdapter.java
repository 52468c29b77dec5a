/*
 * Binds each MyRecord kept about a friend to an item_my_friend_record row and routes media taps,
 * row taps, long presses and list changes to one OnRecordClickListener. Play state, multi-select
 * mode and the selected list are set from outside and only read while binding, so callers must
 * redraw after changing them. A touch listener stores where each press went down on screen, so the
 * later long press can report that point.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.voice.VoiceRecorder;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the user keeps about a friend; plays voice records and can select several.
 */
public class MyFriendRecordAdapter extends BaseQuickAdapter<MyRecord, BaseViewHolder> {

    protected final Context context;
    private final VoiceRecorder voiceRecorder;

    public MyFriendRecordAdapter(Context context, List<MyRecord> data, VoiceRecorder voiceRecorder) {
        super(R.layout.item_my_friend_record, data);
        this.context = context;
        this.voiceRecorder = voiceRecorder;
    }

    private boolean playing;
    /**
     * -1 means no row is playing; convert compares it with each row's adapter position.
     */
    private int playingPosition = -1;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    private boolean multiMode;
    /**
     * Starts as an empty list. setSelectedRecords keeps the caller's list itself rather than a
     * copy, so changes the caller makes to it appear on the next redraw.
     */
    private List<MyRecord> selectedRecords = new ArrayList<MyRecord>();

    public void setSelectedRecords(List<MyRecord> selectedRecords) {
        this.selectedRecords = selectedRecords;
    }

    protected boolean isSelected(MyRecord record) {
        // A record counts as selected only in multi-select mode and only when the list contains it
        // by equals; a null list selects nothing.
        return multiMode && selectedRecords != null && selectedRecords.contains(record);
    }

    public interface OnRecordClickListener {
        void onRecordClick(int type, int position, MyRecord record);

        /** A long press on a record; x and y are the touch point on the screen. */
        void onRecordLongClick(int key, int position, MyRecord record, int x, int y);

        /** The list of records changed (added, removed, reloaded). */
        void onRecordsChanged();

        /** A tap on a record's row. */
        void onRecordSelected(MyRecord record);
    }

    private OnRecordClickListener recordClickListener;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on any row. They are shared by all rows, so a
     * long press reports the most recent press point.
     */
    private int touchX, touchY;

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.recordClickListener = listener;
    }

    {
        // Runs as an instance initializer, after the BaseQuickAdapter constructor and before this
        // class's constructor body. Item range changes and moves are not overridden, so they never
        // reach onRecordsChanged; only a full change, an insert or a removal does.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyRecordsChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyRecordsChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyRecordsChanged();
            }
        });
    }

    private void notifyRecordsChanged() {
        if (recordClickListener != null) {
            recordClickListener.onRecordsChanged();
        }
    }

    public void setMultiSelectMode(boolean multiMode) {
        // Affects only rows bound afterwards; the caller must notify the adapter so that visible
        // rows show or hide their check view.
        this.multiMode = multiMode;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyRecord item) {
        helper.setText(R.id.record_content, (item.getContent()));
        helper.setText(R.id.record_time, DateUtil.formatSmartDate(item.getCreateTime()));
        // The indicator shows only on the row whose adapter position equals playingPosition while
        // playing is true.
        helper.getView(R.id.record_playing).setVisibility(playing && helper.getAdapterPosition() == playingPosition ? View.VISIBLE : View.GONE);
        helper.getView(R.id.record_check).setVisibility(multiMode ? View.VISIBLE : View.GONE);
        // Outside multi-select mode the check view is hidden and isSelected returns false, so
        // leaving the mode clears the mark on the next bind.
        helper.getView(R.id.record_check).setSelected(isSelected(item));
        helper.getView(R.id.record_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordClickListener != null) {
                    recordClickListener.onRecordClick(item.getType(), helper.getAdapterPosition(), item);
                }
            }
        });
        // A tap on the media view is handled by its own listener and does not also fire this row
        // listener.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordClickListener != null) {
                    recordClickListener.onRecordSelected(item);
                }
            }
        });
        helper.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners still receive the gesture.
                return false;
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (recordClickListener != null) {
                    recordClickListener.onRecordLongClick(item.getType(), helper.getAdapterPosition(), item, touchX, touchY);
                    // Returning true consumes the long press, so no click follows it; with no
                    // listener set, false leaves the press unhandled.
                    return true;
                }
                return false;
            }
        });
    }
}
