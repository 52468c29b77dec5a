/*
 * Reuses the parent comment-list screen with its own title, a load count of -1 and an empty finish
 * hook.
 */
package com.calnonia.ismpbc.activity;

public class NegativeCommentListByTargetAidAct extends PositiveCommentListByTargetAidAct {
    @Override
    protected String getTitleText() {
        return "获杠";
    }

    @Override
    protected int getLoadCount() {
        return -1;
    }

    @Override
    protected void onSelfFinished() {

    }
}
