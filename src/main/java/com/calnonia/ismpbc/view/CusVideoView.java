/*
 * Wraps a TextureVideoView inflated from a layout and plays a file on request: setFilePath sets
 * the path and starts playback at once. initView, run from all three constructors, asks for
 * wrap-content size and looks up the player, a progress bar and a play button, keeping only the
 * player in a field.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;

public class CusVideoView extends RelativeLayout {

    //视频播放控制器
    private TextureVideoView videoView;

    public CusVideoView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        // Asks for wrap-content width and height, expressed as LinearLayout parameters.
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View v = LayoutInflater.from(context).inflate(R.layout.cus_video_view_item, this);

        videoView = v.findViewById(R.id.videoView);
        ProgressBar progressBar = v.findViewById(R.id.video_progress_bar);
        ImageView playButton = v.findViewById(R.id.video_play);
    }


    /**
     * Each call sets a new source and starts it, so calling again switches playback to the new
     * file.
     */
    public void setFilePath(String filePath) {
        videoView.setVideoPath(filePath);
        videoView.start();
    }

    public CusVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public CusVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }
}
