package com.calnonia.ismpbc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.account.BaseApplication;

import com.calnonia.core.model.EventMessage;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.IM;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AldeRioCache {
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case 1:
                    postRefreshEvent();
                    break;
                default:
                    break;
            }
        }
    };

    public static void scheduleRefresh() {
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    private static void postRefreshEvent(){
        EventMessage msg = new EventMessage(111);
        EventBus.getDefault().post(msg);
    }


    private static AldeRioCache instance = new AldeRioCache();
    public static synchronized AldeRioCache getInstance() {
        return getInstanceForUser(BaseApplication.getInstance().getUserId());
    }

    public static synchronized AldeRioCache getInstanceForUser(long userId) {
        return instance;
    }

    public static void flushCache(Context context) {
        EntityCacheController.saveCache();
    }

    public void updateLastFeed(long latestTime,AldeRioPostInfo feed, long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return;
        }
        long curLatestTime = getLatestFeedTime(cachedInfo,cachedInfo.getId());
        if (latestTime > curLatestTime){
            cachedInfo.setLastFeed(feed);
            flushCache(BaseApplication.getInstance());
        }

    }

    public void updateMyMessageFlag(long uid,int myMessageFlag) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", uid);
        if (cachedInfo == null){
            return;
        }
        cachedInfo.setMyMessageFlag(myMessageFlag);
        scheduleRefresh();
        flushCache(BaseApplication.getInstance());

    }

    public void updateHomeVideoFeedDisturbFlag(long uid, int accept) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", uid);
        if (cachedInfo == null){
            return;
        }
        cachedInfo.setHomeVideoFeedDisturbFlag(accept);
        scheduleRefresh();
        flushCache(BaseApplication.getInstance());
    }

    public void updateHomeVideoFeedCommentDisturbFlag(long uid, int accept) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", uid);
        if (cachedInfo == null){
            return;
        }
        cachedInfo.setHomeVideoFeedCommentDisturbFlag(accept);
        scheduleRefresh();
        flushCache(BaseApplication.getInstance());
    }

    public void updateHomeImCommentDisturbFlag(long uid, int accept) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", uid);
        if (cachedInfo == null){
            return;
        }
        cachedInfo.setHomeImCommentDisturbFlag(accept);
        scheduleRefresh();
        flushCache(BaseApplication.getInstance());
    }

    public void updateTopMsgFlag(long homeId, boolean top) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return;
        }
        cachedInfo.setTopMsgFlag(top);
        scheduleRefresh();
        flushCache(BaseApplication.getInstance());
    }
    public void updateWaitToDoFlag(long homeId, boolean top) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return;
        }
        cachedInfo.setWaitToDoFlag(top);
        scheduleRefresh();
        flushCache(BaseApplication.getInstance());
    }

    public void clearUnreadFeedCount(long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return;
        }
        cachedInfo.setUnreadFeedCount(0);
        scheduleRefresh();
        flushCache(BaseApplication.getInstance());
    }

    public int getUnreadImCountAllTopic(long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return 0;
        }
        return cachedInfo.getUnreadImCountAllTopic();
    }

    public int getUnreadImCount(long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return 0;
        }
        return cachedInfo.getUnreadImCount();
    }

    public int getTotalUnreadCount(long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return 0;
        }
        return cachedInfo.getUnreadImCount()+cachedInfo.getUnreadFeedCount()+cachedInfo.getUnreadImCountAllTopic()+
                cachedInfo.getUnreadAllNotificationCountFromSql();
    }


    public ArrayList<AldeRioInfo> getHomeInfoList() {
        return EntityCacheController.switchAccountCache().getJoinedHomes();
    }

    public int getUnreadNotificationCount(long homeId){
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null) {
            return 0;
        } else {
            return cachedInfo.getUnreadAllNotificationCountFromSql();
        }
    }

    public int getUnreadFeedCount(long homeId){
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null) {
            return 0;
        } else {
            return cachedInfo.getUnreadFeedCount();
        }
    }


    public long getLatestImTime(final IM lastChatRecord, AldeRioInfo homeInfo) {
        return lastChatRecord==null?homeInfo.getCreateTime():lastChatRecord.getDate();
    }
    public AldeRioPostInfo getLatestFeed(AldeRioPostInfo lastFeed, long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null) {
            return lastFeed;
        } else {
            AldeRioPostInfo catchLastFeed = cachedInfo.getLastFeed();
            if (lastFeed == null) {
                return catchLastFeed;
            } else if (catchLastFeed == null) {
                return lastFeed;
            } else {
                return catchLastFeed.getCtime() > lastFeed.getCtime() ? catchLastFeed : lastFeed;
            }
        }
    }

    public IM getLatestChatRecord(final IM lastChatRecord, long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return lastChatRecord;
        }

        IM catchLastChatRecord = cachedInfo.getLastChatRecord();
        if (lastChatRecord == null) {
            return catchLastChatRecord;
        } else if (catchLastChatRecord == null) {
            return lastChatRecord;
        } else {
            return catchLastChatRecord.getDate() > lastChatRecord.getDate() ? catchLastChatRecord : lastChatRecord;
        }
    }


    public long getLatestFeedTime(AldeRioInfo homeInfo,long homeId){
         AldeRioPostInfo feedInfo = homeInfo.getLastFeed();
         if (feedInfo == null){
                 return homeInfo.getCreateTime();
         }else {
             return feedInfo.getCtime();
         }

    }
    public Object getLatestHomeItem(AldeRioInfo catchedHomeInfo) {

        if (catchedHomeInfo == null) {
            return null;
        }

        if (catchedHomeInfo.getId() == -3) {
            return ReplyMeForVideoFeedController.getInstance().listHomeNewReplySysInfos(catchedHomeInfo.getNotFollowedHomeIdList());
        }

        if (catchedHomeInfo.getJoinFlag() == 0 && catchedHomeInfo.getFollowFlag() == 0) {
            ArrayList<Long> homeIdList = new ArrayList<>();
            homeIdList.add(catchedHomeInfo.getId());
            return ReplyMeForVideoFeedController.getInstance().listHomeNewReplySysInfos(homeIdList);
        }

        if (AldeRioCache.getInstance().getLatestImTime(catchedHomeInfo.getLastChatRecord(), catchedHomeInfo)
                >=
                AldeRioCache.getInstance().getLatestFeedTime(catchedHomeInfo,catchedHomeInfo.getId())) {

            return AldeRioCache.getInstance().getLatestChatRecord(catchedHomeInfo.getLastChatRecord(), catchedHomeInfo.getId());
        } else {

            return AldeRioCache.getInstance().getLatestFeed(catchedHomeInfo.getLastFeed(), catchedHomeInfo.getId());
        }
    }

    public boolean isHomeVideoFeedDisturb(long uid) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", uid);
        if (cachedInfo == null){
            return false;
        }
        return cachedInfo.getHomeVideoFeedDisturbFlag() == 1;
    }
    public boolean isHomeImCommentDisturb(long uid) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", uid);
        if (cachedInfo == null){
            return false;
        }
        return cachedInfo.getHomeImCommentDisturbFlag() == 1;
    }

    public boolean isTopFaceChat(long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return false;
        }
        return cachedInfo.isTopFaceChatFlag();
    }
    public boolean isWaitToDo(long homeId) {
        AldeRioInfo cachedInfo = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKeyAndId("home_", homeId);
        if (cachedInfo == null){
            return false;
        }
        return cachedInfo.isWaitToDoFlag();
    }

    public void increaseUnreadFeedCount(long homeId) {
        if (homeId == 0){
            return ;
        }
        EntityCacheController.switchAccountCache().fetchModel(AldeRioInfo.class, homeId, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onLoaded(AldeRioInfo cachedModel, boolean notModified, JSONObject rawJson) {
                if (notModified && rawJson != null) {
                    return;
                }
                cachedModel.setUnreadFeedCount(cachedModel.getUnreadFeedCount() + 1);
                scheduleRefresh();
                flushCache(BaseApplication.getInstance());
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onNotCached() {

            }
        });
    }

    public void onNewIm(IM newIm, boolean add, boolean atMe) {
        handleNewIm(newIm, add, atMe, false);
    }

    public void handleNewIm(final IM newIm, final boolean add, final boolean atMe, boolean cachedOnly) {
        final long imGroupId = newIm.getImGroupId();
        if (imGroupId == 0) {
            return;
        }
        if (cachedOnly) {
            AldeRioInfo cachedInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, imGroupId);
            long latestImIdCache = 0;
            if (cachedInfo != null){
                latestImIdCache = cachedInfo.getLastChatRecord()==null?0:cachedInfo.getLastChatRecord().getImId();
            }
            if (cachedInfo != null && newIm.getImId()>=latestImIdCache) {
                if (newIm.getTopicId() == 0) {
                    cachedInfo.setLastChatRecord(newIm);
                }
                scheduleRefresh();
                flushCache(BaseApplication.getInstance());
            }
            return;
        }
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, imGroupId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onLoaded(AldeRioInfo cachedModel, boolean notModified, JSONObject rawJson) {
                cachedModel.receiveNewIm(newIm, add);
                scheduleRefresh();
                flushCache(BaseApplication.getInstance());
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onNotCached() {

            }
        });
    }


}
