/*
 * Handles choices in the reaction popup opened by LikeAnimationTask. A newly picked reaction
 * becomes a like through the activity, the popup's person logos are filled with bindUserLogo, and
 * tapping a person opens a profile.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.helper.ActivityNavigator;

class LikeAnimationListener
        implements FeedPraiseHelper.PraiseActionListener {
    final LikeAnimationTask task;

    LikeAnimationListener(LikeAnimationTask task) {
        this.task = task;
    }

    @Override
    public void onPraiseSelected(int index, Object payload, int currentType) {
        // Picking the reaction that is already selected only closes the popup. Index 6 neither
        // likes nor closes it, and any other index likes with the type found at that index.
        if (index == currentType) {
            FeedPraiseHelper.dismissPopupForType(this.task.activity.getInstanceIndex());
            return;
        }
        if (index != 6) {
            this.task.activity.likePost(this.task.anchor, this.task.post, FeedPraiseHelper.praiseTypeAt(index), this.task.position);
            FeedPraiseHelper.dismissPopupForType(this.task.activity.getInstanceIndex());
        }
    }

    @Override
    public void onItemBind(CloudContact contact, CusPersonLogoView logoView) {
        this.task.activity.bindUserLogo(logoView, this.task.activity.homeId, contact.getAccountId(), this.task.activity.getSourceType(), contact.getLogo());
    }

    @Override
    public void onPersonClick(CloudContact contact) {
        // Inside a home the member profile opens. Outside one, the detail arguments depend on
        // getSourceType, which this activity returns as 1.
        if (this.task.activity.homeId > 0) {
            ActivityNavigator.openHomeMemberProfile(this.task.activity.self, contact.getAccountId(), this.task.activity.homeId);
        } else if (this.task.activity.getSourceType() == 0) {
            ActivityNavigator.openUserDetail(this.task.activity.self, contact.getAccountId(), 0, "0", 2);
        } else {
            ActivityNavigator.openUserDetail(this.task.activity.self, contact.getAccountId(), 0, "1", 1);
        }
    }
}
