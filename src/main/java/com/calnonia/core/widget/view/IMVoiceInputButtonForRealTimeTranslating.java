/*
 * A voice button variant for real-time translation that hands all touch handling to a listener set
 * with setMyTouchListener. Each constructor runs the parent's init and then initView. initView
 * inflates the button layout again and replaces the parent's view fields and recorder with new
 * ones, building the recorder with false as its second argument. It then links the wave to
 * recorder progress. The realtime indicator methods show or hide the wave surface and start or
 * stop its rendering.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.voice.VoiceRecorder;
import com.calnonia.core.bezier.VoiceWaveView;

public class IMVoiceInputButtonForRealTimeTranslating extends IMVoiceInputButton {

	private OnTouchListener touchListener;

	public IMVoiceInputButtonForRealTimeTranslating(Context context) {
		super(context);
		initView();
	}

	public IMVoiceInputButtonForRealTimeTranslating(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public IMVoiceInputButtonForRealTimeTranslating(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(LayoutIds.layout_im_voice_input_button, this);
		setClipChildren(false);
		voiceButtonImage = (ImageView) findViewById(IdRes.voice_button_img);
		voiceButton = findViewById(IdRes.voice_input_button);
		voiceWaveSurface = (VoiceWaveSurfaceView) findViewById(IdRes.voice_wave);
		voiceWave = new VoiceWaveView(getContext());
		voiceWaveSurface.setTargetView(voiceWave);
		// Rendering starts stopped; the indicator methods or setVisibility start it.
		voiceWaveSurface.stopRender();
		voiceHandler = new VoiceRecorder(getContext(), false);
		lockIcon = new ImageView(getContext());
		voiceHandler.setProgressListener(new VoiceRecorder.ProgressListener() {
			@Override
			public void onProgress(double val) {
			  voiceWave.setVoiceStrongInt((int) val);
			}
		});
	}
	
	@Override
	public VoiceRecorder getVoiceHandler() {
		return voiceHandler;
	}
	
	@Override
	public void cancelVoiceInput() {
		resetVoiceButton();
		voiceHandler.requestStop();
	}
	
	@Override
	public void startWaveAnimation() {
		// Unlike the parent, this starts rendering whatever this view's own visibility is.
		if (voiceWaveSurface != null) {
			voiceWaveSurface.startRender();
		}
	}

	@Override
	public void stopWaveAnimation() {
		if (voiceWaveSurface != null) {
			voiceWaveSurface.stopRender();
		}
	}
	
	@Override
	public void resetVoiceButton() {
		// Unlike the parent, reset and press leave the cover view alone and always use the light
		// drawables.
		voiceWave.stop();
		voiceButtonImage.setImageResource(DrawableRes.im_voice_bg_nor);
	}
	
	@Override
	public void pressVoiceButton() {
		voiceWave.start();
		voiceButtonImage.setImageResource(DrawableRes.im_voice_bg_pressed);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An intercepted event is consumed. Every other event goes to touchListener, which must be
		// set before touches arrive, and is consumed whatever the listener returns.
		if (touchInterceptor != null && touchInterceptor.intercept(event)) {
			return true;
		}
		touchListener.onTouch(this, event);
		return true;
	}
	
	@Override
	public void setIsNoRecordAction(boolean isNoRecordAction) {
		this.noRecordAction = isNoRecordAction;
	}
	
	public void setMyTouchListener(OnTouchListener listener) {
		this.touchListener = listener;
	}
	
	@Override
	public void setOnTouchEventInterceptor(TouchInterceptor interceptor) {
		touchInterceptor = interceptor;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			voiceWaveSurface.startRender();
			} else {
			voiceWaveSurface.stopRender();
			}
	}

	/** The wave that shows the voice is heard while translating live. */
	public void showRealtimeIndicator() {
		if (voiceWaveSurface != null) {
			voiceWaveSurface.setVisibility(VISIBLE);
		}
	}

	public void hideRealtimeIndicator() {
		stopWaveAnimation();
		if (voiceWaveSurface != null) {
			voiceWaveSurface.setVisibility(GONE);
		}
	}

	public void startRealtimeIndicator() {
		// Makes the surface visible before starting to render, so the wave shows even after
		// hideRealtimeIndicator.
		showRealtimeIndicator();
		startWaveAnimation();
	}

	/**
	 * Stops rendering but leaves the surface visible, unlike hideRealtimeIndicator.
	 */
	public void stopRealtimeIndicator() {
		stopWaveAnimation();
	}
}
