/*
 * Binds each MyRecord of the user's favourites to an item_my_collect row: content with keyword
 * highlighting, creation time, a playing indicator and a media tap target. The keyword and the
 * play state are set from outside and only read during binding. None of the setters notify the
 * adapter, so callers must redraw the list after changing them.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Favourites of the user (records of text, pictures, voice and video), newest first.
 */
public class MyCollectAdapter extends BaseQuickAdapter<MyRecord, BaseViewHolder> {

    protected final Context context;

    public MyCollectAdapter(Context context, List<MyRecord> data) {
        super(R.layout.item_my_collect, data);
        this.context = context;
    }

    private String keyword;

    // Matches of the keyword are highlighted in the shown texts.
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    protected CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        // A null or empty keyword returns the text unchanged, so no search shows plain content;
        // null text always becomes an empty string.
        if (keyword == null || keyword.length() == 0) {
            return text;
        }
        // WidgetUtil.highlightKeyword marks the keyword matches using the fixed colour value
        // passed here.
        return WidgetUtil.highlightKeyword(text, keyword, 0xFF3C8CFF);
    }

    private boolean playing;
    /**
     * -1 means no row is playing. The indicator shows only while playing is true and a row's
     * adapter position equals this value; for example, with playing true and position 3, only row
     * 3 shows it.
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

    public interface OnMediaClickListener {
        void onMediaClick(int type, int position);
    }

    private OnMediaClickListener mediaClickListener;

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyRecord item) {
        helper.setText(R.id.record_content, highlight(item.getContent()));
        helper.setText(R.id.record_time, DateUtil.formatSmartDate(item.getCreateTime()));
        helper.getView(R.id.record_playing).setVisibility(playing && helper.getAdapterPosition() == playingPosition ? View.VISIBLE : View.GONE);
        helper.getView(R.id.record_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    // The position is read when the tap happens, not at bind time, so it reflects
                    // any moves since binding; the record's type is passed along with it.
                    mediaClickListener.onMediaClick(item.getType(), helper.getAdapterPosition());
                }
            }
        });
    }
}
