package settings;

import app.account.BaseApplication;

/**
 * Keys of the values kept in ChatSettings. Per-group values are "<name>_<groupId>"; lists of
 * muted chats share one key wherever different screens edit the same list.
 */
public class CacheKeys {

    public static String groupKey(long groupId, String name) {
        return name + "_" + groupId;
    }

    public static String buildKey(long groupId, String name) { return groupKey(groupId, name); }
    public static String getKey(long groupId, String name) { return groupKey(groupId, name); }
    public static String getValue(long groupId, String name) { return groupKey(groupId, name); }

    /** A per-group key that also carries a sub id (0 for none). */
    public static String getValueWithDefault(long groupId, long subId, String name) {
        return groupKey(groupId, name) + "_" + subId;
    }

    public static String groupMemberKey(long groupId, long accountId) {
        return "KEY_GROUP_MEMBER_" + groupId + "_" + accountId;
    }

    /** A key of the logged-in account. */
    public static String userKey(String name) {
        return name + "_" + BaseApplication.getInstance().getUserId();
    }

    /** Single chats muted on the cloud channels, as "SINGLE_CHAT_<accountId>" entries. */
    public static String getCloudDisturbKey() { return "KEY_DISTURB_CHATS_CLOUD"; }
    public static String getDisturbChatsKey() { return getCloudDisturbKey(); }
    /** Single chats muted on talk channel 0. */
    public static String getYunxinDisturbKey() { return "KEY_DISTURB_CHATS_YUNXIN"; }

    /** Homes whose messages are muted, comma separated ids. */
    public static String getMutedHomesKey() { return "KEY_MUTED_HOMES"; }
    public static String getMutedHomeIdsKey() { return getMutedHomesKey(); }
    /** Homes set to do-not-disturb for the user's own messages. */
    public static String getDisturbHomeIdsKey() { return "KEY_DISTURB_HOME_IDS"; }

    public static String normalMuteKey() { return "KEY_NORMAL_MUTE"; }
    public static String specialMuteKey() { return "KEY_SPECIAL_MUTE"; }
    public static String strangerChatMutedKey() { return "KEY_STRANGER_CHAT_MUTED"; }
    public static String faceChatMutedKey() { return "KEY_FACE_CHAT_MUTED"; }
    public static String hideMemberNameKey() { return "KEY_HIDE_MEMBER_NAME"; }
    public static String myMessageFlagKey() { return "KEY_MY_MESSAGE_FLAG"; }
    public static String getReminderKey() { return "KEY_REMINDER"; }
}
