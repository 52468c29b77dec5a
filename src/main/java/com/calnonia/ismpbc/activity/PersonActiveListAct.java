/*
 * Hosts a PersonActiveListFragment for one person under a top bar titled with the
 * personal-activity label. personId is copied into the fragment's arguments in bindViews, so it is
 * 0 unless readIntentArgs ran first. The fragment is kept so back presses reach it before the
 * activity.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

import app.fragment2.PersonActiveListFragment;
import app.fragment.BaseFragment;

public class PersonActiveListAct extends BaseActivity {
    private long personId;
    private BaseFragment activeListFragment;

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setCenterTitle("个人动态");
        topbar.setButtonsVisible(true, true, false);

        PersonActiveListFragment act1 = new PersonActiveListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("WatchRoomActiveListForOnePersonFragment_BUNDLE_KEY_PERSON_ID", personId);
        act1.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.fragment,
                act1);
        fragmentTransaction.show(act1);
        fragmentTransaction.commit();
        activeListFragment = act1;
        // commit only schedules the transaction, so this refresh call runs before the fragment is
        // attached.
        act1.onRefreshTick();

    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; the activity handles the press only when the
        // fragment returns false.
        if (activeListFragment != null && activeListFragment.handleBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            // A missing extra leaves personId at 0.
            personId = extras.getLong("PersonActiveListAct_BUNDLE_KEY_PERSON_ID", 0);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_person_active_list;
    }
}
