/*
 * Base list screen of homes. bindViews builds the top bar from getTitleText, attaches HomeAdapter
 * to the shared homeList, then calls loadList, whose request answers through listCallback.
 * Subclasses change the title, the request, the filter in accept and the tap action in
 * onItemSelected. The base keeps every entry and opens the organization. listCallback replaces
 * homeList entirely on each success, so repeated loads never duplicate rows.
 */
package com.calnonia.ismpbc.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的全部组织: every organization of the user (the same request as the organization page's
 * header, type 6); a tapped one opens its chat.
 */
public class AllMyOrganizationListAct extends BaseActivity {
    /**
     * Owned by the activity and handed to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    protected final ArrayList<AldeRioInfo> homeList = new ArrayList<>();
    protected HomeAdapter adapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_all_my_home_list;
    }

    /**
     * Read once in bindViews; subclasses override it to retitle the screen.
     */
    protected String getTitleText() {
        return "我的组织";
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        topbar.setTitleWithButtons(getTitleText(), true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new HomeAdapter(homeList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
                // Clicks whose position is outside the current list are ignored.
                if (position >= 0 && position < homeList.size()) {
                    onItemSelected(homeList.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Loads only after the adapter exists, because listCallback calls
        // adapter.notifyDataSetChanged.
        loadList();
    }

    /**
     * Subclasses replace this request; whatever they call must answer through listCallback for the
     * list to fill.
     */
    protected void loadList() {
        AldeRioApi.getMyOrganizationList(6, listCallback);
    }

    /** Fills homeList from the "list" of the answer, keeping the entries accept() lets through. */
    protected final RoomApi.JsonCallback listCallback = new RoomApi.JsonCallback() {
        @Override
        public void onFailure(Object tag, String msg) {
            // On failure only the message is shown; homeList keeps whatever it held before.
            showToast(msg);
        }

        @Override
        public void onSuccess(Object tag, JSONObject data) {
            // Clears first so a reload replaces the rows. A null answer or a missing "list" leaves
            // the screen empty.
            homeList.clear();
            JSONArray array = data == null ? null : data.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped.
                    if (item == null) continue;
                    AldeRioInfo info = new AldeRioInfo(item);
                    if (accept(info)) {
                        homeList.add(info);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Filter hook called once per parsed entry; the base keeps all of them.
     */
    protected boolean accept(AldeRioInfo info) {
        return true;
    }

    protected void onItemSelected(AldeRioInfo info) {
        WidgetUtil.openOrganization(self, info);
    }

    protected static class HomeAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        public HomeAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_my_organization_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            MultiLogoView logoView = helper.getView(R.id.share_account_logo);
            TextView nameTv = helper.getView(R.id.share_account_name);
            nameTv.setText(item.getName());
            // Homes without a logo of their own show their members' logos.
            int needMore = TextUtils.isEmpty(item.getLogo()) ? item.getGuestNumFirstCheckListSize() : 0;
            // Example: with no logo and a check list of 4, needMore is 4; with a logo of its own
            // it is 0.
            logoView.setImages(item.getChatGroupLogos(), needMore);
        }
    }
}
