/*
 * Holds the state of the single live room the user is in, as an eagerly created singleton: its id,
 * room id, info object, the user's member record and three message lists. setHomeInfo switches
 * sessions and clears the previous one when the id changes. setHomeMember only takes effect once a
 * session is set. Role checks parse the title of the home info's person, or of the stored member.
 * broadcastDatasetChange posts an Intent carrying both ids on the default EventBus.
 */
package com.calnonia.ismpbc.util;

import android.content.Intent;

import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.IM;

import java.util.ArrayList;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

public class HallSessionManager {
    private final ArrayList<IM> messages;
    private final ArrayList<IM> pendingMessages;
    private final ArrayList<IM> historyMessages;

    /**
     * Created when the class loads and never reassigned, so getInstance always returns this
     * object.
     */
    private static HallSessionManager instance = new HallSessionManager();

    private HallSessionManager() {
        messages = new ArrayList<>();
        pendingMessages = new ArrayList<>();
        historyMessages = new ArrayList<>();
        // 按消息时间比较并更新最后更新时间，该比较器实例未被保存
        new Comparator<IM>() {
            @Override
            public int compare(IM o1, IM o2) {
                if (o1.getDate() > o2.getDate()) {
                    updateLastUpdateTime(o1.getDate());
                    return 1;
                }
                if (o1.getDate() < o2.getDate()) {
                    updateLastUpdateTime(o2.getDate());
                    return -1;
                }
                return 0;
            }
        };
    }

    public static synchronized HallSessionManager getInstance() {
        return instance;
    }

    private long lastUpdateTime;
    private long liveId;//直播id
    private long roomId;
    private AldeRioMember homeMember;

    /**
     * lastUpdateTime is left as it is. setHomeInfo resets it when a new session starts.
     */
    public void clear() {
        messages.clear();
        pendingMessages.clear();
        historyMessages.clear();
        this.liveId = 0;
        this.roomId = 0;
        this.homeInfo = null;
        this.homeMember=null;
    }

    public long getLiveId() {
        return liveId;
    }

    public AldeRioInfo getHomeInfo(){
        return homeInfo;
    }

    public long getRoomId() {
        return roomId;
    }
    /**
     * homeInfo must be set first. The title is parsed as an integer, so a non-numeric title throws
     * NumberFormatException. With no home person and no member, the role is 0.
     */
    public int getMemberRole(){
        if (homeInfo.getHomePerson() != null){
            return Integer.parseInt(homeInfo.getHomePerson().getTitle());
        }else{
            if (homeMember == null){
                return 0;
            }else
                return Integer.parseInt(homeMember.getTitle());
        }
    }
    public boolean isInThisHome(AldeRioInfo info){
        if (info == null){
            return false;
        }else {
            return info.isInThisHome();
        }
    }
    /**
     * Anyone outside this room is restricted, and inside it roles 6 and 7 are restricted.
     */
    public boolean isRoleRestricted(AldeRioInfo info){
        if (!isInThisHome(info)){
            return true;
        }
        if (info == null){
            return true;
        }
        int role = getMemberRole();
        if (role >= 6 && role <= 7){
            return true;
        }
        return false;
    }
    private AldeRioInfo homeInfo;

    /**
     * With the same id, the first info object is kept and only its current topic is copied from
     * the new one. With a new id, any previous session is cleared, lastUpdateTime resets to now,
     * and liveId and roomId both take the new id.
     */
    public void setHomeInfo(AldeRioInfo info) {
        if (this.liveId == info.getId()) {
            if (homeInfo == null){
                homeInfo = info;
            }else {
                homeInfo.setNowTopic(info.getNowTopic());
            }
            return;
        }
        if (this.liveId != 0)
            clear();
        this.lastUpdateTime = System.currentTimeMillis();
        this.liveId = info.getId();
        this.roomId = info.getId();
        this.homeInfo = info;
    }

    /**
     * Posted through EventBus rather than as an Android broadcast, so only EventBus subscribers
     * for Intent receive it.
     */
    public void broadcastDatasetChange() {
        Intent intent = new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        intent.putExtra("HallIMListController_KEY_LIVE_ID", liveId);
        intent.putExtra("HallIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(intent);
    }

    /**
     * The value only moves forward: a timestamp older than the stored one is ignored.
     */
    public void updateLastUpdateTime(long timestamp) {
        this.lastUpdateTime = Math.max(timestamp, this.lastUpdateTime);
    }

    /**
     * Ignored while roomId is 0, which is before setHomeInfo or after clear.
     */
    public void setHomeMember(AldeRioMember homeMember) {
        if (roomId == 0)
            return;
        this.homeMember = homeMember;
    }
}
