package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.account.BaseApplication;
import app.chat2.FavoriteManager;
import app.chat2.RedPointCounter;
import app.fragment2.TalkChannelFragment;
import app.fragment2.WatchRoomImFragment;
import app.fragment.BaseFragment;
import app.fragment.LazyFragment;
import app.fragment.SampleFragment;
import remind.RemindSettings;
import com.calnonia.util.ToastUtil;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusTopSelectionPager;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.WritingStatusController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioImHelper;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.AppointmentMsgController;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.RecommendDialog;
import com.calnonia.ismpbc.view.SendToDialog;
import com.calnonia.ismpbc.view.SingleChatTopbar;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.CusMapView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.IMNewAdapter;
import com.calnonia.plugin.im.IMSendTask;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SceneController;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupSingleIMConverDetailsActivity extends GroupImDetailsBaseActivity implements ChatListPresenter.AdapterCallback {
    protected SingleChatTopbar topbar2;
    protected FaceChatListCommentBoardView commentBoard;
    protected ViewGroup talkContainer;
    protected int talkChannel = 1;
    public String[] tabTitles = new String[]{"聊天"};
    protected ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private void stopAudioSession() {
        WritingStatusController.getInstance().stopWriting();
    }

    private void startAudioSession() {
        WritingStatusController.getInstance().reportWriting();
    }

    private void sendArticleMessage(final Article article) {
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getToAccountId());
        im.setSendExtJson(true);
        // File types 29, 30 and 33 match the types passed to SendToDialog in shareArticle,
        // shareComment and shareRmsg. msg holds only the entity id, and the body travels in ext
        // JSON.
        im.setFileType(29);
        im.setDate(System.currentTimeMillis());
        JSONObject extJson = new JSONObject();
        // A JSON failure is only logged. The message is still sent with whatever ext JSON was
        // built up to that point.
        try {
            JSONObject clientJson = new JSONObject();
            clientJson.put("forwardArticle", new JSONObject(article.getBodyJsonStr()));
            extJson.put("clientJson", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJson.toString());
        im.setMsg("" + article.getId());
        im.setStatus(0);

        // The same steps follow in every send method: prepareSend stamps the channel and recipient
        // details, then the groupId field is overwritten for this message. onBeforeSend later
        // reads that field.
        prepareSend(im);
        groupId = findGroupId(im);
        im.setGroupId(groupId);
        sendIm(im);
    }

    private void sendCommentMessage(final Comment comment) {
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getToAccountId());
        im.setSendExtJson(true);
        im.setFileType(30);
        im.setDate(System.currentTimeMillis());
        JSONObject extJson = new JSONObject();
        try {
            JSONObject clientJson = new JSONObject();
            clientJson.put("forwardArticleComment", new JSONObject(comment.getBodyJsonStr()));
            extJson.put("clientJson", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJson.toString());
        im.setMsg("" + comment.getId());
        im.setStatus(0);

        prepareSend(im);
        groupId = findGroupId(im);
        im.setGroupId(groupId);
        sendIm(im);
    }

    private void sendContactCard(CloudContact person) {
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getToAccountId());
        im.setFileType(6);
        im.setDate(System.currentTimeMillis());
        JSONObject extJson = new JSONObject();
        JSONObject clientJson = new JSONObject();
        JSONObject friendProfileSimple = new JSONObject();
        try {
            friendProfileSimple.put("gender", person.getGender());
            friendProfileSimple.put("name", person.getName());
            friendProfileSimple.put("logo", person.getLogo());
            friendProfileSimple.put("aid", person.getAccountId());
            friendProfileSimple.put("age", person.getAge());
            friendProfileSimple.put("des", person.getSignature());
            // Assumes the contact has a business card. An exception here leaves the remaining card
            // fields out of the message.
            friendProfileSimple.put("authJson", person.getBusinessCard().toJson());
            clientJson.put("friendProfileSimple", friendProfileSimple);
            clientJson.put("friendcardaid", person.getAccountId());
            clientJson.put("socialId", person.getSocialId());
            extJson.put("friendcard", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJson.toString());
        im.setMsg("" + person.getAccountId());
        im.setStatus(0);

        prepareSend(im);
        groupId = findGroupId(im);
        im.setGroupId(groupId);

        sendIm(im);
    }

    private void sendLocationMessage(double longitude, double latitude, String locationName) {
        String imgPath = CusMapView.buildStaticMapUrl(longitude, latitude);

        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getToAccountId());
        im.setFileType(8);

        // The lng/lat/location keys are the same ones onShareLinkIm reads back when a location
        // message is opened.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lng", longitude);
            jsonObject.put("lat", latitude);
            jsonObject.put("location", locationName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setMsg(jsonObject.toString());

        im.setDate(System.currentTimeMillis());
        im.setStatus(0);

        prepareSend(im);
        groupId = findGroupId(im);
        im.setGroupId(groupId);

        // The image path is the URL from buildStaticMapUrl, not a local file, so upload is turned
        // off.
        im.setNeedToUpload(false);
        im.setFilePath(imgPath);
        sendIm(im);
    }

    private void sendSelfCard() {
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setFromAccountName(BaseApplication.getInstance().getName2());
        im.setRoomType(getRoomType());
        im.setToAccount(getToAccountId());
        im.setFileType(21);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authJson", BaseApplication.getInstance().getContact2().getBusinessCard().toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(jsonObject.toString());
        im.setSendExtJson(true);
        im.setMsg("" + BaseApplication.getInstance().getUserId());
        im.setStatus(0);

        prepareSend(im);
        groupId = findGroupId(im);
        im.setGroupId(groupId);
        sendIm(im);
    }

    private void sendRmsgMessage(final Rmsg rmsg) {
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getToAccountId());
        im.setSendExtJson(true);
        im.setFileType(33);
        im.setDate(System.currentTimeMillis());
        JSONObject extJson = new JSONObject();
        try {
            JSONObject clientJson = new JSONObject();
            clientJson.put("forwardRmsg", new JSONObject(rmsg.getBodyJsonStr()));
            extJson.put("clientJson", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJson.toString());
        im.setMsg("" + rmsg.getId());
        im.setStatus(0);

        prepareSend(im);
        groupId = findGroupId(im);
        im.setGroupId(groupId);
        sendIm(im);
    }

    private void shareArticle(final Article article) {
        final SendToDialog dialog = new SendToDialog(self, 29, contact, article);
        dialog.setConfirmListener(new RecommendDialog.OnOkListener() {
            @Override
            public void onOk(String extra) {
                sendArticleMessage(article);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void shareComment(final Comment comment) {
        final SendToDialog dialog = new SendToDialog(self, 30, contact, comment);
        dialog.setConfirmListener(new RecommendDialog.OnOkListener() {
            @Override
            public void onOk(String extra) {
                sendCommentMessage(comment);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void shareRmsg(final Rmsg rmsg) {
        final SendToDialog dialog = new SendToDialog(self, 33, contact, rmsg);
        dialog.setConfirmListener(new RecommendDialog.OnOkListener() {
            @Override
            public void onOk(String extra) {
                sendRmsgMessage(rmsg);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * topbar2 is null until initTopbar has run. A value of 1 turns the state on, and anything else
     * turns it off.
     */
    private void updateUnreadBadge(int mn) {
        if (topbar2 == null) return;
        topbar2.setHurryState(mn == 1);
    }

    private void updateTypeBadge(int typ) {
        if (topbar2 == null) return;
        topbar2.setTypeState(typ == 1);
    }

    private void refreshRedPoints() {
        if (topSelectionPager == null) {
            return;
        }
        // faceSilent is 1 when reminders are not allowed for this peer and channel, and it applies
        // to both tab indices.
        int faceSilent = !RemindSettings.isRemindAllowed(0, 0, accountId, getShowFlag()) ? 1 : 0;

        topSelectionPager.setRedPointCount(0, RedPointCounter.getFaceChatCount(accountId, getShowFlag()), faceSilent);
        topSelectionPager.setRedPointCount(1, RedPointCounter.getRedPointCount(accountId, getShowFlag()), faceSilent);
    }

    @Override
    public void reTranslateVoice(IM im) {
        MediaResource mediaRes = new MediaResource();
        int collectType = 0;
        if (im.getFileType() == 15) {
            mediaRes.setContent(im.getExtJson());
        } else if (im.getFileType() == 8) {
            mediaRes.setContent(im.getMsg());
        } else if (im.getFileType() == 23) {
            // Type 23 is collected directly as a link favorite of type 8 using the ext JSON's
            // "link" object. It returns early, so none of the media resource built below is used.
            String link = JsonUtil.optValue(im.getExtJson(), "link", JSONObject.class).toString();
            FavoriteManager.getInstance().collect(self, im.getAccountId(), 8, link, null, null);
            return;
        } else {
            mediaRes.setContent(im.getMsg());
            mediaRes.setFilePath(im.getFilePath());
            mediaRes.setFileImagePath(im.getFileImagePath());
            mediaRes.setFileTime(im.getFileTime());
        }
        mediaRes.setFileType(im.getFileType());
        mediaRes.setFromPersonAid(im.getFromAccount());
        mediaRes.setFromPersonLogo(im.getFromAccount() == BaseApplication.getInstance().getUserId() ? BaseApplication.getInstance().getLogo2() : im.getFromAccountLogo());
        mediaRes.setFromPersonName(im.getFromAccount() == BaseApplication.getInstance().getUserId() ? BaseApplication.getInstance().getName2() : im.getFromAccountName());
        // Files (type 9) also carry the file name taken from msg and their size.
        if (im.getFileType() == 9) {
            mediaRes.setFileName(im.getMsg());
            mediaRes.setFileType(9);
            mediaRes.setFileSize(im.getFileSize());
        }

        ArrayList<MediaResource> mediaResources = new ArrayList<>();
        mediaResources.add(mediaRes);

        String content = null;

        // Map the message file type to the favorite type
        switch (im.getFileType()) {
            case 0:
                content = im.getMsg();
                collectType = 1;
                break;
            case 1:
            case 2:
                collectType = 2;
                break;
            case 3:
                collectType = 3;
                break;
            case 5:
                collectType = 4;
                break;
            case 15:
                collectType = 6;
                break;
            case 23:
                collectType = 8;
                break;
            case 8:
                collectType = 7;
                break;
            case 9:
                collectType = 9;
                break;
        }
        FavoriteManager.getInstance().collect(self, im.getFromAccount(), collectType, content, mediaResources, new FavoriteManager.FavoriteCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    /**
     * Builds one favorite entry per openable selected message. If any selected message cannot be
     * opened, the user must first confirm a dialog saying those will be skipped. Nothing is
     * collected unless they tap OK.
     */
    @Override
    protected void collectIms() {
        boolean canNotGetJson = ImMessageManager.getInstance().hasNonOpenableMessages();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Copies the openable messages when the runnable runs, not when the dialog is
                // built.
                ArrayList<IM> selectedItems = new ArrayList<>(ImMessageManager.getInstance().getOpenableMessages());
                List<MediaResource> mediaResources = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    IM listItem = selectedItems.get(i);
                    MediaResource mediaRes = new MediaResource();
                    if (listItem.getFileType() == 15) {
                        mediaRes.setContent(listItem.getExtJson());
                    } else if (listItem.getFileType() == 8) {
                        mediaRes.setContent(listItem.getMsg());
                    } else {
                        mediaRes.setContent(listItem.getMsg());
                        mediaRes.setFilePath(listItem.getFilePath());
                        mediaRes.setFileImagePath(listItem.getFileImagePath());

                        // Voice items (type 3) whose fileTime is over 1000 are divided by 1000
                        // before storing. For example 4500 becomes 4 with integer division, while
                        // 800 is kept unchanged.
                        if (listItem.getFileType() == 3 &&
                                listItem.getFileTime() > 1000) {
                            mediaRes.setFileTime(listItem.getFileTime() / 1000);
                        } else {
                            mediaRes.setFileTime(listItem.getFileTime());
                        }
                    }
                    mediaRes.setFromCreateTime(listItem.getDate());
                    mediaRes.setFileType(listItem.getFileType());
                    mediaRes.setFromPersonAid(listItem.getFromAccount());
                    mediaRes.setFromPersonLogo(listItem.getFromAccount() == BaseApplication.getInstance().getUserId() ? BaseApplication.getInstance().getLogo2() : listItem.getFromAccountLogo());
                    mediaRes.setFromPersonName(listItem.getFromAccount() == BaseApplication.getInstance().getUserId() ? BaseApplication.getInstance().getName2() : listItem.getFromAccountName());
                    mediaResources.add(mediaRes);
                }
                FavoriteManager.getInstance().collectMedia(self, GroupApplication.getInstance2().getUserId(), mediaResources, new FavoriteManager.FavoriteCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.showMessage("已收藏");
                        // On success the edit-mode-close intent is posted on the event bus, which
                        // ends multi-select.
                        eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_EDIT_MODE_CLOSE"));
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showMessage("收藏失败");
                    }
                });
            }
        };
        if (canNotGetJson) {
            new EditDialog.DialogBuilder(self)
                    .setMessage("所选消息包含无法收藏的类型，收藏时将自动忽略")
                    .setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            runnable.run();
                        }
                    })
                    .create().show();
        } else {
            runnable.run();
        }
    }

    @Override
    protected void openAppointment(IM im) {
        String extJson = im.getExtJson();
        // Nothing opens when ext JSON is empty or has no "appointment" object.
        if (TextUtils.isEmpty(extJson)) {
            return;
        }
        JSONObject appointmentDetails = JsonUtil.optValue(extJson, "appointment", JSONObject.class);
        if (appointmentDetails == null) {
            return;
        }
        Appointment appointment = Appointment.toAppointment(appointmentDetails);
        ActivityNavigator.openAppointmentDetail(self, appointment.getId(), 1);
    }

    protected void resumeAudioSession() {
        WritingStatusController.getInstance().reportWriting();
    }

    @Override
    protected void initSpringView() {
        super.initSpringView();
        springView.setGive(SpringView.Give.TOP);
        springView.setEnableFooter(false);
    }

    protected void setupCommentBoard(View topbar) {
        commentBoard = new FaceChatListCommentBoardView(self);
        commentBoard.setHomeInfo(null);
        ViewGroup finalRoot = (ViewGroup) topbar.findViewById(R.id.final_root);
        commentBoard.setBlankViewHeightOffset(ScreenUtil.dp2px(self, 0));
        final View inputView = commentBoard.getInputView();
        ViewUtils.addKeyboardListener(self, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int totalHeight, final int keyboardHeight) {
                // The update is delayed 100 ms when the reported height is negative, and runs at
                // once otherwise. If two updates run within 200 ms of each other, the second
                // resets the input view's offset to 0 instead of moving it by the keyboard height.
                // The timestamp is refreshed on every run.
                inputView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - lastHeaderClickTime < 200) {
                            inputView.setTranslationY(0);
                        } else {
                            inputView.setTranslationY(keyboardHeight);
                        }
                        lastHeaderClickTime = System.currentTimeMillis();
                    }
                }, keyboardHeight < 0 ? 100 : 0);
            }
        });

    }

    private long lastHeaderClickTime = 0;

    /**
     * Detaches the talk container from its layout parent so a fragment can host it. Tabs are
     * created one per entry in tabTitles. With the single title defined, only index 0 gets a
     * WatchRoomImFragment. Index 1 would get a TalkChannelFragment, and any further index gets a
     * SampleFragment.
     */
    protected void setupPager(Bundle savedInstanceState) {
        talkContainer = (ViewGroup) findView(R.id.im_cell_talk);
        ((ViewGroup) talkContainer.getParent()).removeView(talkContainer);

        topSelectionPager = (CusTopSelectionPager) findView(R.id.CusTopSelectionPager);
        topSelectionPager.setVisibility(View.VISIBLE);
        //设置将要显示的 title
        topSelectionPager.setTitles(tabTitles);
        topSelectionPager.setShowRightButton(false);
        topSelectionPager.setShowBottomDivider(false);
        topSelectionPager.setBoldSelected(false);
        topSelectionPager.setFillStrategy(CusTopSelectionPager.FillStrategy.MONO_SPACE);
        topSelectionPager.setItemsCountOneScreenInMonoSpaceMode(tabTitles.length);
        topSelectionPager.setLinearSelectorStyle(1);
        topSelectionPager.setIndexDefault(defaultIndex);
        for (int i = 0; i < tabTitles.length; ++i) {
            LazyFragment lazyFragment;
            if (savedInstanceState != null) {
                // Restored fragments are looked up under "saved_fragment_" + index, the same keys
                // onSaveInstanceState writes. The talk container and bottom bar are views and are
                // not restored, so the fragment at index 0 has them reattached here.
                lazyFragment = (LazyFragment) getSupportFragmentManager().getFragment(savedInstanceState, "saved_fragment_" + i);
                if (i == 0) {
                    ((WatchRoomImFragment) lazyFragment).setSingleView(talkContainer);
                    ((WatchRoomImFragment) lazyFragment).setBottomBar(bottomBar);
                }
            } else if (i == 1) {
                TalkChannelFragment talkChannelFragment = new TalkChannelFragment();
                Bundle watchRoomBundle = new Bundle();
                watchRoomBundle.putLong("roomId", 0);
                watchRoomBundle.putLong("toAid", accountId);
                watchRoomBundle.putInt("privacy", 0);
                watchRoomBundle.putInt("talkChannel", talkChannel);
                talkChannelFragment.setArguments(watchRoomBundle);
                lazyFragment = talkChannelFragment;
            } else if (i == 0) {
                WatchRoomImFragment watchRoomImFragment = new WatchRoomImFragment();
                lazyFragment = watchRoomImFragment;
                Bundle watchRoomBundle = new Bundle();
                watchRoomBundle.putLong("roomId", 0);
                watchRoomBundle.putLong("toAid", accountId);
                watchRoomBundle.putInt("privacy", 0);
                watchRoomBundle.putInt("talkChannel", getShowFlag());
                watchRoomImFragment.setArguments(watchRoomBundle);
                ((WatchRoomImFragment) lazyFragment).setSingleView(talkContainer);
                ((WatchRoomImFragment) lazyFragment).setBottomBar(bottomBar);
            } else {
                lazyFragment = new SampleFragment();
            }
            lazyFragment.setTitle(tabTitles[i]);
            fragments.add(lazyFragment);
        }
        topSelectionPager.setFragments(this, fragments);
    }

    @Override
    public int getShowFlag() {
        return talkChannel;
    }

    @Override
    protected void onShareLinkIm(IM im) {
        String jsonStr = im.getMsg();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            double latitude = jsonObject.optDouble("lat");
            double longitude = jsonObject.optDouble("lng");
            String address = jsonObject.optString("location");
            ActivityNavigator.openLocation(self, address, latitude, longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        setupCommentBoard(view);
    }

    @Override
    protected Class getTransmitTargetActivity() {
        return SelectTransmitTargetAct.class;
    }

    @Override
    protected void onVoiceCallIm(IM im) {
        String extJson = im.getExtJson();
        if (TextUtils.isEmpty(extJson)) {
            return;
        }

        try {
            // The ext JSON is cached before the record list screen is started with from=11.
            ChatSummaryHelper.cacheJson(new JSONObject(extJson));
            Intent intent = new Intent(self, RecordSetListAct.class);
            intent.putExtra("from", 11);
            IntentUtil.startActivity(self, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wave handshake driven by the sayHi value in the tapped message's ext JSON. 0 sends a new
     * type 13 message carrying sayHi 2, and on success rewrites the tapped message to sayHi 1 with
     * a waiting text. 2 sends sayHi 3 and marks the tapped message 3. Any other value does
     * nothing. Parse errors are caught by the outer try.
     */
    @Override
    protected void onImageSelect(IM im) {
        try {
            String extJson = im.getExtJson();
            int sayHi = JsonUtil.optValue(extJson, "sayHi", Integer.class);
            final JSONObject clientJson = JsonUtil.optValue(extJson, "clientJson", JSONObject.class);
            final JSONObject json = new JSONObject(extJson);
            if (sayHi == 0) {
                IM imnew = new IM();
                imnew.setSendToNet(true);
                imnew.setAccountId(myAccountId);
                imnew.setFromAccount(myAccountId);
                imnew.setRoomType(getRoomType());
                imnew.setToAccount(getToAccountId());
                prepareSend(imnew);
                imnew.setFileType(13);
                imnew.setDate(System.currentTimeMillis());
                JSONObject extJson1 = new JSONObject();
                try {
                    extJson1.put("sayHi", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imnew.setExtJson(extJson1.toString());
                imnew.setMsg(String.format("%s在向你招手！\n轻触即可向对方招手", BaseApplication.getInstance().getName2()));
                new IMSendTask(self, imnew).postImToNet(self, imnew, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object handle, String errMsg) {
                        ToastUtil.showMessage("打招呼失败");
                    }

                    @Override
                    public void onSuccess(Object handle, JSONObject respObj) {
                        try {
                            // clientJson and json were parsed before the request. The local row of
                            // the tapped message (im.getId()), not the newly sent one, is
                            // rewritten in the database here.
                            clientJson.put("sayHi", 1);
                            json.put("clientJson", clientJson);
                            ContentValues cv = new ContentValues();
                            cv.put("extJson", json.toString());
                            cv.put("msg", String.format("你向%s招手了！\n正在等待%s回应...", contact.getName(), contact.getName()));
                            ImDbHelper.updateImById(self, im.getId(), cv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (sayHi == 2) {
                IM imnew = new IM();
                imnew.setSendToNet(true);
                imnew.setAccountId(myAccountId);
                imnew.setFromAccount(myAccountId);
                imnew.setRoomType(getRoomType());
                imnew.setToAccount(getToAccountId());
                prepareSend(imnew);
                imnew.setFileType(13);
                imnew.setDate(System.currentTimeMillis());
                JSONObject extJson1 = new JSONObject();
                try {
                    extJson1.put("sayHi", 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imnew.setExtJson(extJson1.toString());
                imnew.setMsg(String.format("你和%s相互招手了！", BaseApplication.getInstance().getName2()));
                new IMSendTask(self, imnew).postImToNet(self, imnew, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object handle, String errMsg) {
                        ToastUtil.showMessage("打招呼失败");
                    }

                    @Override
                    public void onSuccess(Object handle, JSONObject respObj) {
                        try {
                            clientJson.put("sayHi", 3);
                            json.put("clientJson", clientJson);
                            ContentValues cv = new ContentValues();
                            cv.put("extJson", json.toString());
                            cv.put("msg", String.format("你和%s相互招手了！", contact.getName()));
                            ImDbHelper.updateImById(self, im.getId(), cv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        bottomBar.getCusEditPanel().setPanelMode(1, 2);
        bottomBar.setToAccount(contact);
        // A friend's chat offers files too (the "文件" way, -116, opens the file transport).
        bottomBar.initShareWaysWithFile();
        bottomBar.initSharePanels();

        // Every text edit reports that this user is writing. onPause stops it.
        bottomBar.setOnAfterTextChangedListener(new BottomIMBar.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                resumeAudioSession();
            }
        });

        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();

        if (topbar2 != null) {
            topbar2.setTitle(contact.getName());
        }

        // Reads the first conversation row for this user, peer and channel. An imgroupnum value of
        // 1 turns on the hurry state, and a type_1 value of 1 turns on the type state. Any other
        // value, or no row at all, leaves both off.
        String[] projection2 = new String[]{
                "imgroupnum",
                "type_1",
        };
        String selection2 = "accountid =? and rids =? and show_flag_new =? ";
        String[] selectionArgs2 = new String[]{BaseApplication.getInstance().getUserId() + "", accountId + "", talkChannel + ""};
        Cursor cursor2 = self.getContentResolver().query(ImConversationUri.getConversationUri(self), projection2, selection2, selectionArgs2, null);
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                updateUnreadBadge(cursor2.getInt(cursor2.getColumnIndex("imgroupnum")));
                updateTypeBadge(cursor2.getInt(cursor2.getColumnIndex("type_1")));
            }
            cursor2.close();
        }
    }

    @Override
    protected void openFastReplySetting() {
        ActivityNavigator.openFastReply(self);
    }

    @Override
    protected void openContactDetail() {
        Intent intent = new Intent();
        intent.setClass(self, SingleIMSettingAct.class);
        intent.putExtra("ARG_TOACCOUNT_ID", accountId);
        intent.putExtra("talkChannel", getShowFlag());
        IntentUtil.startActivity(self, intent);
    }

    /**
     * setupPager must run first because it needs the bottom bar and the talk container. Then every
     * child of the default topbar's parent is removed and replaced with the single-chat topbar.
     */
    @Override
    protected void initTopbar(Bundle savedInstanceState) {
        super.initTopbar(savedInstanceState);
        setupPager(savedInstanceState);
        topbar2 = new SingleChatTopbar(self, accountId);
        topbar2.setTalkChannel(talkChannel);
        ViewGroup vg = (ViewGroup) findViewById(R.id.topbar).getParent();
        vg.removeAllViews();
        vg.addView(topbar2);
        topbar2.initViews();
        topbar2.setListener(new SingleChatTopbar.OnTopbarClickListener() {
            @Override
            public void onSettingClick() {
                // Leaves edit mode before opening the settings screen.
                if (adapter.isEditMode()) {
                    closeEditMode(true);
                }
                openContactDetail();
            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    /**
     * Only stores the new channel. The caller refreshes the topbar.
     */
    protected void setShowFlagNew(int type) {
        if (talkChannel == type) {
            return;
        }
        this.talkChannel = type;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        getIntent().getLongExtra("fromGroupId", 0);
    }

    @Override
    protected void onStartChat(IM im) {
        // Offers the card only for messages from another real account, which excludes 0 and
        // yourself. If your card has no name, the user is sent to card settings instead of sending
        // it.
        if (im.getFromAccount() != 0 && im.getFromAccount() != BaseApplication.getInstance().getUserId()) {
            if (TextUtils.isEmpty(BaseApplication.getInstance().getContact2().getBusinessCard().getName())) {
                new EditDialog.DialogBuilder(self)
                        .setMessage("你还没有设置星桥名片")
                        .setConfirmButton("去设置", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                ActivityNavigator.openBusinessCardSetting(self, BaseApplication.getInstance().getUserId());
                            }
                        })
                        .create().show();
            } else {
                new EditDialog.DialogBuilder(self)
                        .setMessage("把星桥名片发送给对方")
                        .setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                sendSelfCard();
                            }
                        })
                        .create().show();
            }
        }
    }

    protected void resetTopbarState() {
        if (topbar2 != null) {
            topbar2.refreshChannel();
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Runs before a send. Does nothing for accountId 0. It looks up the conversation row whose _id
     * is the groupId recorded by the last send. If its type_2 column is nonzero, it writes 0 back.
     * A missing cursor, a missing row or a zero value leaves the row untouched, so no write
     * happens when nothing would change. Any exception is logged and otherwise ignored.
     */
    @Override
    protected void onBeforeSend() {
        if (accountId == 0) {
            return;
        }
        try {

            String where = "_id = ? ";
            String[] whereArgs = {groupId + ""};
            int oldIfInvisible = 0;

            Cursor cursor = self.getContentResolver().query(ImConversationUri.getConversationUri(self), null, where, whereArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    oldIfInvisible = cursor.getInt(cursor.getColumnIndex("type_2"));
                    cursor.close();
                    if (oldIfInvisible == 0) {
                        return;
                    }
                } else {
                    cursor.close();
                    return;
                }
            } else {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("type_2", 0);
            self.getContentResolver().update(ImConversationUri.getConversationUri(self), values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onResumeRefresh() {
        SceneController.forUser(BaseApplication.getInstance().getUserId()).open(ImDbHelper.buildSceneKey(getToAccountId(), getShowFlag()));
    }

    @Override
    protected void loadChatTarget() {
        super.loadChatTarget();
        EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class, getToAccountId(), true, new EntityCacheController.AbsCacheCallback<CloudContact>() {
            // If the contact cannot be loaded, the user sees a toast and the screen closes. On
            // load the title and bottom bar are refreshed with the new contact.
            @Override
            public void onError(String msg) {
                ToastUtil.showToast(self, "无效的联系人");
                finish();
            }

            @Override
            public void onLoaded(CloudContact obj, boolean fromCache, JSONObject json) {
                contact = obj;
                refreshTitle();
            }

            @Override
            public void onNotCached() {
            }
        });
    }

    /**
     * Always returns true, so the default avatar click handling is skipped. Channel 0 opens the
     * person page with "0" and 2, and any other channel with "1" and 1.
     */
    @Override
    public boolean shouldSkipClick(IM im) {
        Analytics.getInstance().onEvent("clk_home_IM_avatar");
        if (getShowFlag() == 0) {
            ActivityNavigator.openPersonPage(self, im.getFromAccount(), 0, "0", 2);
        } else {
            ActivityNavigator.openPersonPage(self, im.getFromAccount(), 0, "1", 1);
        }
        return true;
    }

    @Override
    protected void onFinishRead() {
        SceneController.forUser(BaseApplication.getInstance().getUserId()).reset(ImDbHelper.buildSceneKey(getToAccountId(), getShowFlag()));
    }

    @Override
    protected void clearUnreadIm() {
        // Unread counts are cleared only while the chat tab (index 0) is selected, or when there
        // is no pager.
        if (topSelectionPager != null && topSelectionPager.getCurrentFragmentIndex() != 0) return;
        super.clearUnreadIm();
        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCountAsync(this, accountId, imGroupId, getRoomType());
    }

    /**
     * Sizes the comment board to the bottom of the visible display frame, so it ends where the
     * keyboard or system bars begin. For example, with a frame bottom of 1500 px the board is 1500
     * px tall. It is then added on top of the whole window.
     */
    @Override
    protected void onColorBackgroundAdded() {
        Rect outRect = new Rect();
        self.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int fullHeight = outRect.bottom;
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fullHeight);
        commentBoard.setLayoutParams(params2);
        ViewGroup rootView = (ViewGroup) self.getWindow().getDecorView();
        rootView.addView(commentBoard);
    }

    @Override
    protected void onPauseExtra() {
        SceneController.forUser(BaseApplication.getInstance().getUserId()).close(ImDbHelper.buildSceneKey(getToAccountId(), getShowFlag()));
    }

    /**
     * The cursor argument is not used. The adapter starts empty, and its presenter calls back into
     * this activity through AdapterCallback.
     */
    @Override
    protected IMNewAdapter createAdapter(Cursor cursor) {
        SingleChatCursorAdapter adapter = new SingleChatCursorAdapter(self, new ArrayList<IMForDisplay>(), recyclerView);
        adapter.setCommentBoard(commentBoard);
        adapter.getPresenter().setCallback(this);
        return adapter;
    }

    @Override
    protected void sendIm(IM im) {
        super.sendIm(im);
    }

    @Override
    protected boolean handleBackIntercept() {
        if (commentBoard != null && !commentBoard.hideBoard())
            return true; // 首先拦截掉评论板
        return super.handleBackIntercept();
    }

    /**
     * Returns before calling super, so the base class never sees cancelled or failed results.
     * Request codes 9000 and 1051 match the launches made from onEventMainThread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9000) {
            String addres = data.getStringExtra("key_return_title2");
            // -180 is the default when an extra is missing. It lies outside the latitude range of
            // -90 to 90, and either coordinate equal to it is reported as bad position data
            // instead of being sent.
            double latitude = data.getDoubleExtra("key_return_position_lat", -180);
            double longitude = data.getDoubleExtra("key_return_position_lng", -180);
            if (latitude != -180 && longitude != -180) {
                sendLocationMessage(longitude, latitude, addres);
            } else {
                ToastUtil.showToast(self, "位置信息异常");
            }
        }
        if (requestCode == 1051) {
            Article shareArticle = (Article) data.getSerializableExtra("SHARE_KEY_ARTICLE");
            Comment shareComment = (Comment) data.getSerializableExtra("SHARE_KEY_COMMENT");
            Rmsg shareRmsg = (Rmsg) data.getSerializableExtra("SHARE_KEY_RMSG");
            if (shareArticle != null) {
                shareArticle(shareArticle);
            } else if (shareComment != null) {
                shareComment(shareComment);
            } else if (shareRmsg != null) {
                shareRmsg(shareRmsg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().onEvent("clk_friend_oneToOne");
        // These use the channel as it is at creation. RedPointCounter.remove in onDestroy uses the
        // channel current at that time, so the two agree only while talkChannel has not been
        // changed through setShowFlagNew.
        WritingStatusController.getInstance().startWritingPoll(accountId, getShowFlag());
        RedPointCounter.register(accountId, getShowFlag(), defaultIndex);
        // Posted to the selector so the red points are drawn after it has been attached and laid
        // out.
        if (topSelectionPager != null) {
            topSelectionPager.getCusLinearSelector().post(new Runnable() {
                @Override
                public void run() {
                    refreshRedPoints();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The synchronous clear is used here, while clearUnreadIm uses the async one.
        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(this, accountId, imGroupId, getRoomType());
        WritingStatusController.getInstance().leaveRoom();
        RedPointCounter.remove(accountId, getShowFlag());
    }

    /**
     * Each matched action either returns or falls through to the remaining checks. A return for a
     * different aid ends the whole handler, which is harmless only while each intent carries one
     * action. Code added after this chain would be skipped in those cases.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if ("com.calnonia.lx.help.group.ACTION_UPDATE_SHOW_FLAG_NEW".equals(action)) {
            long aid = intent.getLongExtra("aid", 0);
            if (accountId != aid) {
                return;
            }
            int showF = intent.getIntExtra("showFlagNew", talkChannel);
            setShowFlagNew(showF);
            resetTopbarState();
        }
        if ("InSingleChatNewMsgPresenter_INTENT_UPDATE_MSG_COUNT_RED_POINT".equals(action)) {
            long aid = intent.getLongExtra("KEY_SINGLE_CHAT_ID", 0);
            if (accountId != aid) {
                return;
            }
            refreshRedPoints();
        }
        if ("com.calnonia.lx.help.group.ACTION_CLEAR_MSG_NEW_UNREAD_COUNT".equals(action)) {
            long aid = intent.getLongExtra("toAid", 0);
            if (accountId != aid) {
                return;
            }
            clearUnreadIm();
        }

        if ("SelfWrittingController_INTENT_JUDGE_WRITTING".equals(action)) {
            if (topbar2 == null || contact == null) {
                return;
            }
            int isWritting = intent.getIntExtra("KEY_IS_WRITTING", 0);
            if (isWritting == 1) {
                // The title is temporarily replaced while the peer is typing. contact is required
                // so the real name can be restored when typing stops.
                topbar2.setTitle("对方正在输入...");
            } else {
                topbar2.setTitle(contact.getName());
            }
        }
        if ("INTENT_CHANGE_HIGHER".equals(action)) {
            stopAudioSession();
        }
        if ("INTENT_CHANGE_LOWER".equals(action)) {
            startAudioSession();
        }
        if ("com.calnonia.lx.help.group.ACTION_SEND_ADD_FRIEND_MSG".equals(action)) {
            // Channel 1 opens the add-friend page with "1", and any other channel with "0".
            if (getShowFlag() == 1) {
                ActivityNavigator.openAddFriendPage(self, accountId, 0, "1", 0);
            } else {
                ActivityNavigator.openAddFriendPage(self, accountId, 0, "0", 0);
            }
        }
        if ("com.calnonia.action.ACTION_PERSON_MOOD_CHANGE".equals(action)) {
            long aid = intent.getLongExtra("aid", 0);
            if (aid != accountId) {
                return;
            }
            if (topbar2 == null) {
                return;
            }
            topbar2.refreshMood();
        }
        if ("com.calnonia.calendar.ACTION_IM_GOTO_FAST_REPLY".equals(action)) {
            ActivityNavigator.openFastReply(self);
        }
        // Opens the collection picker only if this activity is on top. The result returns under
        // request code 1051.
        if ("com.calnonia.calendar.ACTION_IM_GOTO_COLLECTION".equals(action)) {
            if (!isTopActivity()) {
                return;
            }
            contact.setTalkChannel(getShowFlag());
            Intent collectionPickerIntent = new Intent(self, RmsgMyCollectListAct.class);
            collectionPickerIntent.putExtra("BUNDLE_KEY_IS_IM_SELECTION", true);
            IntentUtil.startActivityForResult(self, collectionPickerIntent, 1051);
        }
        if ("SelectPersonToRecommendAct_INTENT_SEND_LEAVE_MSG".equals(action)) {
            String leaveMsg = intent.getStringExtra("KEY_LEAVE_MSG");
            sendTextMsg(leaveMsg);
        }
        if ("SelectPersonToRecommendAct_INTENT_SEND_PERSON_CARD".equals(action)) {
            long aid = intent.getLongExtra("toAccountId", 0);
            if (aid != accountId) {
                return;
            }
            CloudContact person = (CloudContact) intent.getSerializableExtra("KEY_CONTACT");
            sendContactCard(person);
        }
        if ("SelectPersonToRecommendAct_INTENT_SEND_ARTICLE".equals(action)) {
            long aid = intent.getLongExtra("toAccountId", 0);
            if (aid != accountId) {
                return;
            }
            Article article = (Article) intent.getSerializableExtra("KEY_ARTICLE");
            sendArticleMessage(article);
        }
        if ("SelectPersonToRecommendAct_INTENT_SEND_ARTICLE_COMMENT".equals(action)) {
            long aid = intent.getLongExtra("toAccountId", 0);
            if (aid != accountId) {
                return;
            }
            Comment comment = (Comment) intent.getSerializableExtra("KEY_ARTICLE_COMMENT");
            sendCommentMessage(comment);
        }
        if ("com.calnonia.lx.help.group.ACTION_OTHER_CHANGE_HURRY_STATE".equals(action)) {
            long aid = intent.getLongExtra("aid", 0);
            if (aid != accountId) {
                return;
            }
            if (topbar2 != null) {
                topbar2.setHurryState(false);
            }
        }
        if ("com.calnonia.action.ACTION_POST_APPOINTMENT_SUCCESS".equals(action)) {
            String appointmentJson = intent.getStringExtra("json");
            String msg = intent.getStringExtra("content");
            try {
                // Falls back to the text "相约请求" when no content is given. onBeforeSend follows the
                // send, just as it would for a regular message.
                AppointmentMsgController.sendAppointmentMessage(new JSONObject(appointmentJson), TextUtils.isEmpty(msg) ? "相约请求" : msg, accountId);
                onBeforeSend();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("com.calnonia.calendar.action.im.appointment".equals(action)) {
            if (!isTopActivity()) {
                return;
            }
            ActivityNavigator.openCreateAppointment(self, accountId, null, null);
        }
        if ("com.calnonia.action.ACTION_SINGLE_TALK_IM_BLOCKED_BY_OTHERS".equals(action)) {
            String tips = intent.getStringExtra("reason");
            long time = intent.getLongExtra("createTime", System.currentTimeMillis());
            long aid = intent.getLongExtra("toAccountId", 0);
            // A blocked tip is stored only when a reason is present and it concerns this chat's
            // peer.
            if (!TextUtils.isEmpty(tips) && aid == accountId) {
                ImDbHelper.insertBlockedTip(self, aid, tips, time);
            }
        }
        if ("com.calnonia.calendar.action.im.location".equals(action)) {
            if (!isTopActivity()) {
                return;
            }
            ActivityNavigator.openSelectPosition(self, 9000);
        }
        // Closes every panel and the keyboard of the bottom bar.
        if ("com.calnonia.help.action.hide.bottom.bar".equals(action)) {
            bottomBar.showInputPanel(false);
            bottomBar.hideFacePanel();
            bottomBar.hideMorePanel();
            bottomBar.hideKeyboard();
        }

        if ("com.calnonia.action.send.im.data.set.change".equals(action) ||
                "com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(action)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // A remark change also updates the title, because the title shows the contact's name.
            if ("com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(action)) {
                refreshTitle();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bottomBar.pause();
        WritingStatusController.getInstance().stopWriting();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must stay in step with setupPager's lookup. Any failure while storing a fragment is
        // swallowed, and on restore the lookup for that index then comes back without it.
        try {
            for (int i = 0; i < fragments.size(); i++) {
                getSupportFragmentManager().putFragment(outState, "saved_fragment_" + i, fragments.get(i));
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the channel only from saved state. The fallback of 1 matches the field's
            // initial value.
            talkChannel = savedInstanceState.getInt("talkChannel", 1);
        }
    }

    /**
     * Every outgoing message is tagged with the current talkChannel. Recipient name and logo are
     * attached only once the contact has loaded and the peer id is positive.
     */
    @Override
    protected void prepareSend(IM imnew) {
        imnew.setShowFlagNew(talkChannel);
        attachQuoteToIm(imnew);
        if (accountId > 0 && contact != null) {
            imnew.setToAccountName(contact.getName());
            imnew.setToAccountLogo(contact.getLogo());
        }
    }

    @Override
    protected void addMoreMenus(ActionMenu.PopupMenuBuilder popupMenuBuilder, IM im) {
        super.addMoreMenus(popupMenuBuilder, im);
        // "保留" (item 23) is offered only for batch messages that are not marked for recycling and
        // that have a positive expiry time.
        if (im.isBatchIM() && !im.needRecycleBatchIM() && im.getBatchExpireTime() > 0) {
            ActionMenu.PopupMenuItem popupMenuItem = new ActionMenu.PopupMenuItem(23, "保留");
            popupMenuBuilder.addItem(popupMenuItem);
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
    }

    @Override
    protected void onContactLoaded() {
    }

    public static class SingleChatCursorAdapter extends IMNewAdapter {
        public SingleChatCursorAdapter(BaseActivity activity, ArrayList<IMForDisplay> items, RecyclerView rv) {
            super(activity, items, rv);
        }

        @Override
        public ChatListPresenter createPresenter(Activity activity) {
            return new AldeRioImHelper(activity);
        }
    }
}
