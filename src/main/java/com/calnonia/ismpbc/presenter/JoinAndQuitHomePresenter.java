/*
 * Runs the multi-step entry into a home: fetch home info, join as a member, load member counts and
 * lists, then open the conversation screen. Callers come through enterHome or the enterHomeWith
 * chain into enterHomeWithOptions, which stores the requested id and hands the home info response
 * to JoinHomeCallback, and to TopicHomeCallback when a topic detail is fetched first. Their
 * success paths end in onHomeInfoLoaded, which calls requestJoinHome and then loadHomeDetails in
 * that order. The static currentHomeId and joining are shared by every caller and decide which
 * responses may start a join. HallSessionManager holds the home info and member during the flow
 * and is cleared when the join or detail step fails.
 */
package com.calnonia.ismpbc.presenter;

import android.content.Intent;

import app.account.BaseApplication;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.activity.AldeRioIMConverDetailsAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Hall;
import com.calnonia.ismpbc.model.Topic;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.HallSessionManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 加入退出场景
 * </pre>
 */
public class JoinAndQuitHomePresenter {

    /**
     * Id of the most recent entry request; a home info result for any other id is dropped.
     * Example: entering home 5 and then home 7 before 5's info arrives leaves 7 here, so 5's
     * result only dismisses the tip. It is reset to 0 once a result is accepted, so a later
     * duplicate result for the same nonzero id is dropped too.
     */
    private static long currentHomeId = 0;
    /**
     * True from acceptance in onHomeInfoLoaded until the join or detail request fails or the
     * detail step finishes; while true, any new home info result is dropped.
     */
    private static boolean joining = false;


    /**
     * Within these presenter classes only GO_TO_TOPIC_DETAILS_FROM_IN_SIDE,
     * GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE, GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ
     * and GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE_IGNORE_MEMBERS change the route; the other values
     * follow the default path to the conversation screen.
     */
    public enum JoinType {
        DEFAULT,
        FORCE,
        FORCE_IGNORE_MEMBERS,
        FORCE_UPDATE_MEMBERS,
        GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE,
        GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE_IGNORE_MEMBERS,
        GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE,
        GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ,
        GO_TO_TOPIC_DETAILS_FROM_IN_SIDE
    }


    /**
     * 请求加入场景
     */
    private static void requestJoinHome(BaseActivity activity, final AldeRioInfo homeObj, JoinType joinType) {

        // Joins as the current user; the join type is passed through untouched so loadHomeDetails
        // can pick the final screen.
        AldeRioApi.joinHome(BaseApplication.getInstance().getUserId(), homeObj.getId(),
                new RoomApi.JsonCallback() {

                    // Failure undoes the claim taken in onHomeInfoLoaded: joining is cleared and
                    // the session emptied so a later attempt starts fresh.
                    @Override
                    public void onFailure(Object tag, String error) {
                        // 加入失败
                        joining = false;
                        HallSessionManager.getInstance().clear();
                        ToastUtil.showToast(activity, error);

                        activity.dismissTipDelayed();
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jsonObject) {
                        AldeRioMember member = AldeRioMember.homePersonJson(jsonObject);

                        // The member's title is pushed to the application and the member stored in
                        // the session before details load, so both are in place when the screen
                        // opens.
                        BaseApplication.getInstance().onDeliveryUpdate(homeObj.getId(), member.getTitle());
                        HallSessionManager.getInstance().setHomeMember(member);

                        loadHomeDetails(activity, homeObj.getId(), joinType);
                    }
                }
        );
    }

    /**
     * 打开场景的Root界面
     */
    private static void openHomeDetails(BaseActivity activity, JoinType joinType, long homeId) {
        // Only GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE_IGNORE_MEMBERS adds an extra; every other
        // type opens the screen with a bare intent.
        final Intent intent = new Intent(activity, AldeRioIMConverDetailsAct.class);

        if (joinType == JoinType.GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE_IGNORE_MEMBERS) {
            intent.putExtra("KEY_REFRESH_TITLE_NO_NEED_HISTORY_IM", true);
        }

        ActivityNavigator.open(activity, intent);
    }


    public static void enterHall(BaseActivity activity, Hall hall) {
    }

    public static void enterHome(BaseActivity activity, long homeId) {
        // Plain entry: default join type, no topic, no refresh and a flagImId of 0.
        JoinAndQuitHomePresenter.enterHomeWithTopic(activity, homeId, JoinAndQuitHomePresenter.JoinType.DEFAULT, null);
    }

    public static void enterHomeWithTopic(BaseActivity activity, long homeId, JoinAndQuitHomePresenter.JoinType joinType, final Topic topic) {
        JoinAndQuitHomePresenter.enterHomeWithRefresh(activity, homeId, joinType, topic, false);
    }

    public static void enterHomeWithRefresh(BaseActivity activity, long homeId, JoinAndQuitHomePresenter.JoinType joinType, final Topic topic, final boolean refresh) {
        JoinAndQuitHomePresenter.enterHomeWithOptions(activity, homeId, joinType, topic, refresh, 0L);
    }

