package com.calnonia.ismpbc.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.task2.BackgroundExecutor;
import app.task2.IntAsyncTask;
import app.task2.Task;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.sqlite.NotificationTable;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.model.Event;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.ReplyNotification;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.widget.view.DanmakuNodeInfo;
import com.calnonia.util.ChatHistoryManager;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SharedPrefUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * “评论/收到的赞” 消息读走Notification表中的数据
 *
 */
public class ReplyMeForVideoFeedController {
    /**
     * Created eagerly when the class loads, so getInstance() always returns this one object.
     */
    private static ReplyMeForVideoFeedController instance = new ReplyMeForVideoFeedController();
    /**
     * 关于 我收到的评论/赞 类型的notificiation的类型
     */
    private static int[] notificationTypes = new int[]{600001, 600002,
            600003, 600004, 600005, 800001};
    /**
     * 关于 我收到的评论/赞 sharedPrefrence文件
     */
    private final static String replyMePrefsKey = "SP_ReplyMeController_ReplyMe"
            + BaseApplication.getInstance().getUserId();
    /**
     * 关于 我收到的赞 sharedPrefrence文件
     */
    private final static String praiseMePrefsKey = "SP_ReplyMeController_PraiseMe"
            + BaseApplication.getInstance().getUserId();
    private final static String KEY_DISTURB_SWITCHER = "KEY_DISTURB_SWITCHER";

    private ReplyMeForVideoFeedController() {
        // 按时间逆序排列的比较器
        new Comparator<ReplyMeNode>() {
            @Override
            public int compare(ReplyMeNode lhs, ReplyMeNode rhs) {
                if (lhs.getDate() > rhs.getDate()) {
                    return -1;
                }
                if (lhs.getDate() < rhs.getDate()) {
                    return 1;
                }
                return 0;
            }
        };
    }

    /**
     * 当 关于 我收到的评论/赞 通知的内容变化时，通知所有订阅者
     */
    public static void notifyChanged() {
        postNotifyEvent(null);
    }

