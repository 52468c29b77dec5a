/*
 * A screen that only hosts GroupCloudContactsTabFragment, placing it into fragment_container of a
 * generic container layout when the views are bound.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.GroupCloudContactsTabFragment;

public class GroupContactsAct extends BaseActivity {

    @Override
    protected void bindViews(View view) {
        GroupCloudContactsTabFragment groupCloudContactsTabFragment = new GroupCloudContactsTabFragment();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // replace removes any fragment already in the container, so a repeated bind still leaves a
        // single instance.
        fragmentTransaction.replace(R.id.fragment_container, groupCloudContactsTabFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_with_container_layout;
    }
}
