/*
 * A press-and-hold voice input button that drives a VoiceRecorder and shows its state. init
 * inflates the button layout, links the wave surface to a VoiceWaveView and adds a lock icon
 * beside the button. It also wires the recorder callbacks: state changes switch the lock icon and
 * progress values set the wave strength. onTouchEvent starts a press on a down inside the button,
 * shows cancel, lock or recording hints as the finger drags, and stops or cancels on release or
 * cancel. An optional cover view is shown while pressed to block other touch targets.
 * hideAndSaveVisibility and restoreVisibility hide the button and later bring back its earlier
 * visibility.
 */
package com.calnonia.core.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.account.BaseApplication;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.voice.VoiceRecorder;
import com.calnonia.core.bezier.VoiceWaveView;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

/**
 * 输入消息的录音按钮
 */
public class IMVoiceInputButton extends RelativeLayout {

  protected ImageView voiceButtonImage;
  protected View voiceButton;
  protected VoiceWaveSurfaceView voiceWaveSurface;
  protected VoiceWaveView voiceWave;
  /**
   * Where the finger went down, in view coordinates; ACTION_MOVE measures the drag from here.
   */
  protected float downX, downY;
  private Context context; 

  /**
   * Consulted on every event that passes the down and onlySend checks. Returning true consumes the
   * event and hides the cover view.
   */
  protected TouchInterceptor touchInterceptor;
  protected VoiceRecorder voiceHandler;

  protected ImageView lockIcon;

  /**
   * When true, press and release only change the button's look instead of going through the
   * recorder, and ACTION_MOVE shows no hints.
   */
  protected boolean   noRecordAction         = false;

  /**
   * VoiceButton是否使用了隐藏启用的visibility。这样可以保存原始的visibility，方便锁定切换时切回来
   * 默认为-1，没有保存
   */
  protected int       savedVisibility        = -1;

  /**
   * 黑色主题，默认不是黑色主题
   */
  protected boolean   darkTheme              = false;

  /**
   * 触摸拦截器，返回 true 时拦截该触摸事件
   */
  public interface TouchInterceptor {
    public boolean intercept(MotionEvent motionEvent);
  }

  /**
   * 为 true 时，按下前先经过 showInviteCodeDialog 检查
   */
  private boolean               onlySend = false;
  
  /**
   * 这个 CoverView 会在录音时显示，disable 录音核心的事件监听
   */
  protected View coverView;

  public IMVoiceInputButton(Context context) {
    super(context);
    init(context);
  }

  public IMVoiceInputButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public IMVoiceInputButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
	this.context = context;
    LayoutInflater.from(context).inflate(LayoutIds.layout_im_voice_input_button, this);
    setClipChildren(false);
    voiceButtonImage = (ImageView) findViewById(IdRes.voice_button_img);
    voiceButton = findViewById(IdRes.voice_input_button);
    voiceWaveSurface = (VoiceWaveSurfaceView) findViewById(IdRes.voice_wave);
    voiceWave = new VoiceWaveView(getContext());
    voiceWaveSurface.setTargetView(voiceWave);
    voiceHandler = new VoiceRecorder(this.context);
    

