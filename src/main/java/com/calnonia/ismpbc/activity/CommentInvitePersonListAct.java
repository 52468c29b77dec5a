/*
 * Shows the people invited, from a comma-separated id string passed in the extras under "aids".
 * readIntentArgs stores the ids, which setupTopbar counts for the title and initData sends to
 * loadInvitedPersons. The request callback refills the contacts list that getDataList hands to the
 * base list, shows an empty view if nothing came back, and stops the refresh spinner. Each row
 * gets one extra line of fan and agree counts.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

public class CommentInvitePersonListAct extends AbsSearchablePersonListActivity<CloudContact> {
    // 当前页面显示的人物列表
    private ArrayList<CloudContact> contacts;
    /**
     * Comma-separated account ids. It starts as "" so the title count and the request never see
     * null when no bundle is given.
     */
    private String aids;

    // 设置空视图
    private void showEmptyView() {
        // The view is only added when the list is empty and no empty view exists yet, so later
        // reloads do not inflate it again.
        if (contacts.size() == 0 && adapter.getEmptyView() == null) {
            View view = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view, null);
            adapter.setEmptyView(view);
        }
    }

    public CommentInvitePersonListAct() {
        this.aids = "";
        this.contacts = new ArrayList<CloudContact>();
    }

    private void loadInvitedPersons(final String aIDs) {
        AldeRioApi.getInvitedPersons(aIDs, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errorMsg) {
                ToastHelper.show(errorMsg);
                // The spinner is stopped on failure too, or the pull-to-refresh would stay open.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                try {
                    // Clearing first makes a reload replace the list instead of appending to it.
                    contacts.clear();
                    // optJSONArray gives null when "list" is missing or not an array; the list
                    // then stays empty and the empty view is shown.
                    JSONArray jsonArray = response.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry is converted with the "profileSimple" key passed to
                            // toCloudContact.
                            CloudContact person = CloudContact.toCloudContact(jsonObject, "profileSimple");
                            contacts.add(person);
                        }
                    }
                    // If parsing throws part-way, refreshData is skipped and contacts keeps only
                    // the entries added before the error.
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These two calls sit outside the try, so they run even after a parse error.
                showEmptyView();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    @Override
    protected void initData() {
        hideSearchParent();
        loadInvitedPersons(aids);
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder viewHolder, CloudContact person, TextView resultIsSelf) {
        resultIsSelf.setVisibility(View.VISIBLE);
        // For example, 12 fans and 3 agrees give "12粉丝  获抬3".
        resultIsSelf.setText(person.getFansCount() + "粉丝  获抬" + person.getBeAgreeNum());
        return true;
    }

    @Override
    protected void onItemSelected(CloudContact person) {
        ActivityNavigator.openPersonPage(self, person.getAccountId());
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        return contacts;
    }

    @Override
    protected void readIntentArgs(Bundle paramBundle) {
        super.readIntentArgs(paramBundle);
        if (paramBundle != null) {
            // A missing key gives ""; a null bundle keeps the constructor's "".
            aids = paramBundle.getString("aids", "");
        }
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        // The count is the number of comma-separated pieces: "a,b,c" gives 3, and "a,b," gives 2
        // because split drops trailing empty strings.
        topbar.setTitle(String.format("已邀请(%d)", this.aids.split(",").length));
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View topbarView) {

            }

            @Override
            public void onLeftClick(View topbarView) {
                finish();
            }

            @Override
            public void onCenterClick(View topbarView) {

            }

        });
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact contact, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, CloudContact contact, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact contact, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact contact, CloudContact previous, TextView view) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder holder, CloudContact contact, CheckBox box) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder holder, CloudContact contact, TextView view) {
        return false;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> list) {
        return false;
    }
}
