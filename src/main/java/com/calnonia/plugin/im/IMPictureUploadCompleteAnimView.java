package com.calnonia.plugin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * The flash over a chat picture when its upload completes. It belongs to one message (uid);
 * playComplete shows it and fades it out.
 */
public class IMPictureUploadCompleteAnimView extends View {

    private long uid;
    private int typeCorner;

    public IMPictureUploadCompleteAnimView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public IMPictureUploadCompleteAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setUid(long uid) {
        if (this.uid != uid) {
            clearAnimation();
            setVisibility(GONE);
        }
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setTypeCorner(int typeCorner) {
        this.typeCorner = typeCorner;
    }

    /** Runs the flash if the view still shows message uid. */
    public void playComplete(long uid) {
        if (this.uid != uid) {
            return;
        }
        setVisibility(VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(0.6f, 0f);
        fade.setDuration(600);
        fade.setFillAfter(false);
        startAnimation(fade);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 600);
    }
}
