/*
 * Hosts the 关注 list. A back-only top bar wraps a RmsgListFragment configured through its argument
 * bundle. The fragment is added only when R.id.container is empty, so one recreated by the
 * FragmentManager after a configuration change is not duplicated.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

/**
 * 关注列表
 */
public class RmsgFollowListAct extends BaseActivity {

    private TopBarForMultiFunc topBar;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_follow_list;
    }

    @Override
    protected void bindViews(View rootView) {
        topBar = this.findViewById(R.id.topbar);
        topBar.showArrowBack();
        topBar.setTitleList("关注");
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int id) {
                // 99 is the back button
                if (id == 99) {
                    finish();
                }
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }
        });

        Fragment fragment = new RmsgListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", false);
        // Besides turning lazy loading off, this screen tells the fragment not to record read
        // message ids, and passes request type -1 and symbol 1 through unchanged.
        bundle.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", false);
        bundle.putInt("BUNDLE_REQUEST_TYPE_INT", -1);
        bundle.putInt("BUNDLE_SYMBOL", 1);

        fragment.setArguments(bundle);

        // When a fragment restored from saved state already sits in the container, the new one
        // built above is simply discarded.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }


}
