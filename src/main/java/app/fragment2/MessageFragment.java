/*
 * Hosts the messages tab: a pager that holds one GroupIMFragment, a top bar with search and create
 * actions, and a batch-message bottom bar that fades in and out over the list. Text, voice, camera
 * and picker results are each turned into an IM addressed to the IDs currently selected in
 * BatchIMDataController. Each IM is sent through the shared sendIM path, which also clears and
 * hides the input. Login, logout and broadcast intents arrive through the event bus registered in
 * onViewReady. They refresh unread badges on the group fragment, which is why initTopBarAndPager
 * must create groupFragment before it calls refreshMessageVisibility.
 */
package app.fragment2;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.IMVoiceInputButton;
import com.calnonia.core.widget.view.PriorityViewLinearLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.CameraActivity;
import com.calnonia.ismpbc.activity.GroupAddFriendActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.QuanAssistantListFragmentActivity;
import com.calnonia.ismpbc.activity.SearchAllAct;
import com.calnonia.ismpbc.controller.BatchIMDataController;
import com.calnonia.ismpbc.controller.KeyboardHelper;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.fragment.GroupIMFragment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusBatchIMSelectionView;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.FileCheckUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.SystemBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;
import app.account.BaseApplication;
import compat.ColorUtil;
import message.MessageSender;
import app.task2.IntArrayTask;
import app.task2.IntAsyncTask;
import app.task2.Task;
import app.voice.VoiceRecorder;

public class MessageFragment extends BaseFragment {
    /**
     * Created inside initTopBarAndPager; the badge, back and menu paths all dereference it, so
     * they rely on the views having been initialised first.
     */
    private GroupIMFragment groupFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * View
     */
    private TopBarForMultiFunc topBar;
    private CusViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    /**
     * Shown only while logged in and while the bottom bar is hidden; showBatchIm and hideBottomBar
     * swap the two views.
     */
    private View batchImButton;
    private BottomIMBar bottomBar;
    private CusBatchIMSelectionView batchSelectionView;