    /**
     * Subscribers tell these events apart by code 128. action goes out as the event data, and
     * notifyChanged() sends it as null.
     */
    public static void postNotifyEvent(String action) {
        EventMessage msgEvent = new EventMessage(128);
        msgEvent.setData(action);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Always returns the same eagerly created instance.
     */
    public static synchronized ReplyMeForVideoFeedController getInstance() {
        SharedPrefUtils.getIntPref(BaseApplication.getInstance(),
                replyMePrefsKey, KEY_DISTURB_SWITCHER, 1);
        SharedPrefUtils.getIntPref(BaseApplication.getInstance(),
                praiseMePrefsKey, KEY_DISTURB_SWITCHER, 1);
        return instance;
    }

    /**
     * True only for the six codes in notificationTypes. Any other value, including 0, gives false.
     */
    public static boolean isReplyNodeType(int type) {
        for (int i = 0; i < notificationTypes.length; i++) {
            if (notificationTypes[i] == type) return true;
        }
        return false;
    }

    /**
     * Only node types other than 600001 and 600002 produce a danmaku entry, with the "赞了" action
     * and the like-type icon. Any exception, such as an unparsable body or feed, drops the entry
     * silently.
     */
    private void sendDanmakuNode(ReplyMeNode node) {
        try {
            CloudContact senderProfile = CloudContact.toCloudContact(new JSONObject(node.getBodyJsonStr()).optJSONObject("sProfileSimple"), "");
            JSONObject feedJson = node.getFeedJson();
            AldeRioPostInfo postInfo = new AldeRioPostInfo(feedJson);
            DanmakuNodeInfo danmu = new DanmakuNodeInfo();
            danmu.setSender(senderProfile);
            danmu.setReceiver(postInfo.getSender());
            if (node.getNodeType() != 600001 && node.getNodeType() != 600002) {
                danmu.setActionStr("赞了");
                danmu.setContentStr("：");
                danmu.setTailIconResIdAfterContentStr(FeedPraiseHelper.praiseIconMiddle(postInfo.getLikeType()));
                danmu.setHomeId(postInfo.getHomeId());
                // The Intent is posted on EventBus, not sent through a Context, so only EventBus
                // subscribers for Intent receive it.
                Intent intent = new Intent(
                        "WatchRoomIMConverDetailsAct_INTENT_REQUEST_ADD_DANMU_NODE");
                intent.putExtra("danmu", danmu);
                EventBus.getDefault().post(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every row of the current account for this home, whatever its type or read state. The
     * database delete runs before notifyChanged(), so subscribers that re-query see the rows gone.
     */
    public void clearAllFromSql(long homeId) {
        Context context = BaseApplication.getInstance();
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", homeId + ""};
        context.getContentResolver().delete(
                NotificationTable.getContentUri(context),
                "accountid =?  and homeId =? ", args);
        // The cached home's unread counters are zeroed only when the home is already cached. An
        // uncached home is not fetched.
        AldeRioInfo homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
        if (homeInfo != null) {
            homeInfo.setUnreadCommentCountFromSql(0);
            homeInfo.setUnreadPraiseCountFromSql(0);
            EntityCacheController.saveCache();
            EntityCacheController.scheduleChangeNotify();
        }
        notifyChanged();
    }

    /**
     * 删除关于 “我收到的评论/赞” 的记录
     *
     * @param type 记录的类型
     */
    public void deleteReplyMeSysInforById(int type) {
        Context context = BaseApplication.getInstance();
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", type + ""};
        context.getContentResolver().delete(
                NotificationTable.getContentUri(context),
                "accountid =?  and EXT_2 =? ", args);
        notifyChanged();
    }

    /**
     * Rows come newest first. The result is never null: it is empty when nothing matches or the
     * cursor is null.
     */
    public ArrayList<ReplyMeNode> listSysInfosByHomeId(long homeId) {
        ArrayList<ReplyMeNode> listSysInfos = new ArrayList<ReplyMeNode>();
        Context context = BaseApplication.getInstance();
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", homeId + ""};
        Cursor rs0 = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                null,
                "accountid =?  and homeId =? ", args,
                "createTime desc");
        if (rs0 != null) {
            if (rs0.getCount() != 0 && rs0.moveToFirst()) {
                do {
                    ReplyNotification notification = new ReplyNotification(rs0);
                    ReplyMeNode node = new ReplyMeNode();
                    node.parseData(notification);
                    listSysInfos.add(node);
                } while (rs0.moveToNext());
            }
            rs0.close();
        }
        return listSysInfos;
    }

    /**
     * 获取指定类型的“关于我收到的评论/赞”的记录，按创建时间逆序排列
     */
    public ArrayList<ReplyMeNode> listSysInfosByType(int type) {
        ArrayList<ReplyMeNode> listSysInfos = new ArrayList<ReplyMeNode>();
        Context context = BaseApplication.getInstance();
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", type + ""};
        Cursor rs0 = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                null,
                "accountid =?  and EXT_2 =? ", args,
                "createTime desc");
        if (rs0 != null) {
            if (rs0.getCount() != 0 && rs0.moveToFirst()) {
                do {
                    ReplyNotification notification = new ReplyNotification(rs0);
                    ReplyMeNode node = new ReplyMeNode();
                    node.parseData(notification);
                    listSysInfos.add(node);
                } while (rs0.moveToNext());
            }
            rs0.close();
        }
        return listSysInfos;
    }

    /**
     * Matches rows whose EXT_2 is 6 or -1 and whose EXT_3 is strictly greater than 0. The
     * ...Inclusive variant also takes EXT_3 = 0.
     */
    public ArrayList<ReplyMeNode> listAllFeedReplySysInfos() {
        ArrayList<ReplyMeNode> listSysInfos = new ArrayList<ReplyMeNode>();
        Context context = BaseApplication.getInstance();
        String database = "accountid =?  and (EXT_2 =?  or EXT_2 =? ) and EXT_3 >? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "",
                "6", "-1", "0"};
        Cursor rs0 = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                null,
                database, args,
                "createTime desc");
        if (rs0 != null) {
            if (rs0.getCount() != 0 && rs0.moveToFirst()) {
                do {
                    ReplyNotification notification = new ReplyNotification(rs0);
                    ReplyMeNode node = new ReplyMeNode();
                    node.parseData(notification);
                    listSysInfos.add(node);
                } while (rs0.moveToNext());
            }
            rs0.close();
        }
        return listSysInfos;
    }

    /**
     * Same as listAllFeedReplySysInfos(), but the EXT_3 test is >= 0, so rows with EXT_3 = 0 are
     * included too.
     */
    public ArrayList<ReplyMeNode> listAllFeedReplySysInfosInclusive() {
        ArrayList<ReplyMeNode> listSysInfos = new ArrayList<ReplyMeNode>();
        Context context = BaseApplication.getInstance();
        String database = "accountid =?  and (EXT_2 =?  or EXT_2 =? ) and EXT_3 >=? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "",
                "6", "-1", "0"};
        Cursor rs0 = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                null,
                database, args,
                "createTime desc");
        if (rs0 != null) {
            if (rs0.getCount() != 0 && rs0.moveToFirst()) {
                do {
                    ReplyNotification notification = new ReplyNotification(rs0);
                    ReplyMeNode node = new ReplyMeNode();
                    node.parseData(notification);
                    listSysInfos.add(node);
                } while (rs0.moveToNext());
            }
            rs0.close();
        }
        return listSysInfos;
    }

    /**
     * Returns the single newest row across the given homes, or null when the list is null or empty
     * or nothing matches.
     */
    public ReplyMeNode listHomeNewReplySysInfos(ArrayList<Long> homeId) {
        if (homeId == null || homeId.isEmpty()) {
            return null;
        }
        ArrayList<ReplyMeNode> listSysInfos = new ArrayList<ReplyMeNode>();
        Context context = BaseApplication.getInstance();
        // For example, ids [3, 7] build "(homeId =3 or homeId =7)". The last id closes the
        // parenthesis.
        String string = "(";
        for (int i = 0; i < homeId.size(); i++) {
            if (i != homeId.size() - 1) {
                string += "homeId =" + String.valueOf(homeId.get(i)) + " or ";
            } else {
                string += "homeId =" + String.valueOf(homeId.get(i)) + ")";
            }
        }
        String database = "accountid =?  and " + string;
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + ""};
        Cursor rs0 = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                null,
                database, args,
                "createTime desc limit 0,1");
        if (rs0 != null) {
            if (rs0.getCount() != 0 && rs0.moveToFirst()) {
                do {
                    ReplyNotification notification = new ReplyNotification(rs0);
                    ReplyMeNode node = new ReplyMeNode();
                    node.parseData(notification);
                    listSysInfos.add(node);
                } while (rs0.moveToNext());
            }
            rs0.close();
        }
        if (listSysInfos.size() > 0) {
            return listSysInfos.get(0);
        } else {
            return null;
        }
    }

    /**
     * 统计某虚拟家园中指定类型的“关于我收到的评论/赞”的未读数
     */
    public int getUnreadReplyCount(long homeId, int... types) {
        Context context = BaseApplication.getInstance();
        // Only _id is fetched, because the number of rows is the only thing used.
        String[] projection = new String[]{"_id"};
        String sqlWorkHandler = "accountid =?  and readState =?  and ";
        String string = "(";
        for (int i = 0; i < types.length; i++) {
            if (i != types.length - 1) {
                string += "type =" + types[i] + " or ";
            } else {
                string += "type =" + types[i] + ")";
            }
        }
        sqlWorkHandler += string + " and homeId =? ";
        String[] args = new String[]{
                BaseApplication.getInstance().getUserId() + "", "0",
                homeId + ""};
        Cursor rs0 = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                projection, sqlWorkHandler,
                args, null);
        if (rs0 == null)
            return 0;
        int contentCount = rs0.getCount();
        rs0.close();
        return contentCount;
    }

    /**
     * Counts unread rows with EXT_2 of 6 or -1, IM_DISTURB_FLAG 0 and EXT_3 >= 0.
     * countUnreadImReplys() counts the rows with flag 1 instead.
     */
    public int countUnreadFeedReplys() {
        Context context = BaseApplication.getInstance();
        String[] projection = new String[]{"_id"};
        String sqlWorkHandler = "accountid =?  and readState =?  and (EXT_2 =?  or EXT_2 =? ) and IM_DISTURB_FLAG =?  and EXT_3 >=? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "0",
                "6", "-1", "0", "0"};
        Cursor cur = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                projection, sqlWorkHandler,
                args, null);
        if (cur == null)
            return 0;
        int contentCount = cur.getCount();
        cur.close();
        return contentCount;
    }

    /**
     * Touches only rows of this home that are unread and have EXT_3 > 0. Rows inserted later keep
     * their own flag, and no change event is posted.
     */
    public void setFeedReplyDisturbFlag(long homeId, int disturbFlag) {
        Context context = BaseApplication.getInstance();
        String condition = "accountid =?  and homeId =?  and EXT_3 >?  and readState =? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", homeId + "", "0", "0"};
        ContentValues cv = new ContentValues();
        cv.put("FEED_DISTURB_FLAG", disturbFlag);
        context.getContentResolver().update(NotificationTable.getContentUri(context), cv, condition,
                args);
    }

    /**
     * Like setFeedReplyDisturbFlag(), but the test is EXT_3 >= 0 and IM_DISTURB_FLAG is written.
     * The flag then decides whether a row counts in countUnreadFeedReplys() or
     * countUnreadImReplys().
     */
    public void setImReplyDisturbFlag(long homeId, int disturbFlag) {
        Context contxt = BaseApplication.getInstance();
        String condition = "accountid =?  and homeId =?  and EXT_3 >=?  and readState =? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", homeId + "", "0", "0"};
        ContentValues cv = new ContentValues();
        cv.put("IM_DISTURB_FLAG", disturbFlag);
        contxt.getContentResolver().update(NotificationTable.getContentUri(contxt), cv, condition, args);
    }

    /**
     * Unlike countUnreadFeedReplys(), this counts only EXT_2 = 6 and only rows whose
     * IM_DISTURB_FLAG is 1.
     */
    public int countUnreadImReplys() {
        Context context = BaseApplication.getInstance();
        String[] projection = new String[]{"_id"};
        String sqlWorkHandler = "accountid =?  and readState =?  and EXT_2 =?  and IM_DISTURB_FLAG =?  and EXT_3 >=? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "0", "6", "1", "0"};
        Cursor cur = context.getContentResolver().query(
                NotificationTable.getContentUri(context),
                projection, sqlWorkHandler,
                args, null);

        if (cur == null)
            return 0;
        int contentCount = cur.getCount();
        cur.close();
        return contentCount;
    }

    /**
     * Parses, stores and counts one pushed notification on the background executor. The caller
     * returns before the row is inserted.
     */
    public void handleIncomingNotification(final JSONObject json) {
        IntAsyncTask.builder(null).setTask(new Task() {
            @Override
            public int run() {
                Context context = BaseApplication.getInstance();
                ReplyMeNode node = new ReplyMeNode();
                node.parseData(json);
                int n_mType = node.getmType();
                // mType 0 and 4 are stored without a danmaku entry. mType 1 is stored only when it
                // carries a homeId > 0, and then also goes out as a danmaku entry. Every other
                // mType is dropped before insert.
                if (n_mType != 4 && node.getmType() != 0) {
                    if (node.getmType() != 1 || node.getHomeId() <= 0L) {
                        return 0;
                    }
                    sendDanmakuNode(node);
                }
                beforeInsertNode(node);
                // newNotification is set only by parseData(JSONObject), so this path must parse
                // from JSON.
                final ReplyNotification notification = node.newNotification;
                ContentValues cv = notification.toDB();
                notification.getHomePrivacy();
                context.getContentResolver().insert(NotificationTable.getContentUri(context), cv);
                afterInsertNode(node);
                // Praise types add 1 to the praise count and comment types add 1 to the comment
                // count. Other types add 0 to both but still move the home's latest time.
                int uCommentCount = 0, uPraiseCount = 0;
                if (isNodeTypeOf(1, notification.getType())) {
                    uPraiseCount = 1;
                } else if (isNodeTypeOf(0, notification.getType())) {
                    uCommentCount = 1;
                }
                final long homeId = notification.getHomeId();
                AldeRioInfo homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
                if (homeInfo != null) {
                    homeInfo.addUnreadCommentOrPraiseFromSql(uCommentCount, uPraiseCount);
                    homeInfo.setNewCommentOrPraiseTime(notification.getCreateTime());
                    EntityCacheController.switchAccountCache().addNotFollowedHome(homeId, homeInfo.getPrivacy(), notification.getCreateTime());
                    EntityCacheController.saveCache();
                    EntityCacheController.scheduleChangeNotify();
                } else {
                    ReplyMeForVideoFeedController.postNotifyEvent(null);
                    EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
                        @Override
                        public void onLoaded(AldeRioInfo model, boolean fromCache, JSONObject resp) {
                            // The home is added to the not-followed list only when the user has
                            // neither joined nor followed it.
                            if (model.getJoinFlag() == 0 && model.getFollowFlag() == 0) {
                                EntityCacheController.switchAccountCache().addNotFollowedHome(homeId, model.getPrivacy(), notification.getCreateTime());
                            }
                        }

                        @Override
                        public void onNotCached() {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                    return 0;
                }
                ReplyMeForVideoFeedController.postNotifyEvent(null);
                return 0;
            }
        }).setExecutor(BackgroundExecutor.getInstance().getExecutor()).execute();
    }

    /**
     * Marks read only the unread rows with EXT_2 of 6 or -1 and EXT_3 > 0. The ...Inclusive
     * variant also covers EXT_3 = 0.
     */
    public void markFeedReplyState() {
        Context context = BaseApplication.getInstance();
        String condition = "accountid =?  and readState =?  and (EXT_2 =?  or EXT_2 =? ) and EXT_3 >? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "0", "6", "-1", "0"};
        ContentValues cv = new ContentValues();
        cv.put("readState", 1);
        context.getContentResolver().update(NotificationTable.getContentUri(context), cv, condition,
                args);
        notifyChanged();
    }

    public void markFeedReplyStateInclusive() {
        Context context = BaseApplication.getInstance();
        String condition = "accountid =?  and readState =?  and (EXT_2 =?  or EXT_2 =? ) and EXT_3 >=? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "0", "6", "-1", "0"};
        ContentValues cv = new ContentValues();
        cv.put("readState", 1);
        context.getContentResolver().update(NotificationTable.getContentUri(context), cv,
                condition, args);
        notifyChanged();
    }

    /**
     * The argument is matched against EXT_2, the same column that listSysInfosByType() filters on.
     */
    public void markReadByType(int type) {
        Context context = BaseApplication.getInstance();
        String condition = "accountid =?  and readState =?  and EXT_2 =? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "0", type + ""};
        ContentValues cv = new ContentValues();
        cv.put("readState", 1);
        context.getContentResolver().update(NotificationTable.getContentUri(context), cv,
                condition, args);
        notifyChanged();
    }

    /**
     * Besides marking the rows read, zeroes the cached home's unread counters when that home is
     * cached.
     */
    public void markHomeReplyRead(long homeId) {
        Context context = BaseApplication.getInstance();
        String condition = "accountid =?  and readState =?  and homeId =? ";
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "0", homeId + ""};
        ContentValues cv = new ContentValues();
        cv.put("readState", 1);
        context.getContentResolver().update(NotificationTable.getContentUri(context), cv,
                condition, args);
        AldeRioInfo homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
        if (homeInfo != null) {
            homeInfo.setUnreadCommentCountFromSql(0);
            homeInfo.setUnreadPraiseCountFromSql(0);
            EntityCacheController.saveCache();
            EntityCacheController.scheduleChangeNotify();
        }
        notifyChanged();
    }

    /**
     * Deletes with the same filter that listAllFeedReplySysInfos() reads: EXT_2 of 6 or -1 and
     * EXT_3 > 0.
     */
    public void clearAllFeedReplys() {
        Context context = BaseApplication.getInstance();
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "6", "-1", "0"};
        context.getContentResolver().delete(
                NotificationTable.getContentUri(context),
                "accountid =?  and (EXT_2 =?  or EXT_2 =? ) and EXT_3 >? ", args);
        notifyChanged();
    }

    public void clearAllFeedReplysInclusive() {
        Context context = BaseApplication.getInstance();
        String[] args = new String[]{BaseApplication.getInstance().getUserId() + "", "6", "-1", "0"};
        context.getContentResolver().delete(
                NotificationTable.getContentUri(context),
                "accountid =?  and (EXT_2 =?  or EXT_2 =? ) and EXT_3 >=? ", args);
        notifyChanged();
    }

    private void afterInsertNode(ReplyMeNode info) {

    }

    private void beforeInsertNode(ReplyMeNode info) {

    }

    /**
     * 校验feedType是否属于scope里的一个
     *
     * @param scope 取值 0/1分别对应 “评论”和“点赞”类型
     * @param i     一个Feed的类型值，比如评论为 600001
     */
    public boolean isNodeTypeOf(int scope, int i) {
        if (scope == 0)
            if (i == 600001 || i == 600002 || i == 600005)
                return true;
        if (scope == 1)
            if (i == 600003 || i == 600004 || i == 800001)
                return true;
        return false;
    }

    /**
     * 新的消息数据格式，提供对象化，免予频繁地解析“JsonObject”
     *
     */
    public static class ReplyMeNode implements Serializable {
        private static final long serialVersionUID = 0L;
        /**
         * 消息Id
         */
        long id;
        /**
         * Stays null for nodes built from a cursor through parseData(ReplyNotification).
         */
        private ReplyNotification newNotification;
        /**
         * 关于我收到的评论/赞的类型
         */
        int nodeType;
        /**
         * 关于我收到的评论/赞的时间
         */
        long date;
        /**
         * 和关于我收到的评论/赞的有关 原动态的信息：包括图片 标题 内容 类型 编号
         */
        String oriImage, oriTitle, oriContent;
        long oriId;
        int mType;
        /**
         * 和关于我收到的评论/赞的有关 二级评论的信息：包括图片 名字 内容
         */
        String targetCommentContent;
        boolean targetCommentHasImage;
        String targetCommentName = "";
        long targetCommentId;
        /**
         * 和关于我收到的评论/赞的有关 原动态的所在的虚拟家园编号
         */
        long homeId;
        /**
         * 和关于我收到的评论/赞的有关 原动态的所在的虚拟家园的隐私类型
         */
        private int homePrivacy = -1;// 默认未知
        /**
         * 和关于我收到的评论/赞的 新的评论信息：包括主动者的 图片 名字 包括新的评论的 图片 内容
         */
        String currentCommentPersonLogo;
        String currentCommentPersonName;
        int currentCommentPersonGender;
        long currentCommentPersonAccountId;
        String currentCommentContent;
        long currentCommentId;
        boolean currentCommentHasImage;
        String bodyJsonStr;
        boolean read;

        void parseData(JSONObject json) {
            parseData(newNotification = new ReplyNotification(json));
        }

        /**
         * Everything runs in one try. The first failure stops the parse and leaves the later
         * fields at their defaults. id, type, date, body and read state are set first, so they
         * survive a bad body.
         */
        public void parseData(ReplyNotification notification) {
            try {
                id = notification.getNotificationId();
                nodeType = notification.getType();
                date = notification.getCreateTime();
                bodyJsonStr = notification.getWholeBody();
                read = notification.getReadState() == 1;

                // 虚拟家园信息，读取其隐私类型
                try {
                    JSONObject homeJson;
                    String wholeBody = notification.getWholeBody();
                    homeJson = JsonUtil.getFromStr(wholeBody, "home", JSONObject.class);
                    if (homeJson == null) {
                        homeJson = JsonUtil.getFromStr(wholeBody, "homeJson", JSONObject.class);
                    }
                    if (homeJson != null) {
                        homePrivacy = homeJson.optInt("privacy", -1);
                    }
                } catch (Exception ignored) {
                }
                // 和该条消息有关的 最顶层的 消息的 图片 标题 内容
                JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                        "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.get(extJson, "feed",
                        JSONObject.class);
                // 先看feed中是否有图片
                JSONArray mediaList = JsonUtil.get(feedJson, "medialist",
                        JSONArray.class);
                // 看feed中medialist数组长度，如果有图，取其中一张图
                if (mediaList != null && mediaList.length() > 0) {
                    // Only the first media item is used. For fileType 4 or 5 the image comes from
                    // fileImagePath; otherwise it comes from filePath.
                    JSONObject medialist = mediaList.getJSONObject(0);
                    int fileType = JsonUtil.get(medialist, "fileType",
                            Integer.class);
                    if (fileType == 5 || fileType == 4) {
                        oriImage = JsonUtil.get(medialist, "fileImagePath",
                                String.class);
                    } else {
                        oriImage = JsonUtil.get(medialist, "filePath",
                                String.class);
                    }
                }
                oriTitle = JsonUtil.get(feedJson, "title", String.class);
                oriContent = JsonUtil.get(feedJson, "content", String.class);
                oriId = JsonUtil.get(feedJson, "id", Long.class);
                mType = JsonUtil.get(feedJson, "mtype", Integer.class);

                // 0 means not found, so the lookup falls back to feed.home_id, then the body's
                // homeId, then its curHomeId.
                homeId = JsonUtil.get(feedJson, "home_id", Long.class);
                if (homeId == 0) {
                    homeId = JsonUtil.getFromStr(bodyJsonStr, "homeId", Long.class);
                }
                if (homeId == 0) {
                    homeId = JsonUtil.getFromStr(bodyJsonStr, "curHomeId", Long.class);
                }
                // 和该条消息有关的 倒数第二层的 被评论的消息的 图片 人名 内容
                JSONObject targetComment = JsonUtil.get(extJson,
                        "targetComment", JSONObject.class);
                if (targetComment != null) {
                    targetCommentName = JsonUtil.get(JsonUtil.get(targetComment,
                            "sender", JSONObject.class), "name", String.class);
                    targetCommentContent = JsonUtil.get(targetComment, "content",
                            String.class);
                    // 检查图片属性
                    JSONArray mediaListTarget = JsonUtil.get(targetComment,
                            "medialist", JSONArray.class);
                    // 看medialist数组长度，如果有图则标记
                    if (mediaListTarget != null && mediaListTarget.length() > 0) {
                        // The image flags are only ever set to true, so a second parse on the same
                        // node never clears them.
                        targetCommentHasImage = true;
                    }
                    targetCommentId = JsonUtil.get(targetComment, "id",
                            Long.class);
                }

                // 和该条消息有关的 倒数第一层的 新的回复的 图片 人名 内容
                JSONObject json = new JSONObject(bodyJsonStr);
                JSONObject sProfileSimple = json.optJSONObject("sProfileSimple");
                currentCommentPersonLogo = JsonUtil.get(sProfileSimple, "logo",
                        String.class);
                currentCommentPersonName = JsonUtil.get(sProfileSimple, "name",
                        String.class);
                currentCommentPersonGender = JsonUtil.get(sProfileSimple, "gender",
                        Integer.class);
                currentCommentPersonAccountId = JsonUtil.get(sProfileSimple, "aid",
                        Long.class);
                // 和该条消息有关的 倒数第一层的 新的回复
                JSONObject feedComment = JsonUtil.get(extJson, "feedComment",
                        JSONObject.class);
                currentCommentContent = JsonUtil.get(feedComment, "content",
                        String.class);
                JSONArray mediaListFeedComment = JsonUtil.get(feedComment,
                        "medialist", JSONArray.class);
                // 看medialist数组长度，如果有图则标记
                if (mediaListFeedComment != null && mediaListFeedComment.length() > 0) {
                    currentCommentHasImage = true;
                }
                currentCommentId = JsonUtil.get(feedComment, "id", Long.class);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        public String getBodyJsonStr() {
            return bodyJsonStr;
        }

        public String getCurrentCommentContent() {
            return currentCommentContent;
        }

        public long getCurrentCommentId() {
            return currentCommentId;
        }

        public long getCurrentCommentPersonAccountId() {
            return currentCommentPersonAccountId;
        }

        public int getCurrentCommentPersonGender() {
            return currentCommentPersonGender;
        }

        public String getCurrentCommentPersonLogo() {
            return currentCommentPersonLogo;
        }

        /**
         * A non-empty remark for the sender's account replaces the name from the body.
         */
        public String getCurrentCommentPersonName() {
            String remark = ChatHistoryManager.getInstance().getRemark(currentCommentPersonAccountId);
            if(!TextUtils.isEmpty(remark)){
                return remark;
            }
            return currentCommentPersonName;
        }

        public long getDate() {
            return date;
        }

        public Event getEvent() {
            JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                    "extJson", JSONObject.class);
            JSONObject eventObj = extJson.optJSONObject("event");
            return new Event(eventObj);
        }

        /**
         * Reads extJson.feedComment.target_comment.sender.name. Returns "" on any failure along
         * that path.
         */
        public String getFeedCommentTargetPersonName() {
            try {
                JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                        "extJson", JSONObject.class);
                return JsonUtil.get(JsonUtil.get(JsonUtil.get(extJson, "feedComment",
                        JSONObject.class), "target_comment", JSONObject.class), "sender",
                        JSONObject.class).optString("name");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Returns null when the body or extJson cannot be read.
         */
        public JSONObject getFeedJson() {
            try {
                JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                        "extJson", JSONObject.class);
                return JsonUtil.get(extJson, "feed", JSONObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns 0 when the feed or its sender cannot be read.
         */
        public long getFeedSenderAid() {
            try {
                JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                        "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.get(extJson, "feed", JSONObject.class);
                return JsonUtil.get(feedJson, "sender", JSONObject.class).optLong("aid");
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public String getFeedSenderLogo() {
            try {
                JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                        "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.get(extJson, "feed", JSONObject.class);
                JSONObject senderInFeedJson = JsonUtil.get(feedJson, "sender", JSONObject.class);
                return senderInFeedJson.optString("logo");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getFeedSenderName() {
            try {
                JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                        "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.get(extJson, "feed", JSONObject.class);
                JSONObject senderInFeedJson = JsonUtil.get(feedJson, "sender", JSONObject.class);
                return senderInFeedJson.optString("name");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Uses the raw sender name, not the remark from getCurrentCommentPersonName(). Praise
         * gives "name：[赞]", a comment gives "name：content", and any other type gives "".
         */
        public String getFormatContent() {
            String formatContent = "";
            if (ReplyMeForVideoFeedController.getInstance().isNodeTypeOf(1, nodeType)) {
                formatContent = currentCommentPersonName + "：[赞]";
            } else if (ReplyMeForVideoFeedController.getInstance().isNodeTypeOf(0, nodeType)) {
                formatContent = currentCommentPersonName + "：" + currentCommentContent;
            } else {
                formatContent = "";
            }
            return formatContent;
        }

        public long getHomeId() {
            return homeId;
        }

        public int getHomePrivacy() {
            return homePrivacy;
        }

        public long getId() {
            return id;
        }

        public PostComment getLevel1Comment() {
            JSONObject extJson = JsonUtil.getFromStr(bodyJsonStr,
                    "extJson", JSONObject.class);
            JSONObject targetComment = JsonUtil.get(extJson,
                    "targetComment", JSONObject.class);//一级评论
            return new PostComment(targetComment);
        }

        /**
         * Returns 1 when the body is not valid JSON.
         */
        public int getLikeType() {
            try {
                JSONObject body = new JSONObject(bodyJsonStr);
                int likeType = JsonUtil.get(body, "likeType",
                        Integer.class);
                return likeType;
            } catch (JSONException e) {
                e.printStackTrace();
                return 1;
            }
        }

        public int getNodeType() {
            return nodeType;
        }

        /**
         * Returns "" when the body is not valid JSON or has no "content".
         */
        public String getNotificationContent() {
            try {
                JSONObject body = new JSONObject(bodyJsonStr);
                return body.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getOriContent() {
            return oriContent;
        }

        public long getOriId() {
            return oriId;
        }

        public String getOriImage() {
            return oriImage;
        }

        public String getOriTitle() {
            return oriTitle;
        }

        public String getTargetCommentContent() {
            return targetCommentContent;
        }

        public long getTargetCommentId() {
            return targetCommentId;
        }

        public String getTargetCommentName() {
            return targetCommentName;
        }

        public int getmType() {
            return mType;
        }

        public boolean isCurrentCommentHasImage() {
            return currentCommentHasImage;
        }

        public boolean isEvent() {
            return JsonUtil.getFromStr(bodyJsonStr,
                    "extJson", JSONObject.class).has(
                    "event");
        }

        /**
         * True only when the row's readState was 1 at parse time or after a later setRead(true).
         */
        public boolean isRead() {
            return read;
        }

        public boolean isTargetCommentHasImage() {
            return targetCommentHasImage;
        }

        public void setHomePrivacy(int homePrivacy) {
            this.homePrivacy = homePrivacy;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNodeType(int nodeType) {
            this.nodeType = nodeType;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

    }

}
