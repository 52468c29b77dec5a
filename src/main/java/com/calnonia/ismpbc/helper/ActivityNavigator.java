/*
 * Builds explicit Intents for the app's screens, fills them with extras under the string keys
 * those screens read, and starts them through the base class helpers (open, openForResult,
 * openFromActivity, startActivity) or straight through Context.startActivity. Many methods are
 * short overloads that fill in default values and chain to a fuller method, and the later methods
 * mostly forward to earlier ones under other names. The class holds no state and every method is
 * static. Beyond plain navigation it parses coordinates given as numbers or text, launches a
 * one-field text editor, opens a phone maker's permission page with a fallback to the system app
 * details page, and fills the shared IM forward list before opening the forward target picker. Any
 * method that casts its Context to Activity needs an Activity, or the cast throws
 * ClassCastException.
 */
package com.calnonia.ismpbc.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.activity.AddFriendActivity;
import com.calnonia.ismpbc.activity.AttentionAndPassiveActivty;
import com.calnonia.ismpbc.activity.AudioActivity;
import com.calnonia.ismpbc.activity.AudioCropActivity;
import com.calnonia.ismpbc.activity.AudioPlayActivity;
import com.calnonia.ismpbc.activity.BestImPostDetailsActivity;
import com.calnonia.ismpbc.activity.CameraActivity;
import com.calnonia.ismpbc.activity.CameraPersonPublicActivity;
import com.calnonia.ismpbc.activity.CircleOfFriendDetailAct;
import com.calnonia.ismpbc.activity.CircleOfFriendFeelingsDetailAct;
import com.calnonia.ismpbc.activity.CircleOfFriendPersonListAct;
import com.calnonia.ismpbc.activity.CollectDeatilAct;
import com.calnonia.ismpbc.activity.CommentDetailsActivity;
import com.calnonia.ismpbc.activity.ConfirmJoinHomeAct;
import com.calnonia.ismpbc.activity.EditDesActivity;
import com.calnonia.ismpbc.activity.EditIMFastReplyAct;
import com.calnonia.ismpbc.activity.EditManagerAct;
import com.calnonia.ismpbc.activity.FaceChatVideoPlayerAct;
import com.calnonia.ismpbc.activity.FaceChatVideoPlayerListAct;
import com.calnonia.ismpbc.activity.FileTransportActivity;
import com.calnonia.ismpbc.activity.FollowPersonActivity;
import com.calnonia.ismpbc.activity.GroupContactsAct;
import com.calnonia.ismpbc.activity.GroupCreateEngagementAct;
import com.calnonia.ismpbc.activity.GroupDealEngagementAct;
import com.calnonia.ismpbc.activity.GroupEditAuthAct;
import com.calnonia.ismpbc.activity.GroupEditEngagementTypeAct;
import com.calnonia.ismpbc.activity.GroupEngagementDetailAct;
import com.calnonia.ismpbc.activity.GroupEngagementHiAct;
import com.calnonia.ismpbc.activity.GroupEngagementMessageAct;
import com.calnonia.ismpbc.activity.GroupFindMapMsgDetailAct;
import com.calnonia.ismpbc.activity.GroupModifyDrawerLayoutBgAct;
import com.calnonia.ismpbc.activity.GroupMyAppointmentListAct;
import com.calnonia.ismpbc.activity.GroupMyCollectAct;
import com.calnonia.ismpbc.activity.GroupMyFindMapInsideAct;
import com.calnonia.ismpbc.activity.GroupMyHeaderIconAct;
import com.calnonia.ismpbc.activity.GroupMyQRCodeAct;
import com.calnonia.ismpbc.activity.GroupMyRecordDeatilAct;
import com.calnonia.ismpbc.activity.GroupPersonInfoNewEdit;
import com.calnonia.ismpbc.activity.GroupPersonLabelAct;
import com.calnonia.ismpbc.activity.GroupPostEngagementAct;
import com.calnonia.ismpbc.activity.GroupReportActivity;
import com.calnonia.ismpbc.activity.GroupReportComplaintActivity;
import com.calnonia.ismpbc.activity.GroupReportDesActivity;
import com.calnonia.ismpbc.activity.GroupReportProofAct;
import com.calnonia.ismpbc.activity.GroupSelectEngagementAct;
import com.calnonia.ismpbc.activity.GroupSetFriendIdAct;
import com.calnonia.ismpbc.activity.IMGEdit2Activity;
import com.calnonia.ismpbc.activity.LianXiPersonUseParentRecyclerViewActivity;
import com.calnonia.ismpbc.activity.MediaPlayerActivity;
import com.calnonia.ismpbc.activity.MyFollowAct;
import com.calnonia.ismpbc.activity.MyRecordSettingAct;
import com.calnonia.ismpbc.activity.PostDynamicActivity;
import com.calnonia.ismpbc.activity.PostPraiseActivity;
import com.calnonia.ismpbc.activity.PostPublistActivity;
import com.calnonia.ismpbc.activity.PostSettingActivity;
import com.calnonia.ismpbc.activity.QuanVillageListActivity;
import com.calnonia.ismpbc.activity.RemarkBigImgActivity;
import com.calnonia.ismpbc.activity.RmsgInviteCodeListAct;
import com.calnonia.ismpbc.activity.RmsgInviteCodeLocalContactListAct;
import com.calnonia.ismpbc.activity.SelectContactsNewAct;
import com.calnonia.ismpbc.activity.SettingBindListAct;
import com.calnonia.ismpbc.activity.SettingNewAct;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.activity.VideoListActivity;
import com.calnonia.ismpbc.activity.VideoRecorderActivity;
import com.calnonia.ismpbc.activity.AldeRioPostDetailAct;
import com.calnonia.ismpbc.activity.WebViewArticleDetailAct;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.model.GroupBindInfo;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.activity.MapViewAct;
import com.calnonia.plugin.activity.SearchAddressListAct;
import com.calnonia.plugin.activity.SearchLocationAct;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.AppCacheManager;
import com.calnonia.util.BaseActivityNavigator;
import com.calnonia.util.LocationSupport;
import com.calnonia.util.SharedPrefUtils;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.calnonia.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class has no fields; each method builds a fresh Intent on every call, so calls never affect
 * one another except through SharedPrefUtils in openPostPublish and the IM manager in forwardIm.
 */