    /**
     * Both handles are kept so that starting one fade can stop the other. Otherwise a late
     * fade-out end callback could set the bar to GONE right after a fade-in.
     */
    private YoYo.YoYoString showAnimation;
    private YoYo.YoYoString hideAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.fra_discuss_multi;
    }

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    public int getStatusBarMode() {
        return MainActivity.unreadFriendCount + MainActivity.unreadNoticeCount;
    }

    /**
     * Back presses are consumed in stages: first any open panel of the bottom bar closes, then a
     * visible bottom bar fades out, and only after that does the base class handle the press.
     */
    @Override
    public boolean handleBackPressed() {
        if (bottomBar.hideAllPanels()) {
            return true;
        }
        if (hideBottomBar()) {
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Each time the tab becomes active, the batch bottom bar is faded out, so the tab always
     * reopens with the plain list.
     */
    @Override
    public void markActive() {
        super.markActive();
        hideBottomBar();
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(final View root) {
        initTopBarAndPager(root);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    /**
     * Ignores any non-OK result. Request 10003 is the CameraActivity started from the take-picture
     * event below. Request 188 carries a picker result read with PictureSelector.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else {
            // The photo extra wins over the video extra when both are present; photos are built
            // with type 1 and videos with type 5, both marked as original.
            if (requestCode == 10003) {
                String videoUrl = data.getStringExtra("RETURN_KEY_VIDEO");
                String photoUrl = data.getStringExtra("RETURN_KEY_PIC");
                if (!TextUtils.isEmpty(photoUrl)) {
                    sendIM(buildMediaIM(photoUrl, 1, true));
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    sendIM(buildMediaIM(videoUrl, 5, true));
                }
            } else if (requestCode == 188) {//相册及相机
                // Picker results are built off the main thread; each send touches the input and
                // the keyboard, so it runs on the main thread.
                new Thread() {

                    @Override
                    public void run() {
                        if (data != null) {
                            List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);
                            // Only the first selected item's path decides the branch, so a mixed
                            // selection is handled as all images or as all .mp4 videos; if the
                            // first path matches neither, nothing is sent.
                            if (StringUtil.isImagePath(resultList.get(0).getPath())) {
                                ArrayList<ImageBean> imageBeans = new ArrayList<>();
                                for (int i = 0; i < resultList.size(); i++) {
                                    final ImageBean imageBean = new ImageBean();
                                    if (resultList.get(i).getCompressPath() != null) {
                                        imageBean.setPath(resultList.get(i).getCompressPath());
                                    } else {
                                        imageBean.setPath(resultList.get(i).getPath());
                                    }
                                    // The compressed path is preferred when the picker produced
                                    // one; the original-picture flag is recorded as the inverse of
                                    // isCompressed.
                                    imageBean.setOriginalPic(!resultList.get(i).isCompressed());
                                    imageBeans.add(imageBean);
                                }
                                // Entries with an empty path are skipped. The original flag passed
                                // on comes from PhotoPicker.selectedQuality being 0, not from the
                                // per-image flag set above.
                                for (int i = 0; i < imageBeans.size(); i++) {
                                    if (!StringUtil.isEmpty(imageBeans.get(i).getPath())) {
                                        final IM im = buildMediaIM(imageBeans.get(i).getPath(), 1, PhotoPicker.selectedQuality == 0);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendIM(im);
                                            }
                                        });
                                    }
                                }
                            } else if (resultList.get(0).getPath().endsWith(".mp4")) {
                                // Each video is sent separately, in selection order, with its
                                // duration read from the file by buildMediaIM.
                                for (int i = 0; i < resultList.size(); i++) {
                                    String path = resultList.get(i).getPath();
                                    final IM im = buildMediaIM(path, 5, true);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendIM(im);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Login and logout both re-evaluate the badges and the batch button, because either one
     * changes what a logged-out user may see.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("com.calnonia.action.login.success".equals(intent.getAction())
                || "com.calnonia.action.logout.success".equals(intent.getAction())) {
            refreshMessageVisibility();
            if (!BaseApplication.getInstance().isLoggedIn()) {
                hideBottomBar();
                batchImButton.setVisibility(View.GONE);
            } else {
                batchImButton.setVisibility(View.VISIBLE);
            }
        }
        if ("MainActivity_INTENT_UPDATE_SINGLE_CHAT_UNREAD_RED_POINT".equals(intent.getAction())) {

        }
        if ("com.calnonia.lx.help.group.ACTION_IM_START_TO_TAKE_PIC_OR_VIDEO".equals(intent.getAction())) {
            // The camera is opened only when the hosting BaseActivity is on top, so a broadcast
            // reaching a backgrounded screen opens no camera.
            if (!((BaseActivity) getActivity()).isTopActivity()) {
                return;
            }
            // The incoming intent variable is reused for the outgoing camera intent; its result
            // returns through onActivityResult with code 10003.
            intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("mode", 2);
            startActivityForResult(intent, 10003);
        }

        if ("BatchIMDataController_INTENT_UPDATE_BATCH_IM_TARGET".equals(intent.getAction())) {
            if (batchSelectionView != null) {
                this.batchSelectionView.refresh();
            }
        }
        if ("NotificationMultiFragment_INTENT_HIDE_BATCH_IM".equals(intent.getAction())) {
            hideBottomBar();
        }
    }

    @Override
    public int getEmptyViewId() {
        return getGroupNoticeCount() + getFriendNoticeCount() + getAssistantCount()
                + MainActivity.unreadGroupCount + MainActivity.unreadChatCount;
    }

    /**
     * Events of type 101 only trigger a badge refresh; other types are ignored here.
     */
    @Override
    public void onEventMainThread(EventMessage msg) {
        if (msg.getType() == 101) {
            refreshMessageVisibility();
        }
    }

    private int getGroupNoticeCount() {
        return QuanAssistantController.getInstance().getUnreadCount(210009);
    }

    private int getFriendNoticeCount() {
        return QuanAssistantController.getInstance()
                .getUnreadCount(210002);
    }

    private int getAssistantCount() {
        return QuanAssistantController.getInstance()
                .getUnreadCount(QuanAssistantController.sameHomeTypes);
    }

    /**
     * Both counts are computed off the caller through IntAsyncTask. In deliver, args[0] is taken
     * as the group notice count and args[1] as the friend notice count, matching the order in
     * which the two tasks are added. The second argument passed to each setter is always 0.
     */
    private void refreshTopBadges() {
        IntAsyncTask.builder(new IntArrayTask() {

            @Override
            public void deliver(int... args) {
                // groupFragment may be unset when the counts arrive, so the red points are only
                // set after a null check.
                if (groupFragment != null) {
                    groupFragment.setRecommendRedPoint(args[0], 0);
                    groupFragment.setNewFriendRedPoint(args[1], 0);
                }
            }
        }).addTask(new Task() {
            @Override
            public int run() {
                return getGroupNoticeCount();
            }
        }).addTask(new Task() {
            @Override
            public int run() {
                return getFriendNoticeCount();
            }
        }).execute();
    }

    /**
     * Works like refreshTopBadges, but with a single task whose count covers all
     * QuanAssistantController.sameHomeTypes.
     */
    private void refreshAssistantBadge() {
        IntAsyncTask.builder(new IntArrayTask() {

            @Override
            public void deliver(int... args) {
                if (groupFragment != null) {
                    groupFragment.setNotificationRedPoint(args[0], 0);

                }
            }
        }).addTask(new Task() {
            @Override
            public int run() {
                return getAssistantCount();
            }
        }).execute();
    }

    /**
     * Order matters here: views are looked up first, groupFragment is created before the adapter
     * and the listeners that use it, and refreshMessageVisibility runs last, once groupFragment
     * exists.
     */
    private void initTopBarAndPager(View parent) {
        topBar = parent.findViewById(R.id.topbar);
        ImmersionBar.setTitleBar(this, topBar);
        topBar.setTitleList("消息");
        topBar.layoutTitleLeft();
        topBar.setRightButtons(new int[]{0});
        topBar.layoutScrollForButtons();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onButtonClick(int index) {
                // Button indexes are routed by value: 1 opens search, 0 opens the create menu, 2
                // opens the assistant list and 16 opens add friend.
                if (index == 1) {
                    Intent intent = new Intent(activity, SearchAllAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                } else if (index == 0) {
                    // When WidgetUtil.checkLoggedIn returns true, the create menu is not shown.
                    if (WidgetUtil.checkLoggedIn(activity)) {
                        return;
                    }
                    groupFragment.showCreateMenu();
                } else if (index == 2) {
                    Intent intent = new Intent(activity, QuanAssistantListFragmentActivity.class);
                    ActivityNavigator.startActivity(activity, intent);
                } else if (index == 16) {
                    Intent intent = new Intent(activity, GroupAddFriendActivity.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
            }

            @Override
            public void onLogoClick() {
            }
        });

        TextView button = new TextView(activity);
        button.setText("参与的帖子");
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setTextColor(ColorUtil.getColor(activity, R.color.blackzi));
        button.setPadding(ScreenUtil.dip2px(activity, 2), ScreenUtil.dip2px(activity, 4), ScreenUtil.dip2px(activity, 2), ScreenUtil.dip2px(activity, 4));
        button.setBackgroundResource(R.drawable.cus_radius_4dp_eeeeee);

        groupFragment = new GroupIMFragment();
        fragments.add(groupFragment);
        viewPager = parent.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments, "消息");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (viewPager != null) {
            viewPager.setScanScroll(false);
        }

        batchImButton = parent.findViewById(R.id.batch_im);
        batchImButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchIm();
            }
        });

        // The bar starts GONE and becomes visible only through showBatchIm. Its send button builds
        // a text IM for the selected batch IDs and ignores empty input.
        bottomBar = parent.findViewById(R.id.bottom_bar);
        bottomBar.setClickable(true);
        bottomBar.setKeyboardLayoutListeningMode(true);
        bottomBar.initPhotoWays();
        bottomBar.initSharePanels();
        bottomBar.setVisibility(View.GONE);
        bottomBar.setSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = bottomBar.getEditString();
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                IM message = new IM();
                message.setMsg(msg);
                message.setBatchIMSendToIds(BatchIMDataController.getInstance().getSelectedIds());
                sendIM(message);
            }
        });

        // While either the record-audio or the storage permission is missing, every touch on the
        // voice input is swallowed. The permission request fires only on ACTION_DOWN, so one
        // gesture asks once rather than once per move event.
        bottomBar.setOnTouchEventInterceptor(new IMVoiceInputButton.TouchInterceptor() {
            @Override
            public boolean intercept(MotionEvent ev) {
                if (!hasPermission(PERMISSION.RECORD_AUDIO) || !hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        requestPermissionsDefault(PERMISSION.RECORD_AUDIO,
                                PERMISSION.WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }
                return false;
            }
        });

        // Recording blocks touch interception on the MainActivity drawer so a swipe doesn't open
        // it mid-recording. Each ending callback (finish, failure, before-stop and cancel)
        // releases the block again; this cast assumes the host is MainActivity.
        bottomBar.setVoiceHandlerListener(new VoiceRecorder.RecordCallback() {
            @Override
            public void onTooShort() {

            }

            @Override
            public void onRecordStart() {
                ((MainActivity) activity).getDrawerLayout()
                        .setBlockInterception(true);
            }

            @Override
            public void onRecordFinish(int lengthInSecond, String voiceFilePath, boolean isSend) {
                ((MainActivity) activity).getDrawerLayout()
                        .setBlockInterception(false);
                // When the recording ends without being sent, the voice UI is reset, but the file
                // checks and the send below still run.
                if (!isSend) {
                    bottomBar.resetVoiceState();
                }
                File file = new File(voiceFilePath);
                // A missing or zero-length file is taken as a sign that recording was blocked: a
                // toast is shown and nothing is sent.
                if (!file.exists() || file.length() == 0) {
                    Toast.makeText(activity, "录音权限可能被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The callback reports whole seconds and the IM stores milliseconds, e.g. 7 s
                // becomes 7000.
                IM im = buildVoiceIM(voiceFilePath,
                        lengthInSecond * 1000L);
                sendIM(im);
            }

            @Override
            public void onRecordFailed() {
                ((MainActivity) activity).getDrawerLayout()
                        .setBlockInterception(false);
            }

            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPlayComplete() {
            }

            @Override
            public void onPlayStop() {
            }

            @Override
            public void onPlayError() {
            }

            @Override
            public void onBeforeStop() {
                ((MainActivity) activity).getDrawerLayout()
                        .setBlockInterception(false);
            }

            @Override
            public void onCancel() {
                ((MainActivity) activity).getDrawerLayout()
                        .setBlockInterception(false);
            }
        });

        // The voice button gets touch priority inside the root layout, and a cover view is added
        // there as well for voice mode.
        PriorityViewLinearLayout layout = (PriorityViewLinearLayout) findViewGeneric(R.id.final_root);
        bottomBar.startVoiceHandlerAction(layout, 0);
        layout.addPriorityView(bottomBar.getVoice_input().getVoiceBtn(), bottomBar.getVoice_input());
        layout.addCoverView(bottomBar.getNotTouchCoverForVoiceMode());

        // The same selection view instance is registered with the controller singleton and shown
        // as the bar's header. This lets the batch-target broadcast refresh it in place.
        batchSelectionView = new CusBatchIMSelectionView(activity);
        BatchIMDataController.getInstance().setSelectionView(batchSelectionView);
        bottomBar.addHeaderView(batchSelectionView);

        KeyboardHelper.getInstance(activity).addListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean show, int height) {
                // The navigation bar height is removed and the result clamped at 0, then 50dp more
                // is subtracted when a keyboard is shown. For example, a height of 900px with a
                // 120px navigation bar gives 780px, and at density 3 that becomes 780 - 150 =
                // 630px; a height at or below the navigation bar gives 0.
                int keyboardHeight = Math.max(0, (height - SystemBarUtil.getNavigationBarHeight(activity)));
                bottomBar.setChangeBackgroundHeight(keyboardHeight > 0 ? keyboardHeight - ScreenUtil.dip2px(activity, 50) : 0);
            }
        });

        // Runs after groupFragment is assigned, because the logged-out branch of
        // refreshMessageVisibility calls it directly.
        refreshMessageVisibility();
        if (!BaseApplication.getInstance().isLoggedIn()) {
            batchImButton.setVisibility(View.GONE);
        } else {
            batchImButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message is saved to the local database before it is sent. The file is uploaded from its
     * path, which then becomes the server's path.
     */
    private IM buildVoiceIM(String voiceFilePath, long fileTime) {
        IM im = new IM();
        im.setBatchIMSendToIds(BatchIMDataController.getInstance().getSelectedIds());
        im.setNeedToUpload(true);
        im.setFileType(3);
        im.setFileTime(fileTime);
        im.setTempFilePath(voiceFilePath);
        im.setFilePath(voiceFilePath);
        ImDbHelper.insert(activity, im);
        return im;
    }

    /**
     * Builds and saves a media IM. Type 5 (.mp4 paths) also stores the video duration, and type 1
     * (image paths) is promoted to type 2 when the image size can be read. The selected batch IDs
     * are captured at build time, not at send time.
     */
    private IM buildMediaIM(String filePath, int fileType, boolean useOriginal) {
        IM message = new IM();
        message.setBatchIMSendToIds(BatchIMDataController.getInstance().getSelectedIds());
        message.setNeedToUpload(true);
        message.setFileType(fileType);
        if (fileType == 5) {
            message.setFileTime(FileCheckUtil.getVideoDuration(filePath));
        }
        message.setUseOriginal(useOriginal);

        int[] outSize = new int[2];
        // A readable image is switched to type 2 even if a dimension is 0. The imageSize node is
        // only added when both width and height are non-zero, e.g. 1080x1920 gives
        // {"width":1080,"height":1920}; a JSON error just drops the node.
        if (fileType == 1 && !TextUtils.isEmpty(filePath) && FileUtil.getImageSize(filePath, outSize)) {
            message.setFileType(2);
            if (outSize[0] != 0 && outSize[1] != 0) {
                try {
                    new JSONObject();
                    JSONObject sizeJson = new JSONObject();
                    sizeJson.put("width", outSize[0]);
                    sizeJson.put("height", outSize[1]);
                    message.addExtJsonNode("imageSize", sizeJson);
                } catch (Exception e) {
                }
            }
        }
        // The local path fills both the temp and the final path, and the IM is inserted into the
        // local database before it is returned and sent.
        message.setTempFilePath(filePath);
        message.setFilePath(filePath);
        ImDbHelper.insert(activity, message);
        return message;
    }

    /**
     * Every send path goes through here: the text box is cleared and the keyboard hidden before
     * MessageSender sends the message, so even a voice or media send clears any typed draft.
     */
    private void sendIM(IM message) {
        bottomBar.getIM_Text_Edit().setText("");
        bottomBar.toggleSoftInput(false);
        hideKeyboard();
        MessageSender.getInstance().prepare(activity, 9, message).send();
    }

    /**
     * Any running fade-out is stopped first. The bar becomes visible when the fade-in starts, so
     * it can be seen throughout the animation.
     */
    private void showBatchIm() {
        if (hideAnimation != null) {
            hideAnimation.stop();
        }
        batchImButton.setVisibility(View.GONE);
        showAnimation = YoYo.with(Techniques.FadeIn).duration(150).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).playOn(bottomBar);
    }

    /**
     * Stops a running fade-in, closes the panels and starts a 150ms fade-out that hides the bar
     * when it ends. It then restores the batch button only for a logged-in user.
     */
    private boolean hideBottomBar() {
        if (showAnimation != null) {
            showAnimation.stop();
        }
        bottomBar.hideAllPanels();
        hideAnimation = YoYo.with(Techniques.FadeOut).duration(150).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bottomBar.setVisibility(View.GONE);
                batchImButton.setVisibility(BaseApplication.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).playOn(bottomBar);
        // Read right after the fade starts, while the bar is not yet GONE, so the result tells
        // whether the bar was showing. handleBackPressed uses it to decide whether to consume the
        // press.
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    /**
     * A logged-out user gets all red points cleared without any counting; a logged-in user gets
     * both badge refreshes started in the background.
     */
    private void refreshMessageVisibility() {
        if (!BaseApplication.getInstance().isLoggedIn()) {
            groupFragment.resetRedPoints();
            return;
        }
        refreshAssistantBadge();
        refreshTopBadges();
    }
}
