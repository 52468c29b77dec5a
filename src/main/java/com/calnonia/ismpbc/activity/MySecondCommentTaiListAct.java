/*
 * Reuses MyCommentListAct with the title "抬", load mode -1 and load count 1; the parent class
 * decides how these values are used.
 */
package com.calnonia.ismpbc.activity;

public class MySecondCommentTaiListAct extends MyCommentListAct {

    @Override
    protected String getTitleText() {
        return "抬";
    }

    @Override
    protected int getLoadMode() {
        return -1;
    }

    @Override
    protected int getLoadCount() {
        return 1;
    }
}