public class ActivityNavigator extends BaseActivityNavigator {
    /**
     * Asks for a result, so the reply comes back to mActivity's onActivityResult under
     * requestCode; accountId and source are passed through unchanged.
     */
    public static void openAddFriend(Context mActivity, long accountId, String source, int requestCode) {
        Intent intent = new Intent(mActivity, AddFriendActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("source", source);
        // The cast requires an Activity; an application or service Context would throw
        // ClassCastException here.
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * No result is expected, so any Context works here; from travels as an int extra for the QR
     * screen to read.
     */
    public static void openQrCode(Context mActivity, int from) {
        Intent intent = new Intent(mActivity, GroupMyQRCodeAct.class);
        intent.putExtra("from", from);
        open(mActivity, intent);
    }

    public static void openCollectDetail(Context mActivity, long collcetionId, int requestCode) {
        Intent intent = new Intent(mActivity, CollectDeatilAct.class);
        // The parameter spelled collcetionId is stored under the key "collectionId", which is the
        // key the detail screen has to read.
        intent.putExtra("collectionId", collcetionId);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * Sends type as an int and aid as a long, so the receiver must read them with the matching
     * getIntExtra and getLongExtra.
     */
    public static void openMyFindMapInside(Context mActivity, int type,long aid) {
        Intent intent = new Intent(mActivity, GroupMyFindMapInsideAct.class);
        intent.putExtra("type", type);
        intent.putExtra("aid", aid);
        open(mActivity, intent);
    }

    /**
     * hid goes under "appId" and aid goes under "appType", both as longs; readers of the list
     * screen must use those keys rather than the parameter names.
     */
    public static void openAppointmentList(Context mActivity, int type, long hid, long aid) {
        Intent intent = new Intent(mActivity, GroupMyAppointmentListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("appId", hid);
        intent.putExtra("appType", aid);
        open(mActivity, intent);
    }

    /**
     * Sends the same extras as openAppointmentList plus "mtype"; callers of the shorter method
     * send no "mtype", so the list screen falls back to its own default for that key.
     */
    public static void openAppointmentListWithType(Context mActivity, int type, long hid, long aid, int mtype) {
        Intent intent = new Intent(mActivity, GroupMyAppointmentListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("appId", hid);
        intent.putExtra("appType", aid);
        intent.putExtra("mtype", mtype);
        open(mActivity, intent);
    }

    /**
     * The Appointment is put in whole under "appointment", so the message detail screen reads the
     * object back rather than refetching it by id.
     */
    public static void openFindMapMsgDetail(Context mActivity, Appointment bean) {
        Intent intent = new Intent(mActivity, GroupFindMapMsgDetailAct.class);
        intent.putExtra("appointment", bean);
        open(mActivity, intent);
    }

    public static void openPersonLabel(Context mActivity) {
        open(mActivity, new Intent(mActivity, GroupPersonLabelAct.class));
    }

    /**
     * The person id goes under "personId", not "id"; FindMap and Appointment go in as whole
     * objects under "findMap" and "appointment".
     */
    public static void openPostEngagement(Context mActivity, long id, FindMap bean, Appointment appointment) {
        Intent intent = new Intent(mActivity, GroupPostEngagementAct.class);
        intent.putExtra("findMap", bean);
        intent.putExtra("appointment", appointment);
        intent.putExtra("personId", id);
        open(mActivity, intent);
    }

    /**
     * Opens the permission editor for the given id with no result expected.
     */
    public static void openEditAuth(Context mActivity, long id) {
        Intent intent = new Intent(mActivity, GroupEditAuthAct.class);
        intent.putExtra("id", id);
        open(mActivity, intent);
    }

    public static void openModifyDrawerBg(Context mActivity) {
        open(mActivity, new Intent(mActivity, GroupModifyDrawerLayoutBgAct.class));
    }

    public static void openContacts(Context mActivity) {
        open(mActivity, new Intent(mActivity, GroupContactsAct.class));
    }

    /**
     * Both id and type reach the follow screen, and the caller's onActivityResult gets the reply
     * under requestCode.
     */
    public static void openMyFollow(Context mActivity, long id, int type, int requestCode) {
        Intent intent = new Intent(mActivity, MyFollowAct.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * The long i is sent as "id", type as "fromType" and the AbsModel as "targetContact", so the
     * collect screen knows who it was opened for.
     */
    public static void openMyCollect(Context mActivity,long i,int type, AbsModel model) {
        Intent intent = new Intent(mActivity, GroupMyCollectAct.class);
        intent.putExtra("id",i);
        intent.putExtra("fromType",type);
        intent.putExtra("targetContact",model);
        open(mActivity, intent);
    }

    public static void openRecordSetting(Context mActivity) {
        open(mActivity, new Intent(mActivity, MyRecordSettingAct.class));
    }

    /**
     * 跳转到个人首页
     *
     * @param mActivity
     */
    public static void openPersonPage(Context mActivity, long id) {
        // Entry point of the person-page chain; with every default applied the screen gets homeId
        // 0, source "0" and from 0.
        openPersonPageFrom(mActivity, id, 0L);
    }

    /**
     * 跳转到个人首页
     *
     * @param mActivity
     * @param id
     */
    public static void openPersonPageFrom(Context mActivity, long id, long homeId) {
        // Adds the source default "0" as a string, not the number 0, and passes homeId through.
        openPersonPageWithSource(mActivity, id, homeId, "0");
    }

    /**
     * 跳转到个人首页 并传递跳转的来源
     *
     * @param mActivity
     * @param id
     * @param source
     */
    public static void openPersonPageWithSource(Context mActivity, long id, long homeId, String source) {
        // Adds from = 0 and keeps the caller's source.
        openPersonPageWithFrom(mActivity, id, homeId, source, 0);
    }

    /**
     * 跳转到个人首页 并传递跳转的来源
     *
     * @param mActivity
     * @param id
     */
    public static void openPersonPageWithFrom(final Context mActivity, final long id, final long homeId, final String source, int from) {
        // Adds requestCode 0 and hands everything to openPersonPageFull, which builds the Intent.
        openPersonPageFull(mActivity, id, homeId, source, from, 0);
    }

    public static void openPersonPageFull(final Context mActivity, final long id, final long homeId, final String source, int from, int requestCode) {
        // The one Intent that every person-page overload in this class ends in; the account id
        // goes under "user_aid" and the other three values under their own names.
        Intent intent = new Intent(mActivity, LianXiPersonUseParentRecyclerViewActivity.class);
        intent.putExtra("user_aid", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("source", source);
        intent.putExtra("from", from);
        open(mActivity, intent);
    }

    public static void openPersonHomePage(Context mActivity, long id, long homeId, String source, int from) {
        openPersonPage(mActivity, id);
    }

    public static void openPersonMainPage(Context mActivity, long id, long homeId, String source, int from) {
        openPersonPage(mActivity, id);
    }

    /**
     * homeId is sent as "id", OP as "type" and isTop as "isMap", so the village list reads these
     * keys, not the parameter names.
     */
    public static void openVillageList(Context mActivity, long homeId, int OP, boolean isTop, int requestCode) {
        Intent intent = new Intent(mActivity, QuanVillageListActivity.class);
        intent.putExtra("id", homeId);
        intent.putExtra("type", OP);
        intent.putExtra("isMap", isTop);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * Sends no extras; whatever the video list picks comes back through onActivityResult under
     * requestCode.
     */
    public static void openVideoList(Context mActivity,int requestCode) {
        Intent intent = new Intent(mActivity, VideoListActivity.class);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void noOp(Context mActivity,long id,long homeId,long creatorAid) {
    }

    /**
     * The picture URL is sent under "img" and the sender's account under "fromAid".
     */
    public static void openRemarkImage(Context mActivity, long fromAid, String picUrl, int requestCode) {
        Intent intent = new Intent(mActivity, RemarkBigImgActivity.class);
        intent.putExtra("fromAid", fromAid);
        intent.putExtra("img", picUrl);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * Sends no extras; the chosen address comes back through onActivityResult under requestCode.
     */
    public static void openAddressSearch(Context mActivity, int requestCode) {
        Intent intent = new Intent(mActivity, SearchAddressListAct.class);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * Same pattern as openAddressSearch, but for the location search screen; several alias methods
     * below forward here.
     */
    public static void openLocationSearch(Context mActivity, int requestCode) {
        Intent intent = new Intent(mActivity, SearchLocationAct.class);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * 视频播放
     */
    public static void openVideoPlayerDefault(Context mActivity, String url, String picUrl,long homeId, AldeRioPostInfo bean) {
        // Opens the post video player with sound, since isSlient is fixed to false.
        openVideoPlayer(mActivity,url,picUrl,homeId,bean,false);
    }

    public static void openVideoPlayer(Context mActivity, String url, String picUrl,long homeId, AldeRioPostInfo bean, boolean isSlient) {
         Intent intent = new Intent(mActivity, FaceChatVideoPlayerAct.class);
         // The values go into a Bundle that putExtras merges into the Intent, so the player reads
         // them from getExtras() under the same keys.
         Bundle bundle = new Bundle();
         bundle.putString("url", url);
         bundle.putString("img_url", picUrl);
         bundle.putLong("KEY_HOME_ID", homeId);
         bundle.putBoolean("IS_SILENCE", isSlient);
         // The whole post object travels under "KEY_POST_OBJ"; the alias openVideoPlayer with a
         // title passes null here.
         bundle.putSerializable("KEY_POST_OBJ", bean);
         intent.putExtras(bundle);
        // Started through openFromActivity rather than open, which needs an Activity, hence the
        // cast.
        openFromActivity((Activity) mActivity, intent);
    }

    /**
     * Adds the target and active comment ids to the usual player extras, so the player can show a
     * given comment thread; oriteActiveCommentId goes under "KEY_ACTIVE_COMMENT_ID".
     */
    public static void openVideoPlayerWithComment(Context mActivity, String url, String picUrl, long homeId, AldeRioPostInfo bean, boolean isSlient, long targetCommentId, long oriteActiveCommentId) {
        Intent intent = new Intent(mActivity, FaceChatVideoPlayerAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("img_url", picUrl);
        bundle.putLong("KEY_HOME_ID", homeId);
        bundle.putLong("KEY_TARGET_COMMENT_ID", targetCommentId);
        bundle.putLong("KEY_ACTIVE_COMMENT_ID", oriteActiveCommentId);
        bundle.putBoolean("IS_SILENCE", isSlient);
        bundle.putSerializable("KEY_POST_OBJ", bean);
        intent.putExtras(bundle);
        openFromActivity((Activity) mActivity, intent);}

    public static void openVideoPlayerWithPosition(Context mActivity, String url, String picUrl, long homeId, AldeRioPostInfo bean, boolean isSlient, long position) {
        Intent intent = new Intent(mActivity, FaceChatVideoPlayerAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("img_url", picUrl);
        bundle.putLong("KEY_HOME_ID", homeId);
        bundle.putBoolean("IS_SILENCE", isSlient);
        bundle.putSerializable("KEY_POST_OBJ", bean);
        // putSerializable boxes the long into a Long under "postion", so the player has to read
        // that key and cast the value back.
        bundle.putSerializable("postion", position);
        intent.putExtras(bundle);
        openFromActivity((Activity) mActivity, intent);
    }

    /**
     * Opens the list player rather than the single-video player, with the whole list and a start
     * index.
     */
    public static void openVideoPlayerList(Context mActivity, long homeId, List<AldeRioPostInfo> list, boolean isSlient, int type, int position) {
        Intent intent = new Intent(mActivity, FaceChatVideoPlayerListAct.class);
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_HOME_ID", homeId);
        bundle.putBoolean("IS_SILENCE", isSlient);
        // The cast only compiles the call; the list passed in has to be Serializable at run time
        // (an ArrayList is), or this throws ClassCastException.
        bundle.putSerializable("KEY_DATA_LIST", (Serializable) list);
        // type and position are boxed to Integer by putSerializable; type is stored under the key
        // "privacy".
        bundle.putSerializable("privacy", type);
        bundle.putSerializable("position", position);
        intent.putExtras(bundle);
        openFromActivity((Activity) mActivity, intent);
    }

    /**
     * 一般图片播放
     */
    public static void openGalleryDefault(Context mActivity, ArrayList<MediaResource> mediaResources, int imgIndex, int isLocal) {
        // Defaults for a gallery with no owner: id and homeId are -1, and both the forward option
        // and the bottom dialog are off.
        openGallery(mActivity, -1, -1, mediaResources, imgIndex, isLocal,false,false);
    }

    /**
     * homeId goes under "fromAid" and isLocal under "type"; clickIndex is the index inside
     * mediaResources of the image to show first.
     */
    public static void openGallery(Context mActivity, long id, long homeId, ArrayList<MediaResource> mediaResources, int imgIndex, int isLocal,boolean isHaveTranspond,boolean isShowBottomDialog) {
        Intent intent = new Intent(mActivity, TouchGalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediaList", mediaResources);
        bundle.putInt("clickIndex", imgIndex);
        bundle.putLong("id", id);
        bundle.putLong("fromAid", homeId);
        bundle.putInt("type", isLocal);
        bundle.putBoolean("isHaveTranspond",isHaveTranspond);
        bundle.putBoolean("isShowBottomDialog",isShowBottomDialog);
        intent.putExtras(bundle);
        open(mActivity, intent);
    }

    public static void openPostPublish(Context mActivity, int currentTag, String sharInformTx, List<ImageBean> mImageBeans, MediaResource resource) {
        Intent intent = new Intent(mActivity, PostPublistActivity.class);
        // flag stays at its initial value only when currentTag matches none of the three branches
        // below; then no content extras are sent either.
        String flag = "";
        // Tag 0 is text only: the text is not put in the Intent but saved in shared preferences,
        // and the publish screen reads it from there.
        if (currentTag == 0) {
            flag = "0";
            SharedPrefUtils.putString(mActivity, "SHAR_TYPE_INFORMAL", "SHAR_TYPE_INFORMAL_KEY_TEXT", sharInformTx);
        } else if (currentTag == 1) {
            intent.putExtra("list", (Serializable) mImageBeans);
            flag = "FLAG_TYPE_GRAPHIC";
            SharedPrefUtils.putString(mActivity, "SHAR_TYPE_GRAPHIC", "SHAR_TYPE_GRAPHIC_KEY", new Gson().toJson(mImageBeans));
        } else if (currentTag == 5) {
            flag = "FLAG_TYPE_VIDEO";
            intent.putExtra("path", resource.getFileLocalPath());
            intent.putExtra("COVER_PICTURE", resource.getFileImagePath());
        }
        // The flag is always sent, so the publish screen can tell which of the branches above ran.
        intent.putExtra("flag", flag);
        open(mActivity, intent);
    }

    /**
     * Reopens the publish screen to edit existing content; unlike openPostPublish it writes
     * nothing to shared preferences and asks for a result.
     */
    public static void openPostPublishEdit(Context mActivity, long id, int type, int edtType, String flag, String path, String imgPath, boolean isMap, int requestCode) {
        Intent intent = new Intent(mActivity, PostPublistActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("edtType", edtType);
        intent.putExtra("flag", flag);
        intent.putExtra("path", path);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("isMap", isMap);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * 媒体播放
     */
    public static void openMediaPlayerSimple(Context mActivity,String path,String picUrl,String title) {
        // Traced defaults: uid and homeId -1, no media list, forward off, time 0, requestCode -1;
        // openMediaPlayer and openMediaPlayerWithSilence then add isSlient false and isImCopy
        // false.
        openMediaPlayer(mActivity, -1, -1, path, picUrl, null, title,false,0,-1);
    }

    /**
     * The end point of the media player chain; every shorter overload and alias arrives here with
     * its defaults filled in.
     */
    public static void openMediaPlayerFull(Context mActivity, long uid, long homeId, String path, String picUrl, ArrayList<MediaResource> mediaResources, String title,boolean isHaveTranspond,long time,boolean isSlient,boolean isImCopy,int requestCode) {
        Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediaList", mediaResources);
        bundle.putString("url", path);
        bundle.putLong("id", uid);
        bundle.putLong("fromAid", homeId);
        bundle.putString("img_url", picUrl);
        bundle.putString("title", title);
        bundle.putLong("file_time", time);
        bundle.putBoolean("IS_SILENCE", isSlient);
        // isImCopy is sent under "CHANGE_TOP_CONTAINER_STYLE", so this flag controls the player's
        // top bar style.
        bundle.putBoolean("CHANGE_TOP_CONTAINER_STYLE", isImCopy);
        bundle.putBoolean("isHaveTranspond", isHaveTranspond);
        intent.putExtras(bundle);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openMediaPlayerWithSilence(Context mActivity, long uid, long homeId, String path, String picUrl, ArrayList<MediaResource> mediaResources, String title, boolean isHaveTranspond, long time, boolean isSlient, int requestCode) {
        // Adds isImCopy = false and keeps everything else.
        openMediaPlayerFull(mActivity,uid,homeId,path,picUrl,mediaResources,title,isHaveTranspond,time,isSlient,false,requestCode);
    }

    public static void openMediaPlayer(Context mActivity, long uid, long homeId, String path, String picUrl, ArrayList<MediaResource> mediaResources, String title, boolean isHaveTranspond, long time, int requestCode) {
        // Adds isSlient = false, so playback starts with sound.
        openMediaPlayerWithSilence(mActivity,uid,homeId,path,picUrl,mediaResources,title,isHaveTranspond, time, false,requestCode);
    }

    /**
     * 音频相关
     */
    public static void openAudio(Context mActivity, long hid, int type, int requestCode) {
        // Opens the audio screen with isMap set to false.
        openAudioWithMap(mActivity,hid,type,false,requestCode);
    }
    public static void openAudioWithMap(Context mActivity, long hid, int type, boolean isMap, int requestCode) {
        Intent intent = new Intent(mActivity, AudioActivity.class);
        intent.putExtra("id", hid);
        intent.putExtra("type", type);
        intent.putExtra("isMap", isMap);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * The audio file path goes under "path", and the reply comes back under requestCode like the
     * recorder's.
     */
    public static void openAudioPlay(Context mActivity, long hid, int type, String path, boolean isMap, int requestCode) {
        Intent intent = new Intent(mActivity, AudioPlayActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("id", hid);
        intent.putExtra("type", type);
        intent.putExtra("isMap", isMap);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * The file path goes under "filename" and changeMp3 under "was_get_content_intent", which is
     * what the crop screen reads.
     */
    public static void openAudioCrop(Context mActivity, long hid, int type, String path, boolean changeMp3, boolean isMap, int requestCode) {
        Intent intent = new Intent(mActivity, AudioCropActivity.class);
        intent.putExtra("id", hid);
        intent.putExtra("type", type);
        intent.putExtra("filename", path);
        intent.putExtra("isMap", isMap);
        intent.putExtra("was_get_content_intent", changeMp3);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openCircleDetail(Context mActivity, long feedId) {
        Intent intent = new Intent(mActivity, CircleOfFriendDetailAct.class);
        intent.putExtra("feedId", feedId);
        // Calls startActivity on the Context directly instead of going through the base class
        // open.
        mActivity.startActivity(intent);
    }

    /**
     * The whole post object is sent under "aldeRioPostInfo", so the detail screen starts from the
     * object it is given.
     */
    public static void openFeelingsDetail(Context mActivity, AldeRioPostInfo info) {
        Intent intent = new Intent(mActivity, CircleOfFriendFeelingsDetailAct.class);
        intent.putExtra("aldeRioPostInfo", info);
        mActivity.startActivity(intent);
    }

    /**
     * Opens the friend-circle list for one account, passed under "showAccountId".
     */
    public static void openCirclePersonList(Context mActivity, long showAccountId) {
        Intent intent = new Intent(mActivity, CircleOfFriendPersonListAct.class);
        intent.putExtra("showAccountId", showAccountId);
        open(mActivity, intent);
    }

    /**
     * adminType is sent as "appType" and isPay as "isPaa"; commentPos and pos let the detail
     * screen jump to a comment and report back a list position.
     */
    public static void openVirtualPostDetailFull(Context mActivity, long id, long homeId, long creatorAid, long fromId, long commentId, int commentPos, int pos, int adminType, boolean isPay, boolean isMap, int requestCode) {
        Intent intent = new Intent(mActivity, AldeRioPostDetailAct.class);
        intent.putExtra("id", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("fromId", fromId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("commentPos", commentPos);
        intent.putExtra("pos", pos);
        intent.putExtra("appType", adminType);
        intent.putExtra("isPaa", isPay);
        intent.putExtra("isMap", isMap);
        openForResult((Activity) mActivity, intent, requestCode);
    }


    /**
     * A shorter form of the same screen: commentPos, pos, appType, isPaa and isMap are not sent,
     * so the detail screen falls back to its defaults for them.
     */
    public static void openVirtualPostDetail(Context mActivity, long id, long homeId, long creatorAid, long fromId, long commentId, int requestCode) {
        Intent intent = new Intent(mActivity, AldeRioPostDetailAct.class);
        intent.putExtra("id", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("fromId", fromId);
        intent.putExtra("commentId", commentId);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * The IM message goes in whole under "IM", and the article screen reads the link data from it.
     */
    public static void openWebArticle(Context mActivity, IM im) {
        Intent intent = new Intent(mActivity, WebViewArticleDetailAct.class);
        intent.putExtra("IM", im);
        open(mActivity, intent);
    }

    /**
     * Sends no extras; the new id comes back through onActivityResult under requestCode.
     */
    public static void openSetFriendId(Context mActivity, int requestCode) {
        Intent intent = new Intent(mActivity, GroupSetFriendIdAct.class);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * position is the record's index in the caller's list, sent along with the record itself under
     * "mRecord".
     */
    public static void openRecordDetail(Context mActivity, MyRecord record, int position) {
        Intent intent = new Intent(mActivity, GroupMyRecordDeatilAct.class);
        intent.putExtra("mRecord", record);
        intent.putExtra("position", position);
        open(mActivity, intent);
    }

    public static void openCameraPersonPublic(Context mActivity, int requestCode) {
        Intent intent = new Intent(mActivity, CameraPersonPublicActivity.class);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * selectAid is a string of ids already chosen and goes under "atIds", so the picker can show
     * them as selected.
     */
    public static void openFollowPerson(Context mActivity, long id, String selectAid, int requestCode) {
        Intent intent = new Intent(mActivity, FollowPersonActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("atIds", selectAid);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * creatorAid is sent as "fromId" and isPay as "isPaa"; the member object goes under "member".
     */
    public static void openCommentDetail(Context mActivity, PostComment comment, long homeId, long postId, long creatorAid, long commentId,
                                         boolean isDetail, AldeRioMember homeMember, int pos, boolean isPay, int appType, int requestCode) {
        Intent intent = new Intent(mActivity, CommentDetailsActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("homeId", homeId);
        intent.putExtra("postId", postId);
        intent.putExtra("fromId", creatorAid);
        intent.putExtra("commentId", commentId);
        intent.putExtra("isDetail", isDetail);
        intent.putExtra("member", homeMember);
        intent.putExtra("pos", pos);
        intent.putExtra("appType", appType);
        intent.putExtra("isPaa", isPay);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * The post creator is sent under "creatorId" here, where the virtual post detail screen uses
     * "creatorAid".
     */
    public static void openBestImPostDetailWithComment(Context mActivity, long id, long homeId, int commentPos, int pos, long creatorAid, long commentId, int requestCode) {
        Intent intent = new Intent(mActivity, BestImPostDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("commentPos", commentPos);
        intent.putExtra("pos", pos);
        intent.putExtra("creatorId", creatorAid);
        intent.putExtra("commentId", commentId);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openBestImPostDetail(Context mActivity, long id, long homeId, int commentPos, int pos, long creatorAid, int requestCode) {
        // Fixes commentId to 0 and passes the rest on.
        openBestImPostDetailWithComment(mActivity,id,homeId,commentPos, pos, creatorAid, 0,requestCode);
    }

    public static void openBestImPostDetailByPos(Context mActivity, long id, long homeId, int pos, long creatorAid, int requestCode) {
        // Fixes commentPos to 0; through openBestImPostDetail commentId is 0 as well.
        openBestImPostDetail(mActivity,id,homeId,0, pos, creatorAid, requestCode);
    }

    public static void openAttentionAndPassive(Context mActivity, long id, int type, int count, int requestCode) {
        // Opens the same list with needMarkNewItem off.
        openAttentionAndPassiveMarked(mActivity, id, type, false, count, requestCode);
    }

    /**
     * count is the number the caller already shows, and needMarkNewItem tells the list whether to
     * mark new entries.
     */
    public static void openAttentionAndPassiveMarked(Context mActivity, long id, int type, boolean needMarkNewItem, int count, int requestCode) {
        Intent intent = new Intent(mActivity, AttentionAndPassiveActivty.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("count", count);
        intent.putExtra("needMarkNewItem", needMarkNewItem);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openInviteCodeList(Context mActivity) {
        open(mActivity, new Intent(mActivity, RmsgInviteCodeListAct.class));
    }

    public static void openLocalContactInvite(Context mActivity) {
        Intent intent = new Intent(mActivity, RmsgInviteCodeLocalContactListAct.class);
        open(mActivity, intent);
    }

    /**
     * The type string goes under "flag", the same key the publish screen uses.
     */
    public static void openPostDynamic(Context mActivity, String intetntType) {
        Intent intent = new Intent(mActivity, PostDynamicActivity.class);
        intent.putExtra("flag", intetntType);
        open(mActivity, intent);
    }

    public static void openImageEdit(Context mActivity, int requestCode, String path, String imgPath, String title) {
        Intent intent = new Intent(mActivity, IMGEdit2Activity.class);
        intent.putExtra("IMAGE_URI", Uri.parse("file://" + path));
        intent.putExtra("IMAGE_SAVE_PATH", imgPath);
        // title is sent under "flag", not "title".
        intent.putExtra("flag", title);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openMapView(Context mActivity,String title,double lat,double lng) {
        // When LocationSupport says no, the method only shows a toast and returns without opening
        // the map.
        if(!LocationSupport.isSupported()) {
            ToastUtil.show("32位手机暂不支持位置服务");
            return;
        }
        // prepare() runs only after the support check passes and before the map screen opens.
        AppCacheManager.getInstance().prepare();
        Intent intent = new Intent(mActivity, MapViewAct.class);
        // Latitude and longitude go in as doubles under the "key_intent_" keys, with the title as
        // the address text.
        intent.putExtra("key_intent_lat", lat);
        intent.putExtra("key_intent_lng", lng);
        intent.putExtra("key_intent_address", title);
        open(mActivity, intent);
    }

    public static void openFileTransport(Context mActivity, long uid, long hid) {
        Intent intent = new Intent(mActivity, FileTransportActivity.class);
        // uid is the receiving account, sent under "toAccountId".
        intent.putExtra("toAccountId", uid);
        intent.putExtra("homeId", hid);
        open(mActivity, intent);
    }

    public static void openEditIntFastReplay(Context mActivity) {
        open(mActivity, new Intent(mActivity, EditIMFastReplyAct.class));
    }

    /**
     * from is sent under "mode", so it chooses the camera screen's mode.
     */
    public static void openCamera(Context mActivity, int from, int requestCode) {
        Intent intent = new Intent(mActivity, CameraActivity.class);
        intent.putExtra("mode", from);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openVideoRecorder(Context mActivity, int videoWidth, int videoHeight, int requestCode) {
        // Only width and height come from the caller; full screen, the recording time bounds,
        // frame rate, bitrate and thumbnail time are the same fixed values for every call.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(true)
                .smallVideoWidth(videoWidth)
                .smallVideoHeight(videoHeight)
                .recordTimeMax(15000)
                .recordTimeMin(2000)
                .maxFrameRate(20)
                .videoBitrate(580000)
                .captureThumbnailsTime(1)
                .build();
        Intent intent = new Intent(mActivity, VideoRecorderActivity.class);
        // The built config goes in whole under "media_recorder_config_key", which the recorder
        // screen reads.
        intent.putExtra("media_recorder_config_key", config);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * The appointments already selected go under "selectList", so the selection screen starts with
     * them.
     */
    public static void openSelectEngagement(Context mActivity, int type,ArrayList<Appointment> appointments, int requestCode) {
        Intent intent = new Intent(mActivity, GroupSelectEngagementAct.class);
        intent.putExtra("type", type);
        intent.putExtra("selectList", appointments);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openCreateEngagement(Context mActivity, int type, int requestCode) {
        Intent intent = new Intent(mActivity, GroupCreateEngagementAct.class);
        intent.putExtra("type", type);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    public static void openEngagementHi(Context mActivity) {
        open(mActivity, new Intent(mActivity, GroupEngagementHiAct.class));
    }

    /**
     * findMapId picks the message thread; the shorter overload below sends -1.
     */
    public static void openEngagementMessage(Context mActivity, int type,long findMapId) {
        Intent intent = new Intent(mActivity, GroupEngagementMessageAct.class);
        intent.putExtra("type", type);
        intent.putExtra("findMapId", findMapId);
        open(mActivity, intent);
    }

    public static void openEngagementMessageDefault(Context mActivity,int type) {
        // Sends -1L as findMapId, so the message screen gets no particular thread.
        openEngagementMessage(mActivity,type,-1L);
    }

    public static void openBindList(Context mActivity, List<GroupBindInfo> list) {
        Intent intent = new Intent(mActivity, SettingBindListAct.class);
        // As in openVideoPlayerList, the list object itself must be Serializable at run time for
        // this cast to pass.
        intent.putExtra("groupBindInfos", (Serializable) list);
        open(mActivity, intent);
    }

    /**
     * type is sent under "mType" and the FindMap object under "bean".
     */
    public static void openEngagementDetail(Context mActivity, long id, int type, FindMap findMap) {
        Intent intent = new Intent(mActivity, GroupEngagementDetailAct.class);
        intent.putExtra("id", id);
        intent.putExtra("mType", type);
        intent.putExtra("bean", findMap);
        open(mActivity, intent);
    }

    /**
     * The reply with the edited type comes back under requestCode.
     */
    public static void openEditEngagementType(Context mActivity, Appointment bean, int requestCode) {
        Intent intent = new Intent(mActivity, GroupEditEngagementTypeAct.class);
        intent.putExtra("appointment", bean);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * comment and share are the post's current settings; the screen returns the chosen ones under
     * requestCode.
     */
    public static void openPostSetting(Context mActivity, int comment, int share, int requestCode) {
        Intent intent = new Intent(mActivity, PostSettingActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("share", share);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * Passes homeId, homeName, homeType, feedId, creatorAid and isPaa unchanged to the praise
     * list.
     */
    public static void openPostPraise(Context mActivity, long homeId, String homeName, int homeType, long feedId, long creatorAid, boolean isPaa) {
        Intent intent = new Intent(mActivity, PostPraiseActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("homeName", homeName);
        intent.putExtra("homeType", homeType);
        intent.putExtra("feedId", feedId);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("isPaa", isPaa);
        open(mActivity, intent);
    }

    /**
     * The shorter overload below fixes type to -1.
     */
    public static void openDealEngagement(Context mActivity, long id, int type) {
        Intent intent = new Intent(mActivity, GroupDealEngagementAct.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        open(mActivity, intent);
    }

    public static void openDealEngagementDefault(Context mActivity, long id) {
        // Fixes type to -1 and passes the id on.
        openDealEngagement(mActivity,id,-1);
    }

    public static void openSettings(Context mActivity) {
        Intent intent = new Intent(mActivity, SettingNewAct.class);
        open(mActivity, intent);
    }

    /**
     * from goes under "complaintFrom" and the report model under "GroupReportModel", the same keys
     * openReportProof uses.
     */
    public static void openReport(Context mActivity, int from, GroupReportModel model) {
        Intent intent = new Intent(mActivity, GroupReportActivity.class);
        intent.putExtra("complaintFrom", from);
        intent.putExtra("GroupReportModel", model);
        open(mActivity, intent);
    }

    public static void openReportComplaint(Context mActivity) {
        open(mActivity, new Intent(mActivity, GroupReportComplaintActivity.class));
    }

    /**
     * Uses Context.startActivity directly, like openCircleDetail, instead of the base class
     * helper.
     */
    public static void openConfirmJoinHome(Context context, long homeId, boolean isFan) {
        Intent intent = new Intent(context, ConfirmJoinHomeAct.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("isFan", isFan);
        context.startActivity(intent);
    }

    public static void openReportDescription(Context mActivity) {
        Intent intent = new Intent(mActivity, GroupReportDesActivity.class);
        open(mActivity, intent);
    }

    /**
     * Carries the report flow forward: the original source and model plus the chosen complaint
     * type and reason.
     */
    public static void openReportProof(Context mActivity, int from, int type, String reason, GroupReportModel model) {
        Intent intent = new Intent(mActivity, GroupReportProofAct.class);
        intent.putExtra("complaintFrom", from);
        intent.putExtra("complaintType", type);
        intent.putExtra("complaintReason", reason);
        intent.putExtra("GroupReportModel", model);
        open(mActivity, intent);
    }

    /**
     * 编辑描述信息
     */
    public static void openEditDescription(Context mActivity, int type, int requestCode) {
        // type tells the editor which description to edit; the edited text comes back under
        // requestCode.
        Intent intent = new Intent(mActivity, EditDesActivity.class);
        intent.putExtra("type", type);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * 编辑管理员
     */
    public static void openEditManager(Context mActivity, long id, AldeRioMember member, int requestCode) {
        // The member object goes under "homeMember", with id naming the group it belongs to.
        Intent intent = new Intent(mActivity, EditManagerAct.class);
        intent.putExtra("id", id);
        intent.putExtra("homeMember", member);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * No "tagFriend" extra is sent here, unlike openPersonInfoEditTagged.
     */
    public static void openPersonInfoEdit(Context mActivity, long id, CloudContact cloudContact) {
        Intent intent = new Intent(mActivity, GroupPersonInfoNewEdit.class);
        intent.putExtra("accountId", id);
        intent.putExtra("contact", cloudContact);
        open(mActivity, intent);
    }

    /**
     * Same screen and extras as openPersonInfoEdit, plus from under "tagFriend".
     */
    public static void openPersonInfoEditTagged(Context mActivity, long id, CloudContact cloudContact, int from) {
        Intent intent = new Intent(mActivity, GroupPersonInfoNewEdit.class);
        intent.putExtra("accountId", id);
        intent.putExtra("contact", cloudContact);
        intent.putExtra("tagFriend", from);
        open(mActivity, intent);
    }

    /**
     * img is the current picture passed to the picker; the new one comes back under requestCode.
     */
    public static void openHeaderIcon(Context mActivity, long id, String img, int requestCode) {
        Intent intent = new Intent(mActivity, GroupMyHeaderIconAct.class);
        intent.putExtra("id", id);
        intent.putExtra("img", img);
        openForResult((Activity) mActivity, intent, requestCode);
    }

    /**
     * Takes an Activity, so there is no cast; mode and filter go under "ARG_MODE" and
     * "ARG_FILTER".
     */
    public static void openSelectContacts(Activity mActivity, int mode, AbsFilter filter, int requestCode) {
        Intent intent = new Intent(mActivity, SelectContactsNewAct.class);
        intent.putExtra("ARG_MODE", mode);
        intent.putExtra("ARG_FILTER", filter);
        // Calls startActivityForResult directly rather than through the base openForResult.
        mActivity.startActivityForResult(intent, requestCode);
    }

    // ---------- other names callers use for the screens above ----------

    public static void openPersonPage(Context mActivity, long id, long homeId, String source, int from) { openPersonPageWithFrom(mActivity, id, homeId, source, from); }
    /** A video with no post behind it; the title is not shown by the player. */
    public static void openVideoPlayer(Context mActivity, String url, String picUrl, String title, boolean isSlient, long position) { openVideoPlayerWithPosition(mActivity, url, picUrl, 0, null, isSlient, position); }
    /**
     * This four-argument overload opens MediaPlayerActivity through openMediaPlayerSimple, not the
     * post video player that the six-argument overload above opens.
     */
    public static void openVideoPlayer(Context mActivity, String url, String picUrl, String title) { openMediaPlayerSimple(mActivity, url, picUrl, title); }
    /**
     * A non-null List is copied into a new ArrayList to fit the ArrayList overload; null stays
     * null. A call that already passes an ArrayList binds to that overload directly, since it is
     * more specific.
     */
    public static void openGalleryDefault(Context mActivity, List<MediaResource> mediaResources, int imgIndex, int isLocal) { openGalleryDefault(mActivity, mediaResources == null ? null : new ArrayList<MediaResource>(mediaResources), imgIndex, isLocal); }
    /** Coordinates as the server sends them, in text; unreadable ones count as 0. */
    public static void openMapView(Context mActivity, String title, Object lat, Object lng) { openMapView(mActivity, title, parseCoordinate(lat), parseCoordinate(lng)); }
    /**
     * Binds to the Object overload of openMapView, so strings and boxed numbers both go through
     * parseCoordinate.
     */
    public static void jumpToMapLocation(Context mActivity, String title, Object lat, Object lng) { openMapView(mActivity, title, lat, lng); }
    /**
     * Ends in openVideoPlayerWithPosition with homeId 0 and no post object; title is not passed
     * on.
     */
    public static void playVideo(Context mActivity, String url, String picUrl, String title, boolean isSlient, long position) { openVideoPlayer(mActivity, url, picUrl, title, isSlient, position); }

    /**
     * Turns a coordinate given as a number, text or null into a double for openMapView.
     */
    private static double parseCoordinate(Object value) {
        // A boxed Double or Integer is converted directly, so Integer 120 gives 120.0 without
        // going through text.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Text is trimmed first, so " 31.23 " parses to 31.23; Double.parseDouble also accepts
            // "NaN" and "Infinity", which pass through as those values.
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            // A failed parse returns 0, the same as a real 0 coordinate, so the map cannot tell
            // the two apart.
            return 0;
        }
    }

    /**
     * Only the id is forwarded, so the person page opens with the defaults traced at
     * openPersonPage.
     */
    public static void openAccountPage(Context mActivity, long id) { openPersonPage(mActivity, id); }
    public static void openAppointmentDetail(Context mActivity, long id, int type) { openDealEngagement(mActivity, id, type); }
    /** The user's own card is edited on the personal info screen. */
    public static void openBusinessCardSetting(Context mActivity, long id) { openPersonInfoEdit(mActivity, id, null); }
    /**
     * Forwards to the quick-reply editor without extras.
     */
    public static void openFastReply(Context mActivity) { openEditIntFastReplay(mActivity); }
    public static void openSelectPosition(Context mActivity, int requestCode) { openLocationSearch(mActivity, requestCode); }
    /**
     * Forwards all nine arguments unchanged, including desc and rightText.
     */
    public static void startEditTextForResult(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue, String desc, String rightText) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, desc, rightText); }
    public static void openAddFriendPage(Context mActivity, long accountId, long homeId, String source, int requestCode) { openAddFriend(mActivity, accountId, source, requestCode); }
    public static void openCreateAppointment(Context mActivity, long id, FindMap bean, Appointment appointment) { openPostEngagement(mActivity, id, bean, appointment); }
    /**
     * These four aliases and openAccountPage all end in the same person-page Intent with homeId 0.
     */
    public static void openUserProfile(Context mActivity, long id) { openPersonPage(mActivity, id); }
    public static void openPersonDetail(Context mActivity, long id) { openPersonPage(mActivity, id); }
    public static void toBusinessCard(Context mActivity, long id) { openPersonPage(mActivity, id); }
    /**
     * Aliases that keep homeId and let openPersonPageFrom add source "0".
     */
    public static void openUserProfile(Context mActivity, long id, long homeId) { openPersonPageFrom(mActivity, id, homeId); }
    public static void openMemberInfo(Context mActivity, long id, long homeId) { openPersonPageFrom(mActivity, id, homeId); }
    public static void openHomeMemberProfile(Context mActivity, long id, long homeId) { openPersonPageFrom(mActivity, id, homeId); }
    public static void openPersonPageInHome(Context mActivity, long id, long homeId) { openPersonPageFrom(mActivity, id, homeId); }
    /**
     * Aliases that keep both homeId and source.
     */
    public static void openPersonCard(Context mActivity, long id, long homeId, String source) { openPersonPageWithSource(mActivity, id, homeId, source); }
    public static void openFriendCard(Context mActivity, long id, long homeId, String source) { openPersonPageWithSource(mActivity, id, homeId, source); }
    /**
     * A null Long id is turned into 0 before the unboxing call, so a missing id opens the page for
     * account 0 instead of throwing NullPointerException.
     */
    public static void openProfile(Context mActivity, Long id, long homeId, String source) { openPersonPageWithSource(mActivity, id == null ? 0 : id, homeId, source); }
    /**
     * These aliases keep all five values and go through openPersonPageWithFrom.
     */
    public static void openPersonPageById(Context mActivity, long id, long homeId, String source, int from) { openPersonPageWithFrom(mActivity, id, homeId, source, from); }
    public static void openPersonPageByIdAlt(Context mActivity, long id, long homeId, String source, int from) { openPersonPageWithFrom(mActivity, id, homeId, source, from); }
    public static void openMemberDetail(Context mActivity, long id, long homeId, String source, int from) { openPersonPageWithFrom(mActivity, id, homeId, source, from); }
    public static void openUserDetail(Context mActivity, long id, long homeId, String source, int from) { openPersonPageWithFrom(mActivity, id, homeId, source, from); }
    /**
     * Same null-to-0 handling as openProfile, for the five-argument form.
     */
    public static void openFriendPage(Context mActivity, Long id, long homeId, String source, int from) { openPersonPageWithFrom(mActivity, id == null ? 0 : id, homeId, source, from); }
    public static void startPersonInfoActivity(Context mActivity, long id, long homeId, String source, int from) { openPersonPageWithFrom(mActivity, id, homeId, source, from); }

    /**
     * These three all open MediaPlayerActivity with the defaults of openMediaPlayerSimple.
     */
    public static void playVideo(Context mActivity, String path, String picUrl, String title) { openMediaPlayerSimple(mActivity, path, picUrl, title); }
    public static void openVideo(Context mActivity, String path, String picUrl, String title) { openMediaPlayerSimple(mActivity, path, picUrl, title); }
    public static void openPaidVideo(Context mActivity, String path, String picUrl, String title) { openMediaPlayerSimple(mActivity, path, picUrl, title); }
    /**
     * Keeps the caller's isSlient and requestCode; only isImCopy is defaulted to false further
     * down.
     */
    public static void startVideoPlayer(Context mActivity, long uid, long homeId, String path, String picUrl, ArrayList<MediaResource> mediaResources, String title, boolean isHaveTranspond, long time, boolean isSlient, int requestCode) {
        openMediaPlayerWithSilence(mActivity, uid, homeId, path, picUrl, mediaResources, title, isHaveTranspond, time, isSlient, requestCode);
    }
    /**
     * Forwards all eight arguments to the player with the comment ids.
     */
    public static void openVideoFeed(Context mActivity, String url, String picUrl, long homeId, AldeRioPostInfo bean, boolean isSlient, long targetCommentId, long oriteActiveCommentId) {
        openVideoPlayerWithComment(mActivity, url, picUrl, homeId, bean, isSlient, targetCommentId, oriteActiveCommentId);
    }
    /**
     * Binds to the ArrayList overload, so no copy is made.
     */
    public static void openTouchGallery(Context mActivity, ArrayList<MediaResource> mediaResources, int imgIndex, int isLocal) { openGalleryDefault(mActivity, mediaResources, imgIndex, isLocal); }
    public static void openPraiseList(Context mActivity, long homeId, String homeName, int homeType, long feedId, long creatorAid, boolean isPaa) { openPostPraise(mActivity, homeId, homeName, homeType, feedId, creatorAid, isPaa); }
    /**
     * These three all open the article screen for the IM message.
     */
    public static void openUrlCard(Context mActivity, IM im) { openWebArticle(mActivity, im); }
    public static void openWebLink(Context mActivity, IM im) { openWebArticle(mActivity, im); }
    public static void openWebCard(Context mActivity, IM im) { openWebArticle(mActivity, im); }
    /**
     * Both take primitive doubles, so they bind to the double overload of openMapView and skip
     * parseCoordinate.
     */
    public static void openLocation(Context mActivity, String title, double lat, double lng) { openMapView(mActivity, title, lat, lng); }
    public static void openMap(Context mActivity, String title, double lat, double lng) { openMapView(mActivity, title, lat, lng); }
    /**
     * The to* aliases from here on forward their arguments unchanged.
     */
    public static void toQrCode(Context mActivity, int from) { openQrCode(mActivity, from); }
    public static void toPersonLabel(Context mActivity) { openPersonLabel(mActivity); }
    public static void toDescriptionList(Context mActivity, int type, int requestCode) { openEditDescription(mActivity, type, requestCode); }
    public static void startEditIntroduce(Context mActivity, int type, int requestCode) { openEditDescription(mActivity, type, requestCode); }
    /**
     * These four all open the location search screen.
     */
    public static void toSelectLocation(Context mActivity, int requestCode) { openLocationSearch(mActivity, requestCode); }
    public static void startSelectLocation(Context mActivity, int requestCode) { openLocationSearch(mActivity, requestCode); }
    public static void openLocationSelect(Context mActivity, int requestCode) { openLocationSearch(mActivity, requestCode); }
    public static void openLocationPicker(Context mActivity, int requestCode) { openLocationSearch(mActivity, requestCode); }
    public static void toSelectAppointment(Context mActivity, int type, ArrayList<Appointment> appointments, int requestCode) { openSelectEngagement(mActivity, type, appointments, requestCode); }
    public static void toAppointmentDetail(Context mActivity, long id, int type) { openDealEngagement(mActivity, id, type); }
    public static void toEditSocialId(Context mActivity, int requestCode) { openSetFriendId(mActivity, requestCode); }
    /**
     * These four all open the contact picker; each takes an Activity, so no cast is needed.
     */
    public static void startSelectFriend(Activity mActivity, int mode, AbsFilter filter, int requestCode) { openSelectContacts(mActivity, mode, filter, requestCode); }
    public static void selectFriends(Activity mActivity, int mode, AbsFilter filter, int requestCode) { openSelectContacts(mActivity, mode, filter, requestCode); }
    public static void openContactSelector(Activity mActivity, int mode, AbsFilter filter, int requestCode) { openSelectContacts(mActivity, mode, filter, requestCode); }
    public static void openTransmitTarget(Activity mActivity, int mode, AbsFilter filter, int requestCode) { openSelectContacts(mActivity, mode, filter, requestCode); }
    /**
     * These three all open the report screen with the same two values.
     */
    public static void startReportActivity(Context mActivity, int from, GroupReportModel model) { openReport(mActivity, from, model); }
    public static void startReport(Context mActivity, int from, GroupReportModel model) { openReport(mActivity, from, model); }
    public static void jumpToReport(Context mActivity, int from, GroupReportModel model) { openReport(mActivity, from, model); }
    public static void openReportNotice(Context mActivity) { openReportDescription(mActivity); }
    public static void openComplaintNotice(Context mActivity) { openReportComplaint(mActivity); }
    /**
     * Every remaining alias down to the editor forwards its arguments unchanged to the named
     * method.
     */
    public static void startRemarkImage(Context mActivity, long fromAid, String picUrl, int requestCode) { openRemarkImage(mActivity, fromAid, picUrl, requestCode); }
    public static void startPublish(Context mActivity, int currentTag, String sharInformTx, List<ImageBean> mImageBeans, MediaResource resource) { openPostPublish(mActivity, currentTag, sharInformTx, mImageBeans, resource); }
    public static void startFindMapDetail(Context mActivity, long id, int type, FindMap findMap) { openEngagementDetail(mActivity, id, type, findMap); }
    public static void openTerritoryDetail(Context mActivity, long id, int type, FindMap findMap) { openEngagementDetail(mActivity, id, type, findMap); }
    public static void startEditRecord(Context mActivity, MyRecord record, int position) { openRecordDetail(mActivity, record, position); }
    public static void startChooseLogo(Context mActivity, long id, String img, int requestCode) { openHeaderIcon(mActivity, id, img, requestCode); }
    public static void startChangeLogo(Context mActivity, long id, String img, int requestCode) { openHeaderIcon(mActivity, id, img, requestCode); }
    public static void openFollowList(Context mActivity, long id, int type, int count, int requestCode) { openAttentionAndPassive(mActivity, id, type, count, requestCode); }
    public static void openAttentionList(Context mActivity, long id, int type, int count, int requestCode) { openAttentionAndPassive(mActivity, id, type, count, requestCode); }
    public static void jumpToAppointmentMessage(Context mActivity, Appointment bean) { openFindMapMsgDetail(mActivity, bean); }
    /**
     * Forwards to openAppointmentList, so hid and aid land under "appId" and "appType".
     */
    public static void jumpToAppointmentEdit(Context mActivity, int type, long hid, long aid) { openAppointmentList(mActivity, type, hid, aid); }
    public static void jumpToAppointmentApply(Context mActivity, long id, FindMap bean, Appointment appointment) { openPostEngagement(mActivity, id, bean, appointment); }

    /**
     * The one-field editor (EditActivity): mode flags, character limit, hint, title and the text
     * to start from; the result comes back as "return_value" under requestCode.
     */
    public static void startEditForResult(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue, String desc, String rightText) {
        // The editor class is named in full because it lives in the core widget package and is not
        // imported.
        Intent intent = new Intent(mActivity, com.calnonia.core.widget.activity.EditActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("count_limit", countLimit);
        // The hint and desc keys come from constants on EditActivity, the other keys are literals;
        // a renamed literal would leave the editor reading nothing.
        intent.putExtra(com.calnonia.core.widget.activity.EditActivity.HINT_EXTRA, hint);
        intent.putExtra("title", title);
        intent.putExtra("default_value", defaultValue);
        // desc and rightText are added only when non-null, so for the shorter overloads the editor
        // finds no such key at all rather than a key holding null.
        if (desc != null) {
            intent.putExtra(com.calnonia.core.widget.activity.EditActivity.DESC_EXTRA, desc);
        }
        if (rightText != null) {
            intent.putExtra("right_text", rightText);
        }
        // The Activity parameter needs no cast; the result arrives under requestCode.
        openForResult(mActivity, intent, requestCode);
    }
    /**
     * The seven-argument form passes null for desc and rightText, so neither extra is sent; every
     * seven-argument alias below does the same.
     */
    public static void startEditForResult(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    public static void openTextInput(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    /**
     * The only editor alias that takes a Context, so it casts to Activity and needs an Activity.
     */
    public static void openInputEdit(Context mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult((Activity) mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    public static void openEditTextActivity(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    public static void startTextEdit(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    public static void startEditText(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    public static void openInputForResult(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    public static void startForResult(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }
    public static void openTextEditorForResult(Activity mActivity, int requestCode, int mode, int countLimit, String hint, String title, String defaultValue) { startEditForResult(mActivity, requestCode, mode, countLimit, hint, title, defaultValue, null, null); }

    // ---------- permission pages of the phone makers; each falls back to the app's details page ----------

    private static void openSettingsPage(Activity activity, Intent vendorIntent) {
        // The maker's page is tried only if some activity resolves the Intent; a null Intent or no
        // match goes straight to the fallback.
        if (vendorIntent != null && vendorIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(vendorIntent);
                return;
            } catch (Exception e) {
                // If starting the page still throws, the error is printed and control falls
                // through to the fallback, so the user always gets some settings page.
                e.printStackTrace();
            }
        }
        openDefaultSettings(activity);
    }

    /**
     * Opens the system app details settings page, where the app's permissions can be changed on
     * any device.
     */
    public static void openDefaultSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts gives "package:" followed by the app's own package name, which selects
        // this app's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Points an Intent at one named activity of another package and adds the app's package name
     * under two key spellings, "packageName" and "packagename".
     */
    private static Intent componentIntent(Activity activity, String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new android.content.ComponentName(pkg, cls));
        intent.putExtra("packageName", activity.getPackageName());
        intent.putExtra("packagename", activity.getPackageName());
        return intent;
    }

    /**
     * The next four methods each name a maker's permission activity and rely on openSettingsPage
     * to fall back when it is absent.
     */
    public static void openHuaweiSettings(Activity activity) { openSettingsPage(activity, componentIntent(activity, "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")); }
    public static void openOppoSettings(Activity activity) { openSettingsPage(activity, componentIntent(activity, "com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity")); }
    public static void openVivoSettings(Activity activity) { openSettingsPage(activity, componentIntent(activity, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")); }
    public static void openCoolpadSettings(Activity activity) { openSettingsPage(activity, componentIntent(activity, "com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain")); }
    /**
     * This maker has no dedicated page here, so it goes straight to the app details settings.
     */
    public static void openSamsungSettings(Activity activity) { openDefaultSettings(activity); }
    public static void openMeizuSettings(Activity activity) {
        // This maker's page is reached by an action string rather than a component, with the
        // package name under "packageName".
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", activity.getPackageName());
        openSettingsPage(activity, intent);
    }
    public static void openXiaomiSettings(Activity activity) {
        // Also by action string; the package name goes under "extra_pkgname".
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        openSettingsPage(activity, intent);
    }

    /** Puts im alone on the forward list and opens the target picker (result 1001). */
    public static void forwardIm(Context mActivity, IM im) {
        // The manager comes from getInstance, so its message list is shared; clearing and adding
        // happen before the picker starts, so the list is ready when it opens.
        com.calnonia.plugin.im.ImMessageManager manager = com.calnonia.plugin.im.ImMessageManager.getInstance();
        manager.clearMessages();
        manager.addMessage(im);
        manager.setShowAll(true);
        Intent intent = new Intent(mActivity, com.calnonia.ismpbc.activity.SelectTransmitTargetAct.class);
        // Started through the base class startActivity with the fixed request code 1001, so the
        // caller has to match 1001 in onActivityResult.
        startActivity(mActivity, intent, 1001);
    }
}
