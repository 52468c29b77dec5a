/*
 * Shows a WatchRoomActiveListFragment whose arguments depend on whether a person id extra was
 * passed. The top bar's right button opens WatchRoomActiveMessageSettingAct. The fragment is kept
 * in activeFragment so that back presses are offered to it before the activity closes.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.IntentUtil;

import app.fragment.BaseFragment;
import app.fragment2.WatchRoomActiveListFragment;

public class WatchRoomActiveListAct extends BaseActivity {
    private BaseFragment activeFragment;

    /**
     * The bundle is ignored here; bindViews reads the person id straight from getIntent instead.
     */
    @Override
    protected void readIntentArgs(Bundle bundle) {
    }

    private void initTopbar() {
        Topbar topbar = findViewById(R.id.topbar);
        topbar.setTitle("动态");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View v) {
                Intent intent = new Intent(self, WatchRoomActiveMessageSettingAct.class);
                IntentUtil.startActivity(self, intent);
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

        });
    }

    @Override
    protected void bindViews(View view) {
        // A missing extra yields 0.
        long personId = getIntent().getLongExtra("BUNDLE_KEY_PERSON_ID", 0);
        WatchRoomActiveListFragment watchRoomActiveListFragment = new WatchRoomActiveListFragment();
        Bundle args = new Bundle();
        initTopbar();
        // With no person id, the fragment gets only the immediate network-load flag; otherwise it
        // gets only the person id.
        if (personId == 0) {
            args.putBoolean("BUNDLE_KEY_GET_DATA_FROM_NET_IMM", true);
        } else {
            args.putLong("BUNDLE_KEY_PERSON_ID", personId);
        }
        watchRoomActiveListFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, watchRoomActiveListFragment);
        // Shown explicitly after replace, so it is visible once committed.
        ft.show(watchRoomActiveListFragment);
        ft.commit();
        // Kept so onBackPressed can ask this fragment first.
        activeFragment = watchRoomActiveListFragment;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_watch_room_active_list;
    }

    @Override
    public void onBackPressed() {
        // If handleBackPressed returns true, the fragment has consumed the press and the activity
        // stays open; otherwise default back handling runs.
        if (activeFragment != null) {
            if (activeFragment.handleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

}
