/*
 * A job posted by showLikeAnimation that builds and shows the reaction popup for one post. The
 * popup uses the anchor position measured when the job was created and preselects the post's
 * current type. A LikeAnimationListener receives what the user does in it.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

class LikeAnimationTask implements Runnable {
    final FaceChatVideoPlayerListAct activity;
    final View anchor;
    final AldeRioPostInfo post;
    final int type;
    /**
     * Index 0 holds x, index 1 holds y and index 2 holds the height, as read in run.
     */
    final float[] anchorBounds;
    final int position;

    LikeAnimationTask(FaceChatVideoPlayerListAct activity, View anchor, AldeRioPostInfo post, int type, float[] anchorBounds, int position) {
        this.activity = activity;
        this.anchor = anchor;
        this.post = post;
        this.type = type;
        this.anchorBounds = anchorBounds;
        this.position = position;
    }

    @Override
    public void run() {
        FeedPraiseHelper.newPopupBuilder(this.anchor, this.activity.getInstanceIndex()).setContent(this.activity.homeId, this.activity.getSourceType(), 10003, this.post.getId()).setSelectedType(FeedPraiseHelper.indexOfPraiseType(this.type)).setAnchor(this.anchorBounds[0], this.anchorBounds[1]).setAnchorHeight((int) this.anchorBounds[2]).setPayload(this.post).setListener(new LikeAnimationListener(this)).show();
    }
}