    lockIcon = new ImageView(getContext());
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.LEFT_OF, IdRes.voice_input_button);
    layoutParams.addRule(RelativeLayout.ALIGN_TOP, IdRes.voice_input_button);
    // The lock icon sits left of the voice button, 42.5 dp below its top and 10 dp from its left
    // edge. It is added to the button's own parent so these RelativeLayout rules can refer to the
    // button as a sibling.
    layoutParams.topMargin = ScreenUtil.dp2px(this.context, 55-12.5f);
    layoutParams.rightMargin = ScreenUtil.dp2px(this.context, 10);
    lockIcon.setLayoutParams(layoutParams);
    lockIcon.setImageResource(DrawableRes.audio_unlock);
    ((ViewGroup) voiceButton.getParent()).addView(lockIcon);

    // The icon stays hidden until the recorder reports a state.
    hideLockIcon();
    
    voiceHandler.setStateListener(new VoiceRecorder.StateListener() {
      @Override
      public void onStateChanged(final int state) {
        // post queues the icon change on the view's UI thread. State 0 hides the icon, 4 shows the
        // locked icon, and every other state shows the unlocked one, in the variant chosen by
        // darkTheme.
        post(new Runnable() {
          @Override
          public void run() {
            if (state == 0) {
              hideLockIcon();
            }
            else if (state == 4) {
              // 录音已锁定
              showLockIcon();
            }
            else {
              showUnlockIcon();
            }

          }
        });
      }

    });
    voiceHandler.setProgressListener(new VoiceRecorder.ProgressListener() {
      @Override
      public void onProgress(double val) {
        // The progress value is truncated to an int to set the wave strength.
        voiceWave.setVoiceStrongInt((int) val);
      }
    });

  }

  /**
   * 隐藏锁定图标
   */
  private void hideLockIcon() {
    lockIcon.setVisibility(View.GONE);
  }

  private void showUnlockIcon() {
    lockIcon.setVisibility(View.VISIBLE);
    if (darkTheme) {
      lockIcon.setImageResource(DrawableRes.audio_unlock_dark_theme);
    }
    else {
      lockIcon.setImageResource(DrawableRes.audio_unlock);
    }
  }

  private void showLockIcon() {
    lockIcon.setVisibility(View.VISIBLE);
    if (darkTheme) {
      lockIcon.setImageResource(DrawableRes.audio_lock_dark_theme);
    }
    else {
      lockIcon.setImageResource(DrawableRes.audio_lock);
    }
  }

  /**
   * 根据 CoverView 是否存在以及其设置的值，来设置低层触摸核心是否禁用
   * @param visible
   */
  protected void setCoverVisible(boolean visible) {
    if (coverView == null) {
      return;
    }
    coverView.setVisibility(visible ? VISIBLE : GONE);
  }

  @SuppressLint("WrongConstant")
  public void hideAndSaveVisibility() {
    // A second call before restoreVisibility saves GONE, so the restore would leave the button
    // hidden. From VISIBLE, this saves VISIBLE and then sets GONE.
    savedVisibility = getVisibility();
    setVisibility(GONE);
  }

  public View getVoiceBtn() {
    return this.voiceButton;
  }

  public VoiceRecorder getVoiceHandler() {
    return this.voiceHandler;
  }

  public void cancelVoiceInput() {
    // The button's look is reset at once; the recorder is only asked to stop.
    resetVoiceButton();
    voiceHandler.requestStop();
  }

  public void startWaveAnimation() {
    // The wave renders only while this button is visible.
    if (voiceWaveSurface != null && getVisibility() == View.VISIBLE) {
      voiceWaveSurface.startRender();
    }
  }

  public void stopWaveAnimation() {
    if (voiceWaveSurface != null) {
      voiceWaveSurface.stopRender();
    }
  }

  @SuppressLint("WrongConstant")
  public void restoreVisibility() {
    // -1 means nothing was saved, so a restore without an earlier hide, or a second restore,
    // leaves visibility unchanged. The slot is cleared after every call.
    if (savedVisibility != -1) {
      setVisibility(savedVisibility);
    }
    savedVisibility = -1;
  }

  public void resetVoiceButton() {
    setCoverVisible(false);
    voiceWave.stop();
    if (darkTheme) {
      voiceButtonImage.setImageResource(DrawableRes.im_voice_bg_nor_dark_theme);
    }
    else {
      voiceButtonImage.setImageResource(DrawableRes.im_voice_bg_nor);
    }
  }

  /**
   * Shows the cover view so other touch targets are blocked during recording, then starts the
   * wave; resetVoiceButton undoes each step.
   */
  public void pressVoiceButton() {
    setCoverVisible(true);
    voiceWave.start();
    if (darkTheme) {
      voiceButtonImage.setImageResource(DrawableRes.im_voice_bg_pressed_dark_theme);
    }
    else {
      voiceButtonImage.setImageResource(DrawableRes.im_voice_bg_pressed);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
	  // A gesture that begins outside the voice button is refused. Returning false on ACTION_DOWN
	  // means the rest of that gesture is not delivered here.
	  if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
	  		&& !RecyclerViewUtil.isTouchInside(motionEvent, voiceButton)) {
		  return false;
	  }
	  // With onlySend set, a down is refused when showInviteCodeDialog returns true.
	  if (onlySend && motionEvent.getAction() == MotionEvent.ACTION_DOWN && BaseApplication.getInstance().showInviteCodeDialog(context)) {
		  return false;
	  }

    if (touchInterceptor != null) {
      // An interceptor that returns false lets the event fall through to the default handling
      // below.
      if (!touchInterceptor.intercept(motionEvent)) {
        // 没有拦截的话，执行默认的动作
      }
      else {
        setCoverVisible(false);
        return true;
      }
    }
    // Touches are handled only while the wave surface is visible; otherwise the cover view is
    // hidden and the event is left unconsumed.
    if (voiceWaveSurface != null && voiceWaveSurface.getVisibility() == View.VISIBLE) {
      final int activeVerticalDelta = ScreenUtil.dp2px(context, 80);
      final int activeHorizonDelta = ScreenUtil.dp2px(context, 40);
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// Without permission, the down only triggers the request and is consumed, and no press
        	// starts.
        	if (!PermissionUtil.hasPermission()) {
        		PermissionUtil.requestPermission();
        		return true;
        	}

          // The screen is kept on from the down. It is cleared on cancel, or on release when
          // stopAndRun returns true.
          setKeepScreenOn(true);
          Runnable voiceReady = new Runnable() {
            @Override
            public void run() {
              pressVoiceButton();
            }
          };

          if (noRecordAction) {
            voiceReady.run();
          }
          else {
            // The pressed look appears only once the recorder runs voiceReady through
            // runWhenReady.
            voiceHandler.runWhenReady(voiceReady, false);
          }
          downX = motionEvent.getX();
          downY = motionEvent.getY();
          break;
        case MotionEvent.ACTION_CANCEL:
          cancelVoiceInput();
          setKeepScreenOn(false);
          break;
        case MotionEvent.ACTION_UP:
          Runnable stopRun = new Runnable() {
            @Override
            public void run() {
              resetVoiceButton();
            }
          };
          if (noRecordAction) {
            stopRun.run();
          }
          else if (voiceHandler.stopAndRun(stopRun)) {
            setKeepScreenOn(false);
          }
          break;
        case MotionEvent.ACTION_MOVE:
          // While isReady returns true, moves are consumed with no hint change.
          if (voiceHandler.isReady()) {
            return true;
          }
          if (noRecordAction) {
            return true;
          }
          float moveX = motionEvent.getX();
          float moveY = motionEvent.getY();
          // Y grows downward, so downY - moveY is the upward drag, and the upward check comes
          // first. A drag of 90 dp up and 50 dp left shows the cancel hint; 20 dp up and 50 dp
          // left shows the locked hint; anything smaller shows the recording hint.
          if (downY - moveY > activeVerticalDelta) {
            voiceHandler.showCancelHint();
          }
          else if (downX - moveX > activeHorizonDelta) {
            voiceHandler.showLockedHint();
          }
          else {
            voiceHandler.showRecordingHint();
          }
          break;
      }
      // Every event that reaches this switch is consumed, including actions the switch does not
      // handle.
      return true;
    }
    else {
      setCoverVisible(false);
    }
    return false;
  }

  public void setIsNoRecordAction(boolean isNoRecordAction) {
    this.noRecordAction = isNoRecordAction;
  }

  public void setOnTouchEventInterceptor(TouchInterceptor interceptor) {
    this.touchInterceptor = interceptor;
  }

  /**
   * 设置阻断触摸事件的View，在录音时禁用底部面板，防止面板的点击事件干扰
   * @param view
   */
  public void setTouchBlockCoverView(View view) {
    this.coverView = view;
  }

  @Override
  public void setVisibility(int visibility) {
    // Wave rendering follows the visibility and runs only while VISIBLE.
    super.setVisibility(visibility);
    if (visibility == View.VISIBLE) {
      voiceWaveSurface.startRender();
    }
    else {
      voiceWaveSurface.stopRender();
    }
  }

public void setOnlySend(boolean onlySend) {
	this.onlySend = onlySend;
}

  /** The touch interceptor under the name the input bar uses. */
  public interface OnTouchEventInterceptor extends TouchInterceptor {
  }

  /** Hides the button, keeping its visibility for restoreVisibility. */
  public void hideTemporarily() {
    hideAndSaveVisibility();
  }

  public void reset() {
    resetVoiceButton();
  }
}
