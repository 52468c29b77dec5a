/*
 * Hosts the collected-posts list fragment and tells it whether it was opened to pick an item for
 * IM. Between afterContentSet and onActivityDestroyed it listens on the event bus. When an intent
 * with action "SHARE_MY_COLLECTION_TO_IM" is posted, it returns that intent as its RESULT_OK
 * result and closes.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.Topbar.TopbarListener;
import com.calnonia.ismpbc.R;

public class RmsgMyCollectListAct extends BaseActivity {

    /**
     * Taken from the "BUNDLE_KEY_IS_IM_SELECTION" bundle key; false when the bundle or key is
     * absent.
     */
    private boolean imSelection = false;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_my_collect_list;
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed so the bus never keeps a finished
        // screen.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Intents with any other action, or with no action, get only the base handling.
        if (intent != null && intent.getAction() != null && "SHARE_MY_COLLECTION_TO_IM".equals(intent.getAction())) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            imSelection = bundle.getBoolean("BUNDLE_KEY_IS_IM_SELECTION", false);
        }
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("收藏");
        topbar.setmListener(new TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        ((RmsgMyCollectListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment)).setImSelection(imSelection);
    }

}
