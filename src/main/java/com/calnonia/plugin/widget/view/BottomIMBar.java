/*
 * Implements the chat input bar at the bottom of a conversation page: a text box with a send
 * button, a hold-to-talk mode, a paged face chooser in three groups, a paged function board of
 * actions, a multi-select bar, a quote strip and a speech-to-text board. The constructor inflates
 * the layout, finds the child views and wires their listeners, then loads the face groups, builds
 * the function entries and opens face group 2. Which board is visible is decided by checking the
 * visibility of faceChooseLayout, hideFrameLayout and the voice views. The soft keyboard is driven
 * through InputMethodManager with a ResultReceiver, so a board can be revealed once the keyboard
 * call has been answered. Most actions are not carried out here: they are posted as Intents on the
 * default EventBus or handed to listeners and Runnables that the page sets. The setChatParams and
 * init*Ways methods choose the function entries, and initSharePanels turns the chosen entries into
 * pages.
 */
package com.calnonia.plugin.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.chat.SpeechManager;
import app.chat.VoiceRecognizer;
import app.account.BaseApplication;
import com.calnonia.ismpbc.R;
import app.voice.VoiceRecorder;
import audio.GroupController;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;
import compat.ColorUtil;

import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.AnimationController;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.controller.PermissionManager;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.FaceObject;
import com.calnonia.core.widget.adapter.FaceViewPagerAdapter;
import com.calnonia.core.widget.adapter.NewFaceAdapter;
import com.calnonia.core.widget.view.CusEditPanel;
import com.calnonia.core.widget.view.CusEditableLayout;
import com.calnonia.core.widget.view.FixedViewPager;
import com.calnonia.core.widget.view.IMVoiceInputButton;
import com.calnonia.core.widget.view.IMVoiceInputButtonForRealTimeTranslating;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.NoScrollGridView;
import com.calnonia.plugin.activity.VoiceInputTextEditAct;
import com.calnonia.plugin.im.IMConverDetailsAct;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.CustomFaceLoader;
import com.calnonia.util.FaceConversionUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.LocationHelper;
import com.calnonia.util.LocationSupport;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends LinearLayout so it can be placed in XML layouts. The bar is also the item listener for
 * the face grids, through both the AdapterView and the NewFaceAdapter callbacks, and the
 * VoiceRecognizer callback whose results arrive in onResult, onFinish and onError.
 */
