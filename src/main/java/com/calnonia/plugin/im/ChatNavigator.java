package com.calnonia.plugin.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.account.BaseApplication;
import com.calnonia.plugin.model.RelationRoomInfo;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ToastUtil;

/**
 * 聊天导航工具类，封装所有 Intent 创建和跳转逻辑
 */
public class ChatNavigator {

    /**
     * Passed as the first argument of every ToastUtil.error call in this class.
     */
    private static final String LOG_TAG = "y";

    /**
     * 打开意见反馈
     */
    public static void openFeedback(Context context) {
        if (context == null) {
            ToastUtil.error(LOG_TAG, "IM context is null !!!");
            return;
        }
        // Exceptions from building the Intent, including the ImDbHelper lookup, and from starting
        // it are caught here and shown through ToastUtil, so callers of openFeedback never see
        // them.
        try {
            Intent intent = buildFeedbackIntent(context);
            ActivityNavigator.startActivity(context, intent);
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentTochat(). " + "occur exception: " + e.getMessage());
        }
    }

    /**
     * Catches nothing itself, so a failure in the groupId lookup reaches the caller; openFeedback
     * catches and toasts it.
     */
    public static Intent buildFeedbackIntent(Context context) {
        Intent intent = new Intent("com.calnonia.action.view");
        Uri uri = Uri.parse("lianxi_ismpbc://feedback/detail");
        // The account id is fixed, and the same value feeds both the toAccountId extra and the
        // groupId lookup.
        long feedbackUserId = 9527L;

        intent.putExtra("toAccountId", feedbackUserId);
        intent.putExtra("contactName", "意见反馈");
        // msgId 0 is the default that the other entry points also pass when no particular message
        // is targeted.
        intent.putExtra("msgId", 0L);
        intent.putExtra("groupId", ImDbHelper.getGroupIdForAccount(context, feedbackUserId,
                BaseApplication.getInstance().getDefaultTime()));
        intent.setData(uri);
        return intent;
    }

