/*
 * Hosts a CircleOfFriendFragment in R.id.container under the tag "circle_fragment" and passes
 * activity results on to it.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

public class CircleOfFriendListShellAct extends BaseActivity {
    private CircleOfFriendFragment listFragment;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_circle_of_friend_list_shell;
    }

    @Override
    protected void bindViews(View fatherView) {
        // Looks the fragment up by tag first, so when the fragment manager has already restored
        // one, a second copy is not added.
        listFragment = (CircleOfFriendFragment) getSupportFragmentManager().findFragmentByTag("circle_fragment");
        if (listFragment == null) {
            listFragment = new CircleOfFriendFragment();

            androidx.fragment.app.FragmentTransaction  ts = getSupportFragmentManager().beginTransaction();
            ts.add(R.id.container, listFragment, "circle_fragment");
            ts.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded to the fragment after the base handling; nothing is forwarded
        // while no fragment is held.
        if (listFragment != null) listFragment.onActivityResult(requestCode, resultCode, data);
    }
}
