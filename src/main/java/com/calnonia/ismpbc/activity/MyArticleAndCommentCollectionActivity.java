/*
 * Hosts one ArticleCollectionFragment with its right buttons hidden in R.id.root, and listens on
 * eventBus from afterContentSet until onActivityDestroyed. When a "SHARE_MY_COLLECTION_TO_IM"
 * intent arrives, this screen returns that same intent as its RESULT_OK result and closes. The
 * caller therefore receives whatever extras the poster attached.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

/**
 * 文章收藏，评论收藏
 */
public class MyArticleAndCommentCollectionActivity extends BaseActivity {
    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_article_and_comment_collection;
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View container) {
        ArticleCollectionFragment fragment = new ArticleCollectionFragment();
        fragment.setHideRightButtons(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.root, fragment);
        ft.commit();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // The base class handles every event first; null intents or actions stop here.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if ("SHARE_MY_COLLECTION_TO_IM".equals(action)) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
