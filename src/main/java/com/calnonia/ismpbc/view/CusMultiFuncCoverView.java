/*
 * Runs a full-screen overlay where the user holds a robot button to speak, sees the live
 * transcript in a text box, and on submission searches contacts, personal records and calendar
 * events into one list grouped by type. Speech flows from onLongClick through
 * stopListeningRunnable into the recognizer, back through onTextUpdate and stopListening, and into
 * the edit view, whose onTextSubmitted callback calls onSearchInput. If the text begins with a
 * command word from SearchKeywords, a three-second countdown starts; it then opens a chat or the
 * calendar-creation screen, or publishes a record, unless a touch or dismiss cancels it. The shown
 * flags, isListening, keyword and resultList (shared with the adapter) carry state between these
 * steps.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.SpeechManager;
import app.chat.VoiceRecognizer;
import app.chat2.RecordSender;
import app.voice.VoiceRecorder;
import app.account.BaseApplication;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.bezier.VoiceWaveView;
import com.calnonia.core.blur.BlurringView;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.controller.PermissionManager;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.FlingGestureCoverView;
import com.calnonia.core.widget.view.VoiceWaveSurfaceView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.CalendarDetailsActivity;
import com.calnonia.ismpbc.activity.CreateCalendarActivity;
import com.calnonia.ismpbc.activity.SelectNearlyIMChatListAct;
import com.calnonia.ismpbc.activity.VoiceCommandSetAct;
import com.calnonia.ismpbc.controller.EventController;
import com.calnonia.ismpbc.fragment.GroupCloudContactsTabFragment;
import com.calnonia.imcache.helper.NavigationHelper;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.ismpbc.model.CalendarEvents;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import audio.GroupController;

import org.greenrobot.eventbus.EventBus;

import com.calnonia.util.ToastUtil;

/**
 * 小致机器人内部布局控件。
 */
public class CusMultiFuncCoverView extends FrameLayout implements VoiceRecognizer.RecognitionCallback {

    /**
     * Its bottom margin is adjusted, cumulatively, by setBottomMarginOffset.
     */
    private View finalRootView;
    /**
     * Panel holding the result list; shown by showCover, hidden by hideCover, and a downward fling
     * on it calls dismiss.
     */
    private FlingGestureCoverView flingRootView;
    /**
     * Slides in and out with its own animation branch in showViews and hideViews, and it is not
     * set to GONE after sliding out.
     */
    private View contactRootView;
    private View bgView;                    // 全局背景蒙版.
    private View contactBgView;
    private View audioCloseFrame;
    private CusEditTextWithDragView editTextWithDragView;
    private CusMultiFuncBottomButtonArrayView bottomButtonArrayView;
    private RecyclerView searchResultRecyclerView;
    private SearchResultAdapter resultAdapter;
    private BlurringView blurringBgView;    // 模糊蒙版
    private View commandTipsView;
    private View commandSetView;
    private Context context;
    private boolean isCoverShown = false;   // 蒙版视图是否已经展示.
    /**
     * Guards hideContacts so the slide-out only runs while this is true; hideContacts resets it to
     * false.
     */
    private boolean isContactsShown = false;
    /**
     * True from a permitted long-press until a cancel, a final transcript or a locked stop;
     * onTextUpdate drops every update while it is false.
     */
    private boolean isListening = false;
    /**
     * Created in the constructor on the constructing thread's looper; it runs the one-second
     * countdown ticks.
     */
    private Handler handler;
    private View multiFuncFrame;
    /**
     * Holds the remaining seconds as plain digits, because startCountdown parses its text back
     * into an int on each tick.
     */
    private TextView countDownText;
    private View countDownFrame;
    /**
     * Recorded on ACTION_DOWN over the robot button, so later moves can be measured against them
     * to choose the cancel or lock hint.
     */
    protected float touchDownX;
    protected float touchDownY;
    private CusAudioRobotView audioRobotView;
    protected VoiceWaveView voiceWaveView;
    protected VoiceWaveSurfaceView voiceWaveSurfaceView;

