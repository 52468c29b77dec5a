/*
 * Reuses the moment publishing screen, hiding all its toggles once its views are bound.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

public class InterimPublishMomentAct extends PublishMomentAct {

    @Override
    protected void bindViews(View savedInstanceState) {
        super.bindViews(savedInstanceState);
        hideAllToggles();
    }
}
