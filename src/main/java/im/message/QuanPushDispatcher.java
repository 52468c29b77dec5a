/*
 * Turns server push payloads into local changes for chat groups and halls. Each push carries a
 * numeric "sysChangeType" that dispatch reads, and dispatchByType then routes the unwrapped
 * payload to one private handler. Handlers update the shared account caches through
 * EntityCacheController, AldeRioController and AldeRioCache. They write message rows through
 * ImDbHelper or the content resolver, and tell the UI by posting Intent or model objects on the
 * default EventBus. A recall for a message not yet stored is parked in MessageCache as a rebuilt
 * push so it can be replayed through dispatch later; the only state held here is the Context used
 * for database and resolver calls.
 */
package im.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.imcache.helper.GroupReportManager;
import com.calnonia.imcache.helper.MessageCache;
import com.calnonia.imcache.helper.ReminderManager;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.HallSessionManager;
import com.calnonia.ismpbc.util.OnlineMsgNotifier;
import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.plugin.im.ChatGroupManager;
import com.calnonia.plugin.im.GroupMember;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.widget.view.DanmakuNodeInfo;
import com.calnonia.util.JsonUtil;

import app.account.BaseApplication;
import settings.ChatSettings;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanPushDispatcher {

    /**
     * Context used for every ImDbHelper call and every content resolver query or update; the
     * constructor sets it and nothing here replaces it.
     */
    private Context context;

    public QuanPushDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Hall session state is reset and the close event posted only when the pushed homeId matches
     * the live id of the current HallSessionManager session; stored group messages for that home
     * are cleared in every case.
     */
    private void closeQuanByAdmin(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        if (homeId == HallSessionManager.getInstance().getLiveId()) {
            HallSessionManager.getInstance().clear();
            // 广播
            EventBus.getDefault().post(new Intent("com.calnonia.action.action.ACTION_QUAN_CLOSE_BY_ADMIN"));
        }
        // 清除记录
        ImDbHelper.clearGroupMessages(context, homeId);
    }

    /**
     * Wraps the "rmsg" object of the payload in an Rmsg model and posts it on EventBus as it is;
     * any failure while reading or building it is printed and the push is dropped.
     */
    private void postRmsg(JSONObject imData) {
        try {
            JSONObject json = JsonUtil.getValue(imData, "rmsg", JSONObject.class);
            Rmsg rmsg = new Rmsg(json);
            EventBus.getDefault().post(rmsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the pushed status onto the cached AldeRioInfo of the home and persists the cache
     * before posting the silent-state check. Subscribers that then read the cache see the new
     * value. Homes not in the cache, or with no home person record, are skipped without saving or
     * posting.
     */
    private void updateSilentStatus(JSONObject imData) {
        try {
            int status = JsonUtil.getValue(imData, "status", Integer.class);
            long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
            AldeRioInfo home = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
            if (home == null || home.getHomePerson() == null) {
                return;
            }
            home.setStatus(status);
            EntityCacheController.saveCache();
            Intent i = new Intent("com.calnonia.lx.help.group.ACTION_CHECK_SILENT_STATE");
            i.putExtra("homeId", homeId);
            // The aid extra here is the logged-in user, unlike banMember and unbanMember, which
            // pass the member the push targets.
            i.putExtra("aid", BaseApplication.getInstance().getUserId());
            EventBus.getDefault().post(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the pushed banTime for one member. When beOppAid is the logged-in user the value goes
     * on the home's own person record, otherwise on the matching member found through
     * AldeRioController. A member that is not found is left alone, but the cache is still saved
     * and the event still posted. The home id comes from the nested "home" object, not from a
     * top-level homeId.
     */
    private void banMember(JSONObject imData) {
        try {
            long beOppAid = JsonUtil.getValue(imData, "beOppAid", Long.class);
            long banTime = JsonUtil.getValue(imData, "banTime", Long.class);
            JSONObject homeJson = JsonUtil.getValue(imData, "home", JSONObject.class);
            // optLong gives 0 when "id" is absent, so a missing id becomes 0 for the lookup below.
            long homeId = homeJson.optLong("id");
            AldeRioInfo home = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
            if (home == null || home.getHomePerson() == null) {
                return;
            }
            if (beOppAid == BaseApplication.getInstance().getUserId()) {
                home.getHomePerson().setBanTime(banTime);
            } else {
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(home, beOppAid);
                if (member != null) {
                    member.setBanTime(banTime);
                }
            }
            EntityCacheController.saveCache();
            Intent i = new Intent("com.calnonia.lx.help.group.ACTION_CHECK_SILENT_STATE");
            i.putExtra("homeId", homeId);
            i.putExtra("aid", beOppAid);
            EventBus.getDefault().post(i);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts a topic-count increment for the pushed homeId; nothing is stored locally.
     */
    private void notifyTopicNumPlus(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        Intent intent = new Intent("com.calnonia.action.ACTION_TOPIC_NUM_PLUS");
        intent.putExtra("homeId", homeId);
        EventBus.getDefault().post(intent);
    }

    /**
     * Mirrors banMember but writes a ban time of 0 instead of a pushed value, on the user's own
     * record or on the matched member. It then saves and posts the same silent-state check with
     * the target's aid.
     */
    private void unbanMember(JSONObject imData) {
        try {
            long beOppAid = JsonUtil.getValue(imData, "beOppAid", Long.class);
            JSONObject homeJson = JsonUtil.getValue(imData, "home", JSONObject.class);
            long homeId = homeJson.optLong("id");
            AldeRioInfo home = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
            if (home == null || home.getHomePerson() == null) {
                return;
            }

            if (beOppAid == BaseApplication.getInstance().getUserId()) {
                home.getHomePerson().setBanTime(0);
            } else {
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(home, beOppAid);
                if (member != null) {
                    member.setBanTime(0);
                }
            }
            EntityCacheController.saveCache();

            Intent i = new Intent("com.calnonia.lx.help.group.ACTION_CHECK_SILENT_STATE");
            i.putExtra("homeId", homeId);
            i.putExtra("aid", beOppAid);
            EventBus.getDefault().post(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a praise danmaku node from the sender ("sProfileSimple") and receiver
     * ("profileSimple") profiles and posts it to the watch-room screen. The payload must carry
     * "sysChangeData", though only its presence is checked. likeType 7 is filtered out before any
     * node is built, the same filter handleLike applies.
     */
    private void postLikeDanmu(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        JSONObject likeJson = JsonUtil.getValue(imData, "sysChangeData", JSONObject.class);
        if (likeJson == null) {
            return;
        }
        CloudContact sContact = CloudContact.toCloudContact(JsonUtil.getValue(imData, "sProfileSimple", JSONObject.class), "");
        CloudContact contact = CloudContact.toCloudContact(JsonUtil.getValue(imData, "profileSimple", JSONObject.class), "");
        int likeType = JsonUtil.getValue(imData, "likeType", Integer.class);
        if (likeType == 7) {
            return;
        }
        DanmakuNodeInfo node = new DanmakuNodeInfo();
        node.setSender(sContact);
        node.setReceiver(contact);
        node.setActionStr("赞了");
        node.setContentStr("：");
        // The tail icon is picked by FeedPraiseHelper from likeType, so each praise kind shows its
        // own icon after the colon content.
        node.setTailIconResIdAfterContentStr(FeedPraiseHelper.praiseIconMiddle(likeType));
        node.setHomeId(homeId);

        Intent i = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_ADD_DANMU_NODE");
        i.putExtra("danmu", node);
        EventBus.getDefault().post(i);
    }


    /**
     * Routes one push by comparing its type against fixed codes. The checks are separate if
     * statements, but a type equals only one code, so at most one handler runs. Types 401 and 402
     * share notifyHomeRefresh, and a type matching no code is silently ignored. Example: type 529
     * reaches only banMember, while type 999 reaches nothing.
     */
    private void dispatchByType(long type, JSONObject json) {
        if (type == 104L) {
            handleFriendArrival(json);
        }
        if (type == 519L) {
            updateSilentStatus(json);
        }
        if (type == 529L) {
            banMember(json);
        }
        if (type == 530L) {
            unbanMember(json);
        }
        if (type == 801L) {
            handleNewComment(json);
        }
        if (type == 614L) {
            handleHotTopicFromSon(json);
        }
        if (type == 613L) {
            handleHotTopic(json);
        }

        if (type == 701L) {
            handleActiveHot(json);
        }
        if (type == 609L) {
            handleHomeRemoved(json);
        }
        if (type == 608L) {
            updateCommentCount(json);
        }
        if (type == 607L) {
            markBestIm(json);
        }
        if (type == 610L) {
            clearBestIm(json);
        }
        if (type == 604L) {
            handleLike(json, true);
        }
        if (type == 605L) {
            handleLike(json, false);
        }
        if (type == 611L) {
            postLikeDanmu(json);
        }
        if (type == 612L) {
            handleCommentDanmu(json);
        }
        if (type == 509L) {
            handleMemberQuit(json);
        }
        if (type == 510L) {
            handleMemberEnter(json);
        }
        if (type == 513L) {
            handlePrivacyChange(json);
        }

        if (type == 514L) {
            handleHomeStatusChange(json);
        }

        if (type == 511L) {
            handleJoinGroup(json);
        }

        if (type == 517L) {
            notifyTopicNumPlus(json);
        }
        // The six-digit codes 999519 and 999530 are matched like any other value; they are
        // distinct from 519 and 530, which go to updateSilentStatus and unbanMember.
        if (type == 999519L) {
            clearRecommend(json);
        }
        if (type == 524L) {
            handleHomeModify(json);
        }
        if (type == 516L) {
            handleHomeChange(json);
        }
        if (type == 602L) {
            handleAtPerson(json);
        }
        if (type == 523L) {
            handleNewCreator(json);
        }
        if (type == 521L) {
            handleTitleChange(json);
        }
        if (type == 518L) {
            closeQuanByAdmin(json);
        }
        if (type == 520L) {
            handleDebateJoin(json);
        }

        if (type == 603L) {
            recallMessage(json);
        }
        if (type == 999530L) {
            handleRoomUpdate(json);
        }
        if (type == 401L) {
            notifyHomeRefresh();
        }
        if (type == 402L) {
            notifyHomeRefresh();
        }

        if (type == 606L) {
            handleHurryState(json);
        }
        if (type == 201L) {
            handleMyInfoChange(json);
        }
        if (type == 202L) {
            handleMemberNameNotice(json);
        }

        if (type == 901L) {
            postRmsg(json);
        }
    }

    /**
     * Posts an Intent carrying only the room id under "roomId". Like every event here it travels
     * over EventBus, so only EventBus subscribers see it, not Android broadcast receivers.
     */
    private void broadcastRoomId(long roomId, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("roomId", roomId);
        EventBus.getDefault().post(intent);
    }

    /**
     * Group info refresh signal shared by handleNewCreator and both update paths of
     * handleHomeModify for privacy 6.
     */
    private void broadcastGroupInfoUpdate(long groupId) {
        broadcastRoomId(groupId, "com.calnonia.help.action.update.group.info");
    }

    /**
     * Applies a recall to a stored message found by "delChatId". When the message is not stored
     * locally, the push is parked in MessageCache under that chat id and nothing else happens.
     * Otherwise delType picks the effect: 1 deletes the row, 0 replaces it with a notice naming
     * the sender as having recalled a message, 2 replaces it with a notice that a system
     * administrator removed the content, and any other value deletes the row.
     */
    private void recallMessage(JSONObject imData) {
        long chatId = JsonUtil.getValue(imData, "delChatId", Long.class);
        int delType = JsonUtil.getValue(imData, "delType", Integer.class);
        long createTime = JsonUtil.getValue(imData, "createTime", Long.class);
        IM im = ImDbHelper.findIm(context, chatId);
        // 本地没有该IM时缓存删除请求
        if (im == null) {
            // kept as the push it came in (type and "im"), which sendCachedJson dispatches once the message is saved
            try {
                MessageCache.getInstance().cacheExtJson(chatId, new JSONObject().put("sysChangeType", 603L).put("im", imData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (delType == 1) {
            ImDbHelper.deleteIm(context, chatId);
        } else if (delType == 0) {
            im.getImGroupId();
            long fromId = im.getFromAccount();
            String fromName = im.getFromAccountName();
            // Under delType 0 a recall of the user's own message leaves the row untouched; only
            // messages from other accounts are rewritten.
            if (fromId != BaseApplication.getInstance().getUserId()) {
                ContentValues values = new ContentValues();
                // The row becomes a type 99 line with filetype 0, and the sender's name is wrapped
                // in curly quotes inside the notice text.
                values.put("msg", "\u201c" + fromName + "\u201d撤回了一条消息");
                values.put("filetype", 0);
                values.put("type", 99);
                JSONObject extJson = new JSONObject();
                String content = null;
                try {
                    extJson.put("self", 1);
                    // The original text is kept in extJson as "ext_content" only for fileType 0
                    // rows with a non-empty message; other rows keep only "self": 1. Example:
                    // recalling a text "hi" yields {"self":1,"ext_content":"hi"}, while recalling
                    // an image yields {"self":1}.
                    if (im.getFileType() == 0) {
                        content = im.getMsg();
                    }
                    if (!TextUtils.isEmpty(content)) {
                        extJson.put("ext_content", content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                values.put("extJson", extJson.toString());
                ImDbHelper.updateIm(context, chatId, values);
            }
        } else if (delType == 2) {
            ContentValues values = new ContentValues();
            values.put("filetype", 0);
            values.put("msg", "内容已被系统管理员删除");
            values.put("type", 99);
            ImDbHelper.updateIm(context, im.getImId(), values);
        } else {
            ImDbHelper.deleteIm(context, chatId);
        }
    }

    /**
     * Posts an EventMessage with the fixed code 3000001 for both type 401 and type 402; no payload
     * field is read.
     */
    private void notifyHomeRefresh() {
        EventBus.getDefault().post(new EventMessage(3000001));
    }

    /**
     * Reads the room id and has the report manager for the logged-in user refresh that room's
     * count; init is called with the current user id on every such push.
     */
    private void handleRoomUpdate(JSONObject imData) {
        long roomId = JsonUtil.getValue(imData, "roomId", Long.class);
        GroupReportManager manager = GroupReportManager.init(context, BaseApplication.getInstance().getUserId());
        manager.refreshCount(context, roomId);
    }

    /**
     * Records a new creator for a home and writes a system line. Homes with privacy 0 are looked
     * up in AldeRioCache, others through AldeRioController. A found home gets the new creator aid
     * and contact, is saved, and has its update announced. For privacy 0 the hall line is inserted
     * even when the home was not found, while any other privacy inserts the group line only for a
     * found home; the group info broadcast is posted either way.
     */
    private void handleNewCreator(JSONObject imData) {
        JSONObject newCreator = JsonUtil.getValue(imData, "newCreator", JSONObject.class);
        long aid = JsonUtil.getValue(newCreator, "aid", Long.class);
        long homeId = JsonUtil.getValue(newCreator, "curHomeId", Long.class);
        String nickName = JsonUtil.getValue(newCreator, "nickname", String.class);
        // The group wording is prepared up front but written only for non-zero privacy; privacy 0
        // uses the hall wording built below.
        String groupMsg = String.format("\u201c%s\u201d已成为新群主", nickName);
        long createTime = imData.optLong("createTime");
        JSONObject homeJson = JsonUtil.getValue(imData, "home", JSONObject.class);
        int privacy = homeJson.optInt("privacy");
        CloudContact contact = CloudContact.toCloudContact(newCreator, "");

        AldeRioInfo home;
        if (privacy == 0) {
            home = AldeRioCache.getInstance().getCachedInfo(homeId);
        } else {
            home = AldeRioController.getInstance().findInfo(homeId);
        }
        if (home != null) {
            home.setCreatorAid(aid);
            home.setCreator(contact);
            AldeRioController.saveCache();
            AldeRioController.getInstance().notifyGroupInfoUpdated(homeId);
        }

        // Meta is "start,length,aid" for the highlighted name. Both messages open with a curly
        // quote mark, so the name begins at index 1. Example: nickname "Lin" with aid 42 gives
        // "1,3,42", covering characters 1 to 3 of "“Lin”已成为新群主".
        String meta = String.format("%d,%d,%d", 1, nickName.length(), aid);
        if (privacy == 0) {
            String houseMsg = String.format("\u201c%s\u201d已成为新厅主", nickName);
            ImDbHelper.insertHallSystemMsg(context, 0, homeId, houseMsg, createTime, 0, meta);
        } else {
            if (home != null) {
                ImDbHelper.insertGroupSystemMsg(context, 0, homeId, groupMsg, createTime, 0, meta);
            }
        }
        broadcastGroupInfoUpdate(homeId);
    }

    /**
     * Builds an ActiveAboutHome from the "active" object, sets its hotFlag explicitly from the
     * same object, and posts it; parsing errors are printed and the push dropped.
     */
    private void handleActiveHot(JSONObject imData) {
        try {
            JSONObject active = JsonUtil.getValue(imData, "active", JSONObject.class);
            int hotFlag = JsonUtil.getValue(active, "hotFlag", Integer.class);
            ActiveAboutHome s = new ActiveAboutHome(active);
            s.setHotFlag(hotFlag);
            EventBus.getDefault().post(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the new comment id, its article id and the target comment id to the discussion list
     * screen; nothing is stored locally.
     */
    private void handleNewComment(JSONObject imData) {
        try {
            long id = JsonUtil.getValue(imData, "id", Long.class);
            long articleId = JsonUtil.getValue(imData, "articleId", Long.class);
            long targetId = JsonUtil.getValue(imData, "targetId", Long.class);
            Intent i = new Intent("DiscussFollowListFragment_INTENT_NEW_MSG_CREATE");
            i.putExtra("commentId", id);
            i.putExtra("articleId", articleId);
            i.putExtra("targetCommentId", targetId);
            EventBus.getDefault().post(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the home's stored messages, then hands a synthetic IM holding only the group id and
     * fileType 9998 to the util-package AldeRioCache. That class is different from the
     * controller-package AldeRioCache imported above.
     */
    private void handleHomeRemoved(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        ImDbHelper.clearGroupMessages(context, homeId);
        IM im = new IM();
        im.setImGroupId(homeId);
        im.setFileType(9998);
        com.calnonia.ismpbc.util.AldeRioCache.getInstance().onNewIm(im, false, true);
    }

    /**
     * The refresh covers friend and follow data as a whole through GroupApplication.
     */
    private void handleMyInfoChange(JSONObject imData) {
        long aid = JsonUtil.getValue(imData, "aid", Long.class);
        GroupApplication.getInstance2().refreshFriendAndFollowData();
    }

    /**
     * 清除推荐
     */
    private void clearRecommend(JSONObject imData) {
        // Clears a member's recommendation in a locally known chat group; an unknown room or
        // member ends the call without writes. The recommendation time becomes 0 and its text
        // empty, the group is written back with updateOrInsertGroup, and the room's
        // data-set-change event is posted.
        JSONObject roomJson = JsonUtil.getValue(imData, "room", JSONObject.class);
        long roomId = JsonUtil.getValue(roomJson, "id", Long.class);
        ChatGroup group = ChatGroupManager.getInstance().findGroup(roomId);
        if (group == null) {
            return;
        }
        long personId = JsonUtil.getValue(imData, "personId", Long.class);
        GroupMember member = group.findMember(personId);
        if (member == null) {
            return;
        }
        member.setRecommendTime(0);
        member.setRecommendStr("");
        ChatGroupManager.getInstance().updateOrInsertGroup(context, group);
        broadcastRoomId(roomId, "com.calnonia.action.send.im.data.set.change");
    }

    /**
     * Parses "sysChangeData" into an AldeRioMember and posts it with the homeId for the watch
     * screen; a payload without that object is ignored.
     */
    private void handleMemberQuit(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        JSONObject personJson = JsonUtil.getValue(imData, "sysChangeData", JSONObject.class);
        if (personJson == null) {
            return;
        }
        AldeRioMember person = AldeRioMember.homePersonJson(personJson);

        Intent intent = new Intent("com.calnonia.ACTION_FANS_OR_GUEST_QUIT_WATCH_QUAN_CHAT");
        intent.putExtra("homeId", homeId);
        intent.putExtra("member", person);
        EventBus.getDefault().post(intent);
    }

    /**
     * Turns an entering person into a danmaku line. Their "realTitle" counts only when the home
     * person status is 1; any other status forces title 5. Titles 1 to 3 get the "entered the
     * living room" action, and every other title gets "is watching". Example: realTitle 2 with
     * status 1 enters, while realTitle 2 with status 0 becomes 5 and shows as watching.
     */
    private void handleMemberEnter(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        JSONObject personJson = JsonUtil.getValue(imData, "sysChangeData", JSONObject.class);
        if (personJson == null) {
            return;
        }
        // The payload must carry a "homePerson" object here; unlike sysChangeData, its absence is
        // not checked before use.
        JSONObject homePerson = personJson.optJSONObject("homePerson");
        int title = homePerson.optInt("realTitle");
        int status = homePerson.optInt("status");
        if (status != 1) {
            title = 5;
        }

        CloudContact contact = CloudContact.toCloudContact(personJson, "profileSimple");


        DanmakuNodeInfo node = new DanmakuNodeInfo();
        if (title >= 1 && title <= 3) {
            node.setSender(contact);
            node.setActionStr("进入了客厅");
        } else {
            node.setSender(contact);
            node.setActionStr("正在围观");
        }
        node.setHomeId(homeId);
        Intent i = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_ADD_DANMU_NODE");
        i.putExtra("danmu", node);
        EventBus.getDefault().post(i);
    }

    /**
     * Applies a home change pushed as type 524 or 516. For privacy 6, a non-null "noticeJson"
     * updates only the notice fields and returns, so name and approval changes in the same push
     * are not applied. Otherwise a non-empty new name updates the cached info and inserts a
     * renamed-the-group line, and an "approvalFlag" key updates the flag. Any other privacy posts
     * a room-list refresh and updates the approval flag on the AldeRioCache copy.
     */
    private void handleHomeModify(JSONObject imData) {
        JSONObject homeJson = JsonUtil.getValue(imData, "home", JSONObject.class);
        long homeId = JsonUtil.getValue(homeJson, "id", Long.class);
        int privacy = JsonUtil.getValue(homeJson, "privacy", Integer.class);
        JSONObject whoJson = JsonUtil.getValue(imData, "sProfileSimple", JSONObject.class);
        long aid = JsonUtil.getValue(whoJson, "aid", Long.class);
        String whoName = JsonUtil.getValue(whoJson, "nickname", String.class);

        long createTime = imData.optLong("createTime");
        long loginAid = BaseApplication.getInstance().getUserId();
        ChatSettings.getInstance(context, loginAid);
        JSONObject modifyJson = JsonUtil.getValue(imData, "modify", JSONObject.class);
        if (privacy == 6) {
            JSONObject noticeJson = JsonUtil.getValue(imData, "noticeJson", JSONObject.class);
            if (noticeJson != null) {
                String notice = noticeJson.optString("notice");
                long noticeAid = noticeJson.optLong("aid");
                long time = noticeJson.optLong("time");
                AldeRioInfo info = AldeRioController.getInstance().findInfo(homeId);
                if (info != null) {
                    info.setNoticeStr(notice);
                    info.setNoticeSenderAid(noticeAid);
                    info.setNoticeTime(time);
                }
                // The cache is saved and the update broadcast even when no info was found for the
                // home.
                AldeRioController.saveCache();
                broadcastGroupInfoUpdate(homeId);
                return;
            }
            String homeName = JsonUtil.getValue(modifyJson, "name", String.class);
            if (!TextUtils.isEmpty(homeName)) {
                AldeRioInfo info = AldeRioController.initForAccount(loginAid).findInfo(homeId);
                if (info != null) {
                    info.setName(homeName);
                }
                // The editor's name comes from their member record when one exists, so the system
                // line uses the same name the group shows; the profile nickname is the fallback.
                AldeRioMember member = AldeRioController.initForAccount(loginAid).findMember(homeId, aid);
                if (member != null) {
                    whoName = member.getNameConcernBackupConcernQuanNick(homeId);
                }
                // Meta marks the editor's name at the very start of the message. Example: whoName
                // "Kay" with aid 7 gives "0,3,7".
                String meta = String.format("%d,%d,%d", 0, whoName.length(), aid);
                String msg = whoName + "修改了群名称为\"" + homeName + "\"";
                ImDbHelper.insertGroupSystemMsg(context, 0, homeId, msg, createTime, 0, meta);
                broadcastGroupInfoUpdate(homeId);
            }
            if (modifyJson.has("approvalFlag")) {
                int approvalFlag = JsonUtil.getValue(modifyJson, "approvalFlag", Integer.class);
                AldeRioInfo info = AldeRioController.initForAccount(loginAid).findInfo(homeId);
                if (info != null) {
                    info.setApprovalFlag(approvalFlag);
                }
            }
        } else {
            // 刷新房间列表
            EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
            if (modifyJson.has("approvalFlag")) {
                int approvalFlag = JsonUtil.getValue(modifyJson, "approvalFlag", Integer.class);
                AldeRioInfo info = AldeRioCache.getInstance().getCachedInfo(homeId);
                if (info != null) {
                    info.setApprovalFlag(approvalFlag);
                }
            }
        }
    }

    /**
     * 房间变更
     */
    private void handleHomeChange(JSONObject imData) {
        // Type 516 shares all of its handling with type 524.
        handleHomeModify(imData);
    }

    /**
     * Converts the pushed integer title to a string, so 3 becomes "3". It stores that string on
     * the current hall session's home person when the session's room id matches homeId. It then
     * posts three events: the village list refresh, the self-title change with homeId and
     * newTitle, and the home list title refresh.
     */
    private void handleTitleChange(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        EventBus.getDefault().post(new Intent("com.calnonia.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
        String newTitle = "" + JsonUtil.getValue(imData, "title", Integer.class);
        // getHomeInfo() is dereferenced once the room id matches, so a matching session is
        // expected to hold home info.
        if (HallSessionManager.getInstance().getRoomId() == homeId && HallSessionManager.getInstance().getHomeInfo().getHomePerson() != null) {
            HallSessionManager.getInstance().getHomeInfo().getHomePerson().setTitle(newTitle);
        }

        Intent i = new Intent("com.calnonia.lx.help.group.ACTION_QUAN_SELF_TITLE_CHANGE");
        i.putExtra("homeId", homeId);
        i.putExtra("newTitle", newTitle);
        EventBus.getDefault().post(i);
        // 告诉首页刷新数据
        Intent intent = new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO");
        intent.putExtra("homeId", homeId);
        intent.putExtra("title", newTitle);
        EventBus.getDefault().post(intent);
    }

    /**
     * Relays a hot topic coming from another home: the source topic, source home id and source
     * name go out, with the current homeId sent as "curHomeId".
     */
    private void handleHotTopicFromSon(JSONObject imData) {
        try {
            long topicId = JsonUtil.getValue(imData, "sourceTopicId", Long.class);
            long homeId = JsonUtil.getValue(imData, "sourceHomeId", Long.class);
            long curHomeId = JsonUtil.getValue(imData, "homeId", Long.class);
            String homeName = JsonUtil.getValue(imData, "sourceHomeName", String.class);
            Intent i = new Intent("WatchRoomIMConverDetailsAct_INTENT_HOT_TOPIC_FROM_SON");
            i.putExtra("homeId", homeId);
            i.putExtra("topicId", topicId);
            i.putExtra("curHomeId", curHomeId);
            i.putExtra("homeName", homeName);
            EventBus.getDefault().post(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Relays a hot topic of this home with its id, name and join count; nothing is cached.
     */
    private void handleHotTopic(JSONObject imData) {
        try {
            long topicId = JsonUtil.getValue(imData, "topicId", Long.class);
            int joinNum = JsonUtil.getValue(imData, "joinNum", Integer.class);
            long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
            String topicName = JsonUtil.getValue(imData, "topicName", String.class);
            Intent i = new Intent("WatchRoomIMConverDetailsAct_INTENT_HOT_TOPIC");
            i.putExtra("homeId", homeId);
            i.putExtra("topicId", topicId);
            i.putExtra("topicName", topicName);
            i.putExtra("joinNum", joinNum);
            EventBus.getDefault().post(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the conversation rows of the logged-in account whose "rids" equal the pushed aid:
     * status 1 stores 2 in "imgroupnum", and any other status stores 0. Example: aid 55 with
     * status 1 sets imgroupnum to 2 on rows where accountid is the user's id and rids is "55".
     * Both ids are passed as strings through selection arguments.
     */
    private void handleHurryState(JSONObject imData) {
        long aid = JsonUtil.getValue(imData, "aid", Long.class);
        int status = JsonUtil.getValue(imData, "status", Integer.class);
        long myAid = BaseApplication.getInstance().getUserId();
        ContentValues values = new ContentValues();
        values.put("imgroupnum", status == 1 ? 2 : 0);
        Uri uri = ImConversationUri.getConversationUri(context);
        context.getContentResolver().update(uri, values, "accountid =? and rids =? ", new String[]{myAid + "", aid + ""});
        Intent i = new Intent("com.calnonia.lx.help.group.ACTION_OTHER_CHANGE_HURRY_STATE");
        i.putExtra("aid", aid);
        EventBus.getDefault().post(i);
    }

    /**
     * Uses the same danmaku path as likes, but the content is a full-width colon followed by the
     * comment text from "sysChangeData". A missing "content" gives an empty string, so only the
     * colon shows.
     */
    private void handleCommentDanmu(JSONObject imData) {
        long homeId = JsonUtil.getValue(imData, "homeId", Long.class);
        JSONObject commentJson = JsonUtil.getValue(imData, "sysChangeData", JSONObject.class);
        if (commentJson == null) {
            return;
        }
        CloudContact sContact = CloudContact.toCloudContact(JsonUtil.getValue(imData, "sProfileSimple", JSONObject.class), "");
        CloudContact contact = CloudContact.toCloudContact(JsonUtil.getValue(imData, "profileSimple", JSONObject.class), "");
        String commentStr = commentJson.optString("content");
        DanmakuNodeInfo node = new DanmakuNodeInfo();
        node.setSender(sContact);
        node.setReceiver(contact);
        node.setActionStr("评论了");
        node.setContentStr("：" + commentStr);
        node.setHomeId(homeId);

        Intent i = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_ADD_DANMU_NODE");
        i.putExtra("danmu", node);
        EventBus.getDefault().post(i);
    }

    /**
     * Sets best_im_flag to 1 for each id in the comma-separated "chatIds". Each id is parsed and
     * written in its own try block, so a bad entry skips only itself: "11,x,13" updates 11 and 13.
     * A missing list does nothing.
     */
    private void markBestIm(JSONObject imData) {
        String chatIds = JsonUtil.getValue(imData, "chatIds", String.class);
        if (chatIds == null) {
            return;
        }
        String[] ids = chatIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            try {
                long chatId = Long.parseLong(ids[i]);
                ContentValues values = new ContentValues();
                values.put("best_im_flag", 1);
                ImDbHelper.updateIm(context, chatId, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Overwrites comment_count on the stored message with the pushed total rather than adding to
     * it.
     */
    private void updateCommentCount(JSONObject imData) {
        long chatId = JsonUtil.getValue(imData, "imId", Long.class);
        int commentCount = JsonUtil.getValue(imData, "commentCount", Integer.class);
        ContentValues values = new ContentValues();
        values.put("comment_count", commentCount);
        ImDbHelper.updateIm(context, chatId, values);
    }

    /**
     * Shared by like (604) and unlike (605) pushes, with isLike telling them apart. A like first
     * posts a praise danmaku, skips likeType 7 entirely, and stops before touching the database
     * when the liker is the logged-in user. Both kinds then write the pushed total, but only if a
     * row for imId exists.
     */
    private void handleLike(JSONObject imData, boolean isLike) {
        long chatId = JsonUtil.getValue(imData, "imId", Long.class);
        long belongId = JsonUtil.getValue(imData, "homeId", Long.class);
        int likeCount = JsonUtil.getValue(imData, "likeCount", Integer.class);
        if (isLike) {
            CloudContact sContact = CloudContact.toCloudContact(JsonUtil.getValue(imData, "sProfileSimple", JSONObject.class), "");
            CloudContact contact = CloudContact.toCloudContact(JsonUtil.getValue(imData, "profileSimple", JSONObject.class), "");
            int likeType = JsonUtil.getValue(imData, "likeType", Integer.class);
            if (likeType == 7) {
                return;
            }
            DanmakuNodeInfo node = new DanmakuNodeInfo();
            node.setSender(sContact);
            node.setReceiver(contact);
            node.setActionStr("赞了");
            node.setContentStr("：");
            node.setTailIconResIdAfterContentStr(FeedPraiseHelper.praiseIconMiddle(likeType));
            node.setHomeId(belongId);
            Intent i = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_ADD_DANMU_NODE");
            i.putExtra("danmu", node);
            EventBus.getDefault().post(i);
            if (sContact.getAccountId() == BaseApplication.getInstance().getUserId()) {
                return;
            }
        }
        Uri uri = ImDbUri.getImUri(context);
        // The query only tests that the message exists locally; its like_count value is not read,
        // and the cursor is closed on every path out.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"like_count"}, "imid =? ", new String[]{chatId + ""}, null);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        // Negative totals are stored as 0: a pushed -1 becomes 0, while 5 stays 5.
        values.put("like_count", Math.max(0, likeCount));
        ImDbHelper.updateIm(context, chatId, values);
    }

    /**
     * Parses ids the same way as markBestIm but sets the flag to 0. After each write it posts the
     * cleared id for the best-message list; an id that fails to parse produces neither the write
     * nor the event.
     */
    private void clearBestIm(JSONObject imData) {
        String chatIds = JsonUtil.getValue(imData, "chatIds", String.class);
        if (chatIds == null) {
            return;
        }
        String[] ids = chatIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            try {
                long chatId = Long.parseLong(ids[i]);
                ContentValues values = new ContentValues();
                values.put("best_im_flag", 0);
                ImDbHelper.updateIm(context, chatId, values);
                // 发送广播
                Intent ii = new Intent("GroupBestImListFragment_CLEAR_BEST_IM_BY_IMID");
                ii.putExtra("imId", chatId);
                EventBus.getDefault().post(ii);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an @-mention reminder of kind 2, keyed by the room and discussion ids as strings and
     * carrying the message id and text. Pushes whose "manageraid" is the logged-in user are
     * dropped.
     */
    private void handleAtPerson(JSONObject imData) {
        long roomId = JsonUtil.getValue(imData, "roomId", Long.class);
        long discussId = JsonUtil.getValue(imData, "discussid", Long.class);
        long chatId = JsonUtil.getValue(imData, "imId", Long.class);
        String content = JsonUtil.getValue(imData, "imcontent", String.class);
        JSONObject ownerProfileJson = JsonUtil.getValue(imData, "imownerprofile", JSONObject.class);
        long operator = JsonUtil.getValue(imData, "manageraid", Long.class);

        if (operator == BaseApplication.getInstance().getUserId()) {
            return;
        }
        ReminderManager.getInstance().addItem(2, roomId + "", discussId + "",
                chatId, null, content, null,
                "com.calnonia.lx.help.group.ACTION_RECEIVE_AT_PERSON");
    }

    /**
     * Takes the display name from "profileSimple" and asks GroupApplication to show the home
     * dialog for that name and the pushed aid.
     */
    private void handleMemberNameNotice(JSONObject imData) {
        long aid = JsonUtil.getValue(imData, "aid", Long.class);
        CloudContact contact = CloudContact.toCloudContact(JsonUtil.getValue(imData, "profileSimple", JSONObject.class), "");
        String name = contact.getName();
        GroupApplication.getInstance2().showHomeDialog(name, aid);
    }

    /**
     * Writes the joined-the-group system line and refreshes members. With an inviter profile, the
     * message is the inviter's name, the two-character word for invited, the newcomer's name and
     * the ending. Meta then holds two "start,length,aid" spans joined by "#". Example: inviter
     * "Ann" (aid 1) and newcomer "Bo" (aid 2) give "Ann邀请Bo加入了群" with meta "0,3,1#5,2,2". Without
     * an inviter, only the newcomer span "0,len,aid" is kept.
     */
    private void handleJoinGroup(JSONObject imData) {
        JSONObject whoJson = JsonUtil.getValue(imData, "profileSimple", JSONObject.class);
        JSONObject onwerProfile = JsonUtil.getValue(imData, "sProfileSimple", JSONObject.class);
        long aid = whoJson.optLong("aid");
        long homeId = whoJson.optLong("curHomeId");
        CloudContact contact = CloudContact.toCloudContact(whoJson, "");
        long createTime = imData.optLong("createTime");
        String meta = "", msg = "";

        if (onwerProfile != null) {
            CloudContact ownerContact = CloudContact.toCloudContact(onwerProfile, "");
            String ownerName = "";
            String whoName = "";

            // When the newcomer is the logged-in user, their real name is shown and the inviter
            // gets the backup-aware name. For anyone else the inviter uses getNameConcernQuanNick
            // and the newcomer the backup-aware name.
            if (aid == BaseApplication.getInstance().getUserId()) {
                ownerName = ownerContact.getNameConcernBackupConcernQuanNick(homeId);
                whoName = contact.getRealName();
            } else {
                ownerName = ownerContact.getNameConcernQuanNick(homeId);
                whoName = contact.getNameConcernBackupConcernQuanNick(homeId);
            }
            String ownerMeta = String.format("%d,%d,%d", 0, ownerName.length(), ownerContact.getAccountId());

            // The offset is the inviter's name length plus 2, which skips the two characters
            // between the names.
            String whoMeta = String.format("%d,%d,%d", ownerName.length() + 2, whoName.length(), contact.getAccountId());

            msg = ownerName + "邀请" + whoName + "加入了群";
            meta = ownerMeta + "#" + whoMeta;
        } else {
            String name = contact.getNameConcernBackupConcernQuanNick(homeId);
            msg = name + "加入了群";
            String whoMeta = String.format("%d,%d,%d", 0, name.length(), contact.getAccountId());
            meta += whoMeta;
        }

        JSONObject homeJson = JsonUtil.getValue(imData, "home", JSONObject.class);
        long groupId = JsonUtil.getValue(homeJson, "id", Long.class);
        int privacy = JsonUtil.getValue(homeJson, "privacy", Integer.class);
        if (privacy == 6) {
            // The member refresh here is the same as in handlePrivacyChange and runs before any
            // system line is written.
            AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).loadMembersIfNeeded(groupId, true);
        } else {
            if (AldeRioCache.getInstance().isCached(groupId)) {
                AldeRioController.getInstance().fetchMembers(AldeRioCache.getInstance().getCachedInfo(groupId), null);
            }
        }
        // System lines go out only for a positive group id. Privacy 6 inserts the join line and,
        // when the newcomer is the user, also a warning notice timed at createTime + 1, one unit
        // after the join line. Privacy 0 inserts only the hall warning at createTime, with no join
        // line. Other privacy values insert nothing.
        if (groupId > 0) {
            if (privacy == 6) {
                AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).loadMembersIfNeeded(groupId, true);
                ImDbHelper.insertGroupSystemMsg(context, 0, groupId, msg, createTime, 0, meta);
                if (aid == BaseApplication.getInstance().getUserId()) {
                    ImDbHelper.insertGroupNotice(context, groupId,
                            BaseApplication.getInstance().getString(R.string.politics_warning), createTime + 1);
                }
            } else if (privacy == 0) {
                if (aid == BaseApplication.getInstance().getUserId()) {
                    ImDbHelper.insertHallNotice(context, groupId,
                            BaseApplication.getInstance().getString(R.string.politics_warning), createTime);
                }
            }
        }
    }

    /**
     * Refreshes members after a privacy change: privacy 6 loads them for the logged-in account
     * when needed, while other values fetch them only for homes already held in AldeRioCache.
     */
    private void handlePrivacyChange(JSONObject imData) {
        JSONObject homeJson = JsonUtil.getValue(imData, "home", JSONObject.class);
        long groupId = JsonUtil.getValue(homeJson, "id", Long.class);
        int privacy = JsonUtil.getValue(homeJson, "privacy", Integer.class);
        if (privacy == 6) {
            AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).loadMembersIfNeeded(groupId, true);
        } else {
            if (AldeRioCache.getInstance().isCached(groupId)) {
                AldeRioController.getInstance().fetchMembers(AldeRioCache.getInstance().getCachedInfo(groupId), null);
            }
        }
    }

    /**
     * Runs the same member refresh as handlePrivacyChange, with the same split on privacy 6.
     */
    private void handleHomeStatusChange(JSONObject imData) {
        long createTime = imData.optLong("createTime");
        JSONObject homeJson = JsonUtil.getValue(imData, "home", JSONObject.class);
        long groupId = JsonUtil.getValue(homeJson, "id", Long.class);
        int privacy = JsonUtil.getValue(homeJson, "privacy", Integer.class);
        if (privacy == 6) {
            AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).loadMembersIfNeeded(groupId, true);
        } else {
            if (AldeRioCache.getInstance().isCached(groupId)) {
                AldeRioController.getInstance().fetchMembers(AldeRioCache.getInstance().getCachedInfo(groupId), null);
            }
        }
    }

    /**
     * Shows an arrival notice only for pushes at most five minutes old, comparing createTime plus
     * 300000 ms with the current time. Example: createTime 1,000,000 and now 1,400,000 give
     * 1,300,000 < 1,400,000, so the push is dropped; at now 1,200,000 it is shown.
     */
    private void handleFriendArrival(JSONObject imData) {
        try {
            long createTime = JsonUtil.getValue(imData, "createTime", Long.class);
            if (createTime + 5 * 60 * 1000 < System.currentTimeMillis()) {
                return;
            }
            JSONObject chilelJson = JsonUtil.getValue(imData, "sysChangeData", JSONObject.class);
            CloudContact contact = CloudContact.toCloudContact(chilelJson, "sProfileSimple");
            int friendFlag = chilelJson.optInt("friendFlag");
            int followFlag = chilelJson.optInt("followFlag");
            String notice = "";
            // The friend flag takes precedence over the follow flag; with neither flag set, the
            // notice carries only the name.
            if (friendFlag == 1) {
                notice = String.format("你的好友“%s”来啦", contact.getName());
            } else {
                if (followFlag == 1) {
                    notice = String.format("你关注的“%s”来啦", contact.getName());
                } else {
                    notice = String.format("“%s”来啦", contact.getName());
                }
            }
            OnlineMsgNotifier.getInstance().addNotice(contact, notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards the topic id from "topic" together with the whole payload serialized to a string.
     */
    private void handleDebateJoin(JSONObject imData) {
        JSONObject topJson = JsonUtil.getValue(imData, "topic", JSONObject.class);
        long topicId = topJson.optLong("id");
        Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_OTHER_JOIN_DEBATE");
        intent.putExtra("topicId", topicId);
        intent.putExtra("json", imData.toString());
        EventBus.getDefault().post(intent);
    }

    /**
     * Entry point for one push. The type is always read from the outer object's "sysChangeType",
     * while handlers get the nested "im" object when present and the outer object otherwise.
     * Example: {"sysChangeType":529,"im":{...}} passes the inner object, while
     * {"sysChangeType":401} passes itself. recallMessage parks recalls in this same wrapped shape.
     */
    public void dispatch(JSONObject jsonObject) {
        JSONObject imData = jsonObject.optJSONObject("im");
        if (imData == null) {
            imData = jsonObject;
        }
        long type = JsonUtil.getValue(jsonObject, "sysChangeType", Long.class);
        dispatchByType(type, imData);
    }
}
