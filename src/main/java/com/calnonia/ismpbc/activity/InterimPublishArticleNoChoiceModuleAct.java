/*
 * Reuses the recommended-article publishing screen, keeping its layout and argument handling
 * unchanged. Once views are bound, it hides all toggles and sets its own bar title.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

public class InterimPublishArticleNoChoiceModuleAct extends PublishRecommendArticleAct {

    @Override
    protected void bindViews(View savedInstanceState) {
        super.bindViews(savedInstanceState);
        hideAllToggles();
        topbar.setTitle("发布外链内转");
    }

    @Override
    protected void readIntentArgs(Bundle arguments) {
        super.readIntentArgs(arguments);
    }

    @Override
    protected int getLayoutId2() {
        return super.getLayoutId2();
    }
}
