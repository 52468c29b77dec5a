/*
 * Specializes MyCommentListAct to list comments fetched by target account id, with its own title
 * and a load count of 1 per request. The target id comes from the "KEY_SHOW_ACCOUNT_ID" extra and
 * defaults to 0.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.imcache.helper.ArticleApi;
import app.account.BaseApplication;

import java.util.ArrayList;

/**
 * 获取某些人评论列表
 */
public class PositiveCommentListByTargetAidAct extends MyCommentListAct {

    protected long targetAccountId = 0;
    /**
     * Passed to the adapter in bindViews; it starts empty.
     */
    protected ArrayList<Long> accountIds = new ArrayList<>();

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        adapter.setTargetAccountIds(accountIds);
    }

    @Override
    protected String getTitleText() {
        return "获抬";
    }

    @Override
    public void finish() {
        // The hook runs after the base finish, and only when the target matches BaseApplication's
        // user id.
        super.finish();
        if (targetAccountId == BaseApplication.getInstance().getUserId()) {
            onSelfFinished();
        }
    }

    protected void onSelfFinished() {

    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        targetAccountId = bundle.getLong("KEY_SHOW_ACCOUNT_ID");
        bundle.getBoolean("KEY_NEED_MARK_AS_NEW", false);
    }

    @Override
    protected int getLoadCount() {
        return 1;
    }

    @Override
    protected void loadComments(int type, String excludeIds) {
        ArticleApi.getCommentsByTargetAid(targetAccountId, getLoadCount(), type, excludeIds,
                createLoadCallback(excludeIds, type));
    }
}
