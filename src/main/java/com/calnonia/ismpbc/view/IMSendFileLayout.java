package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.DateUtil;

/**
 * Card of a file sent in a chat: its name, size and time.
 */
public class IMSendFileLayout extends LinearLayout {

    private TextView nameView;
    private TextView sizeView;
    private TextView timeView;

    public IMSendFileLayout(Context context) {
        super(context);
        init();
    }

    public IMSendFileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_im_send_file, this, true);
        nameView = (TextView) findViewById(R.id.file_name);
        sizeView = (TextView) findViewById(R.id.file_size);
        timeView = (TextView) findViewById(R.id.file_time);
    }

    public void setData(IM im) {
        setFileInfo(im.getMsg(), im.getFileSize(), im.getFilePath(), im.getFileType(), false, im.getDate());
    }

    /**
     * @param downloaded whether a local copy exists; the state is shown after the size
     */
    public void setFileInfo(String name, long size, String path, int type, boolean downloaded, long time) {
        nameView.setText(name);
        String sizeText = size > 0 ? Formatter.formatFileSize(getContext(), size) : "";
        sizeView.setText(downloaded ? sizeText + " 已下载" : sizeText);
        timeView.setText(time > 0 ? DateUtil.formatSmartDate(time) : "");
    }

    // 1 is my own message (bubble on the right).
    public void setBubbleSide(int side) {
        setBackgroundColor(side == 1 ? 0xFFDCF8C6 : 0xFFFFFFFF);
    }
}
