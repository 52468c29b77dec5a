/*
 * Shows the calendar list full screen under a "日程" top bar, after first asking for calendar
 * permission. bindViews sets up the top bar, places a CalendarListFragment into R.id.fragment and
 * keeps it in contentFragment. Back presses go to that fragment first, and closing slides the
 * screen out toward the bottom.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

import app.fragment2.CalendarListFragment;
import app.fragment.BaseFragment;

public class CalendarListActivity extends BaseActivity {

    private BaseFragment contentFragment;

    private void initTopbar() {

        Topbar mTopbar = (Topbar) findViewById(R.id.topbar);
        mTopbar.setTitle("日程");
        mTopbar.setBackVisible(true);
        // Every top bar callback is empty, so the visible back button does nothing here; only the
        // system back key or finish() closes the screen.
        mTopbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_calendarlist;
    }

    @Override
    protected void bindViews(View view) {
        requestPermissions(IPermissionEnum.PERMISSION.CALENDAR);
        CalendarListFragment calendarListFragment = new CalendarListFragment();
        Bundle bundle = new Bundle();
        initTopbar();

        // The fragment gets an empty argument bundle.
        calendarListFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, calendarListFragment);
        transaction.show(calendarListFragment);
        transaction.commit();
        contentFragment = calendarListFragment;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish(), so it replaces the default closing
        // transition.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports that it handled the back press, the activity stays open.
        if (contentFragment != null && contentFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

}
