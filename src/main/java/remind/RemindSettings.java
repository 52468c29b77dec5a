package remind;

import app.account.BaseApplication;
import settings.CacheKeys;
import settings.ChatSettings;

/**
 * Whether new messages of a chat may remind the user (sound, badge). A single chat (no home and
 * no group) is silent when the peer is in the do-not-disturb list of its talk channel: channel 0
 * keeps that list under the Yunxin key, every other channel under the cloud key. Home and group
 * chats keep their settings elsewhere and are allowed here.
 */
public class RemindSettings {

    public static boolean isRemindAllowed(long homeId, long groupId, long accountId, int talkChannel) {
        if (homeId != 0 || groupId != 0) {
            return true;
        }
        BaseApplication app = BaseApplication.getInstance();
        String key = talkChannel == 0 ? CacheKeys.getYunxinDisturbKey() : CacheKeys.getCloudDisturbKey();
        String muted = ChatSettings.getInstance(app, app.getUserId()).getString(key, "");
        for (String entry : muted.split(",")) {
            if (entry.equals("SINGLE_CHAT_" + accountId)) {
                return false;
            }
        }
        return true;
    }
}
