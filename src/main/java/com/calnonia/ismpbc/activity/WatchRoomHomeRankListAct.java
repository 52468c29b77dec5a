/*
 * Hosts the room ranking list. bindViews titles the top bar, whose left button closes the screen,
 * then places a new WatchRoomHomeRankListFragment into fragment_container of the shared
 * one-fragment layout.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.WatchRoomHomeRankListFragment;

public class WatchRoomHomeRankListAct extends BaseActivity {
    private void initTopbar() {
        Topbar topbar = findViewById(R.id.topbar);
        topbar.setTitle("客厅排名");
        topbar.setmListener(new Topbar.TopbarListener() {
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
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_fragment_inner;
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        // replace puts a fresh fragment in the container each time bindViews runs, removing any
        // fragment already there.
        WatchRoomHomeRankListFragment fragment = new WatchRoomHomeRankListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
}
