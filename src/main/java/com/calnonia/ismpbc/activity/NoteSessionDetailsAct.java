/*
 * Shows one note conversation as a chat-style list and lets the user post text, voice, picture and
 * video notes into it. Pages are requested by loadNotes and merged by NoteListCallback and
 * NoteListApplier into the shared notes list, which NoteAdapter renders once the room info has
 * loaded. Sent notes and notes delivered as events go through addNote. One VoiceRecorder plays
 * voice notes, with playingNoteId and playingSeekBar marking the live row. replyTarget holds the
 * note being replied to, and its id becomes the parent id of the next note sent.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TargetCommentIMView;
import com.calnonia.ismpbc.view.TopbarForDetail;
import com.calnonia.plugin.im.IMQuoteLayout;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;
import com.calnonia.util.VideoPlayUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.sync.MediaUploader;
import app.task2.AsyncTaskCallable;
import app.task2.ObjectArrayTask;
import app.task2.ObjectAsyncTask;
import app.voice.VoiceRecorder;
import upload.UploadProgressListener;
import com.calnonia.util.ToastUtil;
import message.MessageSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NoteSessionDetailsAct extends BaseActivity {
    private AppBarLayout appBarLayout;
    CusCanRefreshLayout refreshLayout;
    private TopbarForDetail topbar;
    private BottomIMBar bottomBar;
    protected TargetCommentIMView targetCommentView;

    protected VoiceRecorder voicePlayer;//用于播放语音
    protected CusVoiceSeekBarView playingSeekBar; //正在播放的语音条
    /**
     * Id of the voice note being played. It is set to -1 when playback stops and is compared with
     * each row's id while binding.
     */
    private long playingNoteId;
    private AldeRioInfo homeInfo;
    private long joinId;
    private long homeId;
    private NoteAdapter adapter;
    private Comparator<Note> comparator;
    /**
     * Backs the adapter. NoteListApplier clears it, appends to it or prepends to it as pages
     * arrive.
     */
    ArrayList<Note> notes = new ArrayList<>();
    /**
     * Id of the comment to jump to on the first load. It is passed with each request until the
     * first applied page zeroes it.
     */
    long targetCommentId = 0;
    private long noteId = 0;

    /**
     * Set from the intent when a target comment is given. It turns off once a page shorter than
     * the page size arrives, and until then it steers how pages are merged and which ids bound the
     * next request.
     */
    boolean hasTargetComment = false;
    /**
     * True until the first page is applied. That page replaces the list and sets the initial
     * scroll position.
     */
    boolean firstLoad = true;
    private String sessionId = "";
    protected ReplyTarget replyTarget = new ReplyTarget();
    /**
     * Becomes 1 after the sensitive-word warning has been shown, and is then sent with every later
     * note.
     */
    private int sensitiveFlag = 0;
    private MediaUploader mediaUploader;
    private class NoteAdapter extends BaseMultiItemQuickAdapter<Note, BaseViewHolder> {
        public NoteAdapter(List<Note> data) {
            super(data);
            // Rows of type 99990 use the left layout and rows of type 99991 the right one.
            // bindVoiceItem maps the same types to seek bar side 0 and 1.
            addItemType(99990, R.layout.item_note_session_im_left);
            addItemType(99991, R.layout.item_note_session_im_right);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Note note) {

            //------------------------------------------设置内容--------------------------------------
            final TextView txt_content = helper.getView(R.id.content_text);
            // Row holders are reused by the RecyclerView, so width, text and visibility are reset
            // before binding. Without this, a row would show leftovers from an earlier note.
            txt_content.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            txt_content.setText("");
            txt_content.setVisibility(View.VISIBLE);
            final View measureFrame =  helper.getView(R.id.measure_frame);
            if (measureFrame instanceof CusMeasureSizeFromTailLayout) {
                ((CusMeasureSizeFromTailLayout) measureFrame).refresh();
            }
            measureFrame.setVisibility(View.VISIBLE);

            final CusPersonLogoView logoView = helper.getView(R.id.logo);
            View subscribeAccountLogoFrame = helper.getView(R.id.subscribe_account_logo_frame);
            ImageView ivSubscribeAccountLogo = helper.getView(R.id.subscribe_account_logo);
            logoView.setVisibility(View.GONE);
            subscribeAccountLogoFrame.setVisibility(View.GONE);

            // Notes by the room's creator show the room logo, including the current user's notes
            // when they are the creator. The user's other notes show their own contact, and
            // everyone else's contact is fetched asynchronously. homeInfo is non-null here because
            // the adapter is only created after it loads.
            if (note.getSenderAid() == BaseApplication.getInstance().getUserId()) {
                if (homeInfo.getCreatorAid() == BaseApplication.getInstance().getUserId()) {
                    subscribeAccountLogoFrame.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self,
                            ivSubscribeAccountLogo,
                            ImageUrlUtil.buildImageUrl(homeInfo.getLogo()));
                } else {
                    logoView.setVisibility(View.VISIBLE);
                    logoView.bindContact(BaseApplication.getInstance().getContact2());
                }
            } else if (homeInfo.getCreatorAid() == note.getSenderAid()) {
                subscribeAccountLogoFrame.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadImage(self,
                        ivSubscribeAccountLogo,
                        ImageUrlUtil.buildImageUrl(homeInfo.getLogo()));
            } else {
                logoView.setVisibility(View.VISIBLE);
                EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class,
                        note.getSenderAid(), false, new EntityCacheController.AbsCacheCallback<CloudContact>() {
                            @Override
                            public void onLoaded(final CloudContact contact, boolean isChanged, JSONObject json) {
                                logoView.bindContact(contact);
                            }

                            @Override
                            public void onNotCached() {

                            }

                            @Override
                            public void onError(String errMsg) {

                            }
                        });
            }

            if (!TextUtils.isEmpty(note.getContent())) {
                txt_content.setText(note.getContent());
            } else {
                txt_content.setVisibility(View.GONE);
            }
            View imageFrame = helper.getView(R.id.image_frame);
            imageFrame.setVisibility(View.GONE);
            ImageView image = helper.getView(R.id.image);

            //视频
            View videoFrame = helper.getView(R.id.video_frame);
            TextView tv_video_time = helper.getView(R.id.video_time);
            videoFrame.setVisibility(View.GONE);

            //语音
            View voiceFrame = helper.getView(R.id.voice_frame);
            voiceFrame.setVisibility(View.GONE);

            // File type 1 or 2 shows an image and type 3 a voice bar. Any other type with a file
            // path shows a video thumbnail with its duration.
            if (!TextUtils.isEmpty(note.getFilePath())) {
                if (note.getFileType() == 1 || note.getFileType() == 2) {
                    imageFrame.setVisibility(View.VISIBLE);
                    WidgetUtil.loadImageMessage(self, null, note.getFilePath(), null, note.getFileType(), image, null, 0, 0);
                } else if (note.getFileType() == 3) {
                    voiceFrame.setVisibility(View.VISIBLE);
                    bindVoiceItem(helper, note);
                } else {
                    videoFrame.setVisibility(View.VISIBLE);
                    imageFrame.setVisibility(View.VISIBLE);

                    int fileTime = note.getFileTime();
                    if (fileTime <= 0) {
                        tv_video_time.setVisibility(View.GONE);
                    } else {
                        // For a fileTime of 125, the label is built from 2 minutes and 5 seconds.
                        // Zero or negative durations hide the label.
                        int m_video_Time = fileTime / 60;
                        int s_video_Time = fileTime % 60;
                        tv_video_time.setText(DateUtil.padTwoDigits(m_video_Time) + ":" + DateUtil.padTwoDigits(s_video_Time));
                    }

                    String fileImagePath = note.getFileImagePath();
                    ImageLoader2.getInstance().loadImage(self, image, fileImagePath);

                    videoFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The playable URL joins the stored file path with the server domain,
                            // while the thumbnail path is normalized on its own.
                            String normalizeUrl = ImageUrlUtil.joinUrl(note.getFilePath(),ServerUrls.domainUrl);
                            String url = ImageUrlUtil.normalizeUrl(note.getFileImagePath());
                            VideoPlayUtil.openVideo(self, normalizeUrl, url, "", false, 0L);
                        }
                    });
                }
            }

            IMQuoteLayout quoteFrame =  helper.getView(R.id.quote_frame);
            WidgetUtil.bindNoteQuote(self, note, quoteFrame);

            final View contentFrame = helper.getView(R.id.content_frame);
            // One long-press listener serves the text, image, video and voice frames, and it
            // anchors the menu to the whole content frame.
            View.OnLongClickListener longClickAction = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showNoteMenu(note, contentFrame);
                    return true;
                }
            };
            imageFrame.setOnLongClickListener(longClickAction);
            videoFrame.setOnLongClickListener(longClickAction);
            voiceFrame.setOnLongClickListener(longClickAction);
            txt_content.setOnLongClickListener(longClickAction);
            // Highlights this row when its id matches the one set through WidgetUtil.setShiningId
            // during target positioning.
            WidgetUtil.checkShiningView(helper.getView(R.id.item_root), note.getId());
        }

    }

    /**
     * Ignores a note whose id is already in the adapter data, so a note that arrives both from the
     * send response and from an event appears once. Otherwise it appends the note, collapses the
     * app bar and scrolls to the new last row.
     */
    private void addNote(final Note note) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getId() == note.getId()) {
                return;
            }
        }
        adapter.getData().add(note);
        adapter.notifyDataSetChanged();
        appBarLayout.setExpanded(false, true);
        RecyclerViewUtil.scrollToLast(refreshLayout.getRecyclerView(), adapter.getData().size());
    }

    /**
     * Waits delayTime before adding, and skips the note if a note with the same id is in the list
     * by then. Nothing is added when no adapter is passed.
     */
    private void addNoteDelayed(final Note note, final BaseQuickAdapter<Note, ?> targetAdapter, final long delayTime){
        bottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < notes.size(); i++) {
                    if (notes.get(i).getId() == note.getId()) {
                        return;
                    }
                }
                if (targetAdapter == null) {
                    return;
                }
                addNote(note);
            }
        }, delayTime);
    }

    /**
     * A loaded note takes priority. Without one, a placeholder note built from the room info and
     * the current user's contact fills the top bar. If both are null, the top bar is left
     * unchanged.
     */
    private void updateTopbarData(AldeRioInfo roomInfo, Note note) {
        if (roomInfo == null && note == null) {
            return;
        }
        if (note != null) { //更新关注号数据
            topbar.setDataForSubscribeAccount(note);
        } else {
            Note virtualNote = new Note();
            virtualNote.setNoteToHome(roomInfo);
            virtualNote.setNoteJoinPerson(BaseApplication.getInstance().getContact2());
            topbar.setDataForSubscribeAccount(virtualNote);
        }
    }

    /**
     * Tells the refresh layout, after each refresh completes, whether target mode is still on.
     */
    final void resetLoadMoreFlag(){
        refreshLayout.setResetAutoLoadMoreFlagToEnableWhenRefreshComplete(hasTargetComment);
    }

    /**
     * Blank input is dropped. Otherwise the keyboard is hidden, a waiting tip is shown and the
     * text is sent with no file data.
     */
    private void sendText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        bottomBar.toggleSoftInput(false);
        showWaiting();
        sendComment(text, "");
    }

    private void sendComment(String text, String fileDetailJson) {
        // The parent id must be read before clearInput, because clearInput resets
        // replyTarget.targetId to 0.
        long parentNoteId = replyTarget == null ? 0 : replyTarget.targetId;
        clearInput();
        AldeRioApi.sendNote(homeId, 10001, joinId, parentNoteId
                , text, fileDetailJson, "", sensitiveFlag,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        // The returned "note" object is added after 300 ms through addNoteDelayed,
                        // which skips it if the same id is in the list by then.
                        dismissTipDelayed();
                        EventBus.getDefault().post(new Intent("EVENT_UPDATE_RMSG_LIST"));
                        bottomBar.getIM_Text_Edit().setText("");
                        json = json.optJSONObject("note");
                        Note newNote = new Note(json);
                        addNoteDelayed(newNote, adapter, 300);
                    }

                    @Override
                    public void onFailureDetail(Object tag, String errMsg, String detail) {
                        // When sensitiveList appears after the start of the failure detail, the
                        // sensitive-word warning is offered instead of an error. Once that warning
                        // is shown, sensitiveFlag switches to 1 for later sends.
                        if (detail.indexOf("sensitiveList") > 0) {
                            boolean show = SensitiveWordChecker.showSensitiveWarning(self, detail);
                            if (show) {
                                sensitiveFlag = 1;
                            }
                        } else {
                            showError(errMsg);
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String errMsg) {
                    }
                });
    }

    private void bindVoiceItem(BaseViewHolder helper, final Note note) {
        TextView chat_voice_content = helper.getView(R.id.chat_voice_content);
        View chat_voice_parent = helper.getView(R.id.chat_voice_parent);
        ImageView voice_play = helper.getView(R.id.chat_voice_play);
        CusVoiceSeekBarView seekBarView = helper.getView(R.id.voice_seek_bar);

        // Durations below 1, including 0, are shown as 1.
        chat_voice_content.setText(TimeFormatter.formatVoiceLength(Math.max(note.getFileTime(), 1L)));
        chat_voice_content.setVisibility(View.VISIBLE);

        final AnimationDrawable animation = (AnimationDrawable) voice_play.getDrawable();
        // Seek bar actions drive the shared voicePlayer and keep this row's animation in step.
        // They do nothing before a player exists.
        seekBarView.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.VoiceSeekBarListener() {
            @Override
            public void onStart() {
                if (voicePlayer != null) {
                    voicePlayer.getPlayer().start();
                    if (!animation.isRunning()) {
                        animation.start();
                    }
                }
            }

            @Override
            public void onSeek(int seekPosition) {
                if (voicePlayer != null) {
                    voicePlayer.seekPlayer(seekPosition);
                }
            }

            @Override
            public void onPause() {
                if (voicePlayer != null) {
                    voicePlayer.getPlayer().pause();
                    animation.selectDrawable(0);
                    animation.stop();
                }
            }
        });

        // The row for the playing note animates, shows its seek bar and becomes playingSeekBar,
        // seeded with the player's current position so a rebind continues from that point.
        // voicePlayer exists here because playVoice sets playingNoteId to a note id only after
        // creating the player.
        if (note.getId() == playingNoteId) {
            if (!animation.isRunning()) {
                animation.start();
            }
            if (playingSeekBar != null && playingSeekBar.getTargetId() == note.getId()) {
                seekBarView.setVisibility(View.VISIBLE);
            } else{
                seekBarView.setVisibility(View.VISIBLE);
            }
            playingSeekBar = seekBarView;
            playingSeekBar.setTargetId(note.getId());
            playingSeekBar.setVoiceData(note.getFileTime(), voicePlayer.getCurrentPosition(), false,note.getItemType() == 99990 ? 0 : 1, voicePlayer.getPlayer());
        } else {
            // Every other row stops its animation after 100 ms and hides the seek bar, leaving
            // only the duration text.
            voice_play.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.stop();
                    animation.selectDrawable(0);
                }
            }, 100);

            if (playingSeekBar != null && playingSeekBar.getTargetId() == note.getId()) {
                seekBarView.setVisibility(View.GONE);
            } else {
                seekBarView.setVisibility(View.GONE);
            }
            chat_voice_content.setVisibility(View.VISIBLE);
        }
        // 语音
        View click_frame = helper.getView(R.id.click_frame);
        click_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays from the downloaded temp path. playVoice fetches the file first when that
                // path is missing or points to no file.
                playVoice(note, note.getTempFilePath(), VoiceRecorder.MUSIC_STREAM);
            }
        });
    }

    private void setPlayingNoteId(long playingNoteId) {
        this.playingNoteId = playingNoteId;
    }

    /**
     * The first call, made after the room info loads, creates the adapter over the notes list with
     * an empty view. Later calls only refresh it.
     */
    private void initData() {
        if (adapter == null) {
            adapter = new NoteAdapter(notes);
            adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
            refreshLayout.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts oldest first by create time. Collections.sort is stable, so notes with equal times
     * keep their current order. Does nothing before the adapter exists.
     */
    final void sortNotes() {
        if (comparator == null) {
            comparator = new Comparator<Note>() {
                @Override
                public int compare(final Note o1, final Note o2) {
                    if (o1.getCreateTime() > o2.getCreateTime()) {
                        return 1;
                    } else if (o1.getCreateTime() < o2.getCreateTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        if (adapter != null) {
            Collections.sort(adapter.getData(), comparator);
        }
    }


    private void loadNotes(final String filterText) {
        long beforeNoteId = 0l;
        long afterNoteId = 0l;
        // A plain load outside target mode asks for at least 20 notes and at least as many as are
        // shown, so 35 shown notes give a page size of 35. Filtered loads and target mode use 20.
        int pageSize = TextUtils.isEmpty(filterText) && !hasTargetComment ? Math.max(20, notes.size()) : 20;

        // Only target mode sends bounds. A plain load passes the last note's id as beforeNoteId,
        // and a filtered load passes the first note's id as afterNoteId. An empty list, or a load
        // outside target mode, sends 0 for both.
        if (hasTargetComment) {
            if (TextUtils.isEmpty(filterText)) {
                if (notes.isEmpty()) {
                    beforeNoteId = 0l;
                } else {
                    //向后加载数据
                    beforeNoteId = notes.get(notes.size() - 1).getId();
                }
            } else {
                if (notes.isEmpty()) {
                    afterNoteId = 0l;
                } else {
                    afterNoteId = notes.get(0).getId();
                }
            }
        }
        // NoteListApplier merges the reply using this call's filter text and page size.
        NoteListCallback callback = new NoteListCallback(this, filterText, pageSize);
        AldeRioApi.loadNotes(homeId, 10001, joinId, beforeNoteId, afterNoteId, targetCommentId, filterText, pageSize, callback);
    }

    protected void clearReplyTarget() {
        replyTarget.targetId = 0;
    }

    /**
     * Hides the quote bar and drops the reply target, so the next note is not sent as a reply.
     */
    protected void clearInput() {
        bottomBar.hideQuote();
        clearReplyTarget();
    }

    /**
     * Uploads the recording in a background callable. It then sends the recording as a note
     * holding one voice MediaResource (type 3, with its duration and uploaded path) and null text.
     */
    private void uploadVoice(String voicePath, int voiceDuration){
        showWaiting();
        ObjectAsyncTask.builder(new ObjectArrayTask() {
            @Override
            public void deliver(Object... results) {
                String voice_url = (String) results[0];
                if (TextUtils.isEmpty(voice_url)) {
                    showError("上传音频失败");
                } else {
                    MediaResource mr = new MediaResource();
                    mr.setFileType(3);
                    mr.setFileTime(voiceDuration);
                    mr.setFilePath(voice_url);
                    ArrayList<MediaResource> list = new ArrayList<>();
                    list.add(mr);
                    Gson gson = new Gson();
                    String json = gson.toJson(list);
                    sendComment(null, json);
                }
            }
        }).setCallable(new AsyncTaskCallable() {
            @Override
            public Object run() {
                String result = "";
                try {
                    File voiceFile = new File(voicePath);
                    String apiUrl = MessageSender.uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2()
                            + "&uploadType=3&originalFlag=1&uploadModule=2";
                    ToastUtil.log("订阅号留言音频上传", "文件长度 -- " + voiceFile.length() + " 字节    路径 -- " + voicePath);
                    result = HttpClient.uploadFile(apiUrl, voicePath, new UploadProgressListener() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onProgress(long transferredBytes, long totalBytes, float curSpeed, float avgSpeed) {
                        }
                    });
                    // A null response is treated as empty. The result is the trimmed "filePath"
                    // field, or empty if that field is absent, and any exception or
                    // OutOfMemoryError returns null. deliver reports both empty and null as an
                    // upload failure.
                    String uploadspromgress = result == null ? "" : result;
                    String parsed = JsonUtil.parseField(uploadspromgress, "filePath", String.class);
                    return (parsed != null ? parsed : "").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).execute();
    }

    private void uploadPicture(final String path) {

        showWaiting();
        // The callback is set on the shared mediaUploader on every call, replacing the one from
        // any earlier upload.
        mediaUploader.setMediaCallback(new MediaUploader.UploadCallback() {
            @Override
            public void onError() {
                showError("上传失败");
            }

            @Override
            public void onSuccess(ArrayList<MediaResource> mediaResources) {
                if (mediaResources != null) {
                    String json = new Gson().toJson(mediaResources);
                    sendComment("", json);
                }
            }

            @Override
            public void onProgress() {

            }
        });

        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(path);
        ArrayList<MediaResource> mediaResources = WidgetUtil.buildMediaResources(imgList);
        String url = ImageUrlUtil.buildUploadPath(1, 2, 1);
        String bigUrl = ImageUrlUtil.buildUploadPath(1, 1, 1);
        // Uploads only when the path is non-empty and at least one resource was built from it.
        if (!TextUtils.isEmpty(path) && !mediaResources.isEmpty()) {
            mediaUploader.uploadMediaFiles(url, bigUrl, mediaResources);
        }
    }

    private void uploadVideo(final String videoPath){
        showWaiting();

        MediaUploadHandler mediaUploadHandler = new MediaUploadHandler(self);
        // A success with at least one resource sends the resources as a note. A null or empty
        // success, and any failure, show an error.
        mediaUploadHandler.setCallback(new MediaUploadHandler.UploadCallback() {
            @Override
            public void onFailure() {
                showError("上传失败");
            }

            @Override
            public void onSuccess(ArrayList<MediaResource> mediaResources) {
                if (mediaResources != null && mediaResources.size() > 0) {
                    String json = new Gson().toJson(mediaResources);
                    sendComment("", json);
                }else{
                    showError("上传失败");
                }
            }

            @Override
            public void onComplete() {

            }
        });
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(videoPath);
    }

    /**
     * Registers for EventBus events. onActivityDestroyed unregisters.
     */
    @Override
    public void afterContentSet() {
        //注册事件
        eventBus.register(this);
    }

    /**
     * Runs finalInvoke at once when voicePath names an existing file. Otherwise it downloads the
     * note's remote file on a new thread into the user's AUDIO directory as createTime plus ".amr"
     * (createTime 123 gives 123.amr). It records that file as the note's temp path and runs
     * postInvoke on the UI thread unless the activity is finishing. A note with no remote path
     * only shows a toast, a copy of 0 bytes shows a download-failed toast, and exceptions are
     * swallowed.
     */
    protected void ensureVoiceFile(final Note note, final String voicePath, final Runnable finalInvoke, final Runnable postInvoke) {
        if (StringUtil.isNotEmpty(voicePath) && new File(voicePath).exists()) {
            if (finalInvoke != null) finalInvoke.run();
        } else {
            if (TextUtils.isEmpty(note.getFilePath())) {
                Toast.makeText(self, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = note.getFilePath();
                        String createTime = note.getCreateTime() + "";
                        String fileName = StoragePaths.getUserDir("AUDIO");
                        fileName = FileUtil.ensureDir(fileName, createTime + ".amr", true) + File.separator + createTime + ".amr";
                        long count = FileUtil.copyFile(ImageUrlUtil.normalizeUrl(filePath), fileName);
                        if (count > 0) {
                            note.setFilePath(filePath);
                            note.setTempFilePath(fileName);
                            if (!self.isFinishing() && postInvoke != null) {
                                self.runOnUiThread(postInvoke);
                            }
                        } else {
                            ToastUtil.showToast(self, "下载失败", 0);
                        }
                    } catch (Exception e) {
                        //没写日志
                    }
                }
            }).start();
        }
    }

    /**
     * Without storage permission, permission is requested and this tap does nothing more. The
     * player is created once, and a finished clip stops playback.
     */
    protected void playVoice(final Note note, final String voicePath,final int audioStreamMode) {
        if (!self.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            self.requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }

        if (voicePlayer == null) {
            voicePlayer = new VoiceRecorder(self);
            voicePlayer.setCallback(new VoiceRecorder.RecordCallbackAdapter() {
                @Override
                public void onPlayComplete() {
                    stopVoicePlayback();
                }
            });
        }

        // If the file had to be downloaded, the second runnable calls playVoice again with the new
        // temp path, which then takes the local-file branch.
        ensureVoiceFile(note, voicePath, new Runnable() {
            @Override
            public void run() {
                // Tapping the playing note stops it and sets the id to -1. Tapping another note
                // while one plays switches to that note, and with nothing playing the clip starts.
                // The full refresh lets bindVoiceItem redraw the animations and seek bars.
                if (playingNoteId > 0) {
                    if (playingNoteId == note.getId()) {
                        voicePlayer.stopPlayback();
                        setPlayingNoteId(-1l);
                        setVoicePlaying(false);
                    } else {
                        voicePlayer.stopPlayback();
                        setPlayingNoteId(note.getId());
                        voicePlayer.startPlayback(voicePath, audioStreamMode);
                    }
                } else {
                    setVoicePlaying(true);
                    voicePlayer.startPlayback(voicePath, audioStreamMode);
                    setPlayingNoteId(note.getId());
                }
                adapter.notifyDataSetChanged();
            }
        }, new Runnable() {
            @Override
            public void run() {
                String voicePath = note.getTempFilePath();
                playVoice(note, voicePath, audioStreamMode);
            }
        });
    }

    private void setVoicePlaying(boolean b) {

    }

    @Override
    public void finish() {
        // Clears this session's notice before closing.
        QuanAssistantController.getInstance().clearSessionNotice(homeId, sessionId, 1400001);
        super.finish();
    }

    /**
     * 开始回复
     */
    protected void startReply(Note note) {
        //拼接回复的目标
        String content = targetCommentView.buildQuoteText(note);
        // Closing the quote clears the whole reply state through clearInput. The fields set below
        // make the next sent note a reply to this note through targetId.
        bottomBar.showQuote(content, new BottomIMBar.QuoteCloseListener() {
            @Override
            public void onClose() {
                clearInput();
            }
        });
        bottomBar.showVoiceInputMode();
        replyTarget.targetId = note.getId();
        replyTarget.content = note.getContent();
        replyTarget.senderName = note.getName();
        replyTarget.note = note;
        bottomBar.getIM_Text_Edit().requestFocus();
        KeyboardUtil.showSoftInput(self, bottomBar.getIM_Text_Edit(), 0);
    }

    /**
     * Does nothing while recording. Otherwise it stops playback and recording, resets
     * playingNoteId to -1 and refreshes the rows. Exceptions are swallowed.
     */
    public void stopVoicePlayback() {
        try {
            if (voicePlayer != null && !voicePlayer.isRecording()) {
                voicePlayer.stopPlayback();
                voicePlayer.stopRecording();
                setPlayingNoteId(-1l);
                setVoicePlaying(false);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            //没写日志
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_comment_session_details;
    }

    @Override
    protected void bindViews(View contentView) {
        mediaUploader = new MediaUploader();
        appBarLayout = findViewById(R.id.appbar);
        refreshLayout = findViewById(R.id.cus_can_refresh_layout);
        // Pages hold 20 notes, loading starts from the top and keeps the scroll position, and
        // load-more is on but does not trigger automatically.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setLoadFromTopAndStay(true);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.getRecyclerView().setBackgroundResource(R.color.public_bgd);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {

            @Override
            public void onLoadMore() {
                // Load-more passes no filter. Outside target mode, NoteListApplier clears and
                // reloads the list. In target mode, the last note's id is sent as beforeNoteId and
                // the page is appended.
                loadNotes(null);
            }

            @Override
            public void onRefresh() {

                //刷新订阅号留言列表
                loadNotes(IdListJoiner.joinIds(notes));
            }
        });
        // Applies the target-mode value read from the intent before the first load.
        resetLoadMoreFlag();
        //留言栏
        bottomBar = findViewById(R.id.bottom);
        bottomBar.initPhotoWays();
        bottomBar.initSharePanels();
        bottomBar.startVoiceHandlerAction(findViewById(R.id.final_root), 0);
        bottomBar.setSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(bottomBar.getEditString());
            }
        });
        bottomBar.setSendPicInterrupter(new BottomIMBar.SendPicInterrupter() {
            @Override
            public void interrupt(int type) {
                // Type 8001 opens the camera with request code 10003, which onActivityResult
                // handles. Type 8002 opens the photo picker, or asks for the required permissions
                // first.
                if (type == 8001) {
                    ActivityNavigator.openCamera(self, 2, 10003);
                }
                if (type == 8002) {
                    if (PermissionUtil.hasRequiredPermission()) {
                        PhotoPicker.getInstance().openPicker(self, false);
                    } else {
                        PermissionUtil.requestRequiredPermission();
                    }
                }
            }
        });
        bottomBar.setVoiceHandlerListener(new VoiceRecorder.RecordCallback() {
            @Override
            public void onRecordStart() {

            }

            @Override
            public void onRecordFinish(final int secondsLength, final String audioPath,final boolean pullUpSend) {
                // The voice input state is reset unless the recording was sent by pulling up.
                if (pullUpSend == false) {
                    bottomBar.resetVoiceState();
                }
                File voiceFile = new File(audioPath);
                // A missing or empty file stops here, with a hint that recording permission may be
                // off. Otherwise the file is uploaded together with its length in seconds.
                if (!voiceFile.exists() || voiceFile.length()==0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(self, "录音权限可能被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                uploadVoice(audioPath, secondsLength);
            }

            @Override
            public void onRecordFailed() {

            }

            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPlayStop() {

            }

            @Override
            public void onPlayComplete() {


            }

            @Override
            public void onPlayError() {

            }

            @Override
            public void onTooShort() {

            }

            @Override
            public void onBeforeStop() {

            }

            @Override
            public void onCancel() {
            }
        });

        topbar = findViewById(R.id.topbar);
        topbar.setItemVisibility(R.id.right, View.INVISIBLE);
        topbar.setmListener(new TopbarForDetail.TopbarClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        targetCommentView = new TargetCommentIMView(self);
        targetCommentView.setListener(new TargetCommentIMView.TargetCommentListener() {
            @Override
            public void onClose() {
                clearReplyTarget();
            }
        });
        // Room info must arrive before the list is shown, because initData creates the adapter
        // only here and row binding reads homeInfo. If loading it fails, the screen closes.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onLoaded(AldeRioInfo roomInfo, boolean isChanged, JSONObject json) {
                homeInfo = roomInfo;
                initData();
                // With no noteId, the top bar is filled from the room info. Otherwise the note
                // detail loaded below fills it.
                if (noteId == 0) { //为留言单独处理
                    updateTopbarData(homeInfo, null);
                }
            }

            @Override
            public void onNotCached() {
            }

            @Override
            public void onError(String errMsg) {
                ToastUtil.showLongToast(errMsg);
                finish();
            }
        });
        // 针对留言 更新内容数据
        if (noteId > 0) {
            AldeRioApi.loadNoteDetail(noteId, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    Note note = new Note(json);
                    updateTopbarData(homeInfo, note);
                }
                @Override
                public void onFailure(Object tag, String errMsg) {
                }
            });
        }
        // The first page can arrive before the room info. It fills notes, and the adapter shows
        // them once it is created.
        loadNotes(null);
    }

    @Override
    protected void readIntentArgs(Bundle savedState) {
        super.readIntentArgs(savedState);
        // Arguments are read only when the bundle is non-null. A missing home id, or having
        // neither a session id nor a join id, closes the screen. A missing session id is derived
        // from the home id and join id.
        if (savedState != null) {
            homeId = savedState.getLong("BUNDLE_HOME_ID", 0);
            sessionId = savedState.getString("BUNDLE_SESSION_ID", "");
            joinId = savedState.getLong("BUNDLE_JOIN_ID", 0);

            if (homeId == 0 || (TextUtils.isEmpty(sessionId) && joinId == 0)) {
                forceFinish();
                return;
            }

            if (TextUtils.isEmpty(sessionId)) sessionId = Note.generateSessionId(homeId, joinId);
            noteId = savedState.getLong("BUNDLE_NOTE_ID", 0);
            targetCommentId = savedState.getLong("BUNDLE_TARGET_NOTE_COMMENT_ID", 0);
            // Target mode is on whenever a target comment id above 0 is given.
            hasTargetComment = targetCommentId > 0;
        }
    }

    /**
     * 实现eventbus响应事件的方法
     */
    @Override
    public void onEventMainThread(Intent data) {
        // An external clear-quote action drops the current reply target.
        if ("com.calnonia.action_clear_quote_im".equals(data.getAction())){
            clearInput();
        }
        if ("EVENT_UPDATE_RMSG_LIST".equals(data.getAction())) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Note note) {
        try {
            String sessionId = note.getSessionId();
            // Only notes for this session are added, and addNote discards duplicates by id.
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(this.sessionId)) return;
            addNote(note);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. For request 10003, a picture path is used before a video
        // path.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10003) {
            String path = data.getStringExtra("RETURN_KEY_PIC");
            String videoPath = data.getStringExtra("RETURN_KEY_VIDEO");
            if (!TextUtils.isEmpty(path)) {
                uploadPicture(path);
                return;
            }
            if(!TextUtils.isEmpty(videoPath)){
                uploadVideo(videoPath);
                return;
            }

        }
        //是图片视频选择器返回的结果
        if (requestCode == 188) {
            new Thread() {
                @Override
                public void run() {
                    // The selection is read on a background thread, and the first item's path
                    // decides whether the whole batch is handled as images.
                    if (data != null) {
                        //多选结果返回
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        //判断返回的是图片还是视频
                        if (StringUtil.isImageFile(selectList.get(0).getPath())) {
                            //1 说明是图片
                            //1.1 筛选出哪些是压缩后的，哪些是原图
                            List<ImageBean> albumPics = new ArrayList<>();
                            for (int a = 0; a < selectList.size(); a++) {
                                ImageBean imageBean = new ImageBean();
                                // The compressed path is used when present, otherwise the original
                                // path. The bean is marked as an original picture when it was not
                                // compressed.
                                if (selectList.get(a).getCompressPath() != null) {
                                    imageBean.setPath(selectList.get(a).getCompressPath());
                                } else {
                                    imageBean.setPath(selectList.get(a).getPath());
                                }
                                //是否压缩过
                                imageBean.setOriginalPic(!selectList.get(a).isCompressed());
                                albumPics.add(imageBean);
                            }
                            // Remote URLs are skipped, and each local picture is uploaded
                            // separately, so each becomes its own note.
                            for (int a = 0; a < albumPics.size(); a++) {
                                if (!StringUtil.isRemoteUrl(albumPics.get(a).getPath())) {
                                    final String picPath = albumPics.get(a).getPath();
                                    // The upload shows the waiting tip, so it runs on the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadPicture(picPath);
                                        }
                                    });
                                }
                            }

                        } else {
                            //1.2 选择的是视频
                            if (selectList.get(0).getPath().endsWith(".mp4")) {
                                for(int index = 0;index<selectList.size();index++){
                                    String videoPath = selectList.get(index).getPath();
                                }
                            }
                        }

                    }
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open panel of the visible bottom bar, and leaves the screen only
        // when no panel was open.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            if (bottomBar.hideAllPanels()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 取消订阅eventbus
     */
    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
        stopVoicePlayback();
    }

    private void showNoteMenu(final Note note, View contentFrame) {
        if (!isReplyAllowed()) return;
        ActionMenu.PopupMenuBuilder builder = ActionMenu.create(contentFrame);
        builder.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                .setData(note).setItemListener(new ActionMenu.PopupMenuItemListener() {
            @Override
            public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                if (item.getId() == 8) {
                    startReply(note);
                }
            }
        });
        // The menu is shown only for other users' notes. Its single quote item, id 8, starts a
        // reply.
        if (note.getSenderAid() != BaseApplication.getInstance().getUserId()) {
            builder.addItem(new ActionMenu.PopupMenuItem(8, "引用"));
            builder.show();
        }
    }

    private boolean isReplyAllowed() {
        return true;
    }

    /**
     * sendComment sends targetId as the parent note id, and a value of 0 means the note is not a
     * reply.
     */
    public static class ReplyTarget {
        public long targetId;
        public String content;
        public String senderName;
        public Note note;
    }

}
