package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.view.SurfaceView;

public class VoiceWaveSurfaceView extends SurfaceView {

    public VoiceWaveSurfaceView(Context context) {
        super(context);
    }

    public VoiceWaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
