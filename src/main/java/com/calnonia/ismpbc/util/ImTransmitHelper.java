package com.calnonia.ismpbc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.account.BaseApplication;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.imcache.helper.ForwardCountManager;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import message.MessageSender;
import com.calnonia.util.ToastUtil;

public class ImTransmitHelper {

    public interface TransmitCallback {
        void onFinished();
    }

    private static ImTransmitHelper instance = new ImTransmitHelper();

    public static ImTransmitHelper getInstance() {
        return instance;
    }

    private ImTransmitHelper() {

    }

    private void fillFileFromFeed(IM im) {
        try {
            JSONObject feedJson = im.getExtJsonNode(null, "feedJson", JSONObject.class);
            AldeRioPostInfo feed = new AldeRioPostInfo(feedJson);
            MediaResource media = feed.getMediaList().get(0);
            im.setFileType(media.getFileType());
            im.setFileTime(media.getFileTime() * 1000L);
            im.setFilePath(media.getFilePath());
            im.setFileImagePath(media.getFileImagePath());
            im.setExtJson("");
            String imageSize = media.getImageSize();
            if (!TextUtils.isEmpty(imageSize)) {
                String width = imageSize.split(",")[0];
                String height = imageSize.split(",")[1];
                JSONObject json = new JSONObject();
                json.put("width", width);
                json.put("height", height);
                im.addExtJsonNode("imageSize", json);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 将“已选择的消息”打包为 recordList 类型消息；
     */
    private IM buildTransmitIm(Context context, AldeRioInfo transmitTargetHomeInfo, CloudContact transmitTargetUserInfo, int privacy) {
        long transmitTargetImGroupId2 = transmitTargetHomeInfo == null ? 0 : transmitTargetHomeInfo.getId();

        long sAid = BaseApplication.getInstance().getUserId();
        String sLogo = BaseApplication.getInstance().getLogo2();
        String sName = BaseApplication.getInstance().getName2();
        long createTime = System.currentTimeMillis();
        long toAccountId = 0;
        int talkChannel = 0;
        long transmitTargetGroupId = 0;
        boolean watchRoomIM = false;
        String title = "";
        boolean isFromFeedChat = false;
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonRecordArr = new JSONArray();
        while (true) {
            IM msg = ImMessageManager.getInstance().popFirstMessage();
            if (msg == null) {
                break;
            }
            if (TextUtils.isEmpty(title)) {
                transmitTargetGroupId = msg.getTransmitTargetImGroupId();
                toAccountId = msg.getTransmitTargetAccountId();
                talkChannel = msg.getTransmitTargetTalkChannel();
                watchRoomIM = msg.isWatchRoomIM();
                if (transmitTargetImGroupId2 > 0) {
                    String desc = watchRoomIM ? "客厅的" : "群聊的";
                    if (msg.isFromFaceChat()) {
                        isFromFeedChat = true;
                        title = desc + "脸聊记录";
                    } else {
                        title = desc + "聊天记录";
                    }
                } else if (transmitTargetUserInfo != null) {
                    title = "与" + transmitTargetUserInfo.getRealName() + "的聊天记录";
                } else {
                    title = "聊天记录";
                }
            }
            try {

                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("extJson", msg.getExtJson());
                String msgFromFileHead = msg.getFromAccountLogo();
                if (TextUtils.isEmpty(msgFromFileHead)) {
                    msgFromFileHead = BaseApplication.getInstance().getLogo2();
                }
                String msgFromName = msg.getFromAccountRealName();

                if (TextUtils.isEmpty(msgFromName)) {
                    if (msg.getFromAccount() == BaseApplication.getInstance().getUserId()) {
                        msgFromName = BaseApplication.getInstance().getName2();
                    }
                }


                jsonObject2.put("sLogo", msgFromFileHead);
                jsonObject2.put("fileTime", msg.getFileTime());
                jsonObject2.put("fileSize", msg.getFileSize());
                jsonObject2.put("sAid", msg.getFromAccount());
                jsonObject2.put("sName", msgFromName);
                jsonObject2.put("sourceId", msg.getImId());
                jsonObject2.put("createTime", msg.getDate());
                jsonObject2.put("fileImagePath", msg.getFileImagePath());
                jsonObject2.put("filePath", msg.getFilePath());
                jsonObject2.put("fileType", msg.getFileType());
                jsonObject2.put("msg", msg.getMsg());
                jsonRecordArr.put(jsonObject2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("recordList", jsonRecordArr);
            jsonObject.put("title", title);
            jsonObject.put("sAid", sAid);
            jsonObject.put("sLogo", sLogo);
            jsonObject.put("sName", sName);
            jsonObject.put("createTime", createTime);
            jsonObject.put("recordType", isFromFeedChat ? 2 : 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        IM im = new IM();
        im.setSendToNet(true);
        im.setNeedToUpload(false);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setRoomType(0);
        im.setShowFlagNew(talkChannel);
        im.setImGroupId(transmitTargetGroupId);
        im.setToAccount(toAccountId);
        im.setWatchRoomIM(watchRoomIM);
        im.setFileType(15);
        im.setMsg("");
        im.setDate(System.currentTimeMillis());
        try {
            JSONObject clientJson = new JSONObject();
            String recordSet = jsonObject.toString();
            recordSet = StringUtil.compress(recordSet);
            if (TextUtils.isEmpty(recordSet)) {
                ToastUtil.show("IM转发", "IM转发 - 压缩错误");
                return null;
            }
            recordSet = recordSet.replaceAll("/", "_");
            recordSet = recordSet.replaceAll("\\+", "-");
            clientJson.put("recordSet", recordSet);
            im.addExtJsonNode("clientJson", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        im.setStatus(0);
        im.setPrivacy(privacy);
        im.setGroupId(ImThreadManager.getOrCreateThreadId(context, im, 0));

        return im;
    }

    private void dispatchIm(Context context, IM im) {
        if (!im.isFileTypeChange() && (im.getFileType() == 26 || im.getFileType() == 27)
                || im.getFileType() == 29
                || im.getFileType() == 33
                || im.getFileType() == 34
                || im.getFileType() == 35
                || im.getFileType() == 30
        ) {
            long forwardId = 0;

            try {
                forwardId = Long.parseLong(im.getMsg());
            } catch (Exception e) {

            }
            im.setForwardId(forwardId);
            if (forwardId > 0) {
                if (im.getFileType() == 26) {
                    ForwardCountManager.getInstance().markMessageDirty(forwardId);
                } else if (im.getFileType() == 27) {
                    ForwardCountManager.getInstance().markMessageDirty(forwardId);
                }
            }
        }
        im.setCurLikeFlag(0);
        im.setCurLikeCount(0);
        im.setCurCommentCount(0);
        im.setCreamFlag(0);
        MessageSender.getInstance().send((Activity) context, 6, im);
    }

    private void prepareIm(Context context, IM im) {
        if (im == null) {
            return;
        }


        if (im.getFileType() == 1 || im.getFileType() == 5
                || im.getFileType() == 4 || im.getFileType() == 9 ||
                im.getFileType() == 2) {
            im.setNeedToUpload(false);
        }
        if (im.getFileType() == 10) {
            fillFileFromFeed(im);
            im.setNeedToUpload(false);
        }

        dispatchIm(context, im);
    }

    public void forwardRmsg(Context context, Rmsg rmsg) {
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setRoomType(0);
        im.setSendExtJson(true);
        int fileType = 33;

        if (rmsg.getHomeInfo() != null && rmsg.getHomeInfo().getPrivacy() == 8) {
            fileType = 34;
        }

        im.setFileType(fileType);
        im.setDate(System.currentTimeMillis());
        JSONObject jsonObject = new JSONObject();
        JSONObject clientJson = new JSONObject();
        try {
            if (fileType == 34) {
                clientJson.put("forwardHome8Rmsg", new JSONObject(rmsg.getBodyJsonStr()));
            } else {
                clientJson.put("forwardRmsg", new JSONObject(rmsg.getBodyJsonStr()));
            }
            jsonObject.put("clientJson", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(jsonObject.toString());
        im.setMsg(rmsg.getId() + "");
        im.setStatus(0);
        ImMessageManager.getInstance().clearMessages();
        ImMessageManager.getInstance().addMessage(im);
        ImMessageManager.getInstance().setShowAll(true);
        Intent intent = new Intent(context, SelectTransmitTargetAct.class);
        ActivityNavigator.startActivity((Activity) context, intent);
    }

    public void transmit(Context context, String code, long groupId, long toAccountId, int privacy, AldeRioInfo transmitTargetHomeInfo, CloudContact transmitTargetUserInfo, TransmitCallback transmitCallback) {

        if (ImMessageManager.getInstance().isShowAll()) {
            ImMessageManager.getInstance().prepareAllMessages(context, groupId, toAccountId, privacy != 0 && privacy != 3, 1);
        } else {
            ImMessageManager.getInstance().prepareTransmitAll(context, groupId, toAccountId, privacy != 0 && privacy != 3, 1);
        }

        if (StringUtil.isNotEmpty(code)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImDbHelper.sendTextIm((Activity) context, "", "", code, 0,
                            groupId, toAccountId, privacy != 0 && privacy != 3, 1);
                }
            }, 500);
        }
        if (ImMessageManager.getInstance().isShowAll()) {
            while (true) {
                IM im = ImMessageManager.getInstance().popFirstMessage();
                if (im == null) {
                    break;
                }
                if (ImMessageManager.getInstance().isVisibleFileType(im)) {
                    prepareIm(context, im);
                }
            }
        } else {
            IM im = buildTransmitIm(context, transmitTargetHomeInfo, transmitTargetUserInfo, privacy);
            prepareIm(context, im);
        }
        if (transmitCallback != null) {
            transmitCallback.onFinished();
        }
    }
}
