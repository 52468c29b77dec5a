/*
 * Hosts the "热推" message list. It sets up a back-only top bar and adds a RmsgListFragment,
 * configured through its argument bundle, into R.id.container.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

public class RmsgDiscoverListAct extends BaseActivity {

    private TopBarForMultiFunc topBar;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_discover_list;
    }

    @Override
    protected void bindViews(View rootView) {

        topBar = this.findViewById(R.id.topbar);
        topBar.showArrowBack();
        topBar.setTitleList("热推");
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
        // Lazy-load mode is off, so the fragment does not wait for a visibility signal; -99 is the
        // request type passed through to the fragment.
        bundle.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", false);
        bundle.putInt("BUNDLE_REQUEST_TYPE_INT", -99);
        fragment.setArguments(bundle);

        // The fragment is added on every bindViews call, without first checking whether the
        // container already holds one.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

}
