/*
 * Lets the user pick new administrators for a home, reusing the friend-picker screen it extends.
 * readIntentArgs stores homeId before passing the bundle to the parent. loadContacts fetches the
 * home's members, drops the current user and replaces contactList with them. It then appends each
 * local friend whose id is not already present and calls refreshData. The top bar's finish button
 * hands the choice back through returnSelection.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;

import app.account.BaseApplication;
import com.calnonia.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：添加管理员页
 */
public class GroupAddAdminAct extends SelectFriendToCreateTalkGroupAct {

    /**
     * Home whose members are loaded; 0 if the bundle is null or lacks the key.
     */
    private long homeId;

    /**
     * Linear scan by id over contactList. It returns false when the list is null or empty, so in
     * that case every friend counts as new.
     */
    private boolean containsContact(CloudContact friend) {
        if (contactList != null && contactList.size() > 0) {
            for (int j = 0; j < contactList.size(); j++) {
                if (contactList.get(j).getId() == friend.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void loadContacts() {
        AldeRioApi.getHomeMembers(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object object, String desc) {
                ToastHelper.showToast(desc);
            }

            @Override
            public void onSuccess(Object object, JSONObject json) {
                // A null or empty list leaves contactList untouched and skips refreshData, so the
                // screen keeps what it showed before.
                JSONArray array = json.optJSONArray("list");
                ArrayList loadedContact = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            AldeRioMember vhModel = AldeRioMember.homePersonJson(array.getJSONObject(i));
                            // Leaves out the entry whose profile id equals the current user id; a
                            // member that fails to parse is logged and skipped.
                            if (vhModel.getProfileSimple().getId() != GroupApplication.getInstance2().getUserId()) {
                                loadedContact.add(vhModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Members are gathered in a temporary list first, so contactList is cleared
                    // only once parsing is done.
                    contactList.clear();
                    contactList.addAll(loadedContact);
                    HashMap<Long, CloudContact> friendMap = ContactHelper.getFriendMap(BaseApplication.getInstance());
                    // Friends are matched against the members by id, so a friend who is also a
                    // member appears once; the others are appended after the members in the map's
                    // iteration order.
                    for(Long id : friendMap.keySet()){
                        CloudContact cc = friendMap.get(id);
                        //去掉重复数据
                        if(!containsContact(cc)){
                            contactList.add(cc);
                        }
                    }
                    refreshData();
                }
            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        if (intent != null) {
            homeId = intent.getLong("homeId");
        }
        // homeId is read first so it is already set when the parent handles the same bundle.
        super.readIntentArgs(intent);
    }

    /**
     * Overridden with an empty body so the parent's initData does not run; contacts come from
     * loadContacts.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setTitleBar("添加管理员", true, false, false);
        // The right-side text button calls returnSelection through onRightClick.
        topbar.addTextButton("完成", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                returnSelection();
            }

            @Override
            public void onLeftClick(View v) {
                // Hides the soft keyboard using the window token of the view registered as 9002
                // before closing.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.getView(9002).getWindowToken(), 0);
                finish();
            }
        });
        // Refreshes the confirm button once the top bar and its listener are in place.
        updateConfirmButton();
    }

}
