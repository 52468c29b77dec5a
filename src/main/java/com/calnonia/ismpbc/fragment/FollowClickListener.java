/*
 * Click handler for the plain follow choice of the follow dialog: it sends the follow request for
 * the bound room id and passes itself to FollowCallback, which reads its three fields when the
 * reply arrives.
 */
package com.calnonia.ismpbc.fragment;

import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;

class FollowClickListener implements View.OnClickListener {

    final RelativeHomeListFragment.MyRelativeHomeListAdapter adapter;
    final AldeRioInfo info;
    final EditDialog dialog;

    FollowClickListener(RelativeHomeListFragment.MyRelativeHomeListAdapter adapter, AldeRioInfo info, EditDialog dialog) {
        this.adapter = adapter;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AldeRioApi.followRoom(info.getId(), new FollowCallback(this));
    }
}
