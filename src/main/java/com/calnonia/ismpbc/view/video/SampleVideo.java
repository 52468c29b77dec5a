package com.calnonia.ismpbc.view.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.VideoItem;

/**
 * Video player of the media screens. Adds to the standard player a see-through top bar style, a
 * long-press handler on the picture and access to the top bar container.
 */
public class SampleVideo extends StandardGSYVideoPlayer {

    /** The sources to choose from (such as qualities); the first one plays. */
    private List<VideoItem> videoItems = new ArrayList<>();

    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    // A changed style shows the top bar over the picture without its shaded background.
    public void setChangeTopFrameStyle(boolean changeStyle) {
        if (mTopContainer != null) {
            if (changeStyle) {
                mTopContainer.setBackgroundColor(Color.TRANSPARENT);
            } else {
                mTopContainer.setBackgroundResource(0);
            }
        }
    }

    public void setFrameOnLongClickListener(View.OnLongClickListener listener) {
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setOnLongClickListener(listener);
        }
    }

    public ViewGroup getTopContainer() {
        return mTopContainer;
    }

    public void setShowBackButton(boolean show) {
        if (getBackButton() != null) {
            getBackButton().setVisibility(show ? VISIBLE : GONE);
        }
    }

    /** Sets up the player with several sources of one video and plays the first of them. */
    public boolean setUp(List<VideoItem> items, boolean cacheWithPlay, File cachePath, String title) {
        videoItems = items == null ? new ArrayList<VideoItem>() : items;
        String url = videoItems.isEmpty() ? null : videoItems.get(0).getUrl();
        return setUp(url, cacheWithPlay, cachePath, title);
    }

    public List<VideoItem> getVideoItems() {
        return videoItems;
    }
}
