/*
 * Member picker for broadcasts, built on the friend-selection screen but filled with the members
 * of one home. readIntentArgs stores homeId before handing off to the parent, loadContacts fetches
 * and filters the members into contactList, and the right top bar button returns the selection.
 */
package com.calnonia.ismpbc.activity.note.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.SelectFriendToCreateTalkGroupAct;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeAccountMemberListAct extends SelectFriendToCreateTalkGroupAct
{
    private long homeId;

    @Override
    protected void loadContacts()
    {
        // Each entry of the list array is parsed, and the current user and any entry that fails to
        // parse are skipped. contactList is replaced only when the array has entries; a missing or
        // empty list leaves the current contacts and skips refreshData. A failure shows statusDesp
        // as a toast.
        AldeRioApi.getHomeMembers(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                JSONArray array = obj.optJSONArray("list");
                List<AldeRioMember> mList = new ArrayList<>();
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            AldeRioMember groupMember = AldeRioMember.homePersonJson(array.getJSONObject(i));
                            if(groupMember.getProfileSimple().getId() != GroupApplication.getInstance2().getUserId()){
                                mList.add(groupMember);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    contactList.clear();
                    contactList.addAll(mList);
                    refreshData();
                }
            }

            @Override
            public void onFailure(Object tag, String statusDesp) {
                ToastHelper.show(statusDesp);
            }
        });



    }
    @Override
    protected void readIntentArgs(Bundle bundle)
    {
        if (null != bundle)
        {
            // Set before delegating, so homeId is already in place while the parent handles the
            // same bundle.
            homeId = bundle.getLong("BUNDLE_HOME_ID");
        }
        super.readIntentArgs(bundle);
    }

    @Override
    protected void setupTopbar(Topbar topbar)
    {
        // the picker's own bar, whose count of the picked members refreshTopbar keeps
        super.setupTopbar(topbar);
        topbar.setTitleAndButtons("选择群发成员", true, false, false);
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        // The right button returns the current selection. The left button hides the soft keyboard
        // using the window token of registry view 9002, then closes the screen.
        topbar.setmListener(new Topbar.TopbarListener()
        {
            @Override
            public void onRightClick(View v)
            {
                returnSelection();
            }

            @Override
            public void onLeftClick(View v)
            {
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onCenterClick(View v)
            {
            }
        });
        refreshTopbar();
    }

    /**
     * The empty body means the parent's initData does not run, so contacts come only from
     * loadContacts.
     */
    @Override
    protected void initData()
    {
    }

}
