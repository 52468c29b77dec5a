package com.calnonia.ismpbc.view.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Video player of the media screens. Adds to the standard player a see-through top bar style, a
 * long-press handler on the picture and access to the top bar container.
 */
public class SampleVideo extends StandardGSYVideoPlayer {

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
}