    /**
     * 构建聊天群组的 Intent
     */
    public static Intent buildChatRoomIntent(Context context, long imGroupId, long msgId, int roomType,
                                              int indexDefault, long msgCreateTime) {
        if (context == null) {
            ToastUtil.error(LOG_TAG, "IM context is null !!!");
            return null;
        }

        // Only negative ids are rejected, so an id of 0 passes this check and produces an Intent.
        if (imGroupId < 0) {
            ToastUtil.error(LOG_TAG, "IM imGroupId is null !!!");
            return null;
        }
        try {
            Intent intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://chat_room/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("roomType", roomType);
            intent.putExtra("msgId", msgId);
            intent.putExtra("msgCreateTime", msgCreateTime);
            intent.putExtra("indexDefault", indexDefault);
            // The groupId lookup has its own catch. If it fails, the stack trace is printed and
            // the Intent is still returned without a groupId extra, instead of the whole build
            // returning null.
            try {
                intent.putExtra("groupId", ImDbHelper.getGroupIdForRoom(context, imGroupId, roomType,
                        BaseApplication.getInstance().getDefaultTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentBychatForGroup(). " + "occur exception: " + e.getMessage());
        }
        // Reached only when the outer try throws. Callers treat null as "do not navigate".
        return null;
    }

    /**
     * 构建聊天的 Intent
     */
    public static Intent buildChatIntent(Context context, long imGroupId, long msgId, int roomType) {
        // Same checks and groupId handling as buildChatRoomIntent, but it targets chat/detail and
        // puts no msgCreateTime or indexDefault extras.
        if (context == null) {
            ToastUtil.error(LOG_TAG, "IM context is null !!!");
            return null;
        }

        if (imGroupId < 0) {
            ToastUtil.error(LOG_TAG, "IM imGroupId is null !!!");
            return null;
        }
        try {
            Intent intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://chat/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("roomType", roomType);
            intent.putExtra("msgId", msgId);
            try {
                intent.putExtra("groupId", ImDbHelper.getGroupIdForRoom(context, imGroupId, roomType,
                        BaseApplication.getInstance().getDefaultTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentBychatForGroup(). " + "occur exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * 构建订阅群的 Intent
     */
    public static Intent buildSubscribeGroupIntent(Context context, long imGroupId, long msgId, int roomType,
                                                    int indexDefault, long msgCreateTime) {
        // Identical to buildChatRoomIntent except that the Uri targets subscribe_group/detail.
        if (context == null) {
            ToastUtil.error(LOG_TAG, "IM context is null !!!");
            return null;
        }

        if (imGroupId < 0) {
            ToastUtil.error(LOG_TAG, "IM imGroupId is null !!!");
            return null;
        }
        try {
            Intent intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://subscribe_group/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("roomType", roomType);
            intent.putExtra("msgId", msgId);
            intent.putExtra("msgCreateTime", msgCreateTime);
            intent.putExtra("indexDefault", indexDefault);
            try {
                intent.putExtra("groupId", ImDbHelper.getGroupIdForRoom(context, imGroupId, roomType,
                        BaseApplication.getInstance().getDefaultTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentBychatForGroup(). " + "occur exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * 构建聊天 Talk 页的 Intent
     */
    public static Intent buildChatTalkIntent(Context context, long imGroupId, long msgId, int roomType,
                                              int indexDefault, long msgCreateTime) {
        // Identical to buildChatRoomIntent except that the Uri targets chat_talk/detail;
        // startChatTalk and the default-filling chain above it end here.
        if (context == null) {
            ToastUtil.error(LOG_TAG, "IM context is null !!!");
            return null;
        }

        if (imGroupId < 0) {
            ToastUtil.error(LOG_TAG, "IM imGroupId is null !!!");
            return null;
        }
        try {
            Intent intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://chat_talk/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("roomType", roomType);
            intent.putExtra("msgId", msgId);
            intent.putExtra("msgCreateTime", msgCreateTime);
            intent.putExtra("indexDefault", indexDefault);
            try {
                intent.putExtra("groupId", ImDbHelper.getGroupIdForRoom(context, imGroupId, roomType,
                        BaseApplication.getInstance().getDefaultTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentBychatForGroup(). " + "occur exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * 构建单聊的 Intent（简单参数版本）
     */
    public static Intent buildSingleChatIntent(Context context, long toAccountId, String contactName) {
        // -50331648 is the value buildSingleChatIntentFull treats as "leave flags unset", so this
        // variant adds no Intent flags; msgId defaults to 0.
        return buildSingleChatIntentWithFlags(context, toAccountId, contactName, 0L, -50331648);
    }

    /**
     * 构建单聊的 Intent（带消息ID和标志）- 简单参数版本
     */
    public static Intent buildSingleChatIntentWithFlags(Context context, long toAccountId,
                                                         String contactName, long msgId, int flags) {
        // Fills in indexDefault 0, talkChannel 1 and msgCreateTime 0. For example,
        // buildSingleChatIntent(ctx, 42, "A") ends as buildSingleChatIntentFull(ctx, 42, "A", 0,
        // 0, -50331648, 1, 0).
        return buildSingleChatIntentFull(context, toAccountId, contactName, msgId, 0, flags,
                1, 0L);
    }

    /**
     * 构建单聊的 Intent（完整参数版本）
     * flags 为 -50331648 时不设置 Intent 标志
     */
    public static Intent buildSingleChatIntentFull(Context context, long toAccountId, String contactName,
                                                    long msgId, int indexDefault, int flags,
                                                    int talkChannel, long msgCreateTime) {
        if (context == null) {
            ToastUtil.error(LOG_TAG, "IM context is null !!!");
            return null;
        }

        // Negative account ids are rejected with a toast; 0 is accepted.
        if (toAccountId < 0) {
            ToastUtil.error(LOG_TAG, "IM toAccountId is null !!!");
            return null;
        }
        try {
            Intent intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://chat_single/detail");
            intent.putExtra("toAccountId", toAccountId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("indexDefault", indexDefault);
            intent.putExtra("talkChannel", talkChannel);
            intent.putExtra("msgCreateTime", msgCreateTime);
            intent.putExtra("msgId", msgId);
            // Any other value, including 0, is written with setFlags, which replaces the Intent's
            // flags rather than adding to them.
            if (flags != -50331648) {
                intent.setFlags(flags);
            }

            // This lookup has no catch of its own. A failure jumps to the outer catch and the
            // method returns null, whereas the group builders still return an Intent without
            // groupId.
            intent.putExtra("groupId", ImDbHelper.getGroupIdForAccount(context, toAccountId,
                    BaseApplication.getInstance().getDefaultTime()));
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentTochat(). " + "occur exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * 打开群组统计数据页面（带 roomId）
     */
    public static void openGroupStatistics(Context context, long roomId) {
        // Needs a non-null context. Nothing is checked or caught here, so a null context or a
        // failure in startActivity reaches the caller.
        Intent intent = new Intent("com.calnonia.action.view");
        Uri uri = Uri.parse("lianxi_ismpbc://group_statistic_data/detail");
        intent.putExtra("roomId", roomId);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 加入 Zone 圈子
     */
    public static void joinZone(Context context, long groupId, RelationRoomInfo dorm,
            String address, boolean isGroupPublicSetting) {
        // putExtra accepts dorm, so RelationRoomInfo must be Parcelable or Serializable for this
        // to compile.
        if (context == null) {
            ToastUtil.error(LOG_TAG, "context is null !!!");
            return;
        }
        try {
            // groupId goes straight into ARG_GROUP_ID without an ImDbHelper lookup, and the Intent
            // is started with context.startActivity instead of ActivityNavigator.
            Intent intent = new Intent("com.calnonia.action.view");
            intent.setData(Uri.parse("lianxi_ismpbc://join/zone"));
            intent.putExtra("ARG_GROUP_ID", groupId);
            intent.putExtra("ARG_GROUP_DORM", dorm);
            intent.putExtra("ARG_GROUP_ADDRESS", address);
            intent.putExtra("ARG_GROUP_SETTING", isGroupPublicSetting);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentTochat(). " + "occur exception: " + e.getMessage());
        }
    }

    /**
     * 打开关联房间列表页面
     */
    public static void openRelationRoomList(Context context, long roomId) {
        if (context == null) {
            ToastUtil.error(LOG_TAG, "context is null !!!");
            return;
        }
        try {
            Intent intent = new Intent("com.calnonia.action.view");
            intent.setData(Uri.parse("lianxi_ismpbc://group_relation_room_list/detail"));
            // The room id travels as ARG_ROOM_ID, the same key openGroupBlackList uses, while
            // openGroupStatistics uses "roomId".
            intent.putExtra("ARG_ROOM_ID", roomId);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "gotoRelationRoomListAct(). " + "occur exception: " + e.getMessage());
        }
    }

    /**
     * 申请加入群组（指定 imGroupId 和 joinType）
     */
    public static void startApplyGroup(Context context, long imGroupId, int joinType) {
        // fellowshipId defaults to 0.
        startApplyGroupWithFellowship(context, imGroupId, 0L, joinType);
    }

    /**
     * 申请加入群组（指定 imGroupId、fellowshipId 和 joinType）
     */
    public static void startApplyGroupWithFellowship(Context context, long imGroupId, long fellowshipId, int joinType) {
        if (context == null) {
            ToastUtil.error(LOG_TAG, "IM context is null !!!");
            return;
        }

        // A negative id stops here with a toast, and nothing is started.
        if (imGroupId < 0) {
            ToastUtil.error(LOG_TAG, "IM imGroupId is null !!!");
            return;
        }
        try {
            // No groupId lookup is made for this screen. The Intent carries only imGroupId,
            // fellowshipId and joinType.
            Intent intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://applyGroup/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("fellowshipId", fellowshipId);
            intent.putExtra("joinType", joinType);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "applyGroup(). " + "occur exception: " + e.getMessage());
        }
    }

    /**
     * 打开群组黑名单管理页面
     */
    public static void openGroupBlackList(Context context, long roomId) {
        // This Intent has no action, only the group_black_list Uri and ARG_ROOM_ID. It is started
        // with no null check or catch, so exceptions reach the caller.
        Intent intent = new Intent();
        Uri uri = Uri.parse("lianxi_ismpbc://group_black_list/detail");
        intent.putExtra("ARG_ROOM_ID", roomId);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 跳转到单聊（携带消息ID）
     */
    public static void startSingleChat(Context context, long toAccountId, long msgId) {
        // Keeps flags unset, and contactName is null on this path.
        int chatSignleFlags = -50331648;
        Intent intent = buildSingleChatIntentWithFlags(context, toAccountId, null, msgId,
                chatSignleFlags);
        // A null Intent means validation or building has already toasted an error, so nothing is
        // started.
        if (intent != null) {
            ActivityNavigator.startActivity(context, intent);
        }
    }

    /**
     * 跳转到单聊（指定 contactName）
     */
    public static void startSingleChatByName(Context context, long toAccountId, String contactName) {
        Intent intent = buildSingleChatIntent(context, toAccountId, contactName);
        if (intent != null) {
            ActivityNavigator.startActivity(context, intent);
        }
    }

    /**
     * 跳转到聊天群组
     */
    public static void startChatRoom(Context context, long imGroupId, int roomType, long msgId,
                                      int indexDefault, long msgCreateTime) {
        // The argument order differs: this method takes roomType before msgId, but the builder
        // takes msgId before roomType.
        Intent intent = buildChatRoomIntent(context, imGroupId, msgId, roomType, indexDefault, msgCreateTime);
        if (intent != null) {
            ActivityNavigator.startActivity(context, intent);
        }
    }

    /**
     * 跳转到订阅群
     */
    public static void startSubscribeGroup(Context context, long imGroupId, int roomType, long msgId,
                                            int indexDefault, long msgCreateTime) {
        Intent intent = buildSubscribeGroupIntent(context, imGroupId, msgId, roomType, indexDefault, msgCreateTime);
        if (intent != null) {
            ActivityNavigator.startActivity(context, intent);
        }
    }

    /**
     * 跳转到聊天 Talk 页
     */
    public static void startChat(Context context, long imGroupId, int roomType) {
        // First link of startChat, startChatWithMsg, startChatWithIndex and startChatTalk. Each
        // link adds one default (msgId 0, then indexDefault 0, then msgCreateTime 0) and the chain
        // ends in buildChatTalkIntent.
        startChatWithMsg(context, imGroupId, roomType, 0L);
    }

    /**
     * 跳转到聊天 Talk 页（携带消息ID）
     */
    public static void startChatWithMsg(Context context, long imGroupId, int roomType, long msgId) {
        startChatWithIndex(context, imGroupId, roomType, msgId, 0);
    }

    /**
     * 跳转到聊天 Talk 页（携带消息ID和索引）
     */
    public static void startChatWithIndex(Context context, long imGroupId, int roomType,
                                           long msgId, int indexDefault) {
        startChatTalk(context, imGroupId, roomType, msgId, indexDefault, 0L);
    }

    /**
     * 跳转到聊天 Talk 页
     */
    public static void startChatTalk(Context context, long imGroupId, int roomType, long msgId,
                                      int indexDefault, long msgCreateTime) {
        Intent intent = buildChatTalkIntent(context, imGroupId, msgId, roomType, indexDefault, msgCreateTime);
        if (intent != null) {
            ActivityNavigator.startActivity(context, intent);
        }
    }

    /**
     * 从群组跳转到单聊
     */
    public static void startSingleChatFromGroup(Context context, long toAccountId, long fromGroupId) {
        Intent intent = null;
        try {
            // Builds its own chat_single Intent instead of calling buildSingleChatIntentFull. It
            // validates neither the context nor the id, puts no msgId, indexDefault, talkChannel
            // or msgCreateTime extras, and adds fromGroupId.
            intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://chat_single/detail");
            intent.putExtra("toAccountId", toAccountId);
            intent.putExtra("fromGroupId", fromGroupId);

            intent.putExtra("groupId", ImDbHelper.getGroupIdForAccount(context, toAccountId,
                    BaseApplication.getInstance().getDefaultTime()));
            intent.setData(uri);
        } catch (Exception e) {
            ToastUtil.error(LOG_TAG, "getIntentTochat(). " + "occur exception: " + e.getMessage());
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到单聊（使用默认消息ID）
     */
    public static void startGroupChatDefault(Context context, long groupId, int roomType, int talkChannel) {
        // groupId is forwarded as the toAccountId of a single-chat Intent, and msgId defaults to
        // 0.
        startGroupChat(context, groupId, 0L, roomType, talkChannel);
    }

    /**
     * 跳转到单聊（携带消息ID和 talkChannel）
     */
    public static void startGroupChat(Context context, long groupId, long msgId, int roomType, int talkChannel) {
        // msgCreateTime defaults to 0.
        startSingleChatWithChannel(context, groupId, msgId, roomType, talkChannel, 0L);
    }

    /**
     * 单聊（带 talkChannel 和 msgCreateTime）
     */
    public static void startSingleChatWithChannel(Context context, long toAccountId, long msgId,
                                                   int roomType, int talkChannel, long msgCreateTime) {
        int chatSignleFlags = -50331648;
        // roomType is passed in the builder's indexDefault position, so it ends up as the
        // indexDefault extra; flags stay unset through the sentinel.
        Intent intent = buildSingleChatIntentFull(context, toAccountId, null, msgId, roomType,
                chatSignleFlags, talkChannel, msgCreateTime);
        if (intent != null) {
            ActivityNavigator.startActivity(context, intent);
        }
    }

    /** A single chat: toAccountId, roomType, talkChannel. */
    public static void openChat(Context context, long toAccountId, int roomType, int talkChannel) {
        // Told apart from the other openChat overload by parameter types: (long, int, int) here
        // and (long, int, long, int) there.
        startSingleChatWithChannel(context, toAccountId, 0L, roomType, talkChannel, 0L);
    }

    /** A group chat at a message: imGroupId, roomType, msgId, indexDefault. */
    public static void openChat(Context context, long imGroupId, int roomType, long msgId, int indexDefault) {
        startChatWithIndex(context, imGroupId, roomType, msgId, indexDefault);
    }

    public static void openChatRoom(Context context, long imGroupId, int roomType, long msgId,
                                    int indexDefault, long msgCreateTime) {
        startChatRoom(context, imGroupId, roomType, msgId, indexDefault, msgCreateTime);
    }

    /** A home's chat (privacy 6), in the talk page. */
    public static void openHomeChat(Context context, long homeId, int roomType, long msgId,
                                    int indexDefault, long msgCreateTime) {
        // homeId is used as the imGroupId of a chat_talk Intent.
        startChatTalk(context, homeId, roomType, msgId, indexDefault, msgCreateTime);
    }

    /**
     * The int msgId widens to long, and msgCreateTime defaults to 0.
     */
    public static void openHomeChat(Context context, long homeId, int roomType, int msgId, int indexDefault) {
        startChatTalk(context, homeId, roomType, msgId, indexDefault, 0L);
    }

    /** A circle (privacy 9) opens as a subscribed group. */
    public static void openCircleChat(Context context, long homeId, int roomType, long msgId,
                                      int indexDefault, long msgCreateTime) {
        // homeId becomes the imGroupId of a subscribe_group Intent.
        startSubscribeGroup(context, homeId, roomType, msgId, indexDefault, msgCreateTime);
    }

    public static void openOrganizationChat(Context context, long id, int roomType, long msgId, int indexDefault) {
        // id is used as imGroupId, and msgCreateTime defaults to 0 through startChatWithIndex.
        startChatWithIndex(context, id, roomType, msgId, indexDefault);
    }

    public static void openGroupChat(Context context, long imGroupId, int roomType) {
        startChat(context, imGroupId, roomType);
    }

    public static void openGroupChatAtMessage(Context context, long imGroupId, int roomType, long msgId) {
        startChatWithMsg(context, imGroupId, roomType, msgId);
    }

    public static void openSingleChat(Context context, long toAccountId, long msgId) {
        startSingleChat(context, toAccountId, msgId);
    }

    public static void startChatByName(Context context, long toAccountId, String contactName) {
        startSingleChatByName(context, toAccountId, contactName);
    }

    /**
     * Overloads startChat(Context, long, int). A String third argument selects this single-chat
     * path, and an int selects the chat_talk path.
     */
    public static void startChat(Context context, long toAccountId, String contactName) {
        startSingleChatByName(context, toAccountId, contactName);
    }

    /** The feedback chat with the app's team. */
    public static void openFeedbackChat(Context context) {
        openFeedback(context);
    }

    /** The assistant's conversation: the feedback chat. */
    public static void openAssistantChat(Context context) {
        // Same destination as openFeedbackChat: both call openFeedback.
        openFeedback(context);
    }
}
