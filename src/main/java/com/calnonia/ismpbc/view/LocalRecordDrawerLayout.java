/*
 * A vertical drawer panel that lists the signed-in user's own records (text, image, voice, video
 * and link entries) loaded from RecordManager, and lets the user add new text and voice records
 * through a bottom input bar. Single records are acted on through a long-press popup menu; many
 * records are acted on through multi-select mode, whose bottom bar offers forwarding, collecting
 * and deleting. Before media is collected or forwarded, any record whose path does not yet start
 * with "/upload" is uploaded. In a batch, uploads run one record at a time through pendingRecords
 * and pendingIndex, and the main-thread handler finishes the batch. The field actionMode decides
 * whether each upload callback collects or forwards its result. The constructors only inflate and
 * find views; initListeners must run before the other public methods, because it creates the voice
 * player, the UI handler, the record adapter and all listeners that they use.
 */
package com.calnonia.ismpbc.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.chat.SpeechManager;
import app.chat.VoiceTranslator;
import app.chat2.FavoriteManager;
import app.chat2.RecordSender;
import app.config.MsgNotifySettings;
import app.config.ServerUrls;
import app.handler.WeakHandler;
import message.MessageSender;
import settings.CacheKeys;
import settings.ChatSettings;
import analytics.Analytics;
import app.sync.ImageUploader;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.blur.BlurringView;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.model.RecordItem;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointViewWithStroke;
import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.IMVoiceInputButton;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.HomeMyselfAct;
import com.calnonia.ismpbc.activity.IMGEdit2Activity;
import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.adapter.MyRecordAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.GuideController;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import app.sync.MediaUploader;
import com.calnonia.plugin.im.CloudContactManager;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.ActivityStarter;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalRecordDrawerLayout extends LinearLayout {
    /**
     * Host context, cast to BaseActivity or Activity throughout, so this view only works inside a
     * BaseActivity.
     */
    private Context context;
    private TopBarForMultiFunc topBar;
    private CircularImage avatarView;
    private TextView usernameText;
    private ImageView threePointView;
    private ImageView closeView;
    private ImageView bgImage;
    private SpringView refreshView;
    /**
     * Backing list handed to MyRecordAdapter in reloadRecords; it is always cleared and refilled
     * in place rather than reassigned, so the adapter keeps seeing the same list object.
     */
    private List<MyRecord> records = new ArrayList<>();
    /**
     * Current batch of records being uploaded; callers only fill it with image, voice and video
     * records (types 2, 3 and 4) that still have local paths, and pendingIndex points at the one
     * in flight.
     */
    private List<MyRecord> pendingRecords;
    private RecyclerView recordList;
    private MyRecordAdapter recordAdapter;
    private CloudContact currentContact;
    /**
     * Records chosen in multi-select mode; the same list object is passed to the adapter through
     * setSelectedRecords, and leaving multi mode clears it.
     */
    private List<MyRecord> selectedRecords = new ArrayList<>();
    private BottomIMBar bottomIMBar;
    /**
     * Restored from shared preferences in initListeners and exposed through the getter and setter;
     * the host reads and writes it.
     */
    private int firstVisiblePosition = 0;
    /**
     * Index into records of the item a menu, edit or single forward acts on; -1 means none, and
     * applyMultiMode only preselects a record when it is 0 or more.
     */
    private int selectedIndex = 0;
    /**
     * Filled with six background drawables in initListeners.
     */
    private List<Integer> bgDrawables = new ArrayList<>();
    private View bottomBarView;
    protected VoiceRecorder voicePlayer;
    /**
     * Audio stream used for voice playback; it is re-read from MsgNotifySettings.isPublicReceiver
     * before each menu build and each play, so the stored setting is the source of truth.
     */
    private int voiceMode = VoiceRecorder.VOICE_CALL_STREAM;
    /**
     * Created in initVoiceHandler and bound weakly to the activity; it receives the copy-failure
     * message 1011 and also carries the postDelayed playThread callbacks.
     */
    private WeakHandler<Activity> uiHandler;
    /**
     * Voice playback progress; stopping resets it to 0, a fresh start sets it to 50, and the seek
     * bar's onSeek writes the user's position.
     */
    private int curProgress;
    /**
     * Destination mode for uploads and results: 0 forwards the selection (together or one by one),
     * 1 collects the selection, 2 collects one record from the menu, and 3 forwards one record;
     * upload callbacks branch on 2 or 3 versus the rest.
     */
    private int actionMode = 0;
    private RecyclerView imListView;
    private ConversationAdapter conversationAdapter;
    private ArrayList<IMConver> convList = new ArrayList<>();
    private CusVoiceSeekBarView seekBarView = null;
    /**
     * Never started as a thread; its run() is only posted to uiHandler 50 ms after playback starts
     * and removed on stop, so it runs on the handler's thread and sends message 1010; super.run()
     * with no target does nothing.
     */
    Thread playThread = new Thread() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1010);
            super.run();
        }
    };

    /**
     * True while multi-select mode is on; record clicks then toggle selection, long presses are
     * ignored and menu actions are dropped.
     */
    private boolean multiMode;
    /**
     * Forwarding destination (account, group, privacy and show flag) stored by transmitSelected
     * and read by buildIMFromRecord and by handler message 1; a privacyType of 6 turns the
     * watch-room flag off.
     */
    private long toAccount = 0;
    private long imGroupId = 0;
    private int privacyType = -1;
    private int showFlagNew = 1;
    /**
     * IMs built from selectedRecords when a batch forward starts; each IM's id is its position in
     * the selection.
     */
    private List<IM> forwardIMs;
    /**
     * Record most recently handed to the target picker; the host reads it through
     * getTranspondRecord.
     */
    private MyRecord transpondRecord;
    /**
     * Maps a record's original local media path to its uploaded path during a batch; handler
     * message 1 uses it to rewrite forwardIMs, and leaving multi mode clears it.
     */
    private Map<String, String> pathMap = new HashMap<>();
    /**
     * Position in pendingRecords of the upload in progress; handler messages 1 and 2 reset it to 0
     * so the next batch starts at the first record.
     */
    private int pendingIndex = 0;

    /**
     * All three constructors share initView, which only inflates and wires static views; the
     * record list and its listeners appear after initListeners.
     */
    public LocalRecordDrawerLayout(Context context) {
        super(context);
        initView(context);
    }

    public LocalRecordDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LocalRecordDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Right button 23 enters multi mode and 24 leaves it (see the top bar listener in initView),
     * so the button shown follows multiMode; an empty list shows neither button.
     */
    private void refreshTopBar() {
        if (records.isEmpty()) {
            topBar.clearRightButtons();
            return;
        }
        if (isMultiMode()) {
            topBar.setRightButtons(new int[]{24});
        } else {
            topBar.setRightButtons(new int[]{23});
        }
    }

    /**
     * Main-thread handler. Message 1 finishes a batch upload according to actionMode; message 2
     * dismisses the tip and resets the batch index.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached from postFinishMessage, either after the last pending upload or at once
                // when the batch had nothing to upload.
                case 1:
                    ((BaseActivity) context).dismissTipDelayed();
                    if (actionMode == 0) {//转发
                        // Local image, voice and video paths are swapped for their uploaded paths,
                        // looked up by the original local path that onMediaUploaded stored as the
                        // key.
                        for (IM im : forwardIMs) {

                            if ((im.getFileType() == 1 || im.getFileType() == 3 || im.getFileType() == 5) && !im.getFilePath().startsWith("/upload")) {
                                im.setFilePath(pathMap.get(im.getFilePath()));
                            }
                        }
                        // All forwarded items become one combined IM of file type 15, addressed
                        // with the destination fields that transmitSelected stored.
                        IM combined =  buildCombinedRecordIM(forwardIMs, toAccount, imGroupId, privacyType, showFlagNew);
                        if (combined == null) {
                            ToastUtil.showToast("转发失败");
                            ((BaseActivity) context).dismissTipDelayed();
                            return;
                        }
                        sendIM(combined);
                        // Both the batch list and the shared ImMessageManager queue are emptied,
                        // so the next forward starts from nothing.
                        forwardIMs.clear();
                        ImMessageManager.getInstance().clearMessages();
                        Toast.makeText(context, "已转发", Toast.LENGTH_SHORT).show();
                    } else if (actionMode == 1) {//收藏
                        // Collect mode works from selectedRecords, which stays filled because
                        // processRecordList only leaves multi mode when actionMode is 0.
                        List<MediaResource> mediares = new ArrayList<>();
                        for (int m = 0; m < selectedRecords.size(); m++) {
                            MyRecord myRecord = selectedRecords.get(m);
                            MediaResource mediaResource = new MediaResource();
                            if (myRecord.getType() == 1) {
                                mediaResource.setContent(myRecord.getContent());
                                mediaResource.setFileType(0);
                            } else if (myRecord.getType() == 2) {
                                // Image, voice and video records reuse their own first media item,
                                // so the uploaded path that onMediaUploaded wrote into it is the
                                // one collected; the file types are set to 1, 3 and 5. A text
                                // record becomes a new resource of file type 0, and other types
                                // get a blank resource with only the sender fields below.
                                mediaResource = myRecord.getMediaList().get(0);
                                mediaResource.setFileType(1);
                            } else if (myRecord.getType() == 3) {
                                mediaResource = myRecord.getMediaList().get(0);
                                mediaResource.setFileType(3);
                            } else if (myRecord.getType() == 4) {
                                mediaResource = myRecord.getMediaList().get(0);
                                mediaResource.setFileType(5);
                            }
                            mediaResource.setFromCreateTime(myRecord.getCreateTime());
                            mediaResource.setFromPersonAid(GroupApplication.getInstance2().getUserId());
                            mediaResource.setFromPersonLogo(GroupApplication.getInstance2().getLogo2());
                            mediaResource.setFromPersonName(GroupApplication.getInstance2().getName2());
                            mediares.add(mediaResource);
                        }
                        // Leaving multi mode on success also clears selectedRecords and pathMap;
                        // on failure the selection stays so the user can retry.
                        FavoriteManager.getInstance().collectMedia((BaseActivity) context, GroupApplication.getInstance2().getUserId(), mediares, new FavoriteManager.FavoriteCallback() {
                            @Override
                            public void onSuccess() {
                                ((BaseActivity) context).dismissTipDelayed();
                                setMulti(false);
                            }

                            @Override
                            public void onFailure() {
                                ((BaseActivity) context).dismissTipDelayed();
                            }
                        });
                    }
                    // Reset after either branch so the next processRecordList call begins at index
                    // 0.
                    pendingIndex = 0;
                    break;
                // Sent by every uploader's failure callback; the remaining pending records are
                // abandoned and no send or collect happens.
                case 2:
                    ((BaseActivity) context).dismissTipDelayed();
                    pendingIndex = 0;
                    break;
            }
        }
    };


    /**
     * Posting through runOnUiThread means message 1 is always sent from the main thread, whichever
     * upload thread called in.
     */
    private void postFinishMessage() {
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * One step of the batch upload chain, called from an upload callback when actionMode is 0 or
     * 1. It records and applies the new path, persists the record, then starts the next record's
     * upload by type, or finishes the batch once the index passes the end. For example, with three
     * pending records, the third success moves pendingIndex to 3, which equals the size, so
     * postFinishMessage runs.
     */
    private void onMediaUploaded(String filePath) {

        // The mapping key must be read before the next line overwrites the record's path with the
        // uploaded one.
        pathMap.put(pendingRecords.get(pendingIndex).getMediaList().get(0).getFilePath(), filePath);

        pendingRecords.get(pendingIndex).getMediaList().get(0).setFilePath(filePath);
        RecordManager.getInstance().updateExistingRecord(context, pendingRecords.get(pendingIndex));
        // Records of types other than 2, 3 or 4 would start no upload here, which is why callers
        // filter pendingRecords to those types.
        pendingIndex += 1;
        if (pendingIndex < pendingRecords.size()) {
            MyRecord recordx = pendingRecords.get(pendingIndex);
            if (recordx.getType() == 2) {
                chooseImageForRecord(recordx, recordx.getMediaList().get(0).getFilePath());
            } else if (recordx.getType() == 3) {
                chooseFileForRecord(recordx, recordx.getMediaList().get(0).getFilePath());
            } else if (recordx.getType() == 4) {
                chooseVideoForRecord(recordx, recordx.getMediaList().get(0).getFilePath());
            }
        } else {
            postFinishMessage();
        }
    }


    /**
     * Carries out a single-record collect (actionMode 2) or forward (actionMode 3). Text and link
     * records act at once; media already under "/upload" is used as stored. Local media is
     * uploaded first, and the uploader callback finishes the action in the same mode. Local files
     * and videos of 50 MiB or more are refused with a dialog; images have no size check.
     */
    private void forwardRecord(MyRecord record) {
        switch (record.getType()) {
            case 1:
                if (actionMode == 2) {
                    FavoriteManager.getInstance().collect((BaseActivity) context,
                            currentContact.getAccountId(), record.getType(), record.getContent(), null,null);
                } else if (actionMode == 3) {
                    transmitRecord(record, record.getContent(), null);
                }
                break;
            case 2:
                // A path not starting with "/upload" is a local file that must be uploaded before
                // the server can collect or deliver it.
                String imgUrl = record.getMediaList().get(0).getFilePath();
                if (!imgUrl.startsWith("/upload")) {
                    chooseImageForRecord(record, record.getMediaList().get(0).getFilePath());
                } else {
                    if (actionMode == 2) {
                        FavoriteManager.getInstance().collect((BaseActivity) context, currentContact.getAccountId(),
                                record.getType(), "", record.getMediaList(), null);
                    } else if (actionMode == 3) {
                        transmitRecord(record, "", record.getMediaList());
                    }
                }
                break;
            case 4:
                String videoUrl = record.getMediaList().get(0).getFilePath();
                if (!videoUrl.startsWith("/upload")) {
                    // File.length() returns 0 for a missing file, so a missing local video passes
                    // the size check and goes on to the uploader.
                    long videoSize = new File(videoUrl).length();
                    // 50 * 1024 * 1024 = 52,428,800 bytes; a file of exactly that size is already
                    // refused.
                    if (videoSize >= 50 * 1024 * 1024) {
                        ((BaseActivity) context).dismissTipDelayed();
                        if (actionMode == 2) {
                            // The tip dismissed above belongs to the caller; dialog 0 says the
                            // content cannot be collected and dialog 1 says it cannot be sent.
                            showSizeLimitDialog(0);
                        } else if (actionMode == 3) {
                            showSizeLimitDialog(1);
                        }
                        return;
                    }
                    chooseVideoForRecord(record, videoUrl);
                } else {
                    if (actionMode == 2) {
                        FavoriteManager.getInstance().collect((BaseActivity) context, currentContact.getAccountId(),
                                record.getType(), "", record.getMediaList(), null);
                    } else if (actionMode == 3) {
                        transmitRecord(record, "", record.getMediaList());
                    }
                }
                break;
            case 3:
                String fileUrl = record.getMediaList().get(0).getFilePath();
                if (!fileUrl.startsWith("/upload")) {
                    long fileSize = new File(fileUrl).length();
                    if (fileSize >= 50 * 1024 * 1024) {
                        ((BaseActivity) context).dismissTipDelayed();
                        if (actionMode == 2) {
                            showSizeLimitDialog(0);
                        } else if (actionMode == 3) {
                            showSizeLimitDialog(1);
                        }
                        return;
                    }
                    chooseFileForRecord(record, fileUrl);
                } else {
                    if (actionMode == 2) {
                        FavoriteManager.getInstance().collect((BaseActivity) context, currentContact.getAccountId(),
                                record.getType(), "", record.getMediaList(), null);
                    } else if (actionMode == 3) {
                        transmitRecord(record, "", record.getMediaList());
                    }
                }
                break;
            case 8:
                if (actionMode == 2) {
                    // A link record is collected as the "link" object from its extra JSON,
                    // serialized back to a string.
                    String linkJson = JsonUtil.getField(record.getExtJsonStr(), "link", JSONObject.class).toString();
                    FavoriteManager.getInstance().collect((BaseActivity) context,
                            currentContact.getAccountId(), record.getType(), linkJson, null, null);
                } else if (actionMode == 3) {
                    transmitRecord(record, record.getContent(), null);
                }
                break;
        }
    }

    /**
     * Builds the long-press menu for one record. The same item id means different things for
     * different record types, so the click handler switches on type first and then on id. Storing
     * position in selectedIndex lets the "multi-select" item preselect this record in
     * applyMultiMode, and lets updateRecordContent and transmitSelected find it later.
     */
    private void showRecordMenu(final int type, final int position, final MyRecord record, final int x, final int y) {
        ActionMenu.PopupMenuBuilder menu;
        // Must be set before any item is clicked, because deleteRecordById(-1),
        // updateRecordContent(-1, ...) and transmitSelected read it after the menu closes.
        selectedIndex = position;
        menu = ActionMenu.create(null)
                .setPosition(x, y)
                .setData(record)
                .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                    @Override
                    public void onItemClick(int index, ActionMenu.PopupMenuItem item, Object data) {
                        // Within each type, an id not matched by an earlier branch falls to the
                        // final else, which enters multi mode.
                        switch (type) {
                            case 1:
                                if (item.getId() == 1) {
                                    // Copies the record's plain text content to the system
                                    // clipboard.
                                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("Label", record.getContent());
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                } else if (item.getId() == 2) {
                                    // actionMode 2 makes forwardRecord and any upload callback
                                    // collect the record instead of forwarding it.
                                    actionMode = 2;
                                    forwardRecord(record);
                                } else if (item.getId() == 3) {
                                    // A delete removes the record from storage and from the shown
                                    // list, then refreshes the top bar, because an empty list must
                                    // hide the right button.
                                    RecordManager.getInstance().deleteById(context, record.getId());
                                    records.remove(record);
                                    refreshTopBar();
                                    recordAdapter.notifyDataSetChanged();
                                } else {
                                    setMulti(true);
                                }
                                break;
                            case 2:
                                if (item.getId() == 1) {
                                    actionMode = 2;
                                    forwardRecord(record);
                                } else if (item.getId() == 2) {
                                    RecordManager.getInstance().deleteById(context, record.getId());
                                    records.remove(record);
                                    refreshTopBar();
                                    recordAdapter.notifyDataSetChanged();
                                } else {
                                    setMulti(true);
                                }
                                break;
                            case 3:
                                if (item.getId() == 1) {
                                    // Item 1 flips between call and music streams and stores the
                                    // choice as the public-receiver setting, which the menu reads
                                    // back below to pick its label.
                                    if (voiceMode == VoiceRecorder.VOICE_CALL_STREAM) {
                                        voiceMode = VoiceRecorder.MUSIC_STREAM;
                                        MsgNotifySettings.setPublicReceiver(context, false);
                                    } else {
                                        voiceMode = VoiceRecorder.VOICE_CALL_STREAM;
                                        MsgNotifySettings.setPublicReceiver(context, true);
                                    }
                                } else if (item.getId() == 2) {
                                    // Item 2 starts speech recognition when the record has no
                                    // recognised text; otherwise it clears the text and the edited
                                    // flag and saves the record.
                                    if (StringUtil.isEmpty(record.getAudioText())) {
                                        // The Runnable is run directly on the calling thread, not
                                        // posted.
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The recognizer's "audio_source" parameter is set
                                                // before the record is queued, the same way
                                                // reloadRecordList does it.
                                                SpeechManager.getInstance().getRecognizer().setParameter("audio_source", "-2");
                                                VoiceTranslator.getInstance().enqueue(record, SpeechManager.getInstance().getRecognizer());
                                            }
                                        }.run();
                                    } else {
                                        record.setAudioText("");
                                        record.setAudioTextEdited(false);
                                        RecordManager.getInstance().updateExistingRecord(context, record);
                                        recordAdapter.notifyDataSetChanged();
                                    }
                                } else if (item.getId() == 3) {
                                    actionMode = 2;
                                    forwardRecord(record);
                                } else if (item.getId() == 4) {
                                    RecordManager.getInstance().deleteById(context, record.getId());
                                    records.remove(record);
                                    refreshTopBar();
                                    recordAdapter.notifyDataSetChanged();
                                } else {
                                    setMulti(true);
                                }
                                break;
                            case 4:
                                if (item.getId() == 1) {
                                    MediaResource mediaResource = record.getMediaList().get(0);
                                    // Relative server paths for the video and its preview image
                                    // are expanded against ServerUrls.domainUrl before the player
                                    // opens.
                                    ActivityNavigator.openMediaPlayerWithSilence(context, -1L, -1L, ImageUrlUtil.toFullUrl(mediaResource.getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.toFullUrl(mediaResource.getFileImagePath(), ServerUrls.domainUrl), null, "", false, mediaResource.getFileTime(), true, -1);
                                } else if (item.getId() == 2) {
                                    actionMode = 2;
                                    forwardRecord(record);
                                } else if (item.getId() == 3) {
                                    RecordManager.getInstance().deleteById(context, record.getId());
                                    records.remove(record);
                                    refreshTopBar();
                                    recordAdapter.notifyDataSetChanged();
                                } else {
                                    setMulti(true);
                                }
                                break;
                            case 8:
                                if (item.getId() == 1) {//复制
                                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // For a link record, the copied text is the "url" field of its
                                    // extra JSON, not the record content.
                                    ClipData clipData = ClipData.newPlainText("Label", JsonUtil.getField(record.getExtJsonStr(), "url", String.class));
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                } else if (item.getId() == 2) {//收藏
                                    actionMode = 2;
                                    forwardRecord(record);
                                } else if (item.getId() == 3) {//删除
                                    RecordManager.getInstance().deleteById(context, record.getId());
                                    records.remove(record);
                                    refreshTopBar();
                                    recordAdapter.notifyDataSetChanged();
                                } else {
                                    setMulti(true);
                                }
                                break;
                            // Type 31 copies the record's recognised audio text; any other item
                            // stores the record and opens the transmit target picker with request
                            // code 1001.
                            case 31:
                                if (item.getId() == 1) {
                                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("Label", record.getAudioText());
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    setTranspondRecord(record);
                                    ActivityNavigator.openTransmitTarget((Activity) context, 1, null, 1001);
                                }
                                break;
                        }
                    }
                });
        // Item lists per type; the ids chosen here are the ones the click handler above switches
        // on.
        switch (type) {
            case 1:
                menu.addItem(new ActionMenu.PopupMenuItem(1, "复制"));
                menu.addItem(new ActionMenu.PopupMenuItem(3, "删除"));
                menu.addItem(new ActionMenu.PopupMenuItem(4, "多选"));
                break;
            case 2:
                menu.addItem(new ActionMenu.PopupMenuItem(2, "删除"));
                menu.addItem(new ActionMenu.PopupMenuItem(3, "多选"));
                break;
            case 3:
                // The setting is re-read so the label names the other output: the call stream
                // offers speaker playback and the music stream offers earpiece playback.
                if (MsgNotifySettings.isPublicReceiver(context)) {
                    voiceMode = VoiceRecorder.VOICE_CALL_STREAM;
                } else {
                    voiceMode = VoiceRecorder.MUSIC_STREAM;
                }
                if (voiceMode == VoiceRecorder.VOICE_CALL_STREAM) {
                    menu.addItem(new ActionMenu.PopupMenuItem(1, "扬声器播放"));
                } else {
                    menu.addItem(new ActionMenu.PopupMenuItem(1, "听筒播放"));
                }
                if (StringUtil.isNotEmpty(record.getAudioText())) {
                    menu.addItem(new ActionMenu.PopupMenuItem(2, "清空识别"));
                } else {
                    menu.addItem(new ActionMenu.PopupMenuItem(2, "语音识别"));
                }

                menu.addItem(new ActionMenu.PopupMenuItem(4, "删除"));
                menu.addItem(new ActionMenu.PopupMenuItem(5, "多选"));
                break;
            case 4:
                menu.addItem(new ActionMenu.PopupMenuItem(1, "静音播放"));
                menu.addItem(new ActionMenu.PopupMenuItem(3, "删除"));
                menu.addItem(new ActionMenu.PopupMenuItem(4, "多选"));
                break;
            case 8:
                menu.addItem(new ActionMenu.PopupMenuItem(1, "复制"));
                menu.addItem(new ActionMenu.PopupMenuItem(3, "删除"));
                menu.addItem(new ActionMenu.PopupMenuItem(4, "多选"));
                break;
            case 31:
                menu.addItem(new ActionMenu.PopupMenuItem(1, "复制"));
                menu.addItem(new ActionMenu.PopupMenuItem(3, "转发"));
                break;
        }
        menu.show();
    }

    /**
     * Prepares a single-record forward. Link records (type 8) go through forwardLinkRecord. Every
     * other record is stored as transpondRecord and queued in ImMessageManager as one IM, with all
     * file types allowed, before SelectTransmitTargetAct opens with request code 1000. After a
     * target is chosen, transmitSelected with actionMode 3 builds and sends the real IM.
     */
    private void transmitRecord(MyRecord record, String content, ArrayList<MediaResource> mediaList) {
        if (record.getType() == 1 || record.getType() == 8) {
            RecordSender.getInstance().buildRecordJson(content, null);
        } else {
            RecordSender.getInstance().buildRecordJson("", mediaList);
        }
        if (record.getType() == 8) {
            forwardLinkRecord(record);
        } else {
            setTranspondRecord(record);
            ImMessageManager.getInstance().clearMessages();
            ImMessageManager.getInstance().setShowAll(true);
            ImMessageManager.getInstance().setAllowAllFileTypes(true);
            // This queued IM carries whatever destination fields were last stored;
            // transmitSelected builds a fresh IM once the target is known.
            ImMessageManager.getInstance().addMessage(buildIMFromRecord(record, 0));

            Intent intent = new Intent(context, SelectTransmitTargetAct.class);
            ActivityStarter.startForResult((BaseActivity) context, intent, 1000);
        }
    }

    /**
     * Reloads all of the user's records into the existing list. The adapter is created on the
     * first call only, with the voice player and an empty-state layout attached to the
     * RecyclerView's parent; later calls just notify it.
     */
    private void reloadRecords() {
        records.clear();
        records.addAll(RecordManager.getInstance().getRecordsByContent(context, "", GroupApplication.getInstance2().getUserId()));
        if (recordAdapter == null) {
            recordAdapter = new MyRecordAdapter(context, records, voicePlayer);
            recordList.setAdapter(recordAdapter);
            // The empty view goes into the list's parent so it can take the list's place when
            // there are no records.
            recordAdapter.setEmptyView(R.layout.view_empty_myrecord, (ViewGroup) recordList.getParent());
        } else {
            recordAdapter.notifyDataSetChanged();
        }
        refreshTopBar();
    }

    /**
     * Inflates the drawer layout into this view and wires the parts that need no data: the top
     * bar, the conversation list, the guides and the voice-button permission gate. Records, the
     * adapter and the player are set up later in initListeners.
     */
    private void initView(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_drawerlayout_left, this);

        topBar = (TopBarForMultiFunc) findViewById(R.id.record_topbar);
        topBar.setTitleList("自我记录");
        topBar.showArrowBack();
        topBar.layoutTitleWithRight();
        topBar.makeRootTransparent();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int button) {
                // selectedIndex is cleared first, so entering multi mode from the top bar
                // preselects nothing.
                if (button == 23) {
                    selectedIndex = -1;
                    setMulti(true);
                }

                if (button == 24) {
                    setMulti(false);
                }
                // Button 99 asks for the drawer to close by posting an Intent on the default
                // EventBus instead of closing it directly.
                if (button == 99) {
                    EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_LEFT_DRAWER_CLOSE"));
                }
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onTitleClick(int newPos) {

            }

            @Override
            public void onLogoClick() {

            }
        });


        imListView = findViewById(R.id.recycle_view_im_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        imListView.setLayoutManager(layoutManager);
        // The conversation adapter renders convList, which this view owns.
        conversationAdapter = new ConversationAdapter(convList);
        imListView.setAdapter(conversationAdapter);

        // The guide views must be found before updateGuideVisibility, which skips any that are
        // still null.
        guideView10 = findViewById(R.id.guide_10);
        guideView13 = findViewById(R.id.guide_13);
        updateGuideVisibility();
        BlurringView blurringView = findViewById(R.id.blur_root);

        bgImage = (ImageView) findViewById(R.id.iv_root);
        avatarView = (CircularImage) findViewById(R.id.iv_img_left);
        usernameText = (TextView) findViewById(R.id.tv_username_left);
        ImageView searchView = (ImageView) findViewById(R.id.iv_search_left);
        closeView = (ImageView) findViewById(R.id.iv_close);
        threePointView = (ImageView) findViewById(R.id.iv_three_point_left);
        recordList = (RecyclerView) findViewById(R.id.recycle_view_left);
        bottomIMBar = (BottomIMBar) findViewById(R.id.bottom_bar_left);
        // The offset is the negative keyboard height, relative to the root view.
        bottomIMBar.startVoiceHandlerAction(findViewById(R.id.rl_root), -KeyboardUtil.getKeyboardHeight(context));
        bottomIMBar.setOnTouchEventInterceptor(new IMVoiceInputButton.TouchInterceptor() {
            @Override
            public boolean intercept(MotionEvent event) {
                // While either the audio or the storage permission is missing, every touch is
                // swallowed; the permissions are requested only on ACTION_DOWN, so one gesture
                // triggers one request.
                if (!((BaseActivity) context).hasPermission(PERMISSION.RECORD_AUDIO) || !((BaseActivity) context).hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((BaseActivity) context).requestPermissions(PERMISSION.RECORD_AUDIO, PERMISSION.WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }
                return false;
            }
        });
        refreshView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        bottomBarView = findViewById(R.id.bottom_bar_left);

        // A clickable root consumes touches that no child handles, so they do not fall through to
        // views behind the drawer.
        this.setClickable(true);
    }

    /**
     * Creates the weak UI handler. Message 1011 carries the integer copy result from
     * playVoiceRecord's background thread; a value above 0 shows a success toast and anything else
     * a failure toast.
     */
    private void initVoiceHandler() {
        uiHandler = new WeakHandler<>((Activity) context, new WeakHandler.MessageCallback() {

            @Override
            public void handleMessage(Message msg) {
                // msg.obj is unboxed to int, so the sender must attach an Integer, as
                // playVoiceRecord does.
                if (msg.what == 1011) {
                    int downloadResult = (int) msg.obj;
                    if (downloadResult > 0) {
                        Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Second-stage setup that the host must call once the view exists, and only once, since each
     * call appends backgrounds again and creates a new player. Order matters: the UI handler
     * exists before the player callbacks that use it, the player exists before reloadRecords hands
     * it to the new adapter, and the adapter exists before its listeners are set below.
     */
    public void initListeners() {
        bgDrawables.add(R.drawable.bg_myrecord_0);
        bgDrawables.add(R.drawable.bg_myrecord_1);
        bgDrawables.add(R.drawable.bg_myrecord_2);
        bgDrawables.add(R.drawable.bg_myrecord_3);
        bgDrawables.add(R.drawable.bg_myrecord_4);
        bgDrawables.add(R.drawable.bg_myrecord_5);
        // The stored background style defaults to 0 when no preference exists.
        setRootBg(SharedPrefUtils.getIntPref(context, "DrawerLayout", "ModifyDrawerLayoutBg", 0));
        firstVisiblePosition = SharedPrefUtils.getIntPref(context, "DrawerLayoutLeftView", "LastVisibleItemPosition", 0);
        initVoiceHandler();
        // The current contact supplies the avatar and name shown here, and the account id that
        // every FavoriteManager.collect call uses.
        currentContact = GroupApplication.getInstance2().getContact2();

        ImageLoader2.getInstance().loadImage(context, avatarView, currentContact.getLogo());
        usernameText.setText(currentContact.getName());
        bottomIMBar.setOnlySend(true);
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomIMBar.toggleSoftInput(false);
            }
        });
        recordList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomIMBar.toggleSoftInput(false);
            }
        });
        refreshView.setType(SpringView.Type.FOLLOW);
        recordList.setLayoutManager(new LinearLayoutManager(context));

        // Must be created before reloadRecords, because MyRecordAdapter receives it in its
        // constructor.
        voicePlayer = new VoiceRecorder(context);
        voicePlayer.setCallback(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onPlayComplete() {
                voicePlayer.stopPlayback();
                recordAdapter.setPlayingPosition(-1);
                recordAdapter.setPlaying(false);
                curProgress = 0;
                uiHandler.removeCallbacks(playThread);
                recordAdapter.notifyDataSetChanged();
            }
        });

        // Loads records and creates the adapter; the listeners below rely on recordAdapter being
        // non-null from here on.
        reloadRecords();
        records.size();
        // Starts at the last record; edited and new records are appended at the end of the list.
        RecyclerViewUtil.scrollToPositionSafely(recordList, records.size() - 1);
        threePointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openRecordSetting(context);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        refreshView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Sync runs asynchronously; the list reloads only on success, but the refresh
                // spinner is stopped in both cases, on the UI thread.
                RecordManager.getInstance().syncRecords(new RecordManager.RecordCallback() {
                    @Override
                    public void onResult(boolean success) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    reloadRecords();
                                }
                                // Without this call the pull-to-refresh header would stay open
                                // after a failed sync.
                                refreshView.onFinishFreshAndLoad();
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Any scroll or touch on the list hides the soft keyboard, so the input bar never covers
        // records being browsed.
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                bottomIMBar.toggleSoftInput(false);
            }
        });
        // Returning false keeps the event flowing to the RecyclerView, so scrolling still works.
        recordList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottomIMBar.toggleSoftInput(false);
                return false;
            }
        });
        refreshView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottomIMBar.toggleSoftInput(false);
                float startX = 0;
                float startY = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float endX = event.getX();
                        float endY = event.getY();
                        // 纵向滑动距离大于横向滑动距离时，禁止父容器拦截事件
                        if (Math.abs(endY - startY) - Math.abs(endX - startX) > 0) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });


        // Tapping a row only hides the keyboard; record-specific taps arrive through the action
        // listener below.
        recordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                bottomIMBar.toggleSoftInput(false);
            }
        });
        recordAdapter.setActionListener(new MyRecordAdapter.OnRecordActionListener() {
            @Override
            public void onRecordClick(MyRecord record) {
                // In multi mode a tap toggles the record's selection and the bottom bar gets the
                // new count; outside multi mode a plain tap does nothing here.
                if (multiMode) {
                    // Local voice or video files of 50 MiB or more show a warning dialog, but the
                    // record is still selected.
                    if (record.getType() == 3 || record.getType() == 4) {
                        String url = record.getMediaList().get(0).getFilePath();
                        if (!url.startsWith("/upload")) {
                            long fileSize = new File(url).length();
                            if (fileSize >= 50 * 1024 * 1024) {
                                showSizeLimitDialog(2);
                            }
                        }
                    }
                    if (selectedRecords.contains(record)) {
                        selectedRecords.remove(record);
                    } else {
                        selectedRecords.add(record);
                    }
                    // The bottom bar receives the selection count after every toggle.
                    bottomIMBar.onVoiceStateChanged(selectedRecords.size());
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRecordLongPress(int type, int position, MyRecord record, int x, int y) {
                // Long presses are ignored in multi mode so no popup menu opens over the
                // selection.
                if (multiMode) return;
                bottomIMBar.toggleSoftInput(false);
                showRecordMenu(type, position, record, x, y);
            }

            @Override
            public void onMenuItemClick(int x, int position, MyRecord record) {
                // Every content action needs storage permission; without it the permission is
                // requested and this tap is dropped.
                if (!((BaseActivity) context).hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    ((BaseActivity) context).requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
                    return;
                }
                bottomIMBar.toggleSoftInput(false);
                if (multiMode) {
                    return;
                }
                // x is the adapter's action code: 2 opens the gallery, 4 the video player, 3 plays
                // voice, 21 edits, 8 opens a link and 22 forwards one record.
                if (x == 2) {
                    // The gallery receives every image and video record in list order, and pos is
                    // the index of the tapped one, matched by file path. For records [image A,
                    // text, video B, image C], tapping C gives [A, B, C] with pos 2.
                    ArrayList<MediaResource> mediaList = new ArrayList<>();
                    int pos = 0;
                    for (MyRecord listRecord : records) {
                        if (listRecord.getType() == 2 || listRecord.getType() == 4) {
                            MediaResource mediaResource = listRecord.getMediaList().get(0);
                            mediaResource.setFromPersonAid(listRecord.getId());
                            if (listRecord.getType() == 4) {
                                mediaResource.setFileType(5);
                            } else {
                                mediaResource.setFileType(1);
                            }
                            mediaList.add(mediaResource);
                            // If two records share a path, the later match wins, since pos is
                            // overwritten on each match.
                            if (listRecord.getMediaList().get(0).getFilePath().equals(record.getMediaList().get(0).getFilePath())) {
                                pos = mediaList.size() - 1;
                            }
                        }
                    }

                    ActivityNavigator.openGallery(context, record.getId(), record.getAid(), mediaList, pos, TouchGalleryActivity.TYPE_RECORD, false,true);

                } else if (x == 4) {
                    ActivityNavigator.openMediaPlayer(context, record.getMediaList().get(0).getFromPersonAid(), -1L, ImageUrlUtil.toFullUrl(record.getMediaList().get(0).getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.toFullUrl(record.getMediaList().get(0).getFileImagePath(), ServerUrls.domainUrl), null, "", true, record.getMediaList().get(0).getFileTime(), 10002);
                } else if (x == 3) {
                    // The stream is re-read from settings before every play, so a menu toggle
                    // takes effect on the next clip.
                    voiceMode = MsgNotifySettings.isPublicReceiver(context) ? VoiceRecorder.VOICE_CALL_STREAM : VoiceRecorder.MUSIC_STREAM;
                    playVoice(record, position, record.getMediaList().get(0).getFilePath(), voiceMode);
                } else if (x == 21) {
                    selectedIndex = position;
                    if (record.getType() == 2) {
                        String imagePath = record.getMediaList().get(0).getFileLocalPath();
                        // The save name is the text before the first ".jpg", plus one random digit
                        // from 0 to 9, plus ".jpg"; for example, "/a/p.jpg" can become
                        // "/a/p7.jpg". The result comes back with request code 1002 and the record
                        // id.
                        String fileName = imagePath.split(".jpg")[0] + ((int)(Math.random() * 10.0)) + ".jpg";
                        ((BaseActivity) context).startActivityForResult(new Intent(context, IMGEdit2Activity.class).putExtra("IMAGE_URI", Uri.parse("file://"+imagePath)).putExtra("IMAGE_SAVE_PATH", fileName).putExtra("EXTRA_MYRECORD_ID", record.getId()), 1002);
                    } else {
                        // Non-image records open the detail screen, passing the list position.
                        ActivityNavigator.openRecordDetail(context, record, position);
                    }
                } else if (x == 8) {
                    // Link records open as an article through a link IM rebuilt from the record's
                    // extra JSON.
                    IM im = buildLinkIM(record);

                    ActivityNavigator.openWebArticle(context, im);
                } else if (x == 22) {
                    // The position is stored so transmitSelected can find this record again after
                    // the target picker returns.
                    selectedIndex = position;
                    actionMode = 3;
                    forwardRecord(record);
                }
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeMyselfAct.class);
                context.startActivity(intent);
            }
        });

        bottomIMBar.setSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the application shows its invite-code dialog, sending stops here.
                if (BaseApplication.getInstance().showInviteCodeDialog(context)) {
                    return;
                }
                if (StringUtil.isNotEmpty(bottomIMBar.getEditString())) {
                    bottomIMBar.toggleSoftInput(false);
                    // The text is published as a type 1 record, then the list reloads from storage
                    // so the new record appears at the end.
                    RecordSender.getInstance().publishRecord((BaseActivity) context, 1, bottomIMBar.getEditString(), null);
                    bottomIMBar.getIM_Text_Edit().setText("");
                    bottomIMBar.hideFaceChooser();
                    reloadRecordList();
                }
            }
        });
        // Forwarding "together" sets showAll to false; after a target is picked, transmitSelected
        // sees that, uploads local media and sends one combined IM through handler message 1.
        bottomIMBar.setTransmitTogetherRunnable(new Runnable() {
            @Override
            public void run() {
                actionMode = 0;
                ImMessageManager.getInstance().clearMessages();
                ImMessageManager.getInstance().setShowAll(false);
                ImMessageManager.getInstance().setAllowAllFileTypes(true);
                forwardIMs = buildIMListFromSelected();
                for (IM im : forwardIMs) {
                    ImMessageManager.getInstance().addMessage(im);
                }

                Intent intent = new Intent(context, SelectTransmitTargetAct.class);
                ActivityStarter.startForResult((BaseActivity) context, intent, 1000);
            }
        });

        // Forwarding "one by one" sets showAll to true, so transmitSelected sends each prebuilt IM
        // on its own.
        bottomIMBar.setTransmitOneByOneRunnable(new Runnable() {
            @Override
            public void run() {
                actionMode = 0;
                ImMessageManager.getInstance().clearMessages();
                ImMessageManager.getInstance().setShowAll(true);
                ImMessageManager.getInstance().setAllowAllFileTypes(true);
                forwardIMs = buildIMListFromSelected();
                for (IM im : forwardIMs) {
                    ImMessageManager.getInstance().addMessage(im);
                }

                Intent intent = new Intent(context, SelectTransmitTargetAct.class);
                ActivityStarter.startForResult((BaseActivity) context, intent, 1000);
            }
        });

        bottomIMBar.setCollectTogetherRunnable(new Runnable() {
            @Override
            public void run() {
                // Collecting together only uploads media records that still have local paths;
                // handler message 1 then turns every selected record, uploaded or not, into a
                // MediaResource.
                actionMode = 1;
                List<MyRecord> imList = new ArrayList<>();
                for (MyRecord record : selectedRecords) {
                    // Voice, image and video records are the only ones with a file to upload.
                    if (record.getType() == 2 || record.getType() == 4 || record.getType() == 3) {
                        String url = record.getMediaList().get(0).getFilePath();
                        if (!url.startsWith("/upload")) {
                            imList.add(record);
                        }
                    }
                }

                ((BaseActivity) context).showTipMessage("正在合并收藏...");
                // Called even with an empty list; processRecordList then posts the finish message
                // at once.
                processRecordList(imList);
            }
        });
        bottomIMBar.setDeleteRunnable(new Runnable() {
            @Override
            public void run() {
                // The selection is dropped from the shown list and then deleted in one bulk
                // storage call; setMulti(false) afterwards clears the selection.
                if (selectedRecords.size() > 0) {
                    for (MyRecord record : selectedRecords) {
                        records.remove(record);
                        recordAdapter.notifyDataSetChanged();
                    }
                    // Storage deletion runs after the in-memory removal, while selectedRecords
                    // still holds the records.
                    RecordManager.getInstance().deleteRecords(context, selectedRecords);
                    setMulti(false);
                }
            }
        });

        // Cancels any voice record in progress before the new listener is attached.
        bottomIMBar.cancelVoiceRecord();
        bottomIMBar.setVoiceHandlerListener(new VoiceRecorder.RecordCallback() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onRecordStart() {

            }

            @Override
            public void onRecordFinish(int duration, String path, boolean complete) {
                // An incomplete recording resets the bar's voice state, but the file is still
                // saved if it has content.
                if (!complete) {
                    bottomIMBar.resetVoiceState();
                }
                File file = new File(path);
                // A missing or zero-length file is taken to mean the recorder could not capture
                // audio, so the user is pointed to the permission settings.
                if (!file.exists() || file.length() == 0) {
                    Toast.makeText(context, "录音权限可能被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The recording is copied into the user's audio folder, and that copy becomes the
                // record's media path.
                String amrPath = convertToAmr(path);
                if (StringUtil.isNotEmpty(amrPath)) {
                    ArrayList<String> mediaList = new ArrayList<>();
                    mediaList.add(amrPath);
                    RecordSender.getInstance().publishRecord((BaseActivity) context, 3, "", mediaList);
                    reloadRecordList();
                } else {
                    Toast.makeText(context, "录音文件错误，请重新录制", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTooShort() {

            }

            @Override
            public void onPlayComplete() {

            }

            @Override
            public void onPlayStop() {

            }

            @Override
            public void onRecordFailed() {

            }

            @Override
            public void onPlayError() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onBeforeStop() {

            }
        });
    }

    /**
     * Copies the file at path into the user's "AUDIO" storage directory under a new ".amr" name,
     * creating the directory first if needed. FileUtil.copyFile does the copy; the method returns
     * the new path, or an empty string when the copy result is 0 or below.
     */
    private String convertToAmr(String path) {
        String amrPath;
        String dirPath = StoragePaths.getUserDir("AUDIO") + File.separator;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File fileFrom = new File(path);
        // The name is the current time in milliseconds, for example "1700000000000.amr".
        String fileName = System.currentTimeMillis() + ".amr";
        amrPath = dirPath + fileName;
        File fileTo = new File(amrPath);
        // A copy result above 0 counts as success; callers test the returned path with isNotEmpty.
        int result = FileUtil.copyFile(fileFrom, fileTo, Boolean.TRUE);
        if (result <= 0) {
            amrPath = "";
        }
        return amrPath;
    }

    /**
     * Builds a link IM of file type 23 from the record's extra JSON fields url, title, content and
     * img. The ext JSON takes the shape {"clientJson":{"link":{...}}}; sender and account are the
     * current user, and no upload is needed. If building the JSON fails, the error is logged and
     * the IM is returned without ext JSON.
     */
    private IM buildLinkIM(MyRecord myRecord) {
        String extJsonStr = myRecord.getExtJsonStr();
        String url = JsonUtil.getField(extJsonStr, "url", String.class);
        String title = JsonUtil.getField(extJsonStr, "title", String.class);
        String desc = JsonUtil.getField(extJsonStr, "content", String.class);
        String img = JsonUtil.getField(extJsonStr, "img", String.class);
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setFileType(23);
        im.setDate(System.currentTimeMillis());
        im.setSendExtJson(true);
        im.setNeedToUpload(false);
        try {
            JSONObject jsonData = new JSONObject();
            JSONObject clientJson = new JSONObject();
            JSONObject link = new JSONObject();
            link.put("url", url);
            link.put("title", title);
            link.put("content", desc);
            link.put("img", img);
            clientJson.put("link", link);
            jsonData.put("clientJson", clientJson);
            im.setExtJson(jsonData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return im;
    }

    /**
     * Packs a list of IMs into one combined-record IM of file type 15. Each IM becomes an entry in
     * "recordList", under a title made of the user's name plus a suffix. The whole set is
     * compressed with StringUtil.compress and stored as clientJson.recordSet. It returns null when
     * the outer JSON fails or compression gives an empty string; handler message 1 reports that as
     * a failed forward.
     */
    private IM buildCombinedRecordIM(List<IM> imList, long toAccount, long toGroup, int privacy, int showFlag) {
        String title = GroupApplication.getInstance2().getName2() + "的记录";
        long selfAid = BaseApplication.getInstance().getUserId();
        String selfLogo = BaseApplication.getInstance().getLogo2();
        String selfName = BaseApplication.getInstance().getName2();
        long defaultTime = System.currentTimeMillis();
        JSONObject recordSetJson = new JSONObject();
        JSONArray recordArray = new JSONArray();
        for (int i = 0; i < imList.size(); i++) {
            IM im = imList.get(i);
            try {
                // A failure on one entry is logged and that entry is left out; the other entries
                // are still packed.
                JSONObject recordXZ = new JSONObject();
                recordXZ.put("sLogo", BaseApplication.getInstance().getLogo2());
                recordXZ.put("fileTime", im.getFileTime());
                recordXZ.put("fileSize", im.getFileSize());
                recordXZ.put("sAid", selfAid);
                recordXZ.put("sName", selfName);
                recordXZ.put("sourceId", im.getImId());
                recordXZ.put("createTime", im.getDate());
                recordXZ.put("fromCreateTime", im.getDate());
                recordXZ.put("fileImagePath", im.getFileImagePath());
                recordXZ.put("filePath", im.getFilePath());
                recordXZ.put("fileType", im.getFileType());
                recordXZ.put("msg", im.getMsg());
                recordArray.put(recordXZ);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            recordSetJson.put("recordList", recordArray);
            recordSetJson.put("title", title);
            recordSetJson.put("sAid", selfAid);
            recordSetJson.put("sLogo", selfLogo);
            recordSetJson.put("sName", selfName);
            recordSetJson.put("createTime", defaultTime);
            // recordType is always 1 for this set.
            recordSetJson.put("recordType", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        IM im = new IM();
        im.setSendToNet(true);
        im.setNeedToUpload(false);
        im.setSendExtJson(true);

        // Privacy 6 disables the watch-room flag; every other value enables it.
        im.setWatchRoomIM(privacy == 6 ? false : true);

        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setRoomType(0);

        im.setImGroupId(toGroup);
        im.setToAccount(toAccount);

        im.setShowFlagNew(showFlag);
        im.setFileType(15);

        im.setMsg("");
        im.setDate(System.currentTimeMillis());
        try {
            JSONObject clientJson = new JSONObject();

            // An empty compression result is reported through ToastUtil.reportError and aborts the
            // whole forward.
            String compressedRecordSet = StringUtil.compress(recordSetJson.toString());
            if (TextUtils.isEmpty(compressedRecordSet)) {
                ToastUtil.reportError("IM转发", "IM转发 - 压缩错误");
                return null;
            }
            // replaceAll takes a regular expression, so '+' must be escaped as "\\+"; '/' needs no
            // escape.
            compressedRecordSet = compressedRecordSet.replaceAll("/", "_");
            compressedRecordSet = compressedRecordSet.replaceAll("\\+", "-");
            clientJson.put("recordSet", compressedRecordSet);

            im.addExtJsonNode("clientJson", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setStatus(0);
        // The thread id is looked up after the IM's destination fields are set, so it follows the
        // chosen account or group.
        long threadId = ImThreadManager.getOrCreateThreadId(context, im, 0);
        im.setGroupId(threadId);

        return im;
    }

    /**
     * Builds the same link IM as buildLinkIM, puts it alone in ImMessageManager with showAll on,
     * and opens the target picker with request 1000. transmitSelected, seeing a type 8 record,
     * then sends it through forwardPendingIMs.
     */
    private void forwardLinkRecord(MyRecord mMyRecord) {
        String extJsonStr = mMyRecord.getExtJsonStr();
        String url = JsonUtil.getField(extJsonStr, "url", String.class);
        String title = JsonUtil.getField(extJsonStr, "title", String.class);
        String desc = JsonUtil.getField(extJsonStr, "content", String.class);
        String img = JsonUtil.getField(extJsonStr, "img", String.class);
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setFileType(23);
        im.setDate(System.currentTimeMillis());
        im.setSendExtJson(true);
        im.setNeedToUpload(false);
        try {
            JSONObject jsonData = new JSONObject();
            JSONObject clientJson = new JSONObject();
            JSONObject link = new JSONObject();
            link.put("url", url);
            link.put("title", title);
            link.put("content", desc);
            link.put("img", img);
            clientJson.put("link", link);
            jsonData.put("clientJson", clientJson);
            im.setExtJson(jsonData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The queue is cleared first so only this link is forwarded.
        ImMessageManager.getInstance().clearMessages();
        ImMessageManager.getInstance().addMessage(im);
        ImMessageManager.getInstance().setShowAll(true);
        Intent intent = new Intent(context, SelectTransmitTargetAct.class);
        ActivityStarter.startForResult((Activity) context, intent, 1000);
    }

    /**
     * Turns a record into an outgoing IM addressed with the stored destination fields. Record type
     * 1 maps to file type 0 with the content as msg; types 2, 3 and 4 map to file types 1, 3 and 5
     * with their first media path. Voice length is multiplied by 1000 (12 becomes 12000), while
     * video length is copied as stored. Other record types get no file type or message.
     */
    private IM buildIMFromRecord(MyRecord myRecord, int position) {
        IM im = new IM();
        // position becomes the IM's local id, so buildIMListFromSelected numbers IMs 0, 1, 2 and
        // so on.
        im.setId(position);
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());

        im.setToAccount(toAccount);
        im.setImGroupId(imGroupId);
        im.setWatchRoomIM(privacyType != 6);
        im.setShowFlagNew(showFlagNew);

        im.setDate(myRecord.getCreateTime());
        im.setTopicId(0L);
        im.setType(0);

        if (myRecord.getType() == 1) {
            im.setFileType(0);
            im.setMsg(myRecord.getContent());
        } else if (myRecord.getType() == 3) {
            // Voice length goes through the multiply with a long literal, so the product is
            // computed in long arithmetic.
            im.setFileTime(myRecord.getMediaList().get(0).getFileTime() * 1000L);
            im.setFileType(3);
            im.setFilePath(myRecord.getMediaList().get(0).getFilePath());
        } else if (myRecord.getType() == 4) {
            im.setFileTime(myRecord.getMediaList().get(0).getFileTime());
            im.setFileType(5);
            im.setFilePath(myRecord.getMediaList().get(0).getFilePath());
            im.setFileImagePath(myRecord.getMediaList().get(0).getFileImagePath());
        } else if (myRecord.getType() == 2) {
            im.setFileType(1);
            im.setFilePath(myRecord.getMediaList().get(0).getFilePath());
        }
        return im;
    }

    /**
     * Builds one IM per selected record in selection order, with ids 0 to n-1.
     */
    private List<IM> buildIMListFromSelected() {
        List<IM> imList = new ArrayList<>();
        for (MyRecord myRecord : selectedRecords) {
            IM im = buildIMFromRecord(myRecord, imList.size());
            imList.add(im);
        }
        return imList;
    }

    /**
     * Sends one IM through MessageSender with code 6 and shows a toast; a null IM is ignored.
     */
    private void sendIM(IM im) {
        if (im == null) {
            return;
        }
        // For file-bearing types, paths starting with "/upload" are marked as already on the
        // server, and any other path is marked for upload by the sender.
        if (im.getFileType() == 1 || im.getFileType() == 5 || im.getFileType() == 5 || im.getFileType() == 4 || im.getFileType() == 2 || im.getFileType() == 3) {
            if (im.getFilePath().startsWith("/upload")) {
                im.setNeedToUpload(false);
            } else {
                im.setNeedToUpload(true);
            }
        }
        // The cast means context must be a BaseActivity.
        MessageSender.getInstance().sendMessage((BaseActivity) context, 6, im);//发送当前消息
        ToastUtil.showToast("已转发");
    }

    /**
     * Type 0 says the content cannot be collected, 1 that it cannot be sent, and 2 that sending
     * may fail; any other type gives an empty message. The dialog has a single confirm button that
     * dismisses it.
     */
    private void showSizeLimitDialog(int type) {
        String tipMessage = "";
        if (type == 0) {
            tipMessage = "内容超过50M，暂时无法收藏";
        } else if (type == 1) {
            tipMessage = "内容超过50M，暂时无法发送";
        } else if (type == 2) {
            tipMessage = "内容超过50M, 可能会发送失败";
        }
        new EditDialog.DialogBuilder(context).setHideCancelButton(true).setMessage(tipMessage).setOkTextColor(R.color.blackzi).setOkButton("我知道了", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view) {

                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Acts only while ImMessageManager is in edit mode. It leaves edit mode and, when showAll is
     * on, pops every queued IM and sends the ones whose file type is visible. The toast and the
     * analytics event fire whenever edit mode was on, even if nothing was sent.
     */
    private void forwardPendingIMs() {
        if (ImMessageManager.getInstance().isEditMode()) {
            ImMessageManager.getInstance().setEditMode(false);
            if (ImMessageManager.getInstance().isShowAll()) {
                while (true) {
                    IM im = ImMessageManager.getInstance().popFirstMessage();
                    if (im == null) {
                        break;
                    }
                    // Messages failing isVisibleFileType are popped and discarded, not sent.
                    if (ImMessageManager.getInstance().isVisibleFileType(im)) {
                        sendIM(im);
                    }
                }
            }
            Toast.makeText(context,"已转发",Toast.LENGTH_SHORT).show();
            Analytics.getInstance().onEvent("clk_home_IM_forwardMsg");
        }
    }

    /**
     * Uploads one voice file through MediaUploader; any failure posts handler message 2.
     */
    private void chooseFileForRecord(MyRecord record, String filePath) {
        MediaUploader uploader = new MediaUploader(context);
        uploader.setListener(new MediaUploader.UploadListener() {

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onNextFile() {

            }

            @Override
            public void onAllUploaded(ArrayList<MediaResource> files) {
                // In single-record modes the uploaded path is saved into the record before
                // collecting or forwarding, so the next action finds a "/upload" path and skips
                // the upload.
                if (actionMode == 2 || actionMode == 3) {
                    record.getMediaList().get(0).setFilePath(files.get(0).getFilePath());
                    RecordManager.getInstance().updateExistingRecord(context, record);
                    if (actionMode == 2) {
                        FavoriteManager.getInstance().collect((BaseActivity) context,
                                currentContact.getAccountId(), record.getType(), "", files, null);
                    } else {
                        transmitRecord(record, "", files);
                    }
                } else {
                    // Batch modes 0 and 1 continue the chain with the uploaded path.
                    onMediaUploaded(files.get(0).getFilePath());
                }
            }
        });

        ArrayList<String> paths = new ArrayList<>();
        paths.add(filePath);
        uploader.uploadFiles(paths);
    }

    /**
     * Uploads one image through ImageUploader, which reports plain path strings; errors post
     * handler message 2.
     */
    private void chooseImageForRecord(MyRecord record, String filePath) {
        ImageUploader uploader = new ImageUploader();
        uploader.setCallback(new ImageUploader.UrlUploadCallback() {

            @Override
            public void onSuccess(ArrayList<String> paths) {
                if (actionMode == 2 || actionMode == 3) {
                    record.getMediaList().get(0).setFilePath(paths.get(0));
                    RecordManager.getInstance().updateExistingRecord(context, record);
                    // The collect or forward call needs MediaResource objects, so a new one is
                    // built holding only the uploaded path.
                    ArrayList<MediaResource> mediaList = new ArrayList<>();
                    MediaResource mediaResource = new MediaResource();
                    mediaResource.setFilePath(paths.get(0));
                    mediaList.add(mediaResource);
                    if (actionMode == 2) {
                        FavoriteManager.getInstance().collect((BaseActivity) context, currentContact.getAccountId(),
                                record.getType(), "", mediaList, null);
                    } else {
                        transmitRecord(record, "", mediaList);
                    }
                } else {
                    onMediaUploaded(paths.get(0));
                }
            }

            @Override
            public void onProgress() {

            }

            @Override
            public void onError() {
                handler.sendEmptyMessage(2);
            }
        });
        // The upload URL comes from AldeRioApi.buildUploadUrl with fixed arguments and the local
        // path.
        String url = AldeRioApi.buildUploadUrl(1, 0, 2, filePath);
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(filePath);
        uploader.uploadFiles(url, filePaths, false);
    }

    /**
     * Uploads one video through MediaUploadHandler; in single-record modes the uploaded path,
     * preview image and length are saved into the record before collecting or forwarding, and
     * failures post handler message 2.
     */
    private void chooseVideoForRecord(MyRecord record, String filePath) {
        MediaUploadHandler uploader = new MediaUploadHandler(context);
        uploader.setCallback(new MediaUploadHandler.UploadCallback() {
            @Override
            public void onSuccess(ArrayList<MediaResource> files) {
                if (actionMode == 2 || actionMode == 3) {
                    record.getMediaList().get(0).setFilePath(files.get(0).getFilePath());
                    record.getMediaList().get(0).setFileImagePath(files.get(0).getFileImagePath());
                    // The reported length is multiplied by 1000 on both the record and the result,
                    // so a reported 8 is stored and sent as 8000.
                    record.getMediaList().get(0).setFileTime(files.get(0).getFileTime() * 1000L);
                    files.get(0).setFileTime(files.get(0).getFileTime() * 1000L);
                    RecordManager.getInstance().updateExistingRecord(context, record);
                    if (actionMode == 2) {
                        FavoriteManager.getInstance().collect((BaseActivity) context, currentContact.getAccountId(),
                                record.getType(), "", files, null);
                    } else {
                        transmitRecord(record, "", files);
                    }
                } else {
                    onMediaUploaded(files.get(0).getFilePath());
                }
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onComplete() {

            }
        });

        ArrayList<String> paths = new ArrayList<>();
        paths.add(filePath);
        uploader.uploadVideos(paths);
    }

    public void setRootBg(int style) {

    }

    /**
     * Adds a blank full-width view of the given height at index 0 of content_frame, pushing the
     * content down; each call adds another spacer.
     */
    public void addTopSpacer(int height) {
        ViewGroup mContentFrame = (ViewGroup) findViewById(R.id.content_frame);
        View spacer = new View(context);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mContentFrame.addView(spacer, 0);
    }

    /**
     * Clears only the shown list; stored records are untouched and the next reload brings them
     * back.
     */
    public void clearRecords() {
        records.clear();
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * With an id, the matching record is found by a linear search, deleted from storage and
     * removed from the list; an unknown id changes nothing. With -1, the record at selectedIndex
     * is removed from the list only, with an item-removed animation, so selectedIndex must be
     * valid.
     */
    public void deleteRecordById(long id) {
        if (id != -1) {
            MyRecord myRecord = null;
            for (int i = 0; i < records.size(); i++) {
                if (id == records.get(i).getId()) {
                    myRecord = records.get(i);
                    break;
                }
            }
            if (myRecord != null) {
                RecordManager.getInstance().deleteById(context, myRecord.getId());
                records.remove(myRecord);
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            // This branch does not delete from storage; it only updates what is shown.
            records.remove(selectedIndex);
            recordAdapter.notifyItemRemoved(selectedIndex);
        }

        refreshTopBar();
    }

    /**
     * Deletes the record with the given id from storage and from the shown list, then refreshes
     * the top bar.
     */
    public void removeRecordById(long id) {
        Iterator<MyRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            MyRecord record = iterator.next();
            if (record.getId() == id) {
                RecordManager.getInstance().deleteById(context, record.getId());
                // The list is changed directly while iterating, but the loop breaks at once, so
                // the iterator is never advanced after the change.
                records.remove(record);
                recordAdapter.notifyDataSetChanged();
                break;
            }
        }

        refreshTopBar();
    }

    /**
     * Runs playNow when restoreFilePath is an existing local file. Otherwise, on a new thread, it
     * copies the local counterpart of the media path into the AUDIO directory and points the media
     * item at the copy. It then runs playAfterCopy on the UI thread, unless the activity is
     * finishing. A failed copy posts 1011 with the result; an empty media path shows a toast and
     * stops.
     */
    protected void playVoiceRecord(final MyRecord record, final int position, final String restoreFilePath, Runnable playNow, Runnable playAfterCopy) {
        final MediaResource mediaResource = record.getMediaList().get(0);
        // An existing local file at restoreFilePath is played straight away, with no copy.
        if (StringUtil.isNotEmpty(restoreFilePath) && new File(restoreFilePath).exists()) {
            if (playNow != null) {
                playNow.run();
            }
        } else {
            if (TextUtils.isEmpty(mediaResource.getFilePath())) {
                Toast.makeText(context, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dirPath = StoragePaths.getUserDir("AUDIO") + File.separator;
                        String amrPath = dirPath + System.currentTimeMillis() + ".amr";
                        // The stored media path is turned into its local path with
                        // ImageUrlUtil.toLocalPath before the copy, and the new file is named with
                        // the current time in milliseconds.
                        int result = FileUtil.copyFileByPath(ImageUrlUtil.toLocalPath(mediaResource.getFilePath()), amrPath);
                        if (result > 0) {
                            mediaResource.setFilePath(amrPath);
                            // The finishing check keeps playback from starting for an activity
                            // that is closing; playAfterCopy then replays with the copied path.
                            if (!((BaseActivity) context).isFinishing() && playAfterCopy != null) {
                                ((BaseActivity) context).runOnUiThread(playAfterCopy);
                            }
                        } else {
                            Message.obtain(uiHandler, 1011, result).sendToTarget();
                        }
                    } catch (Exception e) {

                    }
                }
            }).start();
        }
    }


    public boolean isMultiMode() {
        return multiMode;
    }

    /**
     * Applies an edit to a record found by id, or by selectedIndex when id is -1. Text records are
     * deleted, given a new id and create time from the current clock, moved to the end and
     * inserted again. Image records get the new path and are moved the same way. Voice records
     * only get their recognised text and edited flag updated in place. No match or no selection
     * means nothing happens.
     */
    public void updateRecordContent(long id, String filePath, String content, boolean isEdit) {
        MyRecord record = null;
        if (id != -1) {
            for (MyRecord myRecord : records) {
                if (myRecord.getId() == id) {
                    record = myRecord;
                    break;
                }
            }
        } else if (selectedIndex != -1) {
            record = records.get(selectedIndex);
        }

        if (record != null) {
            record.setOpen(true);
            // Only the text and image branches change the list order; they remove by selectedIndex
            // and append.
            if (record.getType() == 1) {
                RecordManager.getInstance().deleteById(context, record.getId());
                // A fresh millisecond timestamp gives the record a new id and makes it the newest
                // record.
                record.setId(System.currentTimeMillis());
                record.setCreateTime(System.currentTimeMillis());
                record.setContent(content);
                records.remove(selectedIndex);
                records.add(record);
                RecordManager.getInstance().insertRecord(context, record, GroupApplication.getInstance2().getUserId());
            } else if (record.getType() == 3) {
                if (StringUtil.isNotEmpty(content)) {
                    record.setAudioText(content);
                    record.setAudioTextEdited(isEdit);
                } else {
                    record.setAudioText("");
                    record.setAudioTextEdited(isEdit);
                }
                RecordManager.getInstance().updateExistingRecord(context, record);
            } else if (record.getType() == 2) {
                RecordManager.getInstance().deleteById(context, record.getId());
                record.getMediaList().get(0).setFilePath(filePath);
                records.remove(selectedIndex);
                records.add(record);
                RecordManager.getInstance().insertRecord(context, record, GroupApplication.getInstance2().getUserId());
            }
            recordAdapter.notifyDataSetChanged();
            // Voice records stay where they are, so the list scrolls to the end only after a text
            // or image change.
            if (record.getType() != 3) {
                if (records.size() > 0) {
                    recordList.scrollToPosition(records.size() - 1);
                }
            }

            refreshTopBar();
        }
    }

    /**
     * Edits the record at selectedIndex, passing an empty file path.
     */
    public void updateRecordText(String text, boolean isEdit) {
        updateRecordContent(-1, "", text, isEdit);
    }

    /**
     * Returns true when it switched multi mode off, and false when multi mode was already off.
     */
    public boolean exitMultiMode() {
        if (multiMode) {
            setMulti(false);
            return true;
        }
        return false;
    }

    /**
     * Plays or stops the voice clip at position. When the row is visible, its seek bar is bound to
     * the player. After the storage permission check, playVoiceRecord either plays now or copies
     * the file first and calls playVoice again with the copied path. The play step is a toggle:
     * tapping the playing row stops it, tapping another row switches to it, and tapping when
     * nothing plays starts at progress 50.
     */
    protected void playVoice(final MyRecord record, final int position, final String restoreFilePath, final int voiceMode) {
        RecyclerView.ViewHolder holder = recordList.findViewHolderForAdapterPosition(position);
        // An off-screen row has no view holder, so no seek bar is bound, but playback still
        // proceeds.
        if (holder != null && holder instanceof BaseViewHolder) {
            seekBarView = (CusVoiceSeekBarView) ((BaseViewHolder) holder).getView(R.id.cus_voice_seekbarview);
            seekBarView.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.VoiceSeekBarListener() {

                @Override
                public void onStart() {
                    if (voicePlayer != null) {
                        voicePlayer.getPlayer().start();
                    }
                }

                @Override
                public void onSeek(int progress) {
                    if (!multiMode) {
                        curProgress = progress;
                        voicePlayer.seekPlayer(curProgress);
                    }
                }

                @Override
                public void onPause() {
                    if (voicePlayer != null) {
                        voicePlayer.getPlayer().pause();
                    }
                }
            });
        }
        // Storage permission is checked only after the seek bar is bound; without it, the
        // permission is requested and nothing plays.
        if (!((BaseActivity) context).hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            ((BaseActivity) context).requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        final MediaResource mediaResource = record.getMediaList().get(0);
        mediaResource.getFileTime();

        // The first Runnable plays a file that already exists; the second runs after a copy has
        // been made.
        playVoiceRecord(record, position, restoreFilePath, new Runnable() {
            @Override
            public void run() {
                // The adapter's playing flag and playing position are the only record of what is
                // playing; no separate field tracks the current clip.
                if (recordAdapter.isPlaying()) {
                    if (recordAdapter.getPlayingPosition() != position) {
                        uiHandler.removeCallbacks(playThread);
                        voicePlayer.stopPlayback();
                        recordAdapter.setPlayingPosition(position);
                        curProgress = 0;
                        voicePlayer.startPlayback(restoreFilePath, voiceMode);
                        uiHandler.postDelayed(playThread, 50);
                    } else {
                        voicePlayer.stopPlayback();
                        recordAdapter.setPlayingPosition(-1);
                        recordAdapter.setPlaying(false);
                        curProgress = 0;
                        uiHandler.removeCallbacks(playThread);
                    }
                } else {
                    recordAdapter.setPlaying(true);
                    // A fresh start sets progress to 50, while switching rows resets it to 0.
                    curProgress = 50;
                    voicePlayer.startPlayback(restoreFilePath, voiceMode);
                    recordAdapter.setPlayingPosition(position);
                    uiHandler.postDelayed(playThread, 50);
                }
                recordAdapter.notifyDataSetChanged();
            }
        }, new Runnable() {
            @Override
            public void run() {
                String path = mediaResource.getFilePath();
                // The media item now holds the copied local path, so this second call finds the
                // file and takes the play-now branch.
                playVoice(record, position, path, voiceMode);
            }
        });
    }

    public BottomIMBar getBottomIMBar() {
        return bottomIMBar;
    }

    public int getCurProgress() {
        return curProgress;
    }

    public int getFirstVisibleItemPosition() {
        return firstVisiblePosition;
    }

    public MyRecord getTranspondRecord() {
        return transpondRecord;
    }

    public View getVoiceInputView() {
        return bottomIMBar.getVoice_input();
    }

    /**
     * Writes every record currently shown back to storage, resets the adapter's per-row state,
     * then reloads from storage.
     */
    public void saveAndReload() {
        for (MyRecord item : records) {
            RecordManager.getInstance().updateExistingRecord(context, item);
        }
        recordAdapter.resetState();
        reloadRecords();
    }

    /**
     * Runs once a forward target is chosen: it stores the destination, then acts on actionMode.
     * Mode 3 sends the single record at selectedIndex, or drains the queued link IM for type 8.
     * Otherwise, with showAll on, every prebuilt IM is sent separately; with it off, local media
     * is uploaded first and handler message 1 sends one combined IM.
     */
    public void transmitSelected(long toAccount, long toGroup, int privacyType, int showFlagNew) {
        this.toAccount = toAccount;
        this.imGroupId = toGroup;
        this.privacyType = privacyType;
        this.showFlagNew = showFlagNew;
        if (actionMode == 3) {//单个转发
            MyRecord record = records.get(selectedIndex);
            // A link record was already queued by forwardLinkRecord, so the queue is sent as it
            // is.
            if (record.getType() == 8) {
                forwardPendingIMs();
            } else {
                IM im = buildIMFromRecord(record, 0);
                im.setPrivacy(privacyType);
                im.setWatchRoomIM(privacyType == 6 ? false : true);
                // The destination fields were stored at the top of this method, so the IM from
                // buildIMFromRecord already has the chosen target when the thread id is looked up.
                long threadId = ImThreadManager.getOrCreateThreadId(context, im, 0);
                im.setToAccount(toAccount);
                im.setImGroupId(toGroup);
                im.setGroupId(threadId);
                sendIM(im);
            }
        } else {
            // showAll was set by the bottom bar's together or one-by-one action, and it picks
            // which branch runs.
            if (ImMessageManager.getInstance().isShowAll()) {
                for (int i = 0; i < forwardIMs.size(); i++) {
                    IM forwardIM = forwardIMs.get(i);
                    forwardIM.setWatchRoomIM(privacyType != 6);
                    long threadId = ImThreadManager.getOrCreateThreadId(context, forwardIM, 0);
                    forwardIM.setToAccount(toAccount);
                    forwardIM.setImGroupId(toGroup);
                    forwardIM.setGroupId(threadId);
                    sendIM(forwardIM);
                }
                ImMessageManager.getInstance().clearMessages();
                setMulti(false);
                Toast.makeText(context, "已转发", Toast.LENGTH_SHORT).show();
                forwardIMs.clear();
            } else {
                // Only voice, image and video records with local paths need uploading; their
                // uploaded paths reach forwardIMs through pathMap.
                List<MyRecord> imList = new ArrayList<>();
                for (MyRecord record : selectedRecords) {
                    if (record.getType() == 2 || record.getType() == 4 || record.getType() == 3) {
                        String url = record.getMediaList().get(0).getFilePath();
                        if (!url.startsWith("/upload")) {
                            imList.add(record);
                        }
                    }
                }
                ((BaseActivity) context).showTipMessage("正在转发...");
                processRecordList(imList);
            }
        }
    }

    /**
     * Starts the batch upload chain at pendingIndex, which is 0 unless a previous batch was never
     * finished. An empty or null list posts the finish message at once.
     */
    public void processRecordList(List<MyRecord> processRecordList) {
        // In forward mode the selection is no longer needed, because forwardIMs were built
        // earlier; leaving multi mode here also clears pathMap before the uploads refill it.
        // Collect mode keeps the selection, since handler message 1 reads it.
        if (actionMode == 0) {
            setMulti(false);
        }
        // Only the first upload starts here; each success calls onMediaUploaded, which starts the
        // next one.
        if (processRecordList != null && processRecordList.size() > 0) {
            pendingRecords = processRecordList;
            MyRecord record = processRecordList.get(pendingIndex);
            if (record.getType() == 2) {
                chooseImageForRecord(record, record.getMediaList().get(0).getFilePath());
            } else if (record.getType() == 3) {
                chooseFileForRecord(record, record.getMediaList().get(0).getFilePath());
            } else if (record.getType() == 4) {
                chooseVideoForRecord(record, record.getMediaList().get(0).getFilePath());
            }
        } else {
            postFinishMessage();
        }
    }

    /**
     * Reloads records from the current user's storage and makes the last record the selected one.
     * It scrolls to the end, and 200 ms later queues the last record for speech recognition, so a
     * freshly published voice record gets transcribed.
     */
    public void reloadRecordList() {
        records.clear();
        records.addAll(RecordManager.getInstance().getRecordsForCurrentUser(context, ""));
        refreshTopBar();
        BaseApplication.getInstance().getAudioChangeFlag2();
        // The newest record, at the end, becomes the target of later index-based edits.
        selectedIndex = records.size() - 1;
        recordAdapter.notifyDataSetChanged();

        if (records.size() > 0) {
            recordList.scrollToPosition(records.size() - 1);
        }

        // The delay gives the list time to update before recognition starts.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //识别录音
                SpeechManager.getInstance().getRecognizer().setParameter("audio_source", "-2");
                VoiceTranslator.getInstance().enqueue((RecordItem) records.get(records.size()-1), SpeechManager.getInstance().getRecognizer());
            }
        }, 200L);
    }

    /**
     * Shows each guide view whose GuideController.isShown check is true and hides it otherwise,
     * then passes the view to markShown.
     */
    public void updateGuideVisibility() {
        if (guideView10 != null) {
            guideView10.setVisibility(GuideController.getInstance().isShown(10) ? View.VISIBLE : View.GONE);
            GuideController.getInstance().markShown(guideView10, 10);
        }
        if (guideView13 != null) {
            guideView13.setVisibility(GuideController.getInstance().isShown(13) ? View.VISIBLE : View.GONE);
            GuideController.getInstance().markShown(guideView13, 13);
        }
    }

    /**
     * Besides storing the progress, it stops playback, clears the adapter's playing state, removes
     * the posted playThread callback and cancels all queued speech recognition.
     */
    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        voicePlayer.stopPlayback();
        recordAdapter.setPlayingPosition(-1);
        recordAdapter.setPlaying(false);
        recordAdapter.notifyDataSetChanged();
        uiHandler.removeCallbacks(playThread);

        // Pending recognition jobs would otherwise keep running after playback was reset.
        VoiceTranslator.getInstance().cancelAll();
    }

    public void setFirstVisibleItemPosition(int firstVisiblepItemPosition) {
        this.firstVisiblePosition = firstVisiblepItemPosition;
    }

    /**
     * Saves an incoming IM as a new link record (type 8), keeping its ext JSON and message and
     * taking a millisecond timestamp as id and create time; it is inserted into storage and
     * appended through the adapter.
     */
    public void setIMdata(IM im) {
        MyRecord record = new MyRecord();
        record.setExtJsonStr(im.getExtJson());
        record.setType(8);
        record.setContent(im.getMsg());
        record.setId(System.currentTimeMillis());
        record.setCreateTime(System.currentTimeMillis());
        RecordManager.getInstance().insertRecord(context, record, GroupApplication.getInstance2().getUserId());

        recordAdapter.addData(record);
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Always animates the input panel change.
     */
    public void setMulti(boolean enabled) {
        applyMultiMode(enabled, true);
    }

    /**
     * Turns multi-select on or off. Turning it on stops any voice playback, preselects the record
     * at selectedIndex when that is 0 or more (warning about local voice or video files of 50 MiB
     * or more), and sends the count to the bottom bar. Turning it off clears selectedIndex, the
     * selection and pathMap. The top bar is refreshed in both cases.
     */
    public void applyMultiMode(boolean enabled, boolean animated) {
        if (enabled) {
            multiMode = true;
            recordAdapter.setMultiMode(true);
            bottomIMBar.hideInputPanel(animated);
            // Playback is stopped so a clip does not keep playing while rows turn into checkboxes.
            if (recordAdapter.isPlaying()) {
                voicePlayer.stopPlayback();
                recordAdapter.setPlayingPosition(-1);
                recordAdapter.setPlaying(false);
                uiHandler.removeCallbacks(playThread);
                curProgress = 0;
            }
            // selectedIndex is -1 when multi mode starts from the top bar, so nothing is
            // preselected in that case.
            if (selectedIndex >= 0) {
                MyRecord myRecord = records.get(selectedIndex);
                if (myRecord.getType() == 4 || myRecord.getType() == 3) {
                    String url = myRecord.getMediaList().get(0).getFilePath();
                    if (!url.startsWith("/upload")) {
                        long fileSize = new File(url).length();
                        if (fileSize >= 50 * 1024 * 1024) {
                            ((BaseActivity) context).dismissTipDelayed();
                            showSizeLimitDialog(2);
                            bottomIMBar.onVoiceStateChanged(0);
                        }
                    }
                }

                selectedRecords.add(records.get(selectedIndex));
            }
            recordAdapter.setSelectedRecords(selectedRecords);
            bottomIMBar.onVoiceStateChanged(selectedRecords.size());
        } else {
            // Resetting selectedIndex means a later menu action must set it again before
            // index-based methods use it.
            this.selectedIndex = -1;
            this.multiMode = false;
            this.selectedRecords.clear();
            pathMap.clear();
            recordAdapter.setMultiMode(false);
            bottomIMBar.hideVoiceInputPanelAnimated(animated);
            recordAdapter.setSelectedRecords(selectedRecords);
        }

        // The top bar shows the exit button in multi mode and the enter button otherwise.
        refreshTopBar();
    }

    public void setTranspondRecord(MyRecord transpondRecord) {
        this.transpondRecord = transpondRecord;
    }

    /**
     * Renders conversation rows in the drawer. Each row gets an unread badge, group logos loaded
     * asynchronously for group conversations, fixed logos for the rids -1320 and -1313, or a
     * contact logo for positive rids. Muted conversations show their badge count in style 1.
     */
    private class ConversationAdapter extends BaseQuickAdapter<IMConver, BaseViewHolder> {
        public CloudContactManager imManager = CloudContactManager.getInstance();

        public ConversationAdapter(List<IMConver> data) {
            super(R.layout.item_conv_for_my_record_drawer, data);
        }

        /**
         * Both logo views start visible, and each branch below hides the one it does not use, so
         * recycled rows never keep stale visibility.
         */
        @Override
        protected void convert(BaseViewHolder helper, IMConver item) {
            CusPersonLogoView personLogoView = helper.getView(R.id.cus_person_logo);
            MultiLogoView mutiplelogoview = helper.getView(R.id.groupLogo);
            CusRedPointViewWithStroke itemNewNotiCount = helper.getView(R.id.itemNewNotiCount);
            // Captured as final so the asynchronous group callback can reuse the count.
            final int unReadCount = item.getUnreadCount();
            if (unReadCount > 0) {
                itemNewNotiCount.setVisibility(View.VISIBLE);
                itemNewNotiCount.setCount(unReadCount, 0);
            } else {
                itemNewNotiCount.setVisibility(View.GONE);
            }


            personLogoView.setVisibility(View.VISIBLE);
            mutiplelogoview.setVisibility(View.VISIBLE);
            // Group info arrives through a callback; the logos and the muted badge are applied
            // when it loads, and a failure leaves the row as bound.
            if (item.getImgroupid() != 0) {
                personLogoView.setVisibility(View.GONE);
                mutiplelogoview.setVisibility(View.VISIBLE);
                final MultiLogoView finalLogoView = mutiplelogoview;
                final CusRedPointViewWithStroke finalItemNewNotiCount = itemNewNotiCount;
                final IMConver finalItem = item;
                AldeRioController.getInstance().getInfo(item.getImgroupid(),
                        new AldeRioController.InfoCallback() {
                            @Override
                            public void onInfoLoaded(AldeRioInfo info) {
                                finalLogoView.setLogos(info.getChatGroupLogos(), info.getGuestNumFirstCheckListSize());
                                if (isConverMuted(finalItem, info)) {
                                    finalItemNewNotiCount.setCount(unReadCount, 1);
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            } else if (item.getRids() == -1320L) {
                // The two fixed rids show built-in drawables instead of a contact logo.
                personLogoView.setVisibility(View.VISIBLE);
                mutiplelogoview.setVisibility(View.GONE);
                personLogoView.showPlainLogo(R.drawable.logo_stranger_msg);
            } else if (item.getRids() == -1313L) {
                personLogoView.setVisibility(View.VISIBLE);
                mutiplelogoview.setVisibility(View.GONE);
                personLogoView.showPlainLogo(R.drawable.ic_conver_active);
            } else if (item.getRids() > 0) {
                personLogoView.setVisibility(View.VISIBLE);
                mutiplelogoview.setVisibility(View.GONE);
                // getContact may return a cached contact at once; when it loads later, the
                // callback re-renders the whole list so the logo appears.
                CloudContact contact = imManager.getContact(item.getRids(),
                        new CloudContactManager.CloudContactCallback() {
                            @Override
                            public void onLoaded(CloudContact contact) {
                                notifyDataSetChanged();
                            }
                        });
                if (contact != null) {
                    personLogoView.loadLogoInternal(contact.getAccountId(), contact, contact.getLogo(), item.getShowFlagNew(), true);
                }
                if (isConverMuted(item, null)) {
                    itemNewNotiCount.setCount(unReadCount, 1);
                }
            }
        }

        /**
         * For a single chat (group id 0), the muted-contact string is read from ChatSettings under
         * the normal key when showFlagNew is 0 and the special key otherwise. The chat counts as
         * muted when that string contains "SINGLE_CHAT_" followed by the rids. For a group, the
         * loaded info's isMute decides, and missing info means not muted.
         */
        protected boolean isConverMuted(IMConver item, AldeRioInfo finalInfo) {
            if (item.getImgroupid() == 0) {
                long curRids = item.getRids();
                // The key is picked by the conversation's show flag, so the two kinds of
                // conversation keep separate mute lists.
                String keyBase = item.getShowFlagNew() == 0 ? CacheKeys.normalMuteKey()
                        : CacheKeys.specialMuteKey();
                String contactIds = ChatSettings
                        .getInstance(BaseApplication.getInstance(),
                                BaseApplication.getInstance().getUserId()).getString(keyBase, "");
                // The check is a plain substring search on the stored string.
                if (contactIds.contains("SINGLE_CHAT_" + curRids)) {
                    return true;
                }
                return false;
            }
            // The single-chat branch in convert passes null here, so only group rows use
            // AldeRioInfo.
            if (finalInfo != null) {
                return finalInfo.isMute();
            }
            return false;
        }
    }

    /**
     * Assigned in initView before updateGuideVisibility runs; both stay null if the layout lacks
     * those ids.
     */
    private View guideView10;
    private View guideView13;
}
