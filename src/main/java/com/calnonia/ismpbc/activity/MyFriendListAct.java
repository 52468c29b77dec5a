/*
 * Shows a sorted friend list built from CloudContact entries. On start it first fills the shared
 * contacts list from a stored friend map, then asks the server for the friend list. A successful
 * reply replaces those entries, triggers refreshData and saves the new map on a background thread.
 * The base screen gets the list through getMemberList, which sorts it in place with the comparator
 * set up in setupSorter before returning it.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendListAct extends ModelActivity<CloudContact> {
    /**
     * Null until setupSorter runs; onSortData passes it straight to Collections.sort.
     */
    protected Comparator<CloudContact> comparator;
    /**
     * One list instance, shared by the cache load, the server callback and getMemberList, and
     * handed to the adapter; it is refilled in place, never replaced.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<>();


    private void showEmptyView() {
        getBottomBar().setVisibility(View.VISIBLE);
        // The second argument is true when contacts is null or empty.
        getBottomBar().bind(null, CollectionUtil.isEmpty(contacts));
        View emptyLayout = viewCache.findView(9006);
        // The empty layout is detached from any parent it already has before being made visible.
        if (emptyLayout.getParent() != null) {
            ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
        }
        viewCache.findView(9006).setVisibility(View.VISIBLE);
    }

    /**
     * Hands contacts to the adapter if there is one, then builds the sort order used by
     * onSortData.
     */
    private void setupSorter() {
        if (personAdapter != null) {
            personAdapter.setData(contacts);
        }
        // Contacts whose top char is A-Z come before all others; otherwise ordered by top char
        comparator = (lhs, rhs) -> {
            // Example: 'B' against '#' gives -1 here, so B sorts first; 'C' against 'B' falls
            // through to the plain char compare and gives 1.
            if (lhs.getTopChar() >= 'A'
                    && lhs.getTopChar() <= 'Z'
            ) {
                if (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z') {
                    return -1;
                }
            }
            if (rhs.getTopChar() >= 'A'
                    && rhs.getTopChar() <= 'Z'
            ) {
                if (lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z') {
                    return 1;
                }
            }
            // Reached when both chars are letters or both are not, so two non-letters are ordered
            // by raw char value.
            if (lhs.getTopChar() > rhs.getTopChar()) {
                return 1;
            } else if (lhs.getTopChar() < rhs.getTopChar()) {
                return -1;
            } else {
                return 0;
            }
        };
    }

    @Override
    protected void onRefresh() {
        showEmptyView();
    }

    protected void loadFriends() {
        // The stored map gives an immediate list before the network reply arrives; if it is null,
        // contacts keep whatever they held.
        HashMap<Long, CloudContact> map = ContactHelper.getFriendMap(BaseApplication.getInstance());
        if (map != null) {
            contacts.clear();
            contacts.addAll(map.values());
        }
        ContactHelper.requestFriendList(new GroupController.GroupCallback() {
            @Override
            public void onSuccess(Object data, JSONObject obj) {
                // Keyed by account id, so a duplicate id in the reply keeps only its last entry.
                HashMap<Long, CloudContact> map = new HashMap<>();
                JSONArray array = JsonUtil.get(obj, "list", JSONArray.class);
                if (array.length() >= 0) {
                    JSONObject jo;
                    ArrayList<CloudContact> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            jo = array.optJSONObject(i);
                            CloudContact contact = CloudContact.toCloudContact(jo);
                            contact.setConcern(true);
                            map.put(contact.getAccountId(), contact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    list.addAll(map.values());
                    contacts.clear();
                    contacts.addAll(list);
                    refreshData();
                    // Saving runs off the callback's thread; the map is not modified after this
                    // point.
                    new Thread() {
                        @Override
                        public void run() {
                            ContactHelper.saveFriendMap(self, map);
                        }
                    }.start();
                }
            }

            @Override
            public void onFailure(Object data, String message) {

            }
        });
    }

    @Override
    protected void onItemClick(CloudContact cloudContact) {
        ActivityNavigator.openPersonPage(self, cloudContact.getAccountId());
    }


    @Override
    protected ArrayList<CloudContact> getMemberList() {
        // Sorting here means every caller gets the list in comparator order.
        onSortData(contacts);
        return contacts;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> cloudContacts) {
        Collections.sort(cloudContacts, comparator);
        // Sorts in place and returns false in every case.
        return false;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // loadFriends runs before setupSorter, so the comparator is assigned after the cached list
        // has been loaded.
        loadFriends();
        setupSorter();
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setTitleAndButtons("我的好友", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // Hides the keyboard using the window token of the view cached under 9002, then
                // closes the screen.
                inputMethodManager.hideSoftInputFromWindow(viewCache.findView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    @Override
    protected void setEmptyView(View emptyRootView) {
        ((TextView) emptyRootView.findViewById(R.id.tv_tip)).setText("暂时没有好友~");
        super.setEmptyView(emptyRootView);
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder holder, CloudContact data, CheckBox view) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, CloudContact data, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact data, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder holder, CloudContact data, TextView view) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact data, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact data, CloudContact parentData, TextView view) {
        return false;
    }
}