@SuppressLint("NewApi")
public class BottomIMBar extends LinearLayout
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        NewFaceAdapter.OnItemClickLongClickListener, VoiceRecognizer.RecognitionCallback {


    public interface OpenInputListener {
        /**
         * Asked before the keyboard opens on a tap into the text box, and false keeps it closed.
         * showFaceChooser and showFunctionBoard also call it 200 ms after opening a board,
         * ignoring the result.
         */
        public boolean canOpenInput();
    }

    public interface ModuleClickListener {
    }

    public interface ContactSelectListener {
        /**
         * Called from notifyContactSelect when, in a chat room, typing a single character leaves
         * an @ just before the cursor that isPlainInput rejects.
         */
        public void onContactSelect();
    }

    public interface CustomFaceClickListener {
        /**
         * Receives a tapped face from group 3, but only when StringUtil.isValidPath accepts the
         * face's file path.
         */
        public void onCustomFaceClick(FaceObject faceObject);
    }

    public interface AfterTextChangedListener {
        /**
         * Receives every afterTextChanged of the bar's text box, before the watcher applies the
         * onlySend visibility fix-up.
         */
        public void afterTextChanged(Editable s);
    }

    public interface TakePicListener {
        /** True when the listener took the camera tap itself. */
        boolean onTakePicClick();

        public default boolean shouldIntercept() {
            // Default delegates to onTakePicClick, so calling shouldIntercept also runs the
            // listener's own handling; handleSendPicAction uses it for action 8002 after the
            // storage check, and true stops the picker from opening.
            return onTakePicClick();
        }
    }

    public interface SendGiftClickListener {
    }

    public interface SendPicInterrupter {
        /**
         * When set, handleSendPicAction hands every action code it receives to interrupt and
         * returns without doing anything else, so the page fully replaces picture handling.
         */
        public void interrupt(int flag);
    }

    /**
     * 引用关闭监听
     */
    public interface QuoteCloseListener {
        /**
         * Called when the close view of the quote strip is tapped. The bar leaves the strip
         * visible, so hiding it is up to the listener, for example through hideQuote.
         */
        public void onClose();
    }

    /** QuoteCloseListener under the name the chat pages use. */
    public interface OnQuoteCloseListener extends QuoteCloseListener {
    }

    public interface DFaceItemClickListener {
    }

    public interface BottomBarVisibleListener {
        /**
         * Called when the picture button, turned into a collapse button in voice mode under
         * onlyFriendSend, is tapped, just before the bar sets itself GONE. It is called without a
         * null check, so setBottomBarVisbile must come first in that mode.
         */
        public void onShow();
    }

    /**
     * Folder for camera output of action 8003, with a trailing separator. It is computed once when
     * the class loads and created on first use in handleSendPicAction.
     */
    public static final String tempVideoDir = StoragePaths.getUserDir("TEMP_VIDEO") + File.separator;

    /**
     * Whether the voice toggle may switch to recording. It starts from LocationSupport.isSupported
     * and is changed by showVoiceButton and hideVoiceButton; showTextInputMode and
     * showVoiceInputMode read it to choose the toggle icon.
     */
    protected boolean voiceAllowed = LocationSupport.isSupported();

    protected InputMethodManager inputMethodManager;
    /**
     * Recorder of the real-time speech button, found in the constructor; its audio is streamed
     * into VoiceRecognizer and it is stopped in stopVoiceRecord.
     */
    protected VoiceRecorder voiceHandlerHolder;
    protected RelativeLayout simplyVoiceBoard;
    protected TextView simplyVoiceTip;
    protected Context context;

    public PopupWindow popupWindow;

    private AnimationController animationController;

    protected ImageButton panelButton; // 面板区按钮
    private ImageView picSelectButton;
    private OpenInputListener openInputListener;

    private CusEditPanel cusEditPanel;
    private ViewGroup bottomLineLayout;

    protected ImageButton faceButton;
    private RadioGroup faceRadioGroup; // 表情选择器
    private TextView functionTextView; // 自定义表情
    private LinearLayout imageLayout; // 页码指示器容器
    private FixedViewPager facePager; //表情viewPager
    protected RelativeLayout faceChooseLayout;
    private FrameLayout hideFrameLayout;
    private LinearLayout changeVoicePanel;

    // 表情data
    private ArrayList<ArrayList<FaceObject>> emojiFaceList;
    // emoji data
    private ArrayList<ArrayList<FaceObject>> faceList;
    // 自定义表情data
    private ArrayList<ArrayList<FaceObject>> customFaceList;
    // viewpage页数容器
    private ArrayList<View> pageViews;
    // 页码指示器
    private ArrayList<ImageView> pageIndicators;
    // 实现adapter
    private FaceViewPagerAdapter faceViewPagerAdapter;

    private TranslateAnimation slideInAnim, slideOutAnim;
    private RotateAnimation rotateOpenAnim, rotateCloseAnim;

    private DFaceItemClickListener dFaceItemClickListener;
    private AfterTextChangedListener afterTextChangedListener;
    private TakePicListener takePicListener;
    private CustomFaceClickListener onClickCustomFaceListener;
    private ModuleClickListener onClickModule;
    private BottomBarVisibleListener bottomBarVisibleListener;
    private SendPicInterrupter sendPicInterrupter;
    private QuoteCloseListener quoteCloseListener;

    private Runnable deleteRunnable, collectTogetherRunnable, transmitTogetherRunnable, transmitOneByOneRunnable,
            setBestImRunnable;

    protected ContactSelectListener contactSelectListener;

    private int backgroundHeight = 0; // 背景高度
    /**
     * While true, the keyboard callbacks from the constructor's focus and tap listeners leave the
     * boards alone. It is set by setKeyboardLayoutListeningMode and, through it, by bindRootView.
     */
    private boolean keyboardLayoutListening = false;

    private int currentPage = 0; // 当前表情页

    /**
     * 1, 2 or 3 selects face group 1 (emojiFaceList), 2 (faceList) or 3 (customFaceList). It
     * decides how taps, long presses and grid columns behave and whether the frequent-faces drawer
     * can open; initEmojiMode starts it at 2.
     */
    private int faceType = 1; // 表情类型

    /**
     * Set to 1 when the toggle enters voice mode and to 2 when it goes back to text; this class
     * reads it only in getFlagMode.
     */
    public int flagMode;

    public boolean inTextMode = true; // 默认是输入模式

    /**
     * The voice/text toggle acts only while this is true. showVoiceRecordMode and
     * showVoiceInputMode clear it around their visibility changes and set it back straight away.
     */
    private boolean suppressToggle = true;

    /**
     * Keyboard height saved in shared preferences, or 0 when none was saved. It sizes the face
     * icons and the voice-changer board.
     */
    private int softInputHeight = 0; // 键盘的高度

    /**
     * While true, the face pager consumes every touch and closes the preview popup on release or
     * cancel.
     */
    private boolean longPressing = false;// 长按

    /**
     * When true, notifyContactSelect swallows the next @ detection and then resets the flag, so
     * one detection is skipped; setFirstInit sets it.
     */
    private boolean firstInit = false;

    /**
     * Bound to the Looper of the thread that builds the view. It delivers the ResultReceiver
     * answers and the delayed mode switches in showVoiceRecordMode.
     */
    private Handler mainHandler = new Handler();

    private long toAccountId;
    private long chatRoomId;
    /**
     * Becomes true when setChatParams gets a positive chatRoomId, and nothing here sets it back.
     * It selects the chat-room function entries and turns on @ detection for the contact picker.
     */
    private boolean inChatRoom = false;
    private boolean anonymous; // 匿名
    private boolean silentMode; // 禁言
    /**
     * While true, taps on the voice/text toggle and on the panel button are ignored;
     * setLockForAudioRecord sets it.
     */
    private boolean lockForAudioRecord;
    private AbsModel toAccount;
    /**
     * Camera output file of the last action 8003; getCFilePath returns its path only once the file
     * exists.
     */
    private File photoFile;

    //实现分享区域的ViewPager
    private ViewPager sharePager;
    /**
     * There are only two dots, so updateShareIndex shows page 0 on the first dot and any later
     * page on the second.
     */
    private ImageView sendIndexOne;
    private ImageView sendIndexTwo;
    /**
     * Entries of the function board. initShareWays and the other init*Ways methods clear it before
     * filling it, and initSharePanels splits it into pages.
     */
    private ArrayList<IMShareWay> shareWays = new ArrayList<>();
    /**
     * functionBoardFlag marks an open face or function board, but markFunctionFlagOn and
     * markFunctionFlagOff change it only while textFlag is false.
     */
    private boolean functionBoardFlag = false;
    /**
     * True while the text box holds text, as last seen by updateSendButtonState, which also sets
     * it true in onlySend mode whatever the text.
     */
    private boolean textFlag = false;

    /**
     * adjustStyleFlag chooses panelButton (true) or picSelectButton (false) as the button that
     * trades places with sendButton in updateSendButtonState; adjustFlag also gates the picture
     * button and the send fades.
     */
    protected boolean adjustStyleFlag = true;
    protected boolean changeAdjustStyle = true; // 控制键盘弹出时是否切换软键盘模式
    protected boolean adjustFlag = true;

    /**
     * Record-only mode: face and panel buttons stay hidden, send stays shown, and the voice toggle
     * keeps this layout in both modes. setOnlySend and setOnlyFriendSend set it.
     */
    private boolean onlySend = false;
    /**
     * Set only by setOnlyFriendSend(true); in voice mode it turns the picture button into a button
     * that hides the whole bar.
     */
    private boolean onlyFriendSend = false;

    // 常用的表情
    private ArrayList<FaceObject> oftenFaces = new ArrayList<FaceObject>();
    /**
     * True while the real-time speech button is held. refreshSendState reads it to choose what the
     * speech board shows, and stopVoiceRecord acts only while it is true.
     */
    private boolean voicePressing = false;
    /**
     * Picks the white variants of the toggle icons; setOnlyFriendSend sets it false.
     */
    private boolean whiteTheme = false;
    private View background;
    private View simplyVoiceBoardFrame;
    protected RelativeLayout textInputLayout;
    protected IMVoiceInputButton voiceInputButton;
    protected IMVoiceInputButtonForRealTimeTranslating realtimeVoiceInputButton;
    protected TextView silentTips;
    protected TextWatcher textWatcher;
    private EditText editText;
    protected View notTouchCover;
    protected View notTouchCoverForVoice;
    private CusEditableLayout editLayout;
    protected RelativeLayout silentCoverLayout;
    private LinearLayout selectLayout;
    protected TextView sendButton;
    protected ImageButton returnToTextButton;
    private PullToRefreshListView pullToRefreshListView;
    private View hideAll;
    private View hideVoiceInput;
    private View audioInputFrame;
    private TextView voiceInputText;
    private TextView clearAudioText;
    private TextView sendAudioText;
    private ImageButton praiseButton;
    private Chronometer chronometer;

    private View quoteFrame;
    private View quoteClose;
    private TextView quoteContent;

    /**
     * Hook run by refreshShareWays before the entries are rebuilt; it does nothing here.
     */
    private void onLayoutReady() {
    }

    public BottomIMBar(Context context) {
        // Delegates to the two-argument constructor with no attributes, so all setup happens
        // there.
        this(context, null);
    }

    public void setOnSendGiftClickListener(SendGiftClickListener listener) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Asks every ancestor, again on each event, not to intercept touches, so a scrolling
        // parent does not take over drags that start on the bar, such as drawer swipes, pager
        // flings or holds on the voice buttons.
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(event);
    }

    private void initSwipeLayout() {

        // Sets up the drawer of frequent faces that slides in from the left over the face pager.
        // Right swipes are off, the drawer is a third of the keyboard width and shows oftenFaces
        // in three columns. swipeOpenState starts true, so the first layout of group 2 shows the
        // drawer open.
        swipeContainer = (SwipeLayout) findViewById(R.id.swipe_layout);
        View viewParent = findViewById(R.id.often_face_parent);

        swipeContainer.setRightSwipeEnabled(false);
        swipeContainer.addDrag(SwipeLayout.DragEdge.Left, viewParent);

        // 只有emoji第一页才允许滑出常用表情
        swipeContainer.addSwipeDenier(new SwipeLayout.SwipeDenier() {
            @Override
            public boolean shouldDenySwipe(MotionEvent event) {
                // Swipes are refused unless the pager is on page 0 of group 2, so the drawer
                // cannot be dragged while paging through faces or in other groups.
                if (facePager.getCurrentItem() != 0 || faceType != 2) {
                    return true;
                }
                return false;
            }
        });

        swipeContainer.addOnLayoutListener(new SwipeLayout.OnLayout() {
            @Override
            public void onLayout(SwipeLayout layout) {
                // Each relayout restores the drawer: it is always closed outside group 2, and in
                // group 2 it is reopened without animation if it was last open.
                if (faceType != 2) {
                    swipeContainer.close(false);
                } else if (swipeOpenState) {
                    swipeContainer.open(false, SwipeLayout.DragEdge.Left);
                }
            }
        });
        swipeContainer.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Drag progress is the left offset over 120 dp, capped at 1, and goes to the
                // adapter of the first group-2 page. For example, 60 dp dragged gives 0.5, and 200
                // dp gives 1.
                float progress = Math.min((float) leftOffset / ScreenUtil.dp2px(getContext(), 120.0F), 1f);

                if (faceAdapterForDefault != null) {
                    faceAdapterForDefault.changeHolderAlpha(progress);
                }
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {

                // Remembered so the layout listener can reopen the drawer after the next relayout.
                swipeOpenState = true;
            }

            @Override
            public void onClose(SwipeLayout layout) {

                swipeOpenState = false;
            }
        });


        RecyclerView oftenFaceRecycler = (RecyclerView) findViewById(R.id.often_face_recycler);

        oftenFaceRecycler.setHasFixedSize(true);
        oftenFaceRecycler.setLayoutFrozen(true);
        // The drawer is a third of the width from KeyboardUtil.getWidth, matching the three grid
        // columns. For example, 1080 px gives a 360 px drawer, 120 px per column.
        viewParent.getLayoutParams().width = KeyboardUtil.getWidth(context) / 3;
        viewParent.requestLayout();

        oftenFaceRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        // Frequent faces use adapter type 2 and this bar as listener, so taps on them go through
        // onItemClick(FaceObject) with the current faceType, which is 2 whenever the drawer can be
        // open.
        oftenFaceAdapter = new NewFaceAdapter(context, oftenFaces, 2);
        oftenFaceRecycler.setAdapter(oftenFaceAdapter);
        oftenFaceAdapter.setListener(this);
    }

    private SwipeLayout swipeContainer;
    private NewFaceAdapter oftenFaceAdapter;
    /**
     * Adapter of page 0 of group 2, set in showFacePage; only it receives the drawer's fade
     * progress.
     */
    private NewFaceAdapter faceAdapterForDefault;

    /**
     * Last open or closed state of the drawer; the layout listener reads it to restore the drawer
     * after a relayout.
     */
    private boolean swipeOpenState = true;

    /**
     * Speech-board text present when a new hold starts. onResult appends each result to it, so
     * text from earlier holds is kept.
     */
    private String voiceInputBaseText;

    @SuppressLint("ClickableViewAccessibility")
    public BottomIMBar(final Context context, AttributeSet attrs) {
        // Setup runs in a fixed order. The saved keyboard height and initAnimations come first,
        // and initAnimations also creates animationController, which the fade helpers need. Then
        // the layout is inflated and the views found. refreshShareWays, initFaceListeners and
        // initEmojiMode run last because they use views found earlier, such as changeVoicePanel,
        // selectLayout and swipeContainer.
        super(context, attrs);
        this.context = context;

        // Read before the layout is built because showFacePage, reached at the end of the
        // constructor, sizes the face icons by it.
        softInputHeight = readSoftInputHeight();
        initAnimations();
        LayoutInflater.from(context).inflate(R.layout.bottom_im_bar, this);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        hideAll = findViewById(R.id.hide_all);

        background = findViewById(R.id.background);

        realtimeVoiceInputButton = (IMVoiceInputButtonForRealTimeTranslating) findViewById(R.id.voice_input_for_realtime);

        voiceHandlerHolder = realtimeVoiceInputButton.getVoiceHandler();

        // Streams each captured buffer from the recorder to the shared VoiceRecognizer, which
        // reports recognized text back to onResult.
        voiceHandlerHolder.setEngineListener(new GroupController() {
            @Override
            public void onAudioData(byte[] buff, int size) {
                VoiceRecognizer.getInstance().writeAudio(buff);
            }
        });


        simplyVoiceBoardFrame = findViewById(R.id.simply_voice_board);

        hideVoiceInput = findViewById(R.id.hide_voice_input);

        audioInputFrame = findViewById(R.id.audio_input_btn_frame);
        voiceInputText = (TextView) findViewById(R.id.voice_input_text);
        voiceInputText.setMovementMethod(ScrollingMovementMethod.getInstance());


        clearAudioText = (TextView) findViewById(R.id.clear_audio_text);
        sendAudioText = (TextView) findViewById(R.id.send_audio_text);

        praiseButton = (ImageButton) findViewById(R.id.im_button_praise);

        hideVoiceInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close view of the speech board hides the board, restores the record button
                // and clears its text through hideVoiceBoard.
                hideVoiceBoard();
            }
        });

        voiceInputText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no text the tap does nothing. Otherwise the text, the account id and the
                // chat-room id go to VoiceInputTextEditAct for editing.
                if (TextUtils.isEmpty(voiceInputText.getText().toString())) {
                    return;
                }
                Intent intent = new Intent(context, VoiceInputTextEditAct.class);
                intent.putExtra("KEY_CONTENT", voiceInputText.getText().toString());
                intent.putExtra("KEY_TOACCOUNT_ID", toAccountId);
                intent.putExtra("KEY_HOME_ID", chatRoomId);
                ActivityNavigator.navigate(context, intent);
            }
        });
        clearAudioText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes back to the idle layout: close view shown, text emptied,
                // clear/send row hidden.
                hideVoiceInput.setVisibility(VISIBLE);
                voiceInputText.setText("");
                audioInputFrame.setVisibility(GONE);
            }
        });

        sendAudioText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs the context to be an IMConverDetailsAct, since the cast fails
                // otherwise. The recognized text goes to its sendFile and the board returns to the
                // idle layout.
                hideVoiceInput.setVisibility(VISIBLE);
                audioInputFrame.setVisibility(GONE);

                ((IMConverDetailsAct) context).sendFile(voiceInputText.getText().toString(), 0, null, 0L);

                voiceInputText.setText("");
            }
        });
        realtimeVoiceInputButton.setMyTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Permissions are checked first. If they are missing, a request is issued and
                    // the press is consumed without recording.
                    if (!checkRecordPermission()) {
                        return true;
                    }
                    // Snapshot of the current text so that onResult can append this hold's result
                    // to it.
                    voiceInputBaseText = voiceInputText.getText().toString();

                    voicePressing = true;
                    refreshSendState();
                    voiceHandlerHolder.postRunnable(null);

                    VoiceRecognizer.getInstance().startRecognition(SpeechManager.getInstance().getRecognizer(), BottomIMBar.this);
                    realtimeVoiceInputButton.startRealtimeIndicator();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Releasing the button ends the hold through stopVoiceRecord.
                    stopVoiceRecord();
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    voicePressing = false;
                    voiceHandlerHolder.requestStop();
                    stopVoiceRecord();
                }

                return true;
            }
        });

        // Run before facePager is found; the swipe callbacks read facePager only when a touch or
        // layout happens, which is after the constructor finishes.
        initSwipeLayout();

        chronometer = (Chronometer) findViewById(R.id.chronometer);

        cusEditPanel = (CusEditPanel) findViewById(R.id.im_edit_panel);

        bottomLineLayout = (ViewGroup) findViewById(R.id.IM_Text_BottomLine);

        silentTips = (TextView) findViewById(R.id.silent_tips);
        notTouchCover = findViewById(R.id.not_touch_cover);

        notTouchCoverForVoice = findViewById(R.id.not_touch_cover_for_voice_mode);

        // Buttons of the multi-select bar map to the Runnables the page set; forwarding first asks
        // how, through a dialog.
        cusEditPanel.setOnClickCallback(new CusEditPanel.OnEditButtonClickListener() {

            @Override
            public void onSetBestClick() {
                runSetBest();
            }

            @Override
            public void onTransmitClick() {
                showForwardDialog();
            }

            @Override
            public void onDeleteClick() {
                runDeleteAction();
            }

            @Override
            public void onCollectClick() {
                runCollectTogether();
            }
        });

        initSimplyVoiceViews();

        panelButton = (ImageButton) findViewById(R.id.panel);
        picSelectButton = (ImageView) findViewById(R.id.pic_select);
        picSelectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picture button asks for action 8002, the local picture picker, unless an
                // interrupter is set.
                handleSendPicAction(8002);
            }
        });

        sendButton = (TextView) findViewById(R.id.IM_Text_Send);
        editLayout = (CusEditableLayout) findViewById(R.id.IM_Text_Edit);
        // The text box is taken from CusEditableLayout through findEditText, which subclasses can
        // override; bindEditText reads it again.
        editText = findEditText();
        textInputLayout = (RelativeLayout) findViewById(R.id.text_input);

        silentCoverLayout = (RelativeLayout) findViewById(R.id.silent_cover);

        voiceInputButton = (IMVoiceInputButton) findViewById(R.id.voice_input);

        voiceInputButton.setTouchBlockCoverView(notTouchCoverForVoice);

        returnToTextButton = (ImageButton) findViewById(R.id.return_to_text);


        if (!LocationSupport.isSupported()) {
            hideVoiceButton(); // 如果不支持语音消息，就隐藏切换按钮
        }

        selectLayout = (LinearLayout) findViewById(R.id.select_lay);

        // 表情布局
        faceChooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
        // The face chooser gets a fixed 240 dp height, whatever the saved keyboard height is.
        resizeFunctionBoard();

        // 表情切换按钮
        faceButton = (ImageButton) findViewById(R.id.im_button_face);
        faceButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFaceBoard();
            }
        });

        faceRadioGroup = (RadioGroup) findViewById(R.id.rg_face);
        RadioButton faceRadioButton = (RadioButton) findViewById(R.id.rb_face);
        RadioButton defaultRadioButton = (RadioButton) findViewById(R.id.rb_emoji);
        RadioButton customRadioButton = (RadioButton) findViewById(R.id.rb_custom);
        functionTextView = (TextView) findViewById(R.id.tv_function);
        imageLayout = (LinearLayout) findViewById(R.id.iv_image);
        facePager = (FixedViewPager) findViewById(R.id.vp_contains);

        facePager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a long press is active, every pager touch is consumed so the pager does
                // not page, and releasing or cancelling closes the preview.
                if (longPressing) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            longPressing = false;
                        }
                    }
                    facePager.setLongClicked(longPressing);

                    return true;
                }

                // A release that closes a showing preview returns false, so the pager still gets
                // the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return false;
                    }

                }
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Any down or move on the pager runs the onCoverTouched hook, which is empty
                    // here.
                    onCoverTouched();
                }
                return false;
            }
        });

        hideFrameLayout = (FrameLayout) findViewById(R.id.hide_frame);

        returnToTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice/text toggle. It is ignored during a locked recording. From text mode
                // it switches to recording only when voice is allowed; from voice mode it returns
                // to text and opens the keyboard.
                if (lockForAudioRecord) {
                    return;
                }

                if (suppressToggle) {
                    if (inTextMode) {
                        if (!voiceAllowed) {
                            return;
                        }
                        flagMode = 1;
                        // The boards are closed first, except in anonymous mode, where
                        // showVoiceRecordMode sets the function frame invisible itself after its
                        // 100 ms delay.
                        if (!anonymous) {
                            hideFaceChooserAndFrame();
                            hideFaceChooser();
                        }
                        showVoiceRecordMode();
                        if (onlySend) {
                            sendButton.setVisibility(GONE);
                        }
                        if (onlyFriendSend) {
                            // In voice mode the picture button becomes a collapse button: its
                            // listener is replaced with one that reports onShow and hides the
                            // whole bar. showTextInputMode hides the button again and restores its
                            // icon.
                            picSelectButton.setVisibility(VISIBLE);
                            picSelectButton.setImageResource(R.drawable.icon_bottom_down);
                            picSelectButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    bottomBarVisibleListener.onShow();
                                    BottomIMBar.this.setVisibility(GONE);
                                }
                            });
                        }
                    } else {
                        flagMode = 2;
                        hideFaceChooserAndFrame();
                        hideFaceChooser();
                        showTextInputMode();
                        if (onlySend) {
                            sendButton.setVisibility(VISIBLE);
                        }
                    }
                    // In onlySend mode the face and panel buttons are hidden again after either
                    // switch.
                    if (onlySend) {
                        faceButton.setVisibility(GONE);
                        panelButton.setVisibility(GONE);
                    }
                }
            }
        });

        panelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three cases: an open function frame is closed; an open face chooser is swapped
                // for the function board; otherwise the function board opens.
                if (lockForAudioRecord) {
                    return;
                }
                if (hideFrameLayout.getVisibility() == VISIBLE) {
                    hideFaceChooserAndFrame();
                } else if (faceChooseLayout.getVisibility() == VISIBLE) {
                    switchToFunctionBoard();
                } else {
                    showFunctionBoard();
                    // In anonymous mode the entries are replaced by the single exit entry from
                    // initHideNameWays, and the pages are rebuilt after the board is already
                    // shown.
                    if (anonymous) {
                        initHideNameWays();
                        initSharePanels();
                    }
                }
            }

        });

        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = editText.getText().toString();
                // Every change trades the send button against the panel or picture button, reading
                // the whole text rather than the changed part.
                updateSendButtonState(text);
                // Only a single inserted character is checked, and the check covers the text up to
                // the end of that insert. For example, typing @ at position 0 checks "@", which
                // isPlainInput rejects, so notifyContactSelect runs. Typing @ after "a" checks
                // "a@", which passes.
                if (count == 1) {
                    try {
                        if (!isPlainInput(s.subSequence(0, start + count))) {
                            notifyContactSelect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (afterTextChangedListener != null) {
                    afterTextChangedListener.afterTextChanged(s);
                }
                // In onlySend mode, updateSendButtonState still fades out panelButton. These lines
                // set the final state directly: face and panel gone, send shown.
                if (onlySend) {
                    faceButton.setVisibility(GONE);
                    panelButton.setVisibility(GONE);
                    sendButton.setVisibility(VISIBLE);
                }


            }
        };

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the keyboard. Once the IME answers, both boards close unless
                // keyboard layout listening is on. Any exception while hiding is ignored.
                if (hasFocus) {
                    toggleSoftInputWithReceiver(true, new ResultReceiver(mainHandler) {
                        @Override
                        protected void onReceiveResult(int type, Bundle bundle) {
                            if (!keyboardLayoutListening) {
                                try {
                                    hideFaceChooser();
                                } catch (Exception e) {
                                }
                                try {
                                    hideFaceChooserAndFrame();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
            }
        });

        editText.addTextChangedListener(textWatcher);
        editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.requestFocus();
                // The keyboard opens when no listener is set or canOpenInput returns true; the
                // callback then closes the boards, as in the focus listener.
                if (null == openInputListener
                        || (null != openInputListener && openInputListener.canOpenInput() == true)) {
                    toggleSoftInputWithReceiver(true, new ResultReceiver(mainHandler) {
                        @Override
                        protected void onReceiveResult(int type, Bundle bundle) {
                            if (!keyboardLayoutListening) {
                                try {
                                    hideFaceChooser();
                                } catch (Exception e) {
                                }
                                try {
                                    hideFaceChooserAndFrame();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
            }
        });

        changeVoicePanel = (LinearLayout) findViewById(R.id.ll_change_voice_panel);
        Button voiceCancle = (Button) findViewById(R.id.btn_change_voice_cancle);
        Button voiceSend = (Button) findViewById(R.id.btn_change_voice_send);

        // Group 1 comes from getFaceGroups, group 2 from getEmojiGroups and group 3 from
        // CustomFaceLoader. Each inner list becomes one pager page.
        emojiFaceList = FaceConversionUtil.getInstance().getFaceGroups();
        faceList = FaceConversionUtil.getInstance().getEmojiGroups();
        customFaceList = CustomFaceLoader.load(context);

        refreshShareWays(); // 功能按钮数据
        initFaceListeners(); // 表情切换监听
        initEmojiMode(); // 默认表情模式

        quoteFrame = findViewById(R.id.bottom_bar_quote_frame);
        quoteClose = findViewById(R.id.bottom_bar_quote_close);
        quoteContent = (TextView) findViewById(R.id.bottom_bar_quote_content);
        // The close view only tells quoteCloseListener. Nothing happens if showQuote has not set
        // one, and the strip itself stays visible.
        quoteClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (quoteCloseListener != null) {
                    quoteCloseListener.onClose();
                }
            }
        });
    }

    public void showQuote(String text, QuoteCloseListener listener) {
        // Shows the strip with the text and replaces any earlier close listener.
        quoteFrame.setVisibility(VISIBLE);
        quoteContent.setText(text);
        this.quoteCloseListener = listener;
    }

    public void hideQuote() {
        // Only hides the strip. quoteCloseListener is kept, so a later tap on close still reaches
        // it.
        quoteFrame.setVisibility(GONE);
    }

    protected EditText findEditText() {
        // Subclasses can override this to supply another EditText; the constructor and
        // bindEditText both call it.
        return editLayout.getEditText();
    }

    private void resizeFunctionBoard() {
        // Returns quietly if the chooser view has not been found yet.
        if (faceChooseLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) faceChooseLayout.getLayoutParams();
        lp.height = ScreenUtil.dp2px(context, 240.0F);
        faceChooseLayout.setLayoutParams(lp);
    }

    //表情操作的点击事件
    private void initFaceListeners() {

        selectLayout.setVisibility(View.VISIBLE);

        // Choosing a tab rebuilds the pager from that group. Selecting the group already shown
        // returns early, so its page position is kept. Only group 3 shows the function text.
        faceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkId = group.getCheckedRadioButtonId();
                if (checkId == R.id.rb_face) {
                    if (faceType == 1) {
                        return;
                    }
                    faceType = 1;
                    showFacePage(emojiFaceList, 1);
                    functionTextView.setVisibility(View.GONE);
                } else if (checkId == R.id.rb_emoji) {
                    if (faceType == 2) {
                        return;
                    }
                    faceType = 2;

                    showFacePage(faceList, 2);
                    functionTextView.setVisibility(View.GONE);
                } else if (checkId == R.id.rb_custom) {
                    if (faceType == 3) {
                        return;
                    }
                    faceType = 3;

                    showFacePage(customFaceList, 3);
                    functionTextView.setText("整理");
                    functionTextView.setVisibility(View.VISIBLE);
                }

            }
        });

        functionTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The function text opens the custom-face manager through an implicit VIEW-style
                // intent with a custom-scheme URI, started from the bar's context.
                Intent intent = new Intent("com.calnonia.action.view");
                Uri uri = Uri.parse("lianxi_ismpbc://group/custom_face");
                intent.setData(uri);
                getContext().startActivity(intent);
            }
        });
    }

    private void showFacePage(ArrayList<ArrayList<FaceObject>> faceList, int type) {

        // Rebuilds the pager for one face group: one grid page per inner list, then new indicator
        // dots and a new pager adapter that starts at page 0. The drawer can be swiped only for
        // type 2. Column counts read the faceType field rather than type, so callers set faceType
        // first, as initEmojiMode, the tab listener and refreshCustomFaces do.
        if (type == 2) {
            swipeContainer.setLeftSwipeEnabled(true);
        } else {
            swipeContainer.setLeftSwipeEnabled(false);
        }

        pageViews = new ArrayList<View>();
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);


        for (int i = 0; i < faceList.size(); i++) {

            RecyclerView recyclerView = new RecyclerView(context);

            recyclerView.setLayoutFrozen(true);

            GridLayoutManager manger = new GridLayoutManager(context, 9);

            // Columns per page: 6 for group 1, 9 for group 2, and 4 for group 3 or any other
            // value.
            if (faceType == 1) {
                manger.setSpanCount(6);
            } else if (faceType == 2) {
                manger.setSpanCount(9);
            } else if (faceType == 3) {
                manger.setSpanCount(4);
            } else {
                manger.setSpanCount(4);
            }

            recyclerView.setLayoutManager(manger);

            NewFaceAdapter newFaceAdapter = new NewFaceAdapter(context, faceList.get(i), type);

            // Keeps the adapter of the first group-2 page so the drawer can fade it while opening.
            if (i == 0 && faceType == 2) {
                faceAdapterForDefault = newFaceAdapter;
            }

            // Icon size is fitted to the saved keyboard height, which is 0 when none was saved.
            newFaceAdapter.reCalculateIconSize(softInputHeight);

            recyclerView.setAdapter(newFaceAdapter);
            newFaceAdapter.setListener(BottomIMBar.this);
            recyclerView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A down, outside or up touch on a page closes an open preview, and a down
                    // also runs onCoverTouched. Returning false lets the grid handle the touch as
                    // usual.
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onCoverTouched();
                    }
                    return false;
                }
            });

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            recyclerView.setLayoutParams(layoutParams);

            pageViews.add(recyclerView);
        }

        View nullView2 = new View(context);
        nullView2.setBackgroundColor(Color.TRANSPARENT);

        Log.i("IMG", "pageViews size " + pageViews.size() + "");

        // 每次都清空容器界面
        imageLayout.removeAllViews();

        // Must run after the page list is built, because initPageIndicators makes one dot per page
        // view.
        initPageIndicators();
        initFacePager();
    }

    /** 初始表情选择器的指示器 ***/
    private void initPageIndicators() {
        // One 4 dp dot per page with 4 dp margins on each side. The first dot starts with d2, the
        // drawable updatePageIndicator uses for the selected page, and the others with d1.
        pageIndicators = new ArrayList<ImageView>();
        ImageView imageView = null;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.d1);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutParams.leftMargin = ScreenUtil.dp2px(context, 4.0f);
            layoutParams.rightMargin = ScreenUtil.dp2px(context, 4.0f);

            layoutParams.width = ScreenUtil.dp2px(context, 4.0f);
            layoutParams.height = ScreenUtil.dp2px(context, 4.0f);

            imageLayout.addView(imageView, layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pageIndicators.add(imageView);
        }
    }

    /**
     * 更新页码指示器
     */
    public void updatePageIndicator(int selectedIndex) {
        // Gives d2 to the dot at selectedIndex and d1 to the others. An index outside the list
        // leaves every dot on d1.
        for (int i = 0; i < pageIndicators.size(); i++) {
            if (selectedIndex == i) {
                pageIndicators.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pageIndicators.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * 初始化ViewPager时添加switch事件监听器
     */
    private void initFacePager() {
        // A new adapter each time replaces the old pages. currentPage is reset with it because the
        // tap handlers index the face group by currentPage.
        faceViewPagerAdapter = new FaceViewPagerAdapter(pageViews);
        facePager.setAdapter(faceViewPagerAdapter);
        facePager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        facePager.setCurrentItem(0);
        currentPage = 0;

        // setOnPageChangeListener replaces any earlier listener, so rebuilding the pager does not
        // add listeners.
        facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                currentPage = pageIndex;
                updatePageIndicator(pageIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pageIndex) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long viewId) {
        // A tap from an AdapterView grid: currentPage picks the inner list and pos the face in it.
        // Group 1 deletes on the delete icon, then inserts a span built from the face's character
        // text. Group 2 inserts the emoji string. Group 3 forwards to the custom face listener.
        // Any preview popup is closed.
        if (faceType == 1) {
            FaceObject faceName = emojiFaceList.get(currentPage).get(pos);
            if (faceName.getResourceId() == R.drawable.selector_face_delete) {
                deleteCharacter(editText);
            }
            if (!TextUtils.isEmpty(faceName.getCharacter())) {
                SpannableString autoName = FaceConversionUtil.getInstance().getFaceSpannable(getContext(),
                        faceName.getResourceId(), faceName.getCharacter(), editText);
                // Inserted at the cursor, so typing continues after the face.
                editText.getText().insert(editText.getSelectionStart(),
                        autoName);
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        } else if (faceType == 2) {
            FaceObject faceObject = faceList.get(currentPage).get(pos);
            if (faceObject.getResourceId() == R.drawable.selector_face_delete) {
                deleteCharacter(editText);
            }
            if (!TextUtils.isEmpty(faceObject.getEmoji())) {
                FaceConversionUtil.getInstance().getFaceSpannable(getContext(),
                        faceObject.getResourceId(),
                        faceObject.getCharacter(), editText);

                editText.getText().insert(editText.getSelectionStart(),
                        faceObject.getEmoji());
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }


        } else if (faceType == 3) {
            FaceObject faceObject = customFaceList.get(currentPage).get(pos);
            if (onClickCustomFaceListener != null && StringUtil.isValidPath(faceObject.getFilePath())) {
                onClickCustomFaceListener.onCustomFaceClick(faceObject);
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    public void setEditString(Spannable string) {
        // Replaces the text and moves the cursor to its end. The text watcher fires, so the send
        // button is updated too.
        editText.setText(string);
        editText.setSelection(string.length());

    }

    public void setEditString(String string) {
        editText.setText(string);
        editText.setSelection(string.length());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long viewId) {
        // Shows a preview above the pressed item. Group 1 shows the character text without
        // brackets, group 2 the emoji itself, and group 3 nothing. The method returns false, so
        // the long press is not marked as handled.
        if (faceType == 1) {
            FaceObject faceName = emojiFaceList.get(currentPage).get(pos);
            // Blank cells, with resource id 0, and the delete key get no preview.
            if (faceName.getResourceId() == 0
                    || faceName.getResourceId() == R.drawable.selector_face_delete) {

                return false;
            }
            View faceLayout = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_face, null);
            TextView faceNameView = (TextView) faceLayout
                    .findViewById(R.id.popup_face_name);

            // Square brackets are stripped from the name; for example a character text of
            // "[smile]" shows as "smile".
            faceNameView.setText(faceName.getCharacter().replace("[", "")
                    .replace("]", ""));

            popupWindow = new PopupWindow(faceLayout,
                    ScreenUtil.dp2px(context, 65.0F),
                    ScreenUtil.dp2px(context, 55.0F));

            int[] releaseInRawXY = new int[2];
            view.getLocationOnScreen(releaseInRawXY);

            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);

            // A background drawable is set so that, with setOutsideTouchable, touches outside can
            // close the popup on older platform versions. An empty BitmapDrawable provides one
            // without drawing anything.
            BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources());
            popupWindow.setBackgroundDrawable(bmpDraw);

            // x centres the popup over the item: the item's left edge minus half the width
            // difference. For example, an item at 100 px that is 90 px wide, with a 130 px popup,
            // gives 100 - 20 = 80. y puts the popup's bottom on the item's top edge.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, releaseInRawXY[0]
                            - (popupWindow.getWidth() - view.getWidth()) / 2,
                    (releaseInRawXY[1] - popupWindow.getHeight()));

        } else if (faceType == 2) {
            FaceObject faceObject = faceList.get(currentPage).get(pos);
            if (faceObject.getResourceId() == R.drawable.selector_face_delete) {
                return false;
            }

            View faceLayout = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_face, null);
            TextView faceNameView = (TextView) faceLayout
                    .findViewById(R.id.popup_face_name);
            faceNameView.setText(faceObject.getEmoji());

            popupWindow = new PopupWindow(faceLayout,
                    ScreenUtil.dp2px(context, 65.0F),
                    ScreenUtil.dp2px(context, 55.0F));

            int[] releaseInRawXY = new int[2];
            view.getLocationOnScreen(releaseInRawXY);

            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);

            BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources());
            popupWindow.setBackgroundDrawable(bmpDraw);

            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, releaseInRawXY[0]
                            - (popupWindow.getWidth() - view.getWidth()) / 2,
                    (releaseInRawXY[1] - popupWindow.getHeight()));

        } else if (faceType == 3) {
            return false;

        } else {
            // Reached only for a faceType outside 1 to 3: a 64 dp text popup on the icon
            // background, aligned to the item's left edge.
            FaceObject faceObject = emojiFaceList.get(currentPage).get(pos);
            TextView itemText = new TextView(context);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            itemText.setGravity(Gravity.CENTER);
            itemText.setLayoutParams(params);
            itemText.setText(faceObject.getCharacter().replace("[", "")
                    .replace("]", ""));
            itemText.setTextColor(getResources().getColor(R.color.black));
            itemText.setTextSize(18.0f);

            int width = ScreenUtil.dp2px(context, 64.0F);
            int length = ScreenUtil.dp2px(context, 64.0F);

            popupWindow = new PopupWindow(itemText, width, length);

            int[] releaseInRawXY = new int[2];
            view.getLocationOnScreen(releaseInRawXY);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);

            Drawable d = getResources().getDrawable(
                    R.drawable.icon_face_background);
            popupWindow.setBackgroundDrawable(d);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, releaseInRawXY[0],
                    releaseInRawXY[1] - popupWindow.getHeight());
        }


        return false;
    }

    @Override
    public void onTouchUp() {
        // Called by NewFaceAdapter when the finger lifts, so a preview opened by a long press
        // closes on release.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(FaceObject object) {

        // A tap from a NewFaceAdapter grid, including the drawer. This branch runs in group 1 and
        // also for any face with a positive resource id in other groups, so drawable-backed faces
        // are inserted as spans. Group-2 faces without a resource id insert the emoji string.
        if (faceType == 1 || object.getResourceId() > 0) {
            if (object.getResourceId() == R.drawable.selector_face_delete) {
                deleteCharacter(editText);
            }
            if (!TextUtils.isEmpty(object.getCharacter())) {
                SpannableString autoName = FaceConversionUtil.getInstance().getFaceSpannable(getContext(),
                        object.getResourceId(), object.getCharacter(), editText);
                editText.getText().insert(editText.getSelectionStart(),
                        autoName);
                // The character text is recorded, so this face appears in the drawer the next time
                // showFaceChooser reloads it; the emoji branch records the emoji string instead.
                FaceConversionUtil.getInstance().addOftenFace(object.getCharacter());
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        } else if (faceType == 2) {
            if (object.getResourceId() == R.drawable.selector_face_delete) {
                deleteCharacter(editText);
            }
            if (!TextUtils.isEmpty(object.getEmoji())) {
                editText.getText().insert(editText.getSelectionStart(), object.getEmoji());
                FaceConversionUtil.getInstance().addOftenFace(object.getEmoji());
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        } else if (faceType == 3) {
            if (onClickCustomFaceListener != null && StringUtil.isValidPath(object.getFilePath())) {
                onClickCustomFaceListener.onCustomFaceClick(object);
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public boolean onItemLongClick(FaceObject object, View view, int pos) {
        // Asks the grid's parents not to intercept, so pager or drawer swipes do not cancel the
        // press while the preview shows. view must be a ViewGroup, as the cast assumes. Groups 2
        // and 3 show no preview here.
        ViewGroup vg = (ViewGroup) view;
        vg.requestDisallowInterceptTouchEvent(true);
        if (faceType == 1) {

            if (object.getResourceId() == 0
                    || object.getResourceId() == R.drawable.selector_face_delete) {

                return false;
            }

            View faceLayout = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_face, null);
            TextView faceNameView = (TextView) faceLayout
                    .findViewById(R.id.popup_face_name);

            faceNameView.setText(object.getCharacter().replace("[", "").replace("]", ""));

            popupWindow = new PopupWindow(faceLayout,
                    ScreenUtil.dp2px(context, 65.0F),
                    ScreenUtil.dp2px(context, 55.0F));


            int[] releaseInRawXY = new int[2];
            view.getLocationOnScreen(releaseInRawXY);

            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);

            BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources());
            popupWindow.setBackgroundDrawable(bmpDraw);

            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, releaseInRawXY[0]
                            - (popupWindow.getWidth() - view.getWidth()) / 2,
                    (releaseInRawXY[1] - popupWindow.getHeight()));

        } else if (faceType == 2) {
            return false;

        } else if (faceType == 3) {
            return false;

        } else {
            TextView itemText = new TextView(context);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            itemText.setGravity(Gravity.CENTER);
            itemText.setLayoutParams(params);
            itemText.setText(object.getCharacter().replace("[", "").replace("]", ""));
            itemText.setTextColor(getResources().getColor(R.color.black));
            itemText.setTextSize(18.0f);

            int width = ScreenUtil.dp2px(context, 64.0F);
            int length = ScreenUtil.dp2px(context, 64.0F);

            popupWindow = new PopupWindow(itemText, width, length);

            int[] releaseInRawXY = new int[2];
            view.getLocationOnScreen(releaseInRawXY);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            Drawable d = getResources().getDrawable(
                    R.drawable.icon_face_background);
            popupWindow.setBackgroundDrawable(d);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, releaseInRawXY[0],
                    releaseInRawXY[1] - popupWindow.getHeight());
        }
        return false;
    }

    public boolean showFaceChooser() {
        // Returns false if the chooser is already open. Otherwise the keyboard is asked to hide
        // with a receiver that reveals the chooser once the IME answers. When the hide call
        // returns false, the chooser is shown directly instead.
        if (faceChooseLayout.getVisibility() == VISIBLE) {
            return false;
        }

        // Posts an INTENT_CHANGE_LOWER Intent on the default EventBus. hideFaceChooser posts
        // INTENT_CHANGE_HIGHER when it closes the chooser, so subscribers see the two as a pair.
        Intent intent_lower = new Intent("INTENT_CHANGE_LOWER");
        EventBus.getDefault().post(intent_lower);
        markFunctionFlagOn();

        boolean result = toggleSoftInputWithReceiver(false, new ResultReceiver(mainHandler) {
            @Override
            protected void onReceiveResult(int type, Bundle bundle) {
                try {
                    switchVisibleView(null, faceChooseLayout);
                } catch (Exception e) {
                }

            }
        });

        hideFrameLayout.setVisibility(GONE);
        // Opening a board while the record button is showing returns the bar to the text row,
        // without the keyboard.
        if (voiceInputButton.getVisibility() == VISIBLE) {
            showVoiceInputMode();
        }

        if (result == false) {
            switchVisibleView(null, faceChooseLayout);
        }
        faceChooseLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != openInputListener)
                    openInputListener.canOpenInput();
            }
        }, 200);

        // The shared list is refilled in place so oftenFaceAdapter shows the current frequent
        // faces.
        oftenFaces.clear();
        oftenFaces.addAll(FaceConversionUtil.getInstance().getOftenFaces());
        oftenFaceAdapter.notifyDataSetChanged();
        return true;

    }

    public boolean hideFaceChooser() {
        markFunctionFlagOff();
        // Returns true only if the chooser was visible, and the HIGHER event is posted only then.
        if (faceChooseLayout.getVisibility() == VISIBLE) {
            faceChooseLayout.setVisibility(GONE);
            Intent intent_higher = new Intent("INTENT_CHANGE_HIGHER");
            EventBus.getDefault().post(intent_higher);

            return true;
        } else {
            return false;
        }
    }

    public boolean hideFaceChooserAndFrame() {
        markFunctionFlagOff();
        if (hideFrameLayout.getVisibility() == VISIBLE) {//如果面板打开的话

            // Hides the function frame at once and again from a posted Runnable. Returns true only
            // when the frame was visible.
            hideFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    hideFrameLayout.setVisibility(GONE);
                }
            });

            hideFrameLayout.setVisibility(GONE);
            return true;
        }
        return false;

    }

    public void readSelectionStart() {
        editText.getSelectionStart();
    }

    public IMVoiceInputButton getVoice_input() {
        return voiceInputButton;
    }

    public void deleteCharacter(EditText editText) {
        // Sends a single DEL key-down to the text box, so the EditText's own key handling removes
        // the character or face span before the cursor.
        KeyEvent keyEventDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        editText.dispatchKeyEvent(keyEventDown);
    }

    public void insertSpannable(SpannableString autoName) {
        insertSpannableAt(autoName, editText.getSelectionStart());
    }

    public void insertSpannableAt(SpannableString autoName, int position) {
        // position must lie between 0 and the text length, as Editable.insert requires.
        Editable content = editText.getEditableText();
        content.insert(position, autoName);
    }

    public void showVoiceButton() {
        // Checks support again and falls back to hideVoiceButton. The toggle icon changes only in
        // text mode, because in voice mode the toggle shows the keyboard icon.
        if (!LocationSupport.isSupported()) {
            hideVoiceButton(); // 如果不支持语音消息，就隐藏切换按钮
            return;
        }
        voiceAllowed = true;
        if (inTextMode) {
            returnToTextButton.setVisibility(VISIBLE);
            if (whiteTheme) {
                returnToTextButton.setImageResource(R.drawable.im_voice_mode_white);
            } else {
                returnToTextButton.setImageResource(R.drawable.im_voice_mode);
            }
        }
    }

    public void hideVoiceButton() {
        // In voice mode only the flag changes, and the toggle keeps its keyboard icon.
        voiceAllowed = false;
        if (inTextMode) {
            returnToTextButton.setVisibility(GONE);
            returnToTextButton.setImageResource(R.drawable.im_voice_mode_not_allowed);
        }
    }

    public void toggleSoftInput(boolean show) {
        // When showing with changeAdjustStyle on, the top activity's soft input mode is set first:
        // pan while the face chooser is open, resize otherwise. ActivityStack must have a top
        // activity for this step.
        if (show) {
            if (changeAdjustStyle) {
                if (faceChooseLayout.getVisibility() == VISIBLE) {
                    ActivityStack.getInstance().top().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    ActivityStack.getInstance().top().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
            panelButton.getVisibility();
            inputMethodManager.showSoftInput(editText, 0);

        } else {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void clearEditFocus() {
        editText.clearFocus();
    }

    public void setKeyboardLayoutListeningMode(boolean listening) {
        keyboardLayoutListening = listening;
    }

    public int getSoftInputViewHeight() {

        return softInputHeight;
    }

    public int getCurrentFunctionBoardHeight() {
        // Height of whichever board is visible, checking the face chooser first; 0 when neither is
        // visible.
        if (faceChooseLayout.getVisibility() == View.VISIBLE) {
            return faceChooseLayout.getHeight();
        } else if (hideFrameLayout.getVisibility() == View.VISIBLE) {
            return hideFrameLayout.getHeight();
        } else {
            return 0;
        }
    }

    public EditText getIM_Text_Edit() {
        return editText;
    }

    public void setIM_Text_Edit(EditText editText) {
        // Only swaps the reference. The text watcher and click listener stay on the old view
        // unless bindEditText is used instead.
        this.editText = editText;
    }

    public void appendText(String t) {
        // Appends at the end of the text, wherever the cursor is.
        Editable content = editText.getEditableText();
        content.insert(content.length(), t);
    }

    protected void toggleFaceBoard() {
        if (faceChooseLayout.getVisibility() == VISIBLE) {
            hideFaceChooser();
        } else {
            showFaceChooser();
        }
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    private void initEmojiMode() {
        // faceType is set before showFacePage because the column count reads the field.
        faceType = 2;
        showFacePage(faceList, 2);
    }

    /**
     * 读取保存的软键盘高度
     */
    private int readSoftInputHeight() {
        // Returns 0 when nothing has been saved; this class only reads the value and never writes
        // it.
        return context.getSharedPreferences("sp_lx_base_frame_data", Context.MODE_PRIVATE)
                .getInt("soft_input_height", 0);
    }

    public void showVoiceRecordMode() {
        // Switches to hold-to-talk: the keyboard hides, the toggle shows the keyboard icon and the
        // text row is hidden. Any quote is cleared through an event. inTextMode becomes false
        // before the posted work runs.
        if (onlySend) {
            Intent intent = new Intent("com.calnonia.action.ACTION_SELF_RECORD_CHANGE_VOICE_INPUT");
            EventBus.getDefault().post(intent);
        }

        Intent intentClearQuote = new Intent("com.calnonia.action_clear_quote_im");
        EventBus.getDefault().post(intentClearQuote);

        toggleSoftInput(false);
        if (whiteTheme) {
            returnToTextButton.setImageResource(R.drawable.img_keyboard_button_white);
        } else {
            returnToTextButton.setImageResource(R.drawable.img_keyboard_button);
        }
        suppressToggle = false;
        textInputLayout.setVisibility(View.INVISIBLE);
        suppressToggle = true;
        // In anonymous mode, after 100 ms, the voice-changer board is shown at the saved keyboard
        // height and the text row comes back. Otherwise, on the next loop pass, the boards are
        // hidden and the record button is shown.
        if (anonymous) {
            voiceInputButton.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetSoftInputHeight();
                    hideFrameLayout.setVisibility(View.INVISIBLE);
                    chronometer.setVisibility(View.GONE);
                    chronometer.stop();
                    simplyVoiceTip.setVisibility(View.VISIBLE);
                    simplyVoiceTip.setText("按住变声");
                    simplyVoiceBoard.setVisibility(VISIBLE);
                    textInputLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    simplyVoiceBoard.setVisibility(GONE);
                    hideFrameLayout.setVisibility(View.GONE);
                    textInputLayout.setVisibility(View.INVISIBLE);
                    voiceInputButton.setVisibility(View.VISIBLE);
                }
            }, 0);
        }

        // Null counts as empty text, so while recording the send button fades out and the panel or
        // picture button fades in.
        updateSendButtonState(null);
        inTextMode = false;
    }

    public void showTextInputMode() {
        // Returns to typing: toggle icon by voiceAllowed and whiteTheme, record button and
        // voice-changer board hidden, text row shown, keyboard opened, buttons matched to the
        // current text.
        if (voiceAllowed) {
            if (whiteTheme) {
                returnToTextButton.setImageResource(R.drawable.im_voice_mode_white);
            } else {
                returnToTextButton.setImageResource(R.drawable.im_voice_mode);
            }
        } else {
            returnToTextButton.setImageResource(R.drawable.im_voice_mode_not_allowed);
        }
        if (onlyFriendSend) {
            picSelectButton.setVisibility(View.GONE);
            picSelectButton.setImageResource(R.drawable.im_bottom_more);
        }
        voiceInputButton.setVisibility(View.GONE);
        simplyVoiceBoard.setVisibility(View.GONE);
        textInputLayout.setVisibility(View.VISIBLE);
        toggleSoftInput(true);
        updateSendButtonState(editText.getText().toString());
        inTextMode = true;
    }

    public void showVoiceInputMode() {
        // Like showTextInputMode but without opening the keyboard or touching the picture button.
        // Board openers use it to leave voice mode.
        if (voiceAllowed) {
            if (whiteTheme) {
                returnToTextButton.setImageResource(R.drawable.im_voice_mode_white);
            } else {
                returnToTextButton.setImageResource(R.drawable.im_voice_mode);
            }
        } else {
            returnToTextButton.setImageResource(R.drawable.im_voice_mode_not_allowed);
        }
        suppressToggle = false;
        voiceInputButton.setVisibility(View.GONE);
        simplyVoiceBoard.setVisibility(View.GONE);
        suppressToggle = true;
        textInputLayout.setVisibility(View.VISIBLE);
        updateSendButtonState(editText.getText().toString());
        inTextMode = true;
    }

    private void switchVisibleView(View toGone, View toVisible) {
        // Either argument may be null and is then skipped.
        if (toGone != null) {
            toGone.setVisibility(View.GONE);
        }
        if (toVisible != null) {
            toVisible.setVisibility(View.VISIBLE);
        }
    }

    public ImageButton getReturn_to_text() {
        return returnToTextButton;
    }

    private void updateSendButtonState(String text) {
        // Trades the send button against panelButton, or picSelectButton when adjustStyleFlag is
        // off, with 200 ms fades: empty text shows the panel button and any text shows send. In
        // onlySend mode even empty text takes the else branch, where only the fade-out of the
        // panel or picture button runs.
        if (TextUtils.isEmpty(text) && onlySend == false) {
            textFlag = false;
            if (adjustStyleFlag) {
                fadeInView(panelButton);
            } else {
                if (adjustFlag) {
                    fadeInView(picSelectButton);
                }
            }
            if ((adjustFlag || adjustStyleFlag) && onlySend == false) {
                fadeOutView(sendButton);
            }
        } else {
            textFlag = true;
            if ((adjustFlag || adjustStyleFlag) && onlySend == false) {
                fadeInView(sendButton);
            }
            if (adjustStyleFlag) {
                fadeOutView(panelButton);
            } else {
                fadeOutView(picSelectButton);
            }
        }
    }

    // 匿名ui
    public void initHideNameWays() {
        changeVoicePanel.setVisibility(View.GONE);
        // Replaces the entries with the single exit-anonymous entry, id -105, which clears
        // anonymous mode and posts the quit event when tapped. The pages must be rebuilt with
        // initSharePanels, as the panel button does.
        shareWays.clear();
        IMShareWay hideName = new IMShareWay();
        hideName.setIcon(R.drawable.selector_bottomimbar_app_panel_hide_name_enable);
        hideName.setName("退出匿名");
        hideName.setId(-105L);
        shareWays.add(hideName);
    }

    // 禁言模式
    public View showSilentTip(String message) {
        // A repeat call only updates the message. The first call ends anonymous mode through an
        // event, closes the keyboard and boards, returns to the text row, empties and unfocuses
        // the box and makes it unfocusable, then shows the cover. The cover view is returned in
        // both cases.
        if (silentMode) {
            silentTips.setText(message);
            return notTouchCover;
        }
        silentMode = true;
        if (anonymous) {// 如果是禁言在匿名期间，就撤销匿名
            anonymous = false;
            postQuitHideNameEvent();
        }
        toggleSoftInput(false);
        hideFaceChooser();
        hideFaceChooserAndFrame();
        showVoiceInputMode();
        editText.setText("");
        editText.clearFocus();
        editText.setFocusable(false);
        silentTips.setText(message);
        silentTips.setVisibility(View.VISIBLE);
        silentCoverLayout.setVisibility(View.VISIBLE);
        notTouchCover.setVisibility(View.VISIBLE);
        return notTouchCover;
    }

    public void hideSilentCover() {
        // Does nothing unless muted. setFocusableInTouchMode(true) also makes the view focusable
        // again.
        if (!silentMode) {
            return;
        }
        silentMode = false;
        silentCoverLayout.setVisibility(View.GONE);
        editText.setFocusableInTouchMode(true);
        silentTips.setVisibility(View.GONE);
        notTouchCover.setVisibility(View.GONE);
    }

    public void startVoiceHandlerAction(View positionView, int animStyle) {
        voiceInputButton.getVoiceHandler().showDialogAt(positionView, animStyle);
    }

    protected void onCoverTouched() {
    }

    protected void refreshShareWays() {
        // Rebuilds the function board from the current chat parameters: hides the voice-changer
        // panel, runs the onLayoutReady hook, chooses entries with initShareWays and lays them
        // out.
        changeVoicePanel.setVisibility(GONE);
        onLayoutReady();
        initShareWays();
        initSharePanels();
    }

    public void resetVoiceState() {
        voiceInputButton.reset();
        updateSendButtonState(null);
    }

    public void stopVoiceAfterCancel() {
        // Does nothing unless the record button's recorder is recording. Otherwise it stops the
        // recorder and resets the button in the stop callback.
        if (!voiceInputButton.getVoiceHandler().isRecording()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                resetVoiceState();
            }
        };
        voiceInputButton.getVoiceHandler().stopWithCallback(runnable);
    }

    public void hideVoiceInputPanel() {
        hideVoiceInputPanelAnimated(true);
    }

    public void hideVoiceInputPanelAnimated(boolean animated) {
        // Closes the multi-select bar: the edit panel slides down out of view while the bottom
        // line slides up into place. When the slide ends, the record button is restored and the
        // panel hidden. slideInAnim is shared with showEditPanelAnimated, so each call replaces
        // its listener.
        if (animated) {
            slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getVoice_input().restoreVisibility();
                    cusEditPanel.setVisibility(View.GONE);
                }
            });
            cusEditPanel.startAnimation(slideInAnim);

            bottomLineLayout.setVisibility(VISIBLE);
            bottomLineLayout.startAnimation(slideOutAnim);
        } else {
            bottomLineLayout.setVisibility(VISIBLE);
            getVoice_input().restoreVisibility();
            cusEditPanel.setVisibility(GONE);
        }
    }

    public void showEditPanel() {
        showEditPanelAnimated(true);
    }

    public void showEditPanelAnimated(boolean animated) {
        // Opens the multi-select bar. Boards and keyboard close, the edit panel rises into place,
        // and its first button stays disabled until updateEditPanelState reports a selection. With
        // animation, the record button hides when the slide starts and the bottom line when it
        // ends.
        hideFaceChooserAndFrame();
        hideFaceChooser();
        toggleSoftInput(false);
        cusEditPanel.setVisibility(View.VISIBLE);
        cusEditPanel.startAnimation(slideOutAnim);
        setFirstEditButtonEnabled(false);
        if (animated) {
            slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLineLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    getVoice_input().hideTemporarily();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomLineLayout.startAnimation(slideInAnim);
        } else {
            getVoice_input().hideTemporarily();
            bottomLineLayout.setVisibility(View.GONE);
        }
    }

    private void setFirstEditButtonEnabled(boolean enabled) {
        cusEditPanel.setButtonEnabled(0, enabled);
    }

    public void updateEditPanelState(int selectedCount) {
        try {
            // Any positive count enables the first button; zero or a negative count disables it.
            if (selectedCount > 0) {
                setFirstEditButtonEnabled(true);
            } else {
                setFirstEditButtonEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runDeleteAction() {
        // The edit panel's buttons are unclickable while the page's Runnable runs on this thread.
        // With no Runnable set they are simply enabled again.
        cusEditPanel.setBtnClickable(false);
        if (deleteRunnable != null) {
            deleteRunnable.run();
            cusEditPanel.setBtnClickable(true);
        } else {
            cusEditPanel.setBtnClickable(true);
        }
    }

    private void runCollectTogether() {
        cusEditPanel.setBtnClickable(false);
        if (collectTogetherRunnable != null) {
            collectTogetherRunnable.run();
            cusEditPanel.setBtnClickable(true);
        } else {
            cusEditPanel.setBtnClickable(true);
        }
    }

    private void runSetBest() {
        cusEditPanel.setBtnClickable(false);
        if (setBestImRunnable != null) {
            setBestImRunnable.run();
            cusEditPanel.setBtnClickable(true);
        } else {
            cusEditPanel.setBtnClickable(true);
        }
    }


    private void showForwardDialog() {
        ListMenuDialog dialog = new ListMenuDialog(context, new String[] { "合并转发", "逐条转发" });
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int pos) {
                // Position 0 runs the merged-forward Runnable and any other position the
                // one-by-one Runnable; a Runnable that is not set is skipped.
                if (pos == 0) {
                    if (transmitTogetherRunnable != null)
                        transmitTogetherRunnable.run();
                } else {
                    if (transmitOneByOneRunnable != null)
                        transmitOneByOneRunnable.run();
                }
            }
        });
        dialog.showAtBottom();
    }

    protected void notifyContactSelect() {
        // Only in a chat room with a listener set, and only while firstInit is false, does the
        // listener run. In every other case firstInit is cleared, which uses up a pending skip.
        if (inChatRoom) {
            if (contactSelectListener != null && firstInit == false) {
                contactSelectListener.onContactSelect();
                return;
            }
        }
        firstInit = false;
    }

    // 输入的不是“@”时返回true
    private boolean isPlainInput(CharSequence text) {
        // Matches the whole text when it ends in any character other than @, or when it is
        // optional non-word characters, then word characters, then @. So "a@" and " ab@" pass,
        // while "@" and "hi @" fail and trigger the contact picker.
        return Pattern.matches("[^a-zA-Z_0-9]*[a-zA-Z_0-9]+@|[\\s\\S]*[^@]", text);
    }

    private void refreshSendState() {
        // Three states. While holding, both the close view and the clear/send row are hidden and
        // the live indicator shows. When idle with no text, the close view shows. When idle with
        // text, the clear/send row shows.
        if (voicePressing || TextUtils.isEmpty(voiceInputText.getText().toString())) {
            audioInputFrame.setVisibility(GONE);
            if (!voicePressing)
                hideVoiceInput.setVisibility(VISIBLE);
            else
                hideVoiceInput.setVisibility(GONE);
        } else {// 显示按钮
            hideVoiceInput.setVisibility(GONE);
            audioInputFrame.setVisibility(VISIBLE);
        }
        if (voicePressing) {
            realtimeVoiceInputButton.showRealtimeIndicator();
        } else {
            realtimeVoiceInputButton.hideRealtimeIndicator();
        }
    }

    public void bindEditText() {
        // Reads the text box again from findEditText and adds the shared watcher and a tap
        // handler. Unlike the constructor's tap handler, its keyboard callback closes the boards
        // even when keyboard layout listening is on. No focus listener is added.
        editText = findEditText();
        editText.addTextChangedListener(textWatcher);
        editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.requestFocus();
                if (null == openInputListener
                        || (null != openInputListener && openInputListener.canOpenInput() == true)) {
                    toggleSoftInputWithReceiver(true, new ResultReceiver(mainHandler) {
                        @Override
                        protected void onReceiveResult(int type, Bundle bundle) {
                            try {
                                hideFaceChooser();
                            } catch (Exception e) {
                            }
                            try {
                                hideFaceChooserAndFrame();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });
    }

    public void requestInputFocus() {
        // After 450 ms, focus is requested if neither the bar nor a child has it; otherwise the
        // keyboard is opened.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasFocus()) {
                    requestFocus();
                } else {
                    toggleSoftInput(true);
                }
            }
        }, 450);
    }

    public boolean toggleSoftInputWithReceiver(boolean show, ResultReceiver receiver) {
        // Returns the InputMethodManager result, so callers can reveal a board directly when it is
        // false instead of waiting for the receiver. Showing also focuses the text box and calls
        // setBlockReachMaxHeight on the list when one was set.
        if (show) {
            editText.requestFocus(); //将光标置入输入框
            panelButton.getVisibility();
            if (pullToRefreshListView != null) {
                pullToRefreshListView.setBlockReachMaxHeight();
            }
            return inputMethodManager.showSoftInput(editText, 0, receiver);

        }
        return inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, receiver);
    }

    public boolean hideVoiceBoard() {
        // Returns true only if the speech board was visible; closing it also clears its text and
        // the hold state.
        if (simplyVoiceBoardFrame.getVisibility() == VISIBLE) {
            simplyVoiceBoardFrame.setVisibility(GONE);
            voiceInputButton.restoreVisibility();
            realtimeVoiceInputButton.hideRealtimeIndicator();

            resetVoiceInput();
            return true;
        }
        return false;
    }

    public void setOnOpenInputListener(OpenInputListener openInputListener) {
        this.openInputListener = openInputListener;
    }

    public boolean hideAllPanels() {
        // The non-short-circuit | runs all three hides even after one returns true; the result is
        // true if any of them closed something.
        return hideFaceChooserAndFrame() | hideFaceChooser() | hideVoiceBoard();
    }

    public ImageButton getPraiseButton() {
        return praiseButton;
    }

    public View getHideAllView() {
        return hideAll;
    }

    private void resetSoftInputHeight() {
        // Skipped while no height is saved, so the board keeps its layout height.
        if (softInputHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) simplyVoiceBoard.getLayoutParams();
            layoutParams.height = softInputHeight;
            simplyVoiceBoard.setLayoutParams(layoutParams);
            simplyVoiceBoard.requestLayout();
        }
    }

    private void fadeInView(View view) {
        // The Boolean.TRUE tag, compared by identity with the cached constant, skips a repeat
        // fade-in, and a view that is already visible is skipped too. The 200 ms alpha and scale
        // set is registered with animationController, and the view becomes visible at once.
        view.clearAnimation();
        Object tag = view.getTag();
        Boolean shownTag = Boolean.TRUE;
        if (tag != shownTag && view.getVisibility() != VISIBLE) {
            view.setTag(shownTag);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0F, 1.0F });
            alphaAnim.setDuration(200L);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.5F, 1.0F });
            scaleXAnim.setDuration(200L);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.5F, 1.0F });
            scaleYAnim.setDuration(200L);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
            set.start();
            animationController.attach(set, view);
            view.setVisibility(VISIBLE);
        }
    }

    private void fadeOutView(final View view) {
        // Mirrors fadeInView with the Boolean.FALSE tag. The view turns GONE only in
        // onAnimationEnd, after the 200 ms fade.
        view.clearAnimation();
        Object tag = view.getTag();
        Boolean hiddenTag = Boolean.FALSE;
        if (tag != hiddenTag && view.getVisibility() != GONE) {
            view.setTag(hiddenTag);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0F, 0.0F });
            alphaAnim.setDuration(200L);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.0F, 0.5F });
            scaleXAnim.setDuration(200L);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1.0F, 0.5F });
            scaleYAnim.setDuration(200L);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            set.start();
            animationController.attach(set, view);
        }
    }

    // 功能面板翻页时切换指示点
    private void updateShareIndex(int index) {
        // Index 0 lights the first dot and any other index the second.
        if (index == 0) {
            sendIndexOne.setImageResource(R.drawable.d2);
            sendIndexTwo.setImageResource(R.drawable.d1);
        } else {
            sendIndexOne.setImageResource(R.drawable.d1);
            sendIndexTwo.setImageResource(R.drawable.d2);
        }
    }

    private void resetVoiceInput() {
        // Clears the hold state, returns the board to its idle layout and empties the text.
        voicePressing = false;
        refreshSendState();
        voiceInputText.setText("");
    }

    // 打开语音转文字输入面板
    private void showAudioInputBoard() {
        // Opens the speech-to-text board in its idle layout: boards closed, record button hidden,
        // live indicator and close view shown.
        hideFaceChooser();
        hideFaceChooserAndFrame();
        voiceInputButton.hideTemporarily();
        realtimeVoiceInputButton.showRealtimeIndicator();
        simplyVoiceBoardFrame.setVisibility(VISIBLE);
        audioInputFrame.setVisibility(GONE);
        hideVoiceInput.setVisibility(VISIBLE);
    }

    private boolean checkRecordPermission() {
        // Needs both audio recording and external storage write. If either is missing, both are
        // requested and false is returned. The context must be an Activity.
        Activity activity = (Activity) getContext();
        PERMISSION permission = PERMISSION.RECORD_AUDIO;
        if (PermissionManager.hasPermission(activity, permission)
                && PermissionManager.hasPermission((Activity) getContext(), PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        PermissionManager.requestPermissions((Activity) getContext(), null, 0, permission,
                PERMISSION.WRITE_EXTERNAL_STORAGE);
        return false;
    }

    private void markFunctionFlagOff() {
        // Changes the flag only while the text box is empty.
        if (functionBoardFlag && !textFlag) {
            functionBoardFlag = false;
        }
    }

    private void markFunctionFlagOn() {
        if (!functionBoardFlag && !textFlag) {
            functionBoardFlag = true;
        }
    }

    private void postAppointmentEvent() {
        // Each post* helper posts a bare Intent whose action names the request on the default
        // EventBus. A subscribing page does the work, and nothing is returned or awaited.
        Intent intent = new Intent("com.calnonia.calendar.action.im.appointment");
        EventBus.getDefault().post(intent);
    }

    private void postFastReplyEvent() {
        Intent intent = new Intent("com.calnonia.calendar.ACTION_IM_GOTO_FAST_REPLY");
        EventBus.getDefault().post(intent);
    }

    private void sendCard(int requestCode) {
        // Opens the card sender on the top activity with the account from setToAccount.
        IntentLauncher.sendCard(ActivityStack.getInstance().top(), toAccount);
    }

    private void postCreateTopicRoomEvent() {
        Intent intent = new Intent("com.calnonia.calendar.ACTION_IM_CREATE_NEW_TOPIC_ROOM");
        EventBus.getDefault().post(intent);
    }

    private void postCreateDiscussEvent() {
        Intent intent = new Intent("com.calnonia.calendar.action.im.create.discuss");
        EventBus.getDefault().post(intent);
    }

    private void stopVoiceRecord() {
        // Returns at once unless a hold is in progress, so both the release and onFinish can call
        // it and only the first one acts.
        if (!voicePressing) {
            return;
        }
        voicePressing = false;
        refreshSendState();
        voiceHandlerHolder.stopWithCallback(null);
        VoiceRecognizer.getInstance().stopRecognition(SpeechManager.getInstance().getRecognizer());
        realtimeVoiceInputButton.stopRealtimeIndicator();
    }

    private void postCreateDynamicEvent() {
        Intent intent = new Intent("com.calnonia.calendar.action.im.create.dynamic");
        EventBus.getDefault().post(intent);
    }

    private void clearAnonymous() {
        anonymous = false;
    }

    private void postFileTransferEvent() {
        Intent intent = new Intent("com.calnonia.calendar.ACTION_IM_GOTO_FILETRANSTOR");
        EventBus.getDefault().post(intent);
    }

    private void closeFunctionFrame() {
        hideFaceChooserAndFrame();
    }

    private void postCollectionEvent() {
        Intent intent = new Intent("com.calnonia.calendar.ACTION_IM_GOTO_COLLECTION");
        EventBus.getDefault().post(intent);
    }

    private void postHideNameEvent() {
        Intent intent = new Intent("com.calnonia.calendar.action.im.hide.name");
        EventBus.getDefault().post(intent);
    }

    private void postPlayGameHeartEvent() {
        Intent intent = new Intent("com.calnonia.calendar.action.im.ACTION_IM_WHEN_LIANYI_PLAY_GAME_HEART");
        EventBus.getDefault().post(intent);
    }

    private void sendLocation() {
        // Location updates are started before the event is posted.
        LocationHelper.getInstance().startLocation();
        Intent intent = new Intent("com.calnonia.calendar.action.im.location");
        EventBus.getDefault().post(intent);
    }

    // 8001 拍照或录像，8002 选择本地图片，8003 系统相机
    private void handleSendPicAction(int action) {
        // Action 8004, used by one function entry, matches no case and does nothing here unless an
        // interrupter is set.
        if (sendPicInterrupter != null) {
            sendPicInterrupter.interrupt(action);
            return;
        }
        switch (action) {
            case 8001: {
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_IM_START_TO_TAKE_PIC_OR_VIDEO");
                EventBus.getDefault().post(intent);
                break;
            }
            case 8002:
                // Local pictures need available storage. The tap is logged to analytics, then
                // takePicListener may take over before the picker opens on the bar's context,
                // which must be an Activity.
                if (PermissionUtil.isStorageAvailable()) {
                    Analytics.getInstance().onEvent(context, "clk_im_bottombar_uploadpic");
                    if (takePicListener != null && takePicListener.shouldIntercept()) {
                        return;
                    }
                    PhotoPicker.getInstance().pick((Activity) context, null);
                    break;
                }
                PermissionUtil.showStorageUnavailable();
                break;
            case 8003:
                if (PermissionUtil.isStorageAvailable()) {
                    try {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        String dir = tempVideoDir;
                        // The temporary folder is created on first use.
                        if (!new File(dir).exists()) {
                            new File(dir).mkdirs();
                        }
                        photoFile = new File(dir, getPhotoFileName());
                        // "output" is the extra key the system camera reads as its target, so the
                        // photo lands in photoFile. The top activity gets request code 8003 back,
                        // and getCFilePath then returns the path.
                        intent.putExtra("output", Uri.fromFile(photoFile));
                        ActivityStack.getInstance().top().startActivityForResult(intent, 8003);
                    } catch (Exception e) {
                        ToastUtil.show(ActivityStack.getInstance().top(), "系统相机不可用", 0);
                    }
                    break;
                }
                PermissionUtil.showStorageUnavailable();
                break;
            default:
                break;
        }
    }

    private void openChatRoomPage() {
        IntentLauncher.openChatRoomPage(getContext(), chatRoomId);
    }

    private void postQuitHideNameEvent() {
        Intent intent = new Intent("com.calnonia.calendar.action.im.quit.hide.name");
        EventBus.getDefault().post(intent);
    }

    private void postScheduleEvent() {
        Intent intent = new Intent("com.calnonia.calendar.action.im.schedule");
        EventBus.getDefault().post(intent);
    }

    // 从表情面板切换到功能面板
    private void switchToFunctionBoard() {
        // Closes the face chooser if open, then opens the function board the usual way.
        if (faceChooseLayout.getVisibility() == VISIBLE) {
            faceChooseLayout.setVisibility(GONE);
        }
        showFunctionBoard();
    }

    private void postTaskEvent() {
        Intent intent = new Intent("com.calnonia.calendar.action.im.task");
        EventBus.getDefault().post(intent);
    }

    public static String getClipContent() {
        // Reads the clipboard through the application context, so no view is needed. Returns the
        // first item's text of the primary clip, or an empty string when there is no clip, no item
        // or empty text.
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            String text = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return "";
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        // The name is IMG_ followed by the date as yyyyMMdd and the time as HHmmss in the device
        // time zone, then .jpg. Two photos in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(date) + ".jpg";
    }

    private void initAnimations() {
        // Builds a 400 ms pair of panel-button rotations, 0 to 225 degrees and back, and the 200
        // ms slides of the multi-select bar. slideInAnim moves a view down by its own height, and
        // slideOutAnim brings it up from there into place. animationController, created here, is
        // needed by the fade helpers.
        rotateOpenAnim = new RotateAnimation(0.0F, 225.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateOpenAnim.setDuration(400L);
        rotateOpenAnim.setFillAfter(true);
        rotateOpenAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                panelButton.setRotation(0.0F);
                panelButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateOpenAnim.setFillAfter(false);
                    }
                }, 50L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        rotateCloseAnim = new RotateAnimation(225.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateCloseAnim.setDuration(400L);
        rotateCloseAnim.setFillAfter(true);
        rotateCloseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                panelButton.setRotation(0.0F);
                panelButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateCloseAnim.setFillAfter(false);
                    }
                }, 50L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        slideInAnim.setDuration(200L);
        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideOutAnim.setDuration(200L);
        animationController = new AnimationController();
    }

    private void openModulePage() {
        BaseApplication.getInstance().launch(context, 7015);
    }

    private void postSelectAldeRioCardEvent() {
        Intent intent = new Intent("com.calnonia.calendar.ACTION_SELECT_VIRTUAL_HOME_CARD");
        EventBus.getDefault().post(intent);
    }

    private void openChatRoomSetting() {
        IntentLauncher.openChatRoomSetting(getContext(), chatRoomId);
    }

    private void onExtraActionClick() {
    }

    public void refreshCustomFaces() {
        // Reloads group 3 from storage and rebuilds the pager only while group 3 is showing.
        customFaceList.clear();
        ArrayList<ArrayList<FaceObject>> list = customFaceList = CustomFaceLoader.load(context);
        if (faceType == 3) {
            showFacePage(list, 3);
        }
    }

    public void stopRecording() {
        voiceInputButton.getVoiceHandler().stopRecord();
    }

    public void addHeaderView(View view) {
        ((ViewGroup) findViewById(R.id.header)).addView(view);
    }

    public void removeHeaderViews() {
        ((ViewGroup) findViewById(R.id.header)).removeAllViews();
    }

    public void initSharePanels() {
        // Pages hold 4 entries when there are at most 4, and 8 otherwise, always in 4 columns.
        // pageCount rounds up: 6 entries give one page of 8, and 9 entries give two pages, the
        // second holding one entry.
        int pageSize;
        if (shareWays.size() <= 4) {
            pageSize = 4;
        } else {
            pageSize = 8;
        }
        int pageCount = (int) Math.ceil((float) shareWays.size() / pageSize);
        ArrayList<View> panelViews = new ArrayList<>();
        for (int page = 0; page < pageCount; page++) {
            final ArrayList<IMShareWay> pageWays = new ArrayList<>();
            for (int j = 0; j < pageSize; j++) {
                int index = page * pageSize + j;
                // Stops at the last entry, so the final page may be short.
                if (index <= shareWays.size() - 1) {
                    pageWays.add(shareWays.get(index));
                }
            }
            GridView gridView = new NoScrollGridView(context);
            gridView.setNumColumns(4);
            gridView.setGravity(Gravity.CENTER);
            gridView.setPadding(ScreenUtil.dp2px(getContext(), 17.5F), 0, ScreenUtil.dp2px(getContext(), 17.5F),
                    ScreenUtil.dp2px(getContext(), 15.0F));
            gridView.setSelector(R.color.transparent);
            gridView.setAdapter(new ShareWayAdapter(context, pageWays));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                    // Every tap first clears any quote through an event.
                    EventBus.getDefault().post(new Intent("com.calnonia.action_clear_quote_im"));
                    long id = pageWays.get(position).getId();
                    // Dispatch is by entry id. -100 shows the face chooser directly without any
                    // keyboard handling, and an unknown id shows a short toast.
                    if (id == -100L) {
                        switchVisibleView(null, faceChooseLayout);
                        hideFrameLayout.setVisibility(GONE);
                        if (voiceInputButton.getVisibility() == VISIBLE) {
                            showVoiceInputMode();
                        }
                    } else if (id == -99L) {
                        handleSendPicAction(8001);
                    } else if (id == -98L) {
                        handleSendPicAction(8001);
                    } else if (id == -97L) {
                        openModulePage();
                    } else if (id == -93L) {
                        onExtraActionClick();
                    } else if (id == -92L) {
                        handleSendPicAction(8004);
                    } else if (id == -94L) {
                        sendCard(8007);
                    } else if (id == -101L) {
                        closeFunctionFrame();
                    } else if (id == -91L) {
                        postAppointmentEvent();
                    } else if (id == -102L) {
                        postScheduleEvent();
                    } else if (id == -103L) {
                        postTaskEvent();
                    } else if (id == -104L) {
                        postHideNameEvent();
                    } else if (id == -105L) {
                        clearAnonymous();
                        postQuitHideNameEvent();
                    } else if (id == -95L) {
                        sendLocation();
                    } else if (id == -106L) {
                        openChatRoomSetting();
                    } else if (id == -107L) {
                        postCreateDiscussEvent();
                    } else if (id == -108L) {
                        postCreateDynamicEvent();
                    } else if (id == -110L) {
                        openChatRoomPage();
                    } else if (id == -109L) {
                        postPlayGameHeartEvent();
                    } else if (id == -111L) {
                        postSelectAldeRioCardEvent();
                    } else if (id == -112L) {
                        postCollectionEvent();
                    } else if (id == -113L) {
                        showAudioInputBoard();
                    } else if (id == -114L) {
                        postFastReplyEvent();
                    } else if (id == -115L) {
                        handleSendPicAction(8002);
                    } else if (id == -116L) {
                        postFileTransferEvent();
                    } else if (id == -117L) {
                        postCreateTopicRoomEvent();
                    } else {
                        Toast.makeText(context, "暂未开通", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            panelViews.add(gridView);
        }
        SharePagerAdapter adapter = new SharePagerAdapter(context, panelViews);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        sharePager = pager;
        // The pager is 108 dp tall for one row of 4 and 216 dp for two rows of 8.
        if (pageSize == 4) {
            pager.getLayoutParams().height = ScreenUtil.dp2px(context, 108.0F);
        } else {
            pager.getLayoutParams().height = ScreenUtil.dp2px(context, 216.0F);
        }
        sharePager.requestLayout();
        sharePager.setAdapter(adapter);
        sendIndexOne = (ImageView) findViewById(R.id.pager_index_1);
        sendIndexTwo = (ImageView) findViewById(R.id.pager_index_2);
        // Dots are shown only with more than one page, and then start on the first.
        if (pageCount > 1) {
            sharePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateShareIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }
            });
            sendIndexOne.setVisibility(VISIBLE);
            sendIndexTwo.setVisibility(VISIBLE);
            updateShareIndex(0);
        } else {
            sendIndexOne.setVisibility(GONE);
            sendIndexTwo.setVisibility(GONE);
        }
    }

    @Override
    public void onResult(String text, String extra, boolean isLast) {
        // 去掉末尾的标点
        String result = text.endsWith(",") || text.endsWith("\uff0c") || text.endsWith("\u3002")
                || text.endsWith("\uff01") || text.endsWith("\uff1f") ? text.substring(0, text.length() - 1) : text;
        voiceInputText.setText(voiceInputBaseText + result);
        refreshSendState();
    }

    @Override
    public void onFinish() {
        // When the recognizer finishes, the hold ends as a release would; stopVoiceRecord ignores
        // whichever of the two comes second.
        stopVoiceRecord();
    }

    @Override
    public void onError(String message) {
    }

    public void cancelVoiceRecord() {
        IMVoiceInputButton button = voiceInputButton;
        // Marks only the record button's recorder as interrupted; the real-time speech recorder is
        // not touched.
        if (button != null) {
            button.getVoiceHandler().setInterrupted(true);
        }
    }

    public IMShareWay findShareWay(long id) {
        // Linear search that returns the first entry with the id, or null.
        if (shareWays == null) {
            return null;
        }
        for (int i = 0; i < shareWays.size(); i++) {
            IMShareWay way = shareWays.get(i);
            if (way.getId() == id) {
                return way;
            }
        }
        return null;
    }

    public ArrayList<IMShareWay> getButtonList() {
        return shareWays;
    }

    public String getCFilePath() {
        // Empty string until the camera has written the file.
        File file = photoFile;
        if (file != null && file.exists()) {
            return photoFile.getAbsolutePath();
        }
        return "";
    }

    public CusEditPanel getCusEditPanel() {
        return cusEditPanel;
    }

    public CusEditableLayout getCusEditableLayout() {
        return editLayout;
    }

    public String getEditString() {
        // Returns the trimmed text, or an empty string when StringUtil.isEmpty holds.
        return StringUtil.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString().trim();
    }

    public int getFlagMode() {
        return flagMode;
    }

    public View getNotTouchCoverForVoiceMode() {
        return notTouchCoverForVoice;
    }

    public CustomFaceClickListener getOnClickCustomFaceListener() {
        return onClickCustomFaceListener;
    }

    public ModuleClickListener getOnClickModule() {
        return onClickModule;
    }

    public DFaceItemClickListener getOnDFaceItemClickListener() {
        return dFaceItemClickListener;
    }

    public void initShareWays() {
        // Chooses the entry set. A photo-only account gets just the photo entry. A chat room gets
        // shoot, location when supported, card and id -108. Anything else falls through to
        // initDefaultShareWays.
        shareWays.clear();
        new IMShareWay();
        if (IntentLauncher.isPhotoOnlyAccount(toAccountId)) {
            IMShareWay way = new IMShareWay();
            way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic_from_local);
            way.setName("照片");
            way.setId(-115L);
            shareWays.add(way);
        } else if (inChatRoom) {
            IMShareWay way = new IMShareWay();
            way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic);
            way.setName("拍摄");
            way.setId(-99L);
            shareWays.add(way);
            IMShareWay way1 = new IMShareWay();
            way1.setIcon(R.drawable.selector_bottomimbar_app_panel_location);
            way1.setName("位置");
            way1.setId(-95L);
            if (LocationSupport.isSupported()) {
                shareWays.add(way1);
            }
            IMShareWay way2 = new IMShareWay();
            way2.setIcon(R.drawable.selector_bottomimbar_app_panel_card);
            way2.setName("名片");
            way2.setId(-94L);
            shareWays.add(way2);
            IMShareWay way3 = new IMShareWay();
            way3.setIcon(R.drawable.selector_bottomimbar_app_panel_create_dynamic);
            way3.setName("沉淀帖子");
            way3.setId(-108L);
            shareWays.add(way3);
        } else {
            initDefaultShareWays();
        }
    }

    public void initSimplyVoiceViews() {
        // Looks up the voice-changer board and its tip; the constructor calls it before
        // showVoiceRecordMode can use them.
        simplyVoiceBoard = (RelativeLayout) findViewById(R.id.simply_voice_board);
        simplyVoiceTip = (TextView) findViewById(R.id.txt_simple_voice_tip);
    }

    public void initShareWaysWithFile() {
        // Eight entries, but voice input and location are added only when
        // LocationSupport.isSupported, so 6 to 8 remain, all on one page of 8. The pages are not
        // rebuilt here, so initSharePanels must follow.
        shareWays.clear();
        IMShareWay way = new IMShareWay();
        way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic_from_local);
        way.setName("照片");
        way.setId(-115L);
        shareWays.add(way);
        IMShareWay way1 = new IMShareWay();
        way1.setIcon(R.drawable.selector_bottomimbar_app_panel_pic);
        way1.setName("拍摄");
        way1.setId(-99L);
        shareWays.add(way1);
        IMShareWay way2 = new IMShareWay();
        way2.setIcon(R.drawable.selector_bottomimbar_app_panel_audio_input);
        way2.setName("语音输入");
        way2.setId(-113L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way2);
        }
        IMShareWay way3 = new IMShareWay();
        way3.setIcon(R.drawable.selector_bottomimbar_app_panel_location);
        way3.setName("位置");
        way3.setId(-95L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way3);
        }
        IMShareWay way4 = new IMShareWay();
        way4.setIcon(R.drawable.selector_bottomimbar_app_panel_card);
        way4.setName("名片");
        way4.setId(-94L);
        shareWays.add(way4);
        IMShareWay way5 = new IMShareWay();
        way5.setIcon(R.drawable.selector_bottomimbar_app_panel_collect);
        way5.setName("收藏");
        way5.setId(-112L);
        shareWays.add(way5);
        IMShareWay way6 = new IMShareWay();
        way6.setIcon(R.drawable.selector_bottomimbar_app_panel_file);
        way6.setName("文件");
        way6.setId(-116L);
        shareWays.add(way6);
        IMShareWay way7 = new IMShareWay();
        way7.setIcon(R.drawable.selector_bottomimbar_app_panel_fast_reply);
        way7.setName("快捷回复");
        way7.setId(-114L);
        shareWays.add(way7);
    }

    public void setChatParams(long chatRoomId, long toAccountId, long extraId, int type) {
        // A zero toAccountId keeps the earlier one. chatRoomId is always stored, and a positive
        // one turns on chat-room mode. The function board is rebuilt at once.
        if (toAccountId != 0L) {
            this.toAccountId = toAccountId;
        }
        this.chatRoomId = chatRoomId;
        if (chatRoomId > 0L) {
            inChatRoom = true;
        }
        refreshShareWays();
    }

    public void initPhotoShareWays() {
        // Only photo and shoot, which makes one page of 4; initSharePanels must follow.
        shareWays.clear();
        IMShareWay way = new IMShareWay();
        way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic_from_local);
        way.setName("照片");
        way.setId(-115L);
        shareWays.add(way);
        IMShareWay way1 = new IMShareWay();
        way1.setIcon(R.drawable.selector_bottomimbar_app_panel_pic);
        way1.setName("拍摄");
        way1.setId(-99L);
        shareWays.add(way1);
    }

    public void initShareWaysWithoutCard() {
        // Like the default set without the card entry, plus a file entry; initSharePanels must
        // follow.
        shareWays.clear();
        IMShareWay way = new IMShareWay();
        way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic_from_local);
        way.setName("照片");
        way.setId(-115L);
        shareWays.add(way);
        IMShareWay way1 = new IMShareWay();
        way1.setIcon(R.drawable.selector_bottomimbar_app_panel_pic);
        way1.setName("拍摄");
        way1.setId(-99L);
        shareWays.add(way1);
        IMShareWay way2 = new IMShareWay();
        way2.setIcon(R.drawable.selector_bottomimbar_app_panel_audio_input);
        way2.setName("语音输入");
        way2.setId(-113L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way2);
        }
        IMShareWay way3 = new IMShareWay();
        way3.setIcon(R.drawable.selector_bottomimbar_app_panel_location);
        way3.setName("位置");
        way3.setId(-95L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way3);
        }
        IMShareWay way4 = new IMShareWay();
        way4.setIcon(R.drawable.selector_bottomimbar_app_panel_collect);
        way4.setName("收藏");
        way4.setId(-112L);
        shareWays.add(way4);
        IMShareWay way5 = new IMShareWay();
        way5.setIcon(R.drawable.selector_bottomimbar_app_panel_file);
        way5.setName("文件");
        way5.setId(-116L);
        shareWays.add(way5);
    }

    public void initSimpleShareWays() {
        // Photo, shoot and, when supported, location; unlike the other init*Ways methods, it
        // rebuilds the pages itself.
        shareWays.clear();
        IMShareWay way = new IMShareWay();
        way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic_from_local);
        way.setName("照片");
        way.setId(-115L);
        shareWays.add(way);
        IMShareWay way1 = new IMShareWay();
        way1.setIcon(R.drawable.selector_bottomimbar_app_panel_pic);
        way1.setName("拍摄");
        way1.setId(-99L);
        shareWays.add(way1);
        IMShareWay way2 = new IMShareWay();
        way2.setIcon(R.drawable.selector_bottomimbar_app_panel_location);
        way2.setName("位置");
        way2.setId(-95L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way2);
        }
        initSharePanels();
    }

    public void initDefaultShareWays() {
        // Photo, shoot, voice input and location when supported, card and collection: 4 to 6
        // entries, so 4 entries give a single row and more give one page of 8.
        shareWays.clear();
        IMShareWay way = new IMShareWay();
        way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic_from_local);
        way.setName("照片");
        way.setId(-115L);
        shareWays.add(way);
        IMShareWay way1 = new IMShareWay();
        way1.setIcon(R.drawable.selector_bottomimbar_app_panel_pic);
        way1.setName("拍摄");
        way1.setId(-99L);
        shareWays.add(way1);
        IMShareWay way2 = new IMShareWay();
        way2.setIcon(R.drawable.selector_bottomimbar_app_panel_audio_input);
        way2.setName("语音输入");
        way2.setId(-113L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way2);
        }
        IMShareWay way3 = new IMShareWay();
        way3.setIcon(R.drawable.selector_bottomimbar_app_panel_location);
        way3.setName("位置");
        way3.setId(-95L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way3);
        }
        IMShareWay way4 = new IMShareWay();
        way4.setIcon(R.drawable.selector_bottomimbar_app_panel_card);
        way4.setName("名片");
        way4.setId(-94L);
        shareWays.add(way4);
        IMShareWay way5 = new IMShareWay();
        way5.setIcon(R.drawable.selector_bottomimbar_app_panel_collect);
        way5.setName("收藏");
        way5.setId(-112L);
        shareWays.add(way5);
    }

    public void initTopicShareWays() {
        // Adds a new-topic entry and a file entry to the default set without the card. It clears
        // the list first, and initSharePanels must follow.
        shareWays.clear();
        IMShareWay way = new IMShareWay();
        way.setIcon(R.drawable.selector_bottomimbar_app_panel_pic_from_local);
        way.setName("照片");
        way.setId(-115L);
        shareWays.add(way);
        IMShareWay way1 = new IMShareWay();
        way1.setIcon(R.drawable.selector_bottomimbar_app_panel_pic);
        way1.setName("拍摄");
        way1.setId(-99L);
        shareWays.add(way1);
        IMShareWay way2 = new IMShareWay();
        way2.setIcon(R.drawable.selector_bottomimbar_app_panel_audio_input);
        way2.setName("语音输入");
        way2.setId(-113L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way2);
        }
        IMShareWay way3 = new IMShareWay();
        way3.setIcon(R.drawable.selector_bottomimbar_app_panel_location);
        way3.setName("位置");
        way3.setId(-95L);
        if (LocationSupport.isSupported()) {
            shareWays.add(way3);
        }
        IMShareWay way4 = new IMShareWay();
        way4.setIcon(R.drawable.selector_bottomimbar_app_panel_collect);
        way4.setName("收藏");
        way4.setId(-112L);
        shareWays.add(way4);
        IMShareWay way5 = new IMShareWay();
        way5.setIcon(R.drawable.selector_bottomimbar_app_panel_create_new_topic);
        way5.setName("发起新话题");
        way5.setId(-117L);
        shareWays.add(way5);
        IMShareWay way6 = new IMShareWay();
        way6.setIcon(R.drawable.selector_bottomimbar_app_panel_file);
        way6.setName("文件");
        way6.setId(-116L);
        shareWays.add(way6);
    }

    public boolean showFunctionBoard() {
        // Mirrors showFaceChooser for the function frame: the keyboard hides, the receiver reveals
        // the frame, and a false hide call reveals it directly. It returns false in every case.
        markFunctionFlagOn();
        boolean result = toggleSoftInputWithReceiver(false, new ResultReceiver(mainHandler) {
            @Override
            protected void onReceiveResult(int type, Bundle bundle) {
                try {
                    switchVisibleView(null, hideFrameLayout);
                } catch (Exception e) {
                }
            }
        });
        faceChooseLayout.setVisibility(GONE);
        if (voiceInputButton.getVisibility() == VISIBLE) {
            showVoiceInputMode();
        }
        if (!result) {
            switchVisibleView(null, hideFrameLayout);
        }
        hideFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != openInputListener)
                    openInputListener.canOpenInput();
            }
        }, 200);
        return false;
    }

    public void setAnonymous(boolean anonymous) {
        // Only stores the flag; it takes effect the next time the toggle, the panel button or
        // showSilentTip runs.
        this.anonymous = anonymous;
    }

    public void setBottomBarVisbile(BottomBarVisibleListener listener) {
        this.bottomBarVisibleListener = listener;
    }

    public void setChangeAdjustStyle(boolean changeAdjustStyle) {
        this.changeAdjustStyle = changeAdjustStyle;
    }

    public void setChangeBackgroundHeight(int height) {
        // A positive height closes both boards before the background spacer is resized; zero only
        // resizes it.
        backgroundHeight = height;
        if (height > 0) {
            hideFaceChooser();
            hideFaceChooserAndFrame();
        }
        background.getLayoutParams().height = backgroundHeight;
        background.requestLayout();
    }

    public void setChatRoomId(long chatRoomId) {
        // Zero is ignored, so an earlier room id is kept.
        if (chatRoomId == 0L) {
            return;
        }
        this.chatRoomId = chatRoomId;
    }

    public void setCollectTogetherRunnable(Runnable runnable) {
        collectTogetherRunnable = runnable;
    }

    public void setConfig(long toAccountId) {
        // Zero is ignored, so an earlier account id is kept.
        if (toAccountId == 0L) {
            return;
        }
        this.toAccountId = toAccountId;
    }

    public void setDeleteRunnable(Runnable runnable) {
        deleteRunnable = runnable;
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    public void setFlagMode(int flagMode) {
        this.flagMode = flagMode;
    }

    public void setHintText(String hint) {
        EditText edit = editText;
        if (edit != null) {
            edit.setHint(hint);
        }
    }

    public void setIsNoRecordAction(boolean noRecordAction) {
        voiceInputButton.setIsNoRecordAction(noRecordAction);
    }

    public void setLockForAudioRecord(boolean lock) {
        // While locked, the toggle and panel button ignore taps.
        lockForAudioRecord = lock;
    }

    public void setOnAfterTextChangedListener(AfterTextChangedListener listener) {
        this.afterTextChangedListener = listener;
    }

    public void setOnClickCustomFaceListener(CustomFaceClickListener listener) {
        this.onClickCustomFaceListener = listener;
    }

    public void setOnClickModule(ModuleClickListener listener) {
        onClickModule = listener;
    }

    public void setOnDFaceItemClickListener(DFaceItemClickListener listener) {
        this.dFaceItemClickListener = listener;
    }

    public void setOnTouchEventInterceptor(IMVoiceInputButton.TouchInterceptor interceptor) {
        voiceInputButton.setOnTouchEventInterceptor(interceptor);
    }

    public void setOnlyFriendSend(boolean only) {
        // Sets onlySend from the argument; passing false clears only that flag. True also sets
        // onlyFriendSend and switches to the text row with the keyboard. It hides the face and
        // panel buttons and edit-panel buttons 1 to 3, and applies the dark input style and hint.
        onlySend = only;
        IMVoiceInputButton button = voiceInputButton;
        if (button != null) {
            button.setOnlySend(only);
        }
        if (only) {
            voiceInputButton.setVisibility(GONE);
            textInputLayout.setVisibility(VISIBLE);
            toggleSoftInput(true);
            updateSendButtonState(editText.getText().toString());
            inTextMode = true;
            onlyFriendSend = true;
            whiteTheme = false;
            faceButton.setVisibility(GONE);
            panelButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
            cusEditPanel.hideButtons(1, 2, 3);
            cusEditPanel.applyDarkTheme();
            returnToTextButton.setImageResource(R.drawable.im_voice_mode);
            editText.setHintTextColor(getResources().getColor(R.color.public_bg_color_f4f4f4));
            editText.setHint("准备记录点什么？");
            textInputLayout.setBackgroundResource(R.drawable.im_keyboard_input_bg_dark_theme);
            ((ViewGroup.MarginLayoutParams) textInputLayout.getLayoutParams()).rightMargin = ScreenUtil.dp2px(context, 10.0F);
            textInputLayout.requestLayout();
        }
    }

    public void setOnlySend(boolean only) {
        // Light variant of setOnlyFriendSend: it hides the face and panel buttons and edit-panel
        // buttons 1 to 3 and sets the hint, without switching mode or theme.
        onlySend = only;
        IMVoiceInputButton button = voiceInputButton;
        if (button != null) {
            button.setOnlySend(only);
        }
        if (only) {
            faceButton.setVisibility(GONE);
            panelButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
            cusEditPanel.hideButtons(1, 2, 3);
            editText.setHintTextColor(ColorUtil.getColor(context, R.color.public_txt_color_888888));
            editText.setHint("准备记录点什么？");
            ((ViewGroup.MarginLayoutParams) textInputLayout.getLayoutParams()).rightMargin = ScreenUtil.dp2px(context, 10.0F);
            textInputLayout.requestLayout();
        }
    }

    public void setPullToRefreshListView(PullToRefreshListView view) {
        pullToRefreshListView = view;
    }

    public void setSendListener(View.OnClickListener listener) {
        // The page handles the send tap entirely; the bar sends nothing itself.
        sendButton.setOnClickListener(listener);
    }

    public void setSendPicInterrupter(SendPicInterrupter interrupter) {
        sendPicInterrupter = interrupter;
    }

    public void setSetBestImRunnable(Runnable runnable) {
        setBestImRunnable = runnable;
    }

    public void setShowContactSelectListener(ContactSelectListener listener) {
        contactSelectListener = listener;
    }

    public void setShowSendGiftButton(boolean show) {
        // Rebuilds the function board from the current chat parameters.
        refreshShareWays();
    }

    public void setTakePicListener(TakePicListener listener) {
        takePicListener = listener;
    }

    public void setToAccount(AbsModel toAccount) {
        this.toAccount = toAccount;
    }

    public void setTransmitOneByOneRunnable(Runnable runnable) {
        transmitOneByOneRunnable = runnable;
    }

    public void setTransmitTogetherRunnable(Runnable runnable) {
        transmitTogetherRunnable = runnable;
    }

    public void setVoiceHandlerListener(VoiceRecorder.RecordCallback listener) {
        voiceInputButton.getVoiceHandler().setHandlerListener(listener);
    }

    public void setVoiceRecordMaxTime(int maxTime) {
        voiceInputButton.getVoiceHandler().setMaxRecordTime(maxTime);
    }

    /**
     * Grid adapter for one page of entries. getItemId is 0 for every row, so the click handler
     * looks entries up by position in its page list.
     */
    class ShareWayAdapter extends BaseAdapter {
        private ArrayList<IMShareWay> items;
        private LayoutInflater inflater;

        public ShareWayAdapter(Context context, ArrayList<IMShareWay> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.im_layout_panel_item, null);
            int height = ((LinearLayout.LayoutParams) ((LinearLayout) itemView.findViewById(R.id.im_panel_board))
                    .getLayoutParams()).height;
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView.setText(items.get(position).getName());
            iconView.setImageResource(items.get(position).getIcon());
            return itemView;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }
    }

    /**
     * Serves the prebuilt grid pages. instantiateItem adds the page at index 0 of the container
     * and destroyItem removes it. isViewFromObject compares by identity, since each page is its
     * own key.
     */
    class SharePagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public SharePagerAdapter(Context context, ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One function entry: an icon resource, a negative id that initSharePanels dispatches on, and
     * a display name. As an inner class it is created through a bar instance.
     */
    public class IMShareWay implements Serializable {
        private static final long serialVersionUID = 0L;
        private int icon;
        private long id;
        private String name;

        public int getIcon() {
            return icon;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    // ---------- the names the pages call these by ----------

    public void showQuoteTip(String text, QuoteCloseListener listener) {
        // Same as showQuote.
        showQuote(text, listener);
    }

    public IMShareWay findShareWayById(long id) {
        return findShareWay(id);
    }

    public void switchToTextInput() {
        showTextInputMode();
    }

    public void enterAnonymousInput() {
        setAnonymous(true);
    }

    public void exitAnonymousInput() {
        setAnonymous(false);
    }

    public void hideChangeVoicePanel() {
        hideVoiceBoard();
    }

    public void hideFacePanel() {
        hideFaceChooser();
    }

    public void hideKeyboard() {
        toggleSoftInput(false);
    }

    public void hideMorePanel() {
        hideAllPanels();
    }

    public void showInputPanel(boolean showKeyboard) {
        // showTextInputMode already opens the keyboard, so with showKeyboard false the keyboard is
        // opened and then hidden again.
        showTextInputMode();
        toggleSoftInput(showKeyboard);
    }

    public void hideInputPanel(boolean hideKeyboard) {
        // Closes the boards, and the keyboard too when asked.
        hideAllPanels();
        if (hideKeyboard) {
            toggleSoftInput(false);
        }
    }

    /** The multi-select bar (forward, collect, delete) of selected messages or records. */
    public void showMultiSelectBar(boolean animated) {
        showEditPanelAnimated(animated);
    }

    /**
     * Same as hideVoiceInputPanelAnimated.
     */
    public void hideMultiSelectBar(boolean animated) {
        hideVoiceInputPanelAnimated(animated);
    }

    public void setSelectedCount(int count) {
        // Same as updateEditPanelState.
        updateEditPanelState(count);
    }

    /**
     * Also updates the first edit-panel button from the count, exactly as setSelectedCount does.
     */
    public void onVoiceStateChanged(int selectedCount) {
        updateEditPanelState(selectedCount);
    }

    public void initPhotoWays() {
        initPhotoShareWays();
    }

    /** Only the location entry in the function board. */
    public void initLocationWays() {
        // Replaces the entries with the location entry alone, whatever LocationSupport reports;
        // initSharePanels must follow.
        shareWays.clear();
        IMShareWay way = new IMShareWay();
        way.setIcon(R.drawable.selector_bottomimbar_app_panel_location);
        way.setName("位置");
        way.setId(-95L);
        shareWays.add(way);
    }

    /** The bar follows the keyboard of the page whose root is given (offset: its top bar). */
    public void bindRootView(View root, int offset) {
        // Only whether root is null matters: a root turns keyboard layout listening on and null
        // turns it off. Neither root nor offset is stored.
        setKeyboardLayoutListeningMode(root != null);
    }

    /** The page went to the background: a recording in progress is dropped, the keyboard closed. */
    public void pause() {
        // Marks only the record button's recorder as interrupted, then hides the keyboard.
        cancelVoiceRecord();
        toggleSoftInput(false);
    }

    public void refresh() {
        // Reloads the custom faces and redraws them if group 3 is showing.
        refreshCustomFaces();
    }
}
