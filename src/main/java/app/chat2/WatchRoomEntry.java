package app.chat2;

import android.content.Context;
import android.content.Intent;

import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.ChatNavigator;

import app.account.BaseApplication;

/**
 * Enters a watch room (a home's chat room, room type 0): loads the home's info first, so that
 * the room opens with it cached, then opens the room's talk page, at a message when one is given.
 * defaultText is handed to the next room opened (as the "defaultText" extra) and then cleared.
 */
public class WatchRoomEntry {

    public interface EnterCallback {
        void onResult(boolean success);
    }

    public static final int ROOM_TYPE_HOME = 0;

    /** Text that the next room opened starts with; consumed by that entry. */
    public static String defaultText;

    public static void enterHomeSimple(Context context, long homeId, EnterCallback callback) {
        enterHome(context, homeId, 0L, 0L, 0, callback, 0L);
    }

    public static void enterHomeAtMessage(Context context, long homeId, long msgId, int indexDefault,
                                          EnterCallback callback, long msgCreateTime) {
        enterHome(context, homeId, 0L, msgId, indexDefault, callback, msgCreateTime);
    }

    public static void enterHomeAtMessageDefaultIndex(Context context, long homeId, long msgId,
                                                      EnterCallback callback, long msgCreateTime) {
        enterHome(context, homeId, 0L, msgId, 0, callback, msgCreateTime);
    }

    public static void enterHomeWithCallback(Context context, long homeId, long topicId, EnterCallback callback) {
        enterHome(context, homeId, topicId, 0L, 0, callback, 0L);
    }

    public static void openHome(Context context, long homeId, EnterCallback callback) {
        enterHomeSimple(context, homeId, callback);
    }

    public static void openHomeIm(Context context, long homeId, long msgId, EnterCallback callback, long msgCreateTime) {
        enterHomeAtMessageDefaultIndex(context, homeId, msgId, callback, msgCreateTime);
    }

    public static void openHomeTopic(Context context, long homeId, long topicId, long msgId, int indexDefault,
                                     EnterCallback callback, long msgCreateTime) {
        enterHome(context, homeId, topicId, msgId, indexDefault, callback, msgCreateTime);
    }

    /** viewType selects the room's first tab (the index; -1 for the default one). */
    public static void openHomeWithViewType(Context context, long homeId, long msgId, int viewType,
                                            EnterCallback callback, long msgCreateTime) {
        enterHome(context, homeId, 0L, msgId, viewType < 0 ? 0 : viewType, callback, msgCreateTime);
    }

    /**
     * Loads the home's info (from the cache or the server), then opens its room. The callback
     * hears whether the home could be loaded; the room opens either way when the context lives.
     */
    public static void enterHome(final Context context, final long homeId, final long topicId, final long msgId,
                                 final int indexDefault, final EnterCallback callback, final long msgCreateTime) {
        if (context == null || homeId <= 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).getInfo(homeId,
                new AldeRioController.InfoCallback() {
                    @Override
                    public void onInfoLoaded(AldeRioInfo info) {
                        open(context, homeId, topicId, msgId, indexDefault, msgCreateTime);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onFailure() {
                        open(context, homeId, topicId, msgId, indexDefault, msgCreateTime);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    private static void open(Context context, long homeId, long topicId, long msgId, int indexDefault,
                             long msgCreateTime) {
        Intent intent = ChatNavigator.buildChatTalkIntent(context, homeId, msgId, ROOM_TYPE_HOME, indexDefault,
                msgCreateTime);
        if (intent == null) {
            return;
        }
        if (topicId > 0) {
            intent.putExtra("topicId", topicId);
        }
        if (defaultText != null) {
            intent.putExtra("defaultText", defaultText);
            defaultText = null;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Reloads the member list of the home. */
    public static void loadMembers(AldeRioInfo info) {
        if (info == null) {
            return;
        }
        AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).loadMembersIfNeeded(info.getId(), true);
    }

    /** Stores the changed home in the cache and reloads its members. */
    public static void update(AldeRioInfo info) {
        if (info == null) {
            return;
        }
        AldeRioController controller = AldeRioController.initForAccount(BaseApplication.getInstance().getUserId());
        controller.saveInfo(info);
        controller.loadMembersIfNeeded(info.getId(), true);
    }
}
