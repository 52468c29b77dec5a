/*
 * Shows the user's blacklist as a pull-to-refresh contact list and lets an entry be removed by
 * swiping it. onCreate calls refreshBlackList, which hands blackList to the adapter and fetches
 * the list through AldeRioApi.getBlackList. parseBlackList then replaces the contents of blackList
 * and calls refreshData. blackList is the one shared list: getDataList sorts it in place and
 * returns it. Pull-to-refresh and a successful removal both fetch the list again, and tapping an
 * entry opens that person's detail screen.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.CollectionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

/**
 * Rows are filled through the onFilling hooks. Most hooks here return false and leave their views
 * untouched, while the swipe hook returns true after wiring the delete button.
 */
public class GroupBlackList extends ModelActivity<CloudContact> {
    // 黑名单的数据集
    private ArrayList<CloudContact> blackList = new ArrayList<CloudContact>();

    /**
     * The new entries are built in a local list first, so if a conversion throws, blackList keeps
     * its old contents. A missing or empty "list" array clears blackList. Each entry is converted
     * with the "profileSimple" argument of CloudContact.toCloudContact.
     */
    private void parseBlackList(JSONObject response) {
        try {
            JSONArray arr = response.optJSONArray("list");
            ArrayList<CloudContact> blackContactList = new ArrayList<CloudContact>();
            if (arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); ++i) {
                    blackContactList.add(
                            CloudContact.toCloudContact(arr.optJSONObject(i), "profileSimple"));
                }
            }
            // The same list object is cleared and refilled rather than replaced, because
            // getDataList returns this object and refreshBlackList passes it to the adapter.
            blackList.clear();
            blackList.addAll(blackContactList);
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载黑名单
     */
    private void loadBlackList() {
        AldeRioApi.getBlackList(new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                parseBlackList(obj);
                // The pull-to-refresh animation is ended on both success and failure, so the
                // header does not stay in its refreshing state.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastHelper.showMessage(self, errMsg);
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private void refreshBlackList() {
        // personAdapter may not exist yet, so the current and possibly empty list is handed over
        // only when it does; the fetch runs either way.
        if (personAdapter != null) {
            personAdapter.setData(blackList);
        }
        loadBlackList();
    }

    @Override
    protected void showBottomBar() {
        getBottomBar().setVisibility(View.VISIBLE);
        // Passes whether blackList is empty at the moment the bar is shown.
        getBottomBar().bind(null, CollectionUtil.isEmpty(blackList));
    }

    @Override
    public boolean onFillingSwipeLayout(final BaseViewHolder helper, final CloudContact itemData, SwipeLayout swipeLayout) {
        // Called for each bound row. Each bind sets a fresh listener that captures that row's
        // itemData, so a reused view removes the contact it currently shows.
        swipeLayout.setSwipeEnabled(true);
        swipeLayout.setClickToClose(true);
        helper.getView(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AldeRioApi.removeFromBlackList(itemData.getAccountId(), new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject obj) {
                        // On success the whole list is fetched again instead of removing the row
                        // locally; on failure the list is left as it was.
                        loadBlackList();
                    }

                    @Override
                    public void onFailure(Object tag, String errMsg) {
                        ToastHelper.showMessage(self, errMsg);
                    }
                });
            }
        });
        return true;
    }

    @Override
    protected void onItemClick(CloudContact contact) {
        ActivityNavigator.openPersonDetail(self,  contact.getAccountId());
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        springView.setHeader(new SpringHeaderView(this));
        // Only refresh is handled. The list is fetched whole in one call, so load-more does
        // nothing.
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadBlackList();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // blackList is sorted in place and then returned as the same object; onSortData ignores
        // its argument and sorts blackList.
        onSortData(blackList);
        return blackList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getLongExtra("showAccountId", -1);

        refreshBlackList();
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> contactList) {
        ContactHelper.sortContacts(blackList);
        return false;
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setTitleAndButtonVisibility("黑名单", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onMiddleClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
    }

    /**
     * The tip text is set before the base class installs the view.
     */
    @Override
    protected void setEmptyView(View emptyView) {
        ((TextView) emptyView.findViewById(R.id.tv_tip)).setText("空空如也~");
        super.setEmptyView(emptyView);
    }

    @Override
    protected void onRefresh() {
        // Redraws from the current blackList without fetching; loadBlackList is the only network
        // path.
        refreshData();
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder holder, CloudContact contact, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, CloudContact contact, ImageView logoView) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact contact, ImageView logoIconView) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder holder, CloudContact contact, TextView nameView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact contact, ImageView tailIcon) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact currentItemData, CloudContact lastItemData, TextView header) {
        return false;
    }

}