    /**
     * The adapter is built over this same list instance, so searches change it in place and then
     * call notifyDataSetChanged to show the change.
     */
    private ArrayList<SearchResultItem> resultList = new ArrayList<>();
    /**
     * Records audio; its raw buffers go to the VoiceRecognizer singleton through the engine
     * listener, and its power readings drive the wave view.
     */
    private VoiceRecorder voiceRecognizer;
    /**
     * Starts the wave animation, the robot pulse and speech recognition; onLongClick posts it, and
     * release or cancel removes it, so a release before the delay runs never starts recognition.
     */
    private Runnable stopListeningRunnable;
    /**
     * Created on the first sort and then reused; it orders items only by type.
     */
    private Comparator<SearchResultItem> resultComparator;
    private int searchVersion = 0;
    /**
     * Last submitted text; dispatchCommandTypes matches command words against it.
     */
    private CharSequence keyword;
    /**
     * Called once from every constructor; it inflates the layout into this view, looks up and
     * wires the child views, and builds the recorder. The context must be a BaseActivity, because
     * it is cast to that type here and to Activity for the status bar height.
     */
    private void initView(final Context context) {
        this.context = context;
        handler = new Handler();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_multi_funcover, this);
        final GroupCloudContactsTabFragment contactsTabFragment = (GroupCloudContactsTabFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentById(R.id.group_cloud_contacts_tab_fragment);

        //ring wave.
        voiceWaveSurfaceView = (VoiceWaveSurfaceView) findViewById(R.id.voice_wave);
        // The surface view draws this wave object, and recorder power levels update it.
        voiceWaveView = new VoiceWaveView(getContext());
        voiceWaveView.setRadius(30);
        voiceWaveSurfaceView.setTargetView(voiceWaveView);

        finalRootView = findViewById(R.id.final_root);
        flingRootView = (FlingGestureCoverView) findViewById(R.id.root);
        //不挡顶部按钮
        int statusBarHeight = RecyclerViewUtil.getStatusBarHeight((Activity) context) + 14;
        // The list root is pushed down by the status bar height plus 14; its parent must be a
        // RelativeLayout or the params cast fails.
        LinearLayout ll_root = view.findViewById(R.id.ll_root);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_root.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        ll_root.setLayoutParams(params);
        ((ViewGroup.MarginLayoutParams) flingRootView.getLayoutParams()).topMargin = 0;
        // The panel's top margin is zeroed and it starts GONE; only showCover reveals it.
        flingRootView.requestLayout();
        flingRootView.setVisibility(View.GONE);

        contactRootView = findViewById(R.id.root_contact);
        contactRootView.setVisibility(View.GONE);
        contactBgView = findViewById(R.id.root_contact_bg);
        contactBgView.setVisibility(View.GONE);
        // Tapping the contact backdrop runs the full dismiss, which also cancels any running
        // countdown.
        contactBgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        commandTipsView = findViewById(R.id.command_tips);
        blurringBgView = (BlurringView) findViewById(R.id.blurring_bg);
        commandSetView = findViewById(R.id.command_set);
        commandSetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VoiceCommandSetAct.class);
                ActivityNavigator.startActivity(context, intent);
            }
        });

        // 输入框下方按钮
        bottomButtonArrayView = (CusMultiFuncBottomButtonArrayView) findViewById(R.id.multi_func_bottom_button_array);
        // Button 0 sends the typed text to a chat-picker screen, button 1 opens calendar creation
        // (with the text as title only when it is non-empty), and button 2 publishes the text as a
        // record; both 0 and 2 stop with a toast when the box is empty.
        bottomButtonArrayView.setListener(new CusMultiFuncBottomButtonArrayView.OnButtonClickListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                if (buttonIndex == 1) {
                    Intent intent = new Intent(getContext(), CreateCalendarActivity.class);
                    String title = editTextWithDragView.getCurrentEditTextContent();
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("titleTv", title);
                    }
                    getContext().startActivity(intent);
                }
                if (buttonIndex == 2) {
                    String content = editTextWithDragView.getCurrentEditTextContent();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show("还没有输入内容");
                        return;
                    }
                    // After publishing, the ACTION_ADD_ONE_MY_RECORD intent is posted on EventBus
                    // so subscribers can react, and the cover is then closed.
                    RecordSender.getInstance().publishRecord((BaseActivity) getContext(), 1, content, null);
                    EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_ADD_ONE_MY_RECORD"));
                    ToastUtil.show("记录创建成功");
                    hideCover();
                }
                if (buttonIndex == 0) {
                    String content = editTextWithDragView.getCurrentEditTextContent();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show("还没有输入内容");
                        return;
                    }
                    Intent intent = new Intent(getContext(), SelectNearlyIMChatListAct.class);
                    intent.putExtra("KEY_CONTENT", content);
                    getContext().startActivity(intent);
                }
            }
        });

        editTextWithDragView = (CusEditTextWithDragView) findViewById(R.id.cus_edittext_with_drag);
        editTextWithDragView.clearHint();
        // Submitted text goes straight into the search; drags are reported as not handled by
        // returning false.
        editTextWithDragView.setOnActionCallback(new CusEditTextWithDragView.DragListener() {
            @Override
            public void onTextSubmitted(CharSequence text, boolean isChidori) {
                onSearchInput(text, isChidori);
            }

            @Override
            public boolean onDragAt(float distanceX, float distanceY, boolean immediate) {
                return false;
            }
        });

        bgView = findViewById(R.id.bg);
        // Tapping the global backdrop closes only the cover; unlike dismiss, it does not cancel a
        // countdown.
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCover();
            }
        });

        searchResultRecyclerView = (RecyclerView) findViewById(R.id.search_result_recyclerview);
        flingRootView.setCheckCanScrollVerticalView(searchResultRecyclerView);
        flingRootView.setOnFlingCallback(new FlingGestureCoverView.FlingCallback() {
            @Override
            public void onFlingDown() {
                dismiss();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchResultRecyclerView.setLayoutManager(layoutManager);
        // The adapter shares resultList, which the section-header logic in convert also reads.
        resultAdapter = new SearchResultAdapter(resultList);
        searchResultRecyclerView.setAdapter(resultAdapter);

        stopListeningRunnable = new Runnable() {
            @Override
            public void run() {
                voiceWaveView.start();
                audioRobotView.startPulse();
                voiceRecognizer.postRunnableDelayed(null, 0L);
                VoiceRecognizer.getInstance().startRecognition(SpeechManager.getInstance().getRecognizer(), CusMultiFuncCoverView.this);
            }
        };
        audioRobotView = (CusAudioRobotView) findViewById(R.id.audio_robot);
        audioRobotView.setOnFunctionCallback(new CusAudioRobotView.FunctionCallback() {
            @Override
            public void onLongPressRelease() {
                // Release stops with immediate=true, so isListening stays true unless the recorder
                // was locked; a final transcript that arrives afterwards still reaches
                // onTextUpdate and gets submitted.
                removeCallbacks(stopListeningRunnable);
                stopListening(true);
            }

            @Override
            public void onTouchCancel() {
                // Cancel also stops the recorder and clears isListening afterwards, so any
                // transcript that arrives later is ignored.
                removeCallbacks(stopListeningRunnable);
                voiceRecognizer.requestStop();
                stopListening(true);
                isListening = false;
            }

            @Override
            public void onTouchEvent(MotionEvent event) {
                // Thresholds are converted from dp: on a density-3 screen offsetY is 180 px, so a
                // finger moving up from y=900 to y=700 (200 px) shows the cancel hint. A 40 dp
                // leftward move shows the lock hint, and anything smaller shows the recording
                // hint.
                int offsetY = ScreenUtil.dp2px(context, 60);
                int offsetX = ScreenUtil.dp2px(context, 40);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are ignored while the recorder reports ready, so hints only change
                        // during recording.
                        if (voiceRecognizer.isReady()) {
                            break;
                        }
                        float moveX = event.getX();
                        float moveY = event.getY();
                        if ((touchDownY - moveY) > offsetY) {
                            voiceRecognizer.showCancelHint();
                        } else if (touchDownX - moveX > offsetX) {
                            voiceRecognizer.showLockedHint();
                        } else {
                            voiceRecognizer.showRecordingHint();
                        }
                        break;
                }
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onLongClick() {
                // The old shown state is captured before showCover sets the flag to true; it sets
                // the start delay to 400 ms on first open and 0 ms when the cover was already
                // open.
                boolean isShown = isCoverShown;
                hideContacts();
                showCover();
                // Without both permissions a request is made and nothing starts this time, but the
                // cover stays open.
                if (checkPermissions()) {
                    if (!isShown) {
                        // 背景尚未显示时，延迟启动识别
                        showBlurredResults();
                    }
                    editTextWithDragView.resetText();
                    isListening = true;
                    postDelayed(stopListeningRunnable, isShown ? 0 : 400);
                }
            }
        });
        // The recorder is locked from the start, with zero for both duration limits, and its
        // dialog is placed above this view by the keyboard top offset.
        voiceRecognizer = new VoiceRecorder(getContext(), true);
        voiceRecognizer.setLocked(true);
        voiceRecognizer.setMaxDuration(0);
        voiceRecognizer.setMinDuration(0);
        voiceRecognizer.showDialogAt(this, -(KeyboardUtil.getTopOffset(context)));
        // Each recorded buffer is written straight into the shared recognizer, so recognition runs
        // on live audio rather than on a finished file.
        voiceRecognizer.setEngineListener(new GroupController() {
            @Override
            public void onAudioData(byte[] buffer, int size) {
                // 实时录音数据写入语音识别
                VoiceRecognizer.getInstance().writeAudio(buffer);
            }
        });
        // The power value is truncated to an int for the wave amplitude.
        voiceRecognizer.setProgressListener(new VoiceRecorder.ProgressListener() {
            @Override
            public void onProgress(double power) {
                voiceWaveView.setVoiceStrongInt((int) power);
            }
        });

        multiFuncFrame = findViewById(R.id.multi_func_frame);
        multiFuncFrame.setVisibility(GONE);
        countDownFrame = findViewById(R.id.count_down_frame);
        countDownFrame.setVisibility(GONE);
        // Any touch on the countdown frame cancels the pending command; returning false lets the
        // touch continue to other handlers.
        countDownFrame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                confirmCommand(false, null, null);
                return false;
            }
        });
        countDownText = (TextView) findViewById(R.id.count_down);

        audioCloseFrame = findViewById(R.id.audio_close_frame);
        audioCloseFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public CusMultiFuncCoverView(Context context) {
        super(context);
        initView(context);
    }

    public CusMultiFuncCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusMultiFuncCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setUnreadCount(int count) {
        audioRobotView.setUnreadCount(count);
    }

    /**
     * Cancels any countdown first. Because of ||, hideContacts runs only when hideCover hid
     * nothing, so one call closes at most one layer. It returns true if something was hidden.
     */
    public boolean dismiss() {
        confirmCommand(false, null, null);
        return hideCover() || hideContacts();
    }

    /**
     * 返回 true表示执行了隐藏动作，false表示没执行隐藏动作（已经处于隐藏状态）。
     */
    public boolean hideCover() {
        // 隐藏键盘
        KeyboardUtil.hideKeyboard(context, editTextWithDragView.getVoiceTextView());

        // The blur and backdrop are hidden even when the cover was already hidden; the robot is
        // reset only when a slide-out actually ran.
        blurringBgView.setVisibility(GONE);
        boolean shown = hideViews(isCoverShown, flingRootView);
        isCoverShown = false;
        if (shown) {
            audioRobotView.setTextImage(R.drawable.ready_btn_text_zhunbei);
            audioRobotView.hideRobot();
            audioRobotView.resetAnimation();
        }
        return shown;
    }

    /**
     * The robot is hidden only when the contacts panel was actually showing.
     */
    public boolean hideContacts() {
        boolean shown = hideViews(isContactsShown, contactRootView, contactBgView);
        isContactsShown = false;
        if (shown) {
            audioRobotView.hideRobot();
        }
        return shown;
    }

    /**
     * Returns false with no animation when isShown is false; the backdrop is hidden in either
     * case. Each view's tag stores its running YoYo animation so the next show or hide can stop it
     * before starting a new one.
     */
    public boolean hideViews(boolean isShown, final View... views) {
        bgView.setVisibility(GONE);
        if (!isShown) {
            return false;
        }
        for (int i = 0; i < views.length; i++) {
            // contactRootView only slides out and keeps its visibility, while every other view is
            // set GONE when its slide-out ends.
            if (views[i] == contactRootView) {
                if (views[i].getTag() != null && views[i].getTag() instanceof YoYo.YoYoString) {
                    ((YoYo.YoYoString) views[i].getTag()).stop();
                }
                views[i].setTag(YoYo.with(Techniques.SlideOutDown).duration(250).playOn(views[i]));
            } else {
                if (views[i].getTag() != null && views[i].getTag() instanceof YoYo.YoYoString) {
                    ((YoYo.YoYoString) views[i].getTag()).stop();
                }
                final int index = i;
                views[i].setTag(YoYo.with(Techniques.SlideOutDown).duration(250).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        views[index].setVisibility(GONE);
                        // Only the view at index 0 clears results: in hideCover that is the result
                        // panel, so the list empties after it has slid away. In hideContacts index
                        // 0 is contactRootView, which takes the other branch, so nothing is
                        // cleared there.
                        if (index == 0) {
                            clearResults();
                        }
                    }
                }).playOn(views[i]));
            }
        }
        return true;
    }

    /**
     * The guide-update event is posted each time, even when the cover is already showing.
     */
    public void showCover() {
        EventController.getInstance().post(4, "GroupCommunicationFrag_INTENT_UPDATE_GUIDE");

        // The blur is refreshed before it becomes visible, so it shows the current background.
        blurringBgView.refreshBlur();
        blurringBgView.setVisibility(VISIBLE);
        // A false result means the cover was already up, so the robot image and show call are not
        // repeated.
        boolean shown = showViews(isCoverShown, flingRootView);
        isCoverShown = true;
        if (shown) {
            audioRobotView.setTextImage(R.drawable.ready_btn_text_mic);
            audioRobotView.showRobot();
        }
    }

    /**
     * The mirror of hideViews: the backdrop is always shown, views are made VISIBLE before the 250
     * ms slide-in, and an earlier animation stored in the tag is stopped first.
     */
    public boolean showViews(boolean isShown, View... views) {
        bgView.setVisibility(VISIBLE);
        if (isShown) {
            return false;
        }
        for (int i = 0; i < views.length; i++) {
            if (views[i] == contactRootView) {
                if (views[i].getTag() != null && views[i].getTag() instanceof YoYo.YoYoString) {
                    ((YoYo.YoYoString) views[i].getTag()).stop();
                }
                views[i].setVisibility(VISIBLE);
                views[i].setTag(YoYo.with(Techniques.SlideInUp).duration(250).playOn(views[i]));
            } else {
                if (views[i].getTag() != null && views[i].getTag() instanceof YoYo.YoYoString) {
                    ((YoYo.YoYoString) views[i].getTag()).stop();
                }
                views[i].setVisibility(VISIBLE);
                views[i].setTag(YoYo.with(Techniques.SlideInUp).duration(250).playOn(views[i]));
            }
        }
        return true;
    }

    /**
     * The blur is offset by the same keyboard top offset used to place the recorder dialog.
     */
    public void setBlurredView(View view) {
        blurringBgView.setBlurredView(view, KeyboardUtil.getTopOffset(context));
    }

    /**
     * Adds to the current margin rather than setting it: calling twice with 20 adds 40 in total.
     */
    public void setBottomMarginOffset(int offset) {
        ((ViewGroup.MarginLayoutParams) finalRootView.getLayoutParams()).bottomMargin += offset;
        finalRootView.requestLayout();
    }

    /**
     * Registers one layout per item type 0, 1 and 2; types 3 and 4, which getSectionTitle names,
     * have no layout here.
     */
    private class SearchResultAdapter extends BaseMultiItemQuickAdapter<SearchResultItem, BaseViewHolder> {

        public SearchResultAdapter(List<SearchResultItem> data) {
            super(data);
            setMultiTypeDelegate(new MultiTypeDelegate<SearchResultItem>() {
                @Override
                protected int getItemType(SearchResultItem item) {
                    return item.getItemType();
                }
            });
            addItemType(SearchResultItem.TYPE_CONTACT, R.layout.item_audio_search_type_contact);
            addItemType(SearchResultItem.TYPE_RECORD, R.layout.item_audio_search_type_record);
            addItemType(SearchResultItem.TYPE_AGENDA, R.layout.item_audio_search_type_agenda);
        }

        @Override
        protected void convert(BaseViewHolder helper, final SearchResultItem item) {
            // The highlight is applied only when both bounds are non-negative; indexOf gives -1
            // when the keyword is absent, so the start check skips it. For the text 张三(老张) and the
            // keyword 老张, the span covers indices 3 to 5.
            CharSequence charSequence = item.text;
            SpannableString spannableString = new SpannableString(charSequence);
            if (item.highlightStart >= 0 && item.highlightEnd >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff848aff")),
                        item.highlightStart,
                        item.highlightEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            switch (item.type) {
                case SearchResultItem.TYPE_CONTACT:
                    TextView name = helper.getView(R.id.name);
                    name.setText(spannableString);
                    ImageView logo = (CircularImage) helper.getView(R.id.logo);
                    // An empty logo hides the avatar instead of loading an image.
                    if (TextUtils.isEmpty(item.logo)) {
                        logo.setVisibility(GONE);
                    } else {
                        logo.setVisibility(VISIBLE);
                        ImageLoader2.getInstance().loadImage(CusMultiFuncCoverView.this.getContext(), logo, item.logo);
                    }
                    helper.getView(R.id.content_frame).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The no-result placeholder has targetId 0, so the check for a
                            // positive id keeps a tap on it from opening a profile.
                            if (item.targetId > 0) {
                                NavigationHelper.openPersonPage(CusMultiFuncCoverView.this.getContext(), item.targetId);
                            }
                        }
                    });
                    break;
                case SearchResultItem.TYPE_RECORD:
                    TextView content = helper.getView(R.id.content);
                    content.setText(spannableString);
                    content.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long ARecordID = item.targetId;
                        }
                    });
                    break;
                case SearchResultItem.TYPE_AGENDA:
                    TextView summary = helper.getView(R.id.summary);
                    summary.setText(spannableString);
                    View icon = helper.getView(R.id.icon);
                    // An agenda item with id 0 is the no-result placeholder, so its icon is
                    // hidden.
                    if (item.targetId == 0) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                    }
                    helper.getView(R.id.item_appointmentlist_titleBg).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Real event ids open the details screen, with the id passed as the
                            // eventid extra.
                            if (item.targetId > 0) {
                                Intent intent = new Intent(CusMultiFuncCoverView.this.getContext(), CalendarDetailsActivity.class);
                                intent.putExtra("eventid", item.targetId);
                                ActivityNavigator.startActivity(CusMultiFuncCoverView.this.getContext(), intent);
                            }
                        }
                    });
                    break;
            }
            TextView section = (TextView) helper.getView(R.id.section);
            // A header is shown on the first row of each run of one type; this relies on
            // resultList being sorted by type. For the types [0, 0, 1, 2], headers appear at
            // positions 0, 2 and 3.
            if (helper.getAdapterPosition() == 0 || item.type != resultList.get(helper.getAdapterPosition() - 1).type) {
                section.setVisibility(View.VISIBLE);
                String title = item.getSectionTitle();
                if (TextUtils.isEmpty(title)) {
                    section.setVisibility(View.GONE);
                } else {
                    section.setText(title);
                }
            } else {
                section.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type values double as the sort key, so contacts list first, then agenda, then records.
     * Highlight bounds default to -1, meaning no highlight.
     */
    private class SearchResultItem implements MultiItemEntity {
        public static final int TYPE_CONTACT = 0; // 通讯录
        public static final int TYPE_AGENDA = 1; // 日程
        public static final int TYPE_RECORD = 2; // 自我记录
        int type;
        long targetId;
        int highlightStart = -1;
        int highlightEnd = -1;
        String text;
        String logo;

        /**
         * Unknown types return an empty title, which convert treats as no header.
         */
        public String getSectionTitle() {
            switch (type) {
                case TYPE_CONTACT:
                    return "搜索通讯录";
                case TYPE_RECORD:
                    return "搜索自我记录";
                case TYPE_AGENDA:
                    return "搜索日程";
                case 3:
                    return "朋友圈";
                case 4:
                    return "地盘";
            }
            return "";
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    /**
     * Empties the results and text before showing the blur, so a new voice session starts from the
     * tips view.
     */
    private void showBlurredResults() {
        clearResults();
        blurringBgView.setVisibility(VISIBLE);
    }

    /**
     * Additions lock on resultList, the same monitor dispatchCommandTypes holds while it scans the
     * list.
     */
    private void addResult(SearchResultItem item) {
        synchronized (resultList) {
            resultList.add(item);
        }
    }

    /**
     * Returns the overlay to its tips state: empty list, tips shown, buttons hidden, text and hint
     * cleared.
     */
    private void clearResults() {
        resultList.clear();
        resultAdapter.notifyDataSetChanged();
        commandTipsView.setVisibility(VISIBLE);
        bottomButtonArrayView.setVisibility(GONE);
        editTextWithDragView.clearText();
        editTextWithDragView.clearHint();
    }

    /**
     * Cached cloud contacts are merged first and friends second, so a friend entry replaces a
     * cached one with the same account id. Matching uses the plain text from extractPlainText, and
     * an empty result skips everything, including the refresh.
     */
    private void searchContacts(final CharSequence text, boolean isChidori) {
        CharSequence trimmed = extractPlainText(text);
        HashMap<Long, CloudContact> cloudContacts = new HashMap<>();
        HashMap<Long, CloudContact> friends = ContactHelper.getFriendMap(BaseApplication.getInstance());
        HashMap<Long, CloudContact> cachedCloudContacts = ContactHelper.getCachedCloudContacts(BaseApplication.getInstance());
        if (cachedCloudContacts != null) {
            cloudContacts.putAll(cachedCloudContacts);
        }
        if (friends != null) {
            cloudContacts.putAll(friends);
        }
        if (!TextUtils.isEmpty(trimmed)) {
            boolean hasResult = false;
            // Substring match on the real name or the remark; the displayed text becomes
            // name(remark), and the highlight is the first occurrence of the query in that
            // combined string.
            for (CloudContact contact : cloudContacts.values()) {
                contact.setNeedRemarkName(false);
                String name = contact.getRealName();
                String mark = contact.getRemark();
                if (name.contains(trimmed) || mark.contains(trimmed)) {
                    mark = name + (TextUtils.isEmpty(mark) ? "" : String.format("(%s)", mark));
                    hasResult = true;
                    SearchResultItem item = new SearchResultItem();
                    item.text = mark;
                    item.highlightStart = mark.indexOf(trimmed.toString());
                    item.highlightEnd = item.highlightStart + trimmed.length();
                    item.logo = contact.getLogo();
                    item.targetId = contact.getAccountId();
                    contact.getFriendFlag();
                    item.type = SearchResultItem.TYPE_CONTACT;
                    addResult(item);
                }
            }
            // Only when nothing matched and the flag is set: the query and each name and remark
            // are passed through the same toPinyin then getAbbreviation chain and matched by
            // containment. These hits get no highlight.
            if (!hasResult && isChidori) {
                String enabbr = CollectionUtil.getAbbreviation(CollectionUtil.toPinyin(trimmed.toString()));
                for (CloudContact contact : cloudContacts.values()) {
                    String name = contact.getRealName();
                    String mark = contact.getRemark();
                    String name_eb = CollectionUtil.getAbbreviation(CollectionUtil.toPinyin(name));
                    String mark_eb = CollectionUtil.getAbbreviation(CollectionUtil.toPinyin(mark));
                    // An empty query abbreviation would be contained in every string, so it is
                    // excluded.
                    if (!TextUtils.isEmpty(enabbr) && (name_eb.contains(enabbr) || mark_eb.contains(enabbr))) {
                        hasResult = true;
                        mark = name + (TextUtils.isEmpty(mark) ? "" : String.format("(%s)", mark));
                        SearchResultItem item = new SearchResultItem();
                        item.text = mark;
                        contact.getFriendFlag();
                        item.logo = contact.getLogo();
                        item.targetId = contact.getAccountId();
                        item.type = SearchResultItem.TYPE_CONTACT;
                        addResult(item);
                    }
                }
            }
            // A placeholder row with targetId 0 stands for no contact hits; the open and countdown
            // paths check for that id.
            if (!hasResult) {
                SearchResultItem item = new SearchResultItem();
                item.text = "无结果";
                item.type = SearchResultItem.TYPE_CONTACT;
                addResult(item);
            }
            // A countdown for a contact command is tried only when real hits exist; otherwise the
            // edit view finishes its drag state.
            sortAndRefreshResults();
            if (hasResult) {
                triggerCommandTypes(0);
            } else {
                editTextWithDragView.onDragComplete();
            }
        }
    }

    /**
     * Searches are skipped for empty keywords. The query is scoped to the current user id and
     * matches summary or remark with LIKE, newest start time first.
     */
    private void searchAgenda(CharSequence keywords) {
        //搜索日程
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cur = resolver.query(
                CalendarEvents.getContentUri(getContext()), null,
                "accountid =? and  (summary LIKE ? or remark LIKE ?)", new String[]{
                        BaseApplication.getInstance().getUserId() + "",
                        "%" + keywords.toString() + "%",
                        "%" + keywords.toString() + "%"}, "start_time desc");
        try {
            // A null or empty cursor adds one no-result row. An exception is only printed, and the
            // list is still sorted and refreshed afterwards.
            if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    long eventId = cur.getLong(cur.getColumnIndex("event_id"));
                    String summary = cur.getString(cur.getColumnIndex("summary"));
                    String remark = cur.getString(cur.getColumnIndex("remark"));
                    // The shown text is the summary if it contains the keyword, otherwise the
                    // remark if that does, otherwise the row is skipped. For summary 周会, remark
                    // 带电脑 and keyword 电脑, the remark is used.
                    if (TextUtils.isEmpty(summary) || !summary.contains(keywords)) {
                        summary = null;
                    }
                    // 优先取包含关键字的标题，其次取备注
                    if (!TextUtils.isEmpty(summary) || TextUtils.isEmpty(remark) || !remark.contains(keywords)) {
                        remark = summary;
                    }
                    if (!TextUtils.isEmpty(remark)) {
                        SearchResultItem item = new SearchResultItem();
                        item.text = remark;
                        // The highlight uses the raw keyword, so styled text that carries a prefix
                        // may not be found; the start then stays -1 and nothing is highlighted.
                        item.highlightStart = item.text.indexOf(keywords.toString());
                        item.highlightEnd = item.highlightStart + keywords.length();
                        item.type = SearchResultItem.TYPE_AGENDA;
                        item.targetId = eventId;
                        addResult(item);
                    }
                }
            } else {
                SearchResultItem item = new SearchResultItem();
                item.type = SearchResultItem.TYPE_AGENDA;
                item.text = "无结果";
                addResult(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        sortAndRefreshResults();
    }

    /**
     * Unlike searchContacts, this passes the raw submitted text to the record lookup, not the text
     * from extractPlainText.
     */
    private void searchRecords(CharSequence keywords) {
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        //搜索个人记录
        List<MyRecord> list = RecordManager.getInstance().getRecordsForCurrentUser(context, keywords.toString());
        if (list.isEmpty()) {
            SearchResultItem item = new SearchResultItem();
            item.type = SearchResultItem.TYPE_RECORD;
            item.text = "无结果";
            addResult(item);
        } else {
            for (int i = 0; i < list.size(); i++) {
                MyRecord r = list.get(i);
                SearchResultItem item = new SearchResultItem();
                item.text = r.getContent();
                // If the record content does not contain the exact keyword, indexOf gives -1 and
                // the row shows no highlight.
                item.highlightStart = item.text.indexOf(keywords.toString());
                item.highlightEnd = item.highlightStart + keywords.length();
                item.type = SearchResultItem.TYPE_RECORD;
                item.targetId = r.getId();
                addResult(item);
            }
        }
        sortAndRefreshResults();
    }

    /**
     * Each search calls this after adding its items, so the list is re-sorted and redrawn up to
     * three times per submission.
     */
    private void sortAndRefreshResults() {
        if (resultComparator == null) {
            resultComparator = new Comparator<SearchResultItem>() {
                @Override
                public int compare(SearchResultItem o1, SearchResultItem o2) {
                    int v1 = o1.type, v2 = o2.type;
                    if (v1 < v2) {
                        return -1;
                    } else if (v1 > v2) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
        // Collections.sort is stable, so items of one type keep their insertion order; agenda rows
        // stay newest first as the query returned them.
        Collections.sort(resultList, resultComparator);
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One command word with optional aliases, tagged with the result type it triggers.
     */
    public static class SearchKeyword {
        private int type;
        private String keyword;
        private String[] aliases;

        public SearchKeyword(int type, String keyword, String... aliases) {
            this.type = type;
            this.keyword = keyword;
            this.aliases = aliases;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getType() {
            return type;
        }

        /**
         * Only a prefix match counts: 添加日程 does not start with 日程, which is why both appear in the
         * keyword table.
         */
        public boolean matches(String sequence) {
            if (TextUtils.isEmpty(sequence)) {
                return false;
            } else if (sequence.startsWith(keyword)) {
                return true;
            } else if (aliases != null) {
                for(int i = 0; i < aliases.length; ++i) {
                    if(sequence.startsWith(aliases[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Fixed command table; static fields initialise in textual order, so the list exists before
     * the constructor fills it.
     */
    public static class SearchKeywords {
        /**
         * Order decides which entry wins, because findKeyword returns the first match.
         */
        private static ArrayList<SearchKeyword> keywords = new ArrayList<>();
        private static SearchKeywords instance = new SearchKeywords();

        private SearchKeywords() {
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_CONTACT, "找"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_CONTACT, "查找"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_CONTACT, "搜索"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_AGENDA, "日程"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_AGENDA, "添加日程"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_AGENDA, "创建日程"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_RECORD, "记录"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_RECORD, "添加记录"));
            keywords.add(new SearchKeyword(SearchResultItem.TYPE_RECORD, "创建记录", "创建纪录"));
        }

        public static SearchKeywords getInstance() {
            return instance;
        }

        /**
         * Never returns null: blank or whitespace-only text, or no prefix match, yields a sentinel
         * with type -1 and an empty keyword.
         */
        public SearchKeyword findKeyword(CharSequence sequence) {
            if (!TextUtils.isEmpty(sequence) && !TextUtils.isEmpty(sequence.toString().trim())) {
                for (int i = 0; i < keywords.size(); i++) {
                    if (keywords.get(i).matches(sequence.toString())) {
                        return keywords.get(i);
                    }
                }
            }
            return new SearchKeyword(-1, "");
        }
    }

    /**
     * The list is cleared without a redraw because each search redraws after adding its items. The
     * contact search may start a contact countdown on its own; agenda and record commands are
     * checked only when the flag is set.
     */
    private void onSearchInput(CharSequence sequence, boolean isChidori) {
        if (TextUtils.isEmpty(sequence)) {
            return;
        }
        // 隐藏指引小致提示框，显示搜索结果和按钮布局。
        commandTipsView.setVisibility(GONE);
        // Hides the tips and animates the action buttons in before any search results arrive.
        bottomButtonArrayView.showWithAnimation();

        // Counts submissions; the text is stored so command matching reads what was submitted.
        searchVersion++;
        keyword = sequence;
        resultList.clear();
        searchContacts(sequence, isChidori);
        searchRecords(sequence);
        searchAgenda(sequence);
        // 检查日程和记录指令
        if (isChidori) {
            triggerCommandTypes(1);
            triggerCommandTypes(2);
        }
    }

    /**
     * Both audio recording and external storage write are required; if either is missing, both are
     * requested and false is returned, so this attempt does not start.
     */
    private boolean checkPermissions() {
        boolean ok = PermissionManager.hasPermission((Activity) getContext(), IPermissionEnum.PERMISSION.RECORD_AUDIO)
                && PermissionManager.hasPermission((Activity) getContext(), IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        if (!ok) {
            PermissionManager.requestPermissions((Activity) getContext(), null, 0,
                    IPermissionEnum.PERMISSION.RECORD_AUDIO, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Acts only when the submitted text starts with a command word whose type is among the
     * requested types. Contact commands count down for the first type-0 row, which sorting puts
     * first, or end the drag when that row is the placeholder. Agenda and record commands use the
     * plain text from extractPlainText.
     */
    private void dispatchCommandTypes(ArrayList<Integer> types) {
        SearchKeyword matchedKeyword = SearchKeywords.getInstance().findKeyword(keyword);
        // The sentinel's type of -1 never matches a requested type, so unmatched input falls
        // through and no command runs.
        if (matchedKeyword.getType() != -1 && types.contains(matchedKeyword.getType())) {
            synchronized (resultList) {
                // The list lock is held while picking the target so no search can add rows
                // mid-scan.
                if (matchedKeyword.getType() == SearchResultItem.TYPE_CONTACT) {
                    for (int i = 0; i < resultList.size(); i++) {
                        final SearchResultItem item = resultList.get(i);
                        if (item.getItemType() == 0) {
                            if (item.targetId <= 0) {
                                editTextWithDragView.onDragComplete();
                            } else {
                                startCountdown(matchedKeyword, item);
                            }
                            break;
                        }
                    }
                }
                if (matchedKeyword.getType() == SearchResultItem.TYPE_AGENDA) {
                    SearchResultItem item = new SearchResultItem();
                    item.text = extractPlainText(keyword).toString();
                    if (TextUtils.isEmpty(item.text)) {
                        editTextWithDragView.onDragComplete();
                    } else {
                        startCountdown(matchedKeyword, item);
                    }
                }
                if (matchedKeyword.getType() == SearchResultItem.TYPE_RECORD) {
                    SearchResultItem item = new SearchResultItem();
                    item.text = extractPlainText(keyword).toString();
                    if (TextUtils.isEmpty(item.text)) {
                        editTextWithDragView.onDragComplete();
                    } else {
                        startCountdown(matchedKeyword, item);
                    }
                }
            }
        } else if (matchedKeyword.getType() == -1) {
            // 自由输入搜索
            types.contains(0);
        }
    }

    /**
     * Shows 3, then ticks every 1000 ms: 3, then 2, then 1, then confirm, so the command runs
     * about three seconds after the start. Each tick stops by itself once the frame is hidden,
     * which is how confirmCommand(false, ...) cancels it.
     */
    private void startCountdown(final SearchKeyword matchedKeyword, final SearchResultItem item) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (multiFuncFrame.getVisibility() != View.VISIBLE) {
                    return;
                }
                // The text must be a plain integer; it is both the display and the counter.
                int num = Integer.parseInt(countDownText.getText().toString());
                if (num <= 1) {
                    confirmCommand(true, matchedKeyword, item);
                } else {
                    countDownText.setText("" + (num - 1));
                    handler.postDelayed(this, 1000);
                }
            }
        };
        multiFuncFrame.setVisibility(VISIBLE);
        countDownFrame.setVisibility(VISIBLE);
        countDownText.setText("3");
        handler.postDelayed(run, 1000);
    }

    /**
     * Arrays.asList gives a fixed-size view, so it is copied into a growable ArrayList before
     * dispatch.
     */
    private void triggerCommandTypes(Integer... types) {
        ArrayList list = new ArrayList(Arrays.asList(types));
        dispatchCommandTypes(list);
    }

    /**
     * Acts only while the countdown frame is visible, so later calls from dismiss or touch are
     * no-ops. With start false it only ends the drag state. With start true the keyword and item
     * must be non-null, and the keyword type picks chat, calendar creation or record publishing.
     */
    private void confirmCommand(boolean start, SearchKeyword searchKeyword, SearchResultItem item) {
        if (multiFuncFrame.getVisibility() != View.GONE) {
            multiFuncFrame.setVisibility(GONE);
            countDownFrame.setVisibility(GONE);
            if (start) {
                if (searchKeyword.getType() == SearchResultItem.TYPE_CONTACT) {
                    //api 对方id 对方名
                    ChatNavigator.startSingleChatByName(getContext(), item.targetId, item.text);
                }
                if (searchKeyword.getType() == SearchResultItem.TYPE_AGENDA) {
                    Intent intent = new Intent(getContext(), CreateCalendarActivity.class);
                    intent.putExtra("titleTv", item.text);
                    getContext().startActivity(intent);
                }
                if (searchKeyword.getType() == SearchResultItem.TYPE_RECORD) {
                    RecordSender.getInstance().publishRecord((BaseActivity) getContext(), 1, item.text, null);
                    EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_ADD_ONE_MY_RECORD"));
                    ToastUtil.show("记录创建成功");
                }
            } else {
                editTextWithDragView.onDragComplete();
            }
        }
    }

    private void stopListening(boolean immediate) {
        if (!isListening) {
            return;
        }
        // Reads the recorder status before stopping the recorder; status 3 is treated as a manual
        // lock.
        boolean manualLock = voiceRecognizer.getStatus() == 3;
        voiceWaveView.stop();
        audioRobotView.stopPulse();
        voiceRecognizer.stopWithCallback(null);
        VoiceRecognizer.getInstance().
                stopRecognition(SpeechManager.getInstance().getRecognizer());
        // When not locked, a non-immediate stop (the final transcript) clears isListening and
        // submits the text. An immediate stop (button release) leaves the flag set so the final
        // transcript can still submit.
        if (!manualLock) {
            if (!immediate) {
                isListening = false;
                editTextWithDragView.submitText();
            }
            editTextWithDragView.clearHint();
        } else {
            // A locked session ends by clearing results and text instead of submitting.
            showBlurredResults();
            isListening = false;
        }
    }

    // 从带颜色的文字内容中提取出搜索关键字
    private CharSequence extractPlainText(CharSequence cs) {
        // For spannable input that has a ForegroundColorSpan, returns the text after the end of
        // the first span returned by getSpans: 找张三 with a span over 找 gives 张三. Other input is
        // returned whole. The result is always a String.
        CharSequence trimmed = cs;
        if (cs instanceof SpannableStringBuilder || cs instanceof SpannableString) {
            SpannableString copy = new SpannableString(cs);
            ForegroundColorSpan[] spans = copy.getSpans(0, copy.length(),
                    ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                trimmed = copy.subSequence(copy.getSpanEnd(spans[0]), copy.length());
                return trimmed.toString();
            }
            trimmed = copy.toString();
        }
        return trimmed.toString();
    }

    @Override
    public void onSpeechEnd() {
    }

    /**
     * Ignored unless listening. At most one trailing comma, full stop, exclamation or question
     * mark is removed: 明天开会。 becomes 明天开会, but 好吧？！ only loses the last mark.
     */
    @Override
    public void onTextUpdate(String xml, String yue, boolean isFinal) {
        if (!isListening) {
            return;
        }
        if (xml.endsWith(",") || xml.endsWith("，") || xml.endsWith("。") || xml.endsWith("！") || xml.endsWith("？")) {
            xml = xml.substring(0, xml.length() - 1);
        }
        editTextWithDragView.setVoiceTranslateResult(xml);
        // A final result ends listening in non-immediate mode, which submits the text and starts
        // the searches.
        if (isFinal) {
            stopListening(false);
        }
    }

    /**
     * Recognition errors are only shown as a toast; the listening state is left as it is.
     */
    @Override
    public void onError(String error) {
        ToastUtil.show(error);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
