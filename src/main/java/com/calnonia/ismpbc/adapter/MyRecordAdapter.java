/*
 * Binds each MyRecord to an item_my_record row and turns the row's touches into calls on one
 * OnRecordActionListener. Each bind reads the adapter's view state: whether something plays and at
 * which position, and whether multi-select mode is on, with its list of selected records. Callers
 * change that state through the setters and must redraw the rows themselves, except with
 * resetState, which calls notifyDataSetChanged. A tap always reports the record; outside
 * multi-select it also opens picture, voice, video and link types. A long press reports the raw
 * screen point where the finger last went down.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.voice.VoiceRecorder;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of the user; plays voice records through the given recorder and can select several.
 */
public class MyRecordAdapter extends BaseQuickAdapter<MyRecord, BaseViewHolder> {

    protected final Context context;
    private final VoiceRecorder voiceRecorder;

    public MyRecordAdapter(Context context, List<MyRecord> data, VoiceRecorder voiceRecorder) {
        super(R.layout.item_my_record, data);
        this.context = context;
        this.voiceRecorder = voiceRecorder;
    }

    private boolean playing;
    /**
     * -1 means no row. A row shows its playing marker only when playing is true and its adapter
     * position equals this value.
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
     * Starts empty. setSelectedRecords replaces the list by reference, and membership is checked
     * with List.contains.
     */
    private List<MyRecord> selectedRecords = new ArrayList<MyRecord>();

    public void setSelectedRecords(List<MyRecord> selectedRecords) {
        this.selectedRecords = selectedRecords;
    }

    protected boolean isSelected(MyRecord record) {
        // A record counts as selected only while multi-select is on, so turning the mode off hides
        // selections without clearing the list. A null list means nothing is selected.
        return multiMode && selectedRecords != null && selectedRecords.contains(record);
    }

    public interface OnRecordActionListener {
        void onRecordClick(MyRecord record);

        /** A long press on a record row (its type and position) at the screen point x, y. */
        default void onRecordLongPress(int type, int position, MyRecord record, int x, int y) {
        }

        /** The item x of a record's menu was chosen. */
        default void onMenuItemClick(int x, int position, MyRecord record) {
        }
    }

    private OnRecordActionListener actionListener;

    public void setActionListener(OnRecordActionListener listener) {
        this.actionListener = listener;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    // Back to the plain list: nothing plays and nothing is selected.
    public void resetState() {
        playing = false;
        playingPosition = -1;
        multiMode = false;
        // The selection list is left as it is. Because multiMode is now false, isSelected returns
        // false for every row, and the full redraw hides the markers and check boxes.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyRecord item) {
        helper.setText(R.id.record_content, (item.getContent()));
        helper.setText(R.id.record_time, DateUtil.formatSmartDate(item.getCreateTime()));
        // Compares against the holder's current adapter position, so after inserts or removals the
        // caller must update playingPosition to keep it on the same record.
        helper.getView(R.id.record_playing).setVisibility(playing && helper.getAdapterPosition() == playingPosition ? View.VISIBLE : View.GONE);
        // The seek bar view is shown only for type 3 records.
        helper.getView(R.id.cus_voice_seekbarview).setVisibility(item.getType() == 3 ? View.VISIBLE : View.GONE);
        helper.getView(R.id.record_check).setVisibility(multiMode ? View.VISIBLE : View.GONE);
        // The check view's selected state mirrors isSelected, but the view is visible only in
        // multi-select mode.
        helper.getView(R.id.record_check).setSelected(isSelected(item));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // Fires for every tap in either mode, before the type-based open call below.
                    actionListener.onRecordClick(item);
                    // A tap on a picture, voice, video or link record opens it: its type is the drawer's action.
                    int type = item.getType();
                    if (!multiMode && (type == 2 || type == 3 || type == 4 || type == 8)) {
                        // The position is read at click time rather than bind time, so it follows
                        // any later move of the row.
                        actionListener.onMenuItemClick(type, helper.getAdapterPosition(), item);
                    }
                }
            }
        });
        // The row's edit control: a picture goes to the image editor, any other record to its detail.
        helper.getView(R.id.record_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // Fires in multi-select mode too, unlike the open call on a tap, and passes
                    // the same action code for every record type.
                    actionListener.onMenuItemClick(21, helper.getAdapterPosition(), item);
                }
            }
        });
        // One array per bind, shared by this row's touch and long-press listeners: the touch
        // listener stores where the finger went down, and the long-press listener reads it later.
        final int[] touchPoint = new int[2];
        helper.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPoint[0] = (int) event.getRawX();
                    touchPoint[1] = (int) event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the row's click and long-click
                // handling still run.
                return false;
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener == null) {
                    // With no listener the long press is not consumed, and the view keeps its
                    // default handling.
                    return false;
                }
                actionListener.onRecordLongPress(item.getType(), helper.getAdapterPosition(), item, touchPoint[0], touchPoint[1]);
                // Consuming the long press keeps a click from firing when the finger is lifted.
                return true;
            }
        });
    }
}
