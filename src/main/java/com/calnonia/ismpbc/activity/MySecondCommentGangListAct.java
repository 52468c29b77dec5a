/*
 * Reuses MyCommentListAct with the title "杠", load mode -1 and load count -1; only the count
 * differs from the "抬" list.
 */
package com.calnonia.ismpbc.activity;

/**
 * 功能简介：杠列表中的评论
 **/

public class MySecondCommentGangListAct extends MyCommentListAct {
    @Override
    protected String getTitleText() {
        return "杠";
    }

    @Override
    protected int getLoadMode() {
        return -1;
    }

    @Override
    protected int getLoadCount() {
        return -1;
    }
}
