package com.calnonia.plugin.im;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.FaceObject;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.util.FileCheckUtil;
import com.calnonia.util.LocationSupport;
import com.calnonia.util.StringUtil;
import com.calnonia.imcache.helper.AldeRioImHelper;
import com.calnonia.imcache.helper.ReminderManager.ReminderItem;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusMultiFuncCoverView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tixa.core.observableView.ObservableRecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import app.account.BaseApplication;
import app.adapter2.ChatAdapter;
import app.voice.VoiceRecorder;
import message.MessageSender;

/**
 * The chat page: one conversation with a person (accountId) or in a group (imGroupId), its
 * message list (imList / adapter), input bar and the sending of messages. Subclasses give the
 * kind of room; the protected hooks below are where they plug in.
 */
public abstract class IMConverDetailsAct extends BaseActivity {

    /** Which conversations a forwarded message may go to: the one it came from is left out. */
    public static class TransmitTargetFilter extends AbsFilter<AbsModel> {
        private static final long serialVersionUID = 1L;
        public long toAccountId;
        public long imGroupId;
        public int talkChannel;

        public boolean accepts(long accountId, long groupId, int channel) {
            return !(accountId == toAccountId && groupId == imGroupId && channel == talkChannel);
        }

        /** A target's uid is "accountId_groupId[_channel]" (see SelectTransmitTargetAct). */
        @Override
        public boolean needRemove(AbsModel item) {
            String[] uid = String.valueOf(item.getModelUid()).split("_");
            try {
                return !accepts(Long.parseLong(uid[0]), Long.parseLong(uid[1]), uid.length > 2 ? Integer.parseInt(uid[2]) : 0);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    public static final int REQUEST_TRANSMIT = 1000;

    protected long myAccountId = BaseApplication.getInstance().getUserId();
    /** The peer of a one-to-one chat (0 in a group). */
    protected long accountId;
    /** The group / home of a group chat (0 in a one-to-one chat). */
    protected long imGroupId;
    /** The local thread id of the conversation. */
    protected long groupId;
    protected CloudContact contact;
    /** Where the list opens: a message id and its time, and the last message seen. */
    protected long msgId;
    protected long msgCreateTime;
    protected long lastSeenId;
    protected long lastLoadTime;
    protected int defaultIndex;
    protected ObservableRecyclerView imList;
    protected RecyclerView recyclerView;
    protected SpringView springView;
    protected IMNewAdapter adapter;
    protected BottomIMBar bottomBar;
    protected CusMultiFuncCoverView readingModeWidget;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** The message being forwarded while the target list is open. */
    protected IM transmitIm;
    /** A group page's room and the group itself; the person of a room-scoped single chat. */
    protected long roomId;
    protected long toAccountId;
    protected ChatGroup currentDesc;
    protected Topbar topbar;
    /** Plays the voice messages tapped in the list. */
    protected ChatAdapter voicePlayer;
    /** The row of the last context menu. */
    protected ContextMenu.ContextMenuInfo contextMenuInfo;

    // ---------- setting up the page ----------

    @Override
    protected int getLayoutId() {
        return R.layout.act_im_conver_details;
    }

    /** The conversation comes from the chat intent (see ChatNavigator): the peer or the group, where to open. */
    @Override
    protected void readIntentArgs(Bundle extras) {
        super.readIntentArgs(extras);
        Intent intent = getIntent();
        accountId = intent.getLongExtra("toAccountId", accountId);
        imGroupId = intent.getLongExtra("imGroupId", imGroupId);
        roomId = intent.getLongExtra("roomId", imGroupId);
        groupId = intent.getLongExtra("groupId", groupId);
        msgId = intent.getLongExtra("msgId", 0L);
        msgCreateTime = intent.getLongExtra("msgCreateTime", 0L);
        toAccountId = accountId;
        readIntentExtras();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        topbar = (Topbar) view.findViewById(R.id.topbar);
        springView = (SpringView) view.findViewById(R.id.springView);
        imList = (ObservableRecyclerView) view.findViewById(R.id.im_list);
        recyclerView = imList;
        imList.setLayoutManager(new LinearLayoutManager(this));
        bottomBar = (BottomIMBar) view.findViewById(R.id.bottom_bar);
    }

    /**
     * After the layout is bound (subclasses add their views in bindViews): the page's data, top bar,
     * list and its adapter, the send button, then the messages and the other party.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (bottomBar == null) {
            return;
        }
        initData();
        initTopbar(savedInstanceState);
        initSpringView();
        adapter = createAdapter(null);
        if (adapter != null) {
            imList.setAdapter(adapter);
            adapter.getPresenter().setListener(messageActions);
        }
        bottomBar.setSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = bottomBar.getEditString();
                if (text.length() == 0) {
                    return;
                }
                // sent before the input is cleared: the mentions are read from its text
                sendTextMsg(text);
                bottomBar.getIM_Text_Edit().setText("");
            }
        });
        // a custom face is already on the server: it goes as a face (gif) message of its path
        bottomBar.setOnClickCustomFaceListener(new BottomIMBar.CustomFaceClickListener() {
            @Override
            public void onCustomFaceClick(FaceObject faceObject) {
                IM im = new IM();
                im.setFileType(2);
                im.setFilePath(faceObject.getFilePath());
                im.setNeedToUpload(false);
                prepareForSend(im);
                sendIm(im);
            }
        });
        // a recording held on the bar's voice button goes as a voice message (its length in ms)
        bottomBar.setVoiceHandlerListener(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onRecordFinish(int seconds, String voiceFilePath, boolean isSend) {
                if (!isSend) {
                    bottomBar.resetVoiceState();
                }
                File file = new File(voiceFilePath);
                if (!file.exists() || file.length() == 0) {
                    showToast("录音权限可能被禁用，请检查权限设置");
                    return;
                }
                sendFile("", 3, voiceFilePath, seconds * 1000L);
            }
        });
        if (adapter != null) {
            initAfterAdapter();
        }
        loadChatTarget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
        clearUnreadIm();
        // the custom faces may have changed on the manager the face board opens
        if (bottomBar != null) {
            bottomBar.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseExtra();
    }

    @Override
    protected void onDestroy() {
        onFinishRead();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (handleBackIntercept()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The pictures picked in the gallery (PhotoPicker answers under PictureConfig.CHOOSE_REQUEST) are sent one by one;
     * the camera of 拍摄 (10003) answers a picture or a video, sent as the message tab sends them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003 && resultCode == RESULT_OK && data != null) {
            String photo = data.getStringExtra("RETURN_KEY_PIC");
            String video = data.getStringExtra("RETURN_KEY_VIDEO");
            if (!TextUtils.isEmpty(photo)) {
                sendFile("", 1, photo, 0);
            } else if (!TextUtils.isEmpty(video)) {
                sendFile("", 5, video, FileCheckUtil.getVideoDuration(video));
            }
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK && data != null) {
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
                if (StringUtil.isImagePath(path)) {
                    sendFile("", 1, path, 0);
                }
            }
        }
    }

    /** Taps and long presses on the messages: a long press offers forward, quote and, on your own sent message, recall. */
    private final ChatListPresenter.ChatItemListener messageActions = new ChatListPresenter.ChatItemListener() {
        @Override
        public void onItemClick2(View view, IM im, int listPosition) {
            onBeforeClick(im);
            // a voice message plays from its row (fetched from the server first), as the chat rows of a post play one
            if (im.getFileType() == 3) {
                if (voicePlayer == null) {
                    voicePlayer = new ChatAdapter(IMConverDetailsAct.this);
                }
                voicePlayer.onItemClick2(view, im, listPosition);
            } else if (im.getFileType() == 9) {
                openFileDownload(im);
            }
        }

        @Override
        public boolean onItemLongClick2(View view, IM im, int listPosition) {
            showMessageMenu(view, im);
            return true;
        }

        @Override
        public boolean shouldSkipClick(IM im) {
            return IMConverDetailsAct.this.shouldSkipClick(im);
        }
    };

    protected void showMessageMenu(View anchor, IM im) {
        ActionMenu.PopupMenuBuilder builder = ActionMenu.create(anchor).setExtInfo(im)
                .addItem(new ActionMenu.PopupMenuItem(0, "转发"))
                .addItem(new ActionMenu.PopupMenuItem(1, "引用"));
        if (im.getFromAccount() == myAccountId && im.getImId() > 0) {
            builder.addItem(new ActionMenu.PopupMenuItem(2, "撤回"));
        }
        addMoreMenus(builder, im);
        builder.setMenuListener(new ActionMenu.MenuListener() {
            @Override
            public void onItemSelected(int position, ActionMenu.PopupMenuItem item, Object data) {
                IM target = (IM) data;
                if (item.getId() == 0) {
                    startTransmitSelect(target);
                } else if (item.getId() == 1) {
                    quoteIm(target);
                } else if (item.getId() == 2) {
                    recallIm(target);
                }
            }
        }).show();
    }

    /** Takes back your own message: the server drops it, then the chat and the local store do. */
    protected void recallIm(final IM im) {
        GroupController.revocationIm(im.getImId(), new GroupController.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // the row becomes the notice the chat draws for your own recall (a text keeps its words for "重新编辑")
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("msg", "你撤回了一条消息");
                values.put("filetype", 0);
                values.put("type", 99);
                JSONObject ext = new JSONObject();
                try {
                    ext.put("self", 1);
                    if (im.getFileType() == 0) {
                        ext.put("ext_content", im.getMsg());
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                values.put("extJson", ext.toString());
                ImDbHelper.updateIm(self, im.getImId(), values);
            }
        });
    }

    // ---------- identity of the conversation ----------

    public long getToAccountId() {
        return accountId;
    }

    public int getRoomType() {
        return imGroupId > 0 ? 1 : 0;
    }

    protected int getRoomPrivacy() {
        return 0;
    }

    public int getPrivacyFlag() {
        return getRoomPrivacy();
    }

    protected int getShowFlag() {
        return 0;
    }

    /** The key this page's observers are registered under. */
    public String getSessionId() {
        return accountId + "_" + imGroupId + "_" + getShowFlag();
    }

    /** The local thread of the message (made when missing). */
    protected long findGroupId(IM im) {
        return ImThreadManager.getThreadIdForIm(this, im);
    }

    // ---------- sending ----------

    /** Fills the message's sender, recipient and time for this conversation. */
    public void prepareForSend(IM im) {
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setToAccount(accountId);
        im.setImGroupId(imGroupId);
        im.setRoomType(getRoomType());
        if (im.getDate() == 0) {
            im.setDate(System.currentTimeMillis());
        }
        prepareIm(im);
        prepareSend(im);
        groupId = findGroupId(im);
        im.setGroupId(groupId);
    }

    protected void prepareIm(IM im) {
    }

    protected void prepareSend(IM im) {
    }

    protected boolean canSend() {
        return true;
    }

    protected void onBeforeSend() {
    }

    /** Stores the message and sends it; the list shows it at once. */
    protected void sendIm(IM im) {
        if (!canSend()) {
            return;
        }
        onBeforeSend();
        IMForDisplay item = im instanceof IMForDisplay ? (IMForDisplay) im
                : (IMForDisplay) BaseApplication.getInstance().resolveObject(im);
        MessageSender.getInstance().send(this, 9, item);
        BaseApplication.getInstance().onObjectChanged(item);
        onAfterSendIm(item);
        onSendDataSetChanged();
        scrollToBottom();
    }

    public void sendTextMsg(String text) {
        if (text == null || text.trim().length() == 0) {
            return;
        }
        IM im = new IM();
        im.setMsg(text);
        im.setFileType(0);
        prepareForSend(im);
        sendIm(im);
    }

    /** Sends a file message: name, file type, local path and length (seconds, for media). */
    public void sendFile(String name, int fileType, String path, long fileTime) {
        IM im = new IM();
        im.setFileType(fileType);
        im.setMsg(name == null ? "" : name);
        if (path != null) {
            File file = new File(path);
            im.setFilePath(path);
            im.setFileName(file.getName());
            im.setFileSize(file.length());
            im.setNeedToUpload(true);
        }
        im.setFileTime(fileTime);
        prepareForSend(im);
        sendIm(im);
    }

    protected void onAfterSendIm(IM im) {
    }

    protected void onSendDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void onSendDataChanged2() {
        onSendDataSetChanged();
    }

    /** The conversation messages go to: the room, else the group. */
    public long getChatTargetId() {
        return roomId > 0 ? roomId : imGroupId;
    }

    /** Stores a message made here in its thread; returns the thread's id. */
    protected long insertMessage(IM im) {
        long threadId = findGroupId(im);
        im.setGroupId(threadId);
        ImDbHelper.insertIm(this, im);
        notifyImAdded(im);
        return threadId;
    }

    /** A message made here was stored; subclasses that send it their own way do so here. */
    protected void notifyImAdded(IM im) {
    }

    /** Sends a text as a message of this conversation. */
    protected IM buildTextIm(String text) {
        IM im = new IM();
        im.setMsg(text == null ? "" : text);
        im.setFileType(0);
        prepareForSend(im);
        sendIm(im);
        return im;
    }

    protected boolean canSendLocation() {
        return LocationSupport.isSupported();
    }

    /** Covers the input bar with a notice (muted, waiting for an identity). */
    protected View showSilentTip(String message) {
        return bottomBar == null ? null : bottomBar.showSilentTip(message);
    }

    /** Scrolls the list to the message with this server id, if it is loaded. */
    public void scrollToIm(long imId) {
        if (adapter == null || imList == null) {
            return;
        }
        int index = adapter.indexOfIm(imId);
        if (index >= 0) {
            imList.scrollToPosition(index + adapter.getHeaderLayoutCount());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        contextMenuInfo = menuInfo;
    }

    /** The praise set offered on this page's messages (0, the default set). */
    protected int getPraiseType() {
        return 0;
    }

    /** Leaves the message-picking mode. */
    protected void closeEditMode(boolean animated) {
        finishEditMode(animated);
    }

    protected void finishEditMode(boolean animated) {
        if (adapter != null) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
        ImMessageManager.getInstance().clearSelection();
        if (bottomBar != null) {
            bottomBar.hideMultiSelectBar(animated);
        }
    }

    /** Tints the message list (the anonymous mode has its own background). */
    protected void onUnreadUpdate(int colorRes) {
        if (imList != null) {
            imList.setBackgroundColor(getResources().getColor(colorRes));
        }
    }

    // ---------- forwarding ----------

    protected Class getTransmitTargetActivity() {
        return null;
    }

    /** Opens the list of conversations to forward the message to (this one left out). */
    public void startTransmitSelect(IM im) {
        Class target = getTransmitTargetActivity();
        if (target == null || im == null) {
            return;
        }
        transmitIm = im;
        // The target list forwards what ImMessageManager holds: this one message.
        ImMessageManager.getInstance().clearTransmitList();
        ImMessageManager.getInstance().addTransmitIm(im);
        TransmitTargetFilter filter = new TransmitTargetFilter();
        filter.toAccountId = accountId;
        filter.imGroupId = imGroupId;
        filter.talkChannel = getShowFlag();
        Intent intent = new Intent(this, target);
        intent.putExtra("ARG_FILTER", filter);
        startActivityForResult(intent, REQUEST_TRANSMIT);
    }

    /** Translates the voice message's recording again. */
    public void reTranslateVoice(IM im) {
    }

    // ---------- list ----------

    /** The message list's adapter: the conversation's messages, drawn as the room chats draw them. */
    protected IMNewAdapter createAdapter(Cursor cursor) {
        return new IMNewAdapter(this, new ArrayList<IMForDisplay>(), imList) {
            @Override
            public ChatListPresenter createPresenter(Activity activity) {
                return new AldeRioImHelper(activity);
            }
        };
    }

    public void scrollToBottom() {
        if (adapter != null && imList != null && adapter.getItemCount() > 0) {
            imList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** Scrolls to the newest message when the list is already near it; returns whether it did. */
    public boolean scrollToBottomIfNeeded() {
        if (imList == null || adapter == null) {
            return false;
        }
        if (!imList.canScrollVertically(1)) {
            scrollToBottom();
            return true;
        }
        return false;
    }

    protected void onRefreshDone() {
        if (springView != null) {
            springView.onFinishFreshAndLoad();
        }
    }

    protected void updateGiveMode() {
    }

    protected void onImClickTrack(long imId) {
    }

    // ---------- page hooks ----------

    protected void readIntentExtras() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initTopbar(Bundle savedInstanceState) {
    }

    protected void initSpringView() {
    }

    protected void initAfterAdapter() {
    }

    protected void loadChatTarget() {
    }

    protected void onContactLoaded() {
    }

    protected void refreshTitle() {
    }

    protected void clearUnreadIm() {
    }

    protected void onFinishRead() {
    }

    protected void onResumeRefresh() {
    }

    protected void onPauseExtra() {
    }

    protected void onLeaveRoom() {
    }

    protected void releaseResources() {
    }

    protected void resetEditableLayout() {
    }

    protected void onPanelStateChanged(boolean shown) {
    }

    protected void onMsgCount(int count) {
    }

    protected boolean handleBackIntercept() {
        return false;
    }

    protected void registerEventBus() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void onEventMainThread(Intent intent) {
        // "重新编辑" on your recall notice puts the recalled words back in the input bar
        if ("com.calnonia.lx.help.group.ACTION_REVOCATION_RE_EDIT".equals(intent.getAction()) && bottomBar != null) {
            bottomBar.getIM_Text_Edit().setText(intent.getStringExtra("msg"));
        }
    }

    public void onEventMainThread(EventMessage event) {
    }

    // ---------- message actions ----------

    protected void addMoreMenus(ActionMenu.PopupMenuBuilder builder, IM im) {
    }

    protected void collectIms() {
    }

    protected void quoteIm(IM im) {
    }

    protected void openFileDownload(IM im) {
    }

    protected void onOpenProfile(IM im) {
    }

    protected void onSaveToCloud(IM im) {
    }

    protected void onReportIm(IM im) {
    }

    protected void onCheckIm(IM im) {
    }

    protected void onSendLocation(IM im) {
    }

    protected void onBeforeClick(IM im) {
    }

    protected void onImageSelect(IM im) {
    }

    protected void onShareLinkIm(IM im) {
    }

    protected void onStartChat(IM im) {
    }

    protected void onVoiceCallIm(IM im) {
    }

    protected void openAppointment(IM im) {
    }

    protected void openContactDetail() {
    }

    protected void openFastReplySetting() {
    }

    public void onPublish(IM im) {
    }

    public void onTransmitToFriend(IM im) {
    }

    public void openLink(IM im) {
    }

    public boolean shouldSkipClick(IM im) {
        return false;
    }

    public void onContentItemClick(ReminderItem item) {
    }

    public void onMessageBarClick(ReminderItem item) {
    }

    public void onTick(String key, long time) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }
}
