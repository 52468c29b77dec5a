/*
 * Shows the person ranking screen: bindViews sets up the topbar and places a new
 * PersonRankFragment into the layout's fragment container.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.fragment2.PersonRankFragment;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class WatchRoomPersonRankListAct extends BaseActivity {

    @Override
    protected void bindViews(View view) {
        initTopbar();
        PersonRankFragment rankFragment = new PersonRankFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding this one, so only
        // one ranking fragment is ever shown there.
        transaction.replace(R.id.fragment_container, rankFragment);
        transaction.commit();
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) this.findViewById(R.id.topbar);
        topbar.setTitle("人物排名");
        // Only the left button does anything, closing the screen; right and title clicks are
        // ignored.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View leftButton) {
                finish();
            }

            @Override
            public void onRightClick(View rightButton) {

            }

            @Override
            public void onTitleClick(View titleView) {

            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_fragment_inner;
    }
}
