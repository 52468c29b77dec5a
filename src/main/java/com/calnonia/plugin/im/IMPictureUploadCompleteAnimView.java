package com.calnonia.plugin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.calnonia.core.widget.view.image.RoundRectImage;

/**
 * The flash over a chat picture when its upload completes, shaped like the picture. It belongs
 * to one message (its uid); playComplete shows it and fades it out.
 */
public class IMPictureUploadCompleteAnimView extends RoundRectImage {

    public IMPictureUploadCompleteAnimView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public IMPictureUploadCompleteAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override
    public void setUid(long uid) {
        if (getUid() != uid) {
            clearAnimation();
            setVisibility(GONE);
        }
        super.setUid(uid);
    }

    /** Runs the flash if the view still shows message uid. */
    public void playComplete(long uid) {
        if (getUid() != uid) {
            return;
        }
        setVisibility(VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(0.6f, 0f);
        fade.setDuration(600);
        startAnimation(fade);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 600);
    }
}
