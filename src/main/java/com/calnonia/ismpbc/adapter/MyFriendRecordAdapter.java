package com.calnonia.ismpbc.adapter;

import android.content.Context;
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
    private List<MyRecord> selectedRecords = new ArrayList<MyRecord>();

    public void setSelectedRecords(List<MyRecord> selectedRecords) {
        this.selectedRecords = selectedRecords;
    }

    protected boolean isSelected(MyRecord record) {
        return multiMode && selectedRecords != null && selectedRecords.contains(record);
    }

    public interface OnRecordClickListener {
        void onRecordClick(int type, int position, MyRecord record);
    }

    private OnRecordClickListener recordClickListener;

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.recordClickListener = listener;
    }

    public void setMultiSelectMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyRecord item) {
        helper.setText(R.id.record_content, (item.getContent()));
        helper.setText(R.id.record_time, DateUtil.formatSmartDate(item.getCreateTime()));
        helper.getView(R.id.record_playing).setVisibility(playing && helper.getAdapterPosition() == playingPosition ? View.VISIBLE : View.GONE);
        helper.getView(R.id.record_check).setVisibility(multiMode ? View.VISIBLE : View.GONE);
        helper.getView(R.id.record_check).setSelected(isSelected(item));
        helper.getView(R.id.record_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordClickListener != null) {
                    recordClickListener.onRecordClick(item.getType(), helper.getAdapterPosition(), item);
                }
            }
        });
    }
}
