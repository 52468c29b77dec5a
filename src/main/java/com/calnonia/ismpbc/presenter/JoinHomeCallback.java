/*
 * Handles the home info response for enterHomeWithOptions: builds the home object, attaches the
 * flagged IM id and routes by join type. With
 * GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ and a topic, it attaches the topic and
 * continues as GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE without another topic request. With
 * GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE and a topic, it attaches the topic and waits for a topic
 * detail request through TopicHomeCallback. Every other case, including a null topic, goes
 * straight to onHomeInfoLoaded.
 */
package com.calnonia.ismpbc.presenter;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Topic;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

class JoinHomeCallback extends RoomApi.JsonCallback {
    /**
     * Fields are package-visible so TopicHomeCallback can reuse the activity and join type.
     */
    final long flagImId;
    final JoinAndQuitHomePresenter.JoinType joinType;
    final Topic topic;
    final BaseActivity activity;

    JoinHomeCallback(long flagImId, JoinAndQuitHomePresenter.JoinType joinType, Topic topic, BaseActivity activity) {
        this.flagImId = flagImId;
        this.joinType = joinType;
        this.topic = topic;
        this.activity = activity;
    }

    /**
     * Only the tip and a toast: joining is not yet set at this stage, so there is nothing to
     * reset.
     */
    @Override
    public void onFailure(Object tag, String error) {
        activity.dismissTipDelayed();
        activity.showToast(error);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jsonObject) {
        final AldeRioInfo homeObj = new AldeRioInfo(jsonObject);
        homeObj.setFlagImId(flagImId);
        if (joinType == JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ) {
            if (topic != null) {
                homeObj.setNowTopic(topic);
                JoinAndQuitHomePresenter.onHomeInfoLoaded(activity, homeObj, JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE);
                return;
            }
        }
        if (joinType == JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE) {
            if (topic != null) {
                homeObj.setNowTopic(topic);
                AldeRioApi.loadTopicDetail(topic.getId(), new TopicHomeCallback(this, homeObj));
                return;
            }
        }
        JoinAndQuitHomePresenter.onHomeInfoLoaded(activity, homeObj, joinType);
    }
}