    public static void enterHomeWithOptions(final BaseActivity activity, final long homeId, final JoinType joinType, final Topic topic, final boolean refresh, final long flagImId) {
        // Stored before any branch, so even the in-side topic path makes a pending home info
        // result for a different home stale.
        currentHomeId = homeId;
        // This path only reloads the topic and never joins; topic must be non-null here, since
        // getId is called on it directly.
        if (joinType == JoinType.GO_TO_TOPIC_DETAILS_FROM_IN_SIDE) {
            AldeRioApi.loadTopicDetail(topic.getId(), new RoomApi.JsonCallback() {

                @Override
                public void onFailure(Object tag, String error) {
                    ToastUtil.showToast(error);
                }

                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    final Topic realTopic = refresh ? new Topic(json) : topic;
                    realTopic.getType();
                }
            });
            return;
        }
        // Every remaining path shows the waiting tip; each failure callback and the detail step
        // dismiss it.
        activity.showWaiting();
        // With a topic and refresh set, the topic is fetched again and the flow restarts with that
        // fresh topic, type GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ and refresh
        // false, so the second pass goes straight to getHomeInfo; the caller's joinType and
        // flagImId are not carried over.
        if ((topic != null && refresh)) {
            AldeRioApi.loadTopicDetail(topic.getId(), new RoomApi.JsonCallback() {

                @Override
                public void onFailure(Object tag, String error) {
                    activity.dismissTipDelayed();
                    activity.showToast(error);
                }

                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    final Topic realTopic = new Topic(json);
                    JoinAndQuitHomePresenter.enterHomeWithTopic(activity, homeId, JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ, realTopic);
                }
            });
            return;
        }

        // JoinHomeCallback carries flagImId, join type, topic and activity through to the
        // response.
        AldeRioApi.getHomeInfo(homeId, new JoinHomeCallback(flagImId, joinType, topic, activity));
    }

    public static void enterHallHome(BaseActivity activity, Hall hallObj, long hallId, int hallMode) {
    }

    public static void onHomeInfoLoaded(final BaseActivity activity, final AldeRioInfo homeObj,
                                           final JoinType joinType) {
        // Rejects stale results, where a newer request changed currentHomeId, and overlapping
        // joins; only the tip is dismissed and no state changes.
        if (currentHomeId != homeObj.getId() || joining) {
            activity.dismissTipDelayed();
            return;
        }
        // Clearing the id and setting joining together claim this result, so nothing else can
        // start a join until this one finishes or fails.
        currentHomeId = 0;
        joining = true;
        // Stored before joining because loadHomeDetails reads this same object back and fills in
        // its counts and lists.
        HallSessionManager.getInstance().setHomeInfo(homeObj);
        activity.showWaiting();
        startJoinFlow(activity, homeObj, joinType);
    }

    private static void startJoinFlow(BaseActivity activity, AldeRioInfo homeObj, JoinType joinType) {
        requestJoinHome(activity, homeObj, joinType);
    }


    private static void loadHomeDetails(final BaseActivity activity, long homeId, final JoinType joinType) {
        AldeRioApi.getHomeDetail(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                // Same cleanup as a failed join.
                joining = false;
                HallSessionManager.getInstance().clear();
                ToastUtil.showToast(activity, error);
                activity.dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                activity.dismissTipDelayed();
                // Reads back the home info stored in onHomeInfoLoaded and sets the counts and
                // lists on it.
                AldeRioInfo userObj = HallSessionManager.getInstance().getHomeInfo();
                // A parse error is only printed; the screen still opens with whatever fields were
                // set before it.
                try {
                    // optInt yields 0 for a missing count.
                    int watchGuestNum = jsonObject.optInt("watchGuestNum");
                    int watchFansNum = jsonObject.optInt("watchFansNum");
                    int watchVisitorNum = jsonObject.optInt("watchVisitorNum");

                    userObj.setWatchGuestNum(watchGuestNum); // 客人关注人数
                    userObj.setWatchFansNum(watchFansNum); // 粉丝关注人数
                    userObj.setWatchVisitorNum(watchVisitorNum); // 访客关注人数

                    JSONArray guestArr = jsonObject.optJSONArray("guestList");
                    // A missing or empty array leaves the previously set list in place instead of
                    // clearing it.
                    if (guestArr != null && guestArr.length() > 0) {
                        ArrayList<AldeRioMember> guestList = new ArrayList<AldeRioMember>();
                        for (int i = 0; i < guestArr.length(); i++) {
                            AldeRioMember guestObj = AldeRioMember.homePersonJson(guestArr.getJSONObject(i));
                            guestList.add(guestObj);
                        }
                        userObj.setGuestList(guestList);
                    }

                    JSONArray fansArr = jsonObject.optJSONArray("fansList");
                    if (fansArr != null && fansArr.length() > 0) {
                        ArrayList<AldeRioMember> fansList = new ArrayList<AldeRioMember>();
                        for (int i = 0; i < fansArr.length(); i++) {
                            AldeRioMember fansObj = AldeRioMember.homePersonJson(fansArr.getJSONObject(i));
                            fansList.add(fansObj);
                        }
                        userObj.setFansList(fansList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE, which the callbacks pass on for out-side
                // topic entries, takes the topic route; every other type opens the conversation
                // screen.
                if (joinType == JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE) {
                    openTopicHome(activity, userObj);
                } else {
                    JoinAndQuitHomePresenter.openHomeDetails(activity, joinType, homeId);
                }
                // Cleared after the screen is opened, then EventBus subscribers receive an intent
                // whose action is ABOUT_TO_GO_INTO_HALL.
                joining = false;
                EventBus.getDefault().post(new Intent("ABOUT_TO_GO_INTO_HALL"));
            }
        });
    }

    private static void openTopicHome(final BaseActivity activity, AldeRioInfo homeObj) {

    }
}
