/*
 * Lists the accounts named in a message's privacy setting. Privacy 1 shows the message's
 * blacklisted ids under a not-visible title, and privacy 2 shows its whitelisted ids under a
 * visible title. readIntentArgs takes the Rmsg from the intent extras, and setupTopbar and
 * initData both read it, so they rely on that step having set it. initData fetches contacts for
 * the id string, and the inherited searchable person list displays them; tapping a row opens that
 * person's page. Any other privacy value, or an empty id string, shows an error toast and closes
 * the screen.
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
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.TipHelper;

public class RmsgVisibleOrNotToSomebodyAct extends AbsSearchablePersonListActivity<CloudContact> {
    private Rmsg rmsg;
    /**
     * Returned by getDataList, so the base list reads this same instance; loadAidList clears and
     * refills it rather than replacing it.
     */
    private ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();

    /**
     * Installs the empty view only when nothing was loaded and no empty view is set yet, so
     * repeated calls never inflate a second one.
     */
    private void showEmptyViewIfNeeded() {
        if (contacts.size() == 0 && adapter.getEmptyView() == null) {
            View emptyView = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view, null);
            adapter.setEmptyView(emptyView);
        }
    }

    /**
     * Fetches contacts for the whole id string in one request. The list is cleared before parsing,
     * so a parse error partway through keeps only the entries read before it and skips
     * refreshData. The empty-view check and the refresh-finish call come after the try block, so
     * they still run when parsing throws. On a failed request the spring view is finished and the
     * previous contacts remain.
     */
    private void loadAidList(String aidList) {
        AldeRioApi.getContactsByAids(aidList, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String error) {
                TipHelper.show(error);
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject json) {
                try {
                    contacts.clear();
                    JSONArray ja = json.optJSONArray("list");
                    if (ja != null) {
                        for (int j = 0; j < ja.length(); j++) {
                            JSONObject jo = ja.getJSONObject(j);
                            CloudContact contact = CloudContact.toCloudContact(jo,"profileSimple");
                            contacts.add(contact);
                        }
                    }
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showEmptyViewIfNeeded();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    @Override
    protected void initData() {
        // The search box is hidden; this screen lists only the fixed set of ids.
        hideSearchParent();
        String aidList = "";
        if (rmsg.getPrivacy() == 1)
            aidList = rmsg.getBlackAids();
        else if (rmsg.getPrivacy() == 2)
            aidList = rmsg.getWhiteAids();
        if (StringUtils.isNotEmpty(aidList))
            loadAidList(aidList);
        else {
            showToast("参数错误");
            finish();
        }
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder helper, CloudContact item, TextView content) {
        // Hides the secondary text line of every row.
        content.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> sortedDatas) {
        return false;
    }

    @Override
    protected void onItemSelected(CloudContact contact) {
        ActivityNavigator.openPersonPage(self, contact.getAccountId());
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        return contacts;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView bottomIcon) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item, ImageView personIconImg) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView imageView) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView name) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item, CloudContact preItem, TextView section) {
        return false;
    }

    /**
     * A missing or null "rmsg" extra shows an error toast and finishes the activity.
     */
    @Override
    protected void readIntentArgs(Bundle extra) {
        super.readIntentArgs(extra);
        if (extra != null) {
            rmsg = (Rmsg) extra.getSerializable("rmsg");
            if (rmsg == null) {
                showToast("参数错误");
                finish();
            }
        }
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        String title = "";
        if (rmsg.getPrivacy() == 1)
            title = "不可见列表";
        else if (rmsg.getPrivacy() == 2)
            title = "可见列表";
        topbar.setTitle(title);

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }
}
