/*
 * Shows the user's organizations as a horizontal row inside a header above a paged list of Rmsg
 * entries. refreshOrganizations starts a chain: loadOrganizationList parses and caches
 * organizations into the staging list loadedOrganizations and copies it into organizations on
 * response. It then updates the count text and header and only after that asks for the first Rmsg
 * page. Later pages are requested with the joined ids of the Rmsgs already shown. Pull-to-refresh
 * and an event-bus intent with the update action restart the same chain.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseFragment;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.CreateOrganizationAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.fragment.AllMyOrganizationListAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrganizationFragment extends BaseFragment {

    private TopBarForMultiFunc topBar;
    private RecyclerView accountRecyclerView;
    private View headerView;
    private TextView countText;
    private CommonRmsgAdapter rmsgAdapter;
    private CusCanRefreshLayout refreshLayout;
    private OrganizationAdapter organizationAdapter;
    /**
     * Backs the horizontal adapter; it is replaced as a whole from loadedOrganizations only when
     * the organization request answers.
     */
    private ArrayList<AldeRioInfo> organizations = new ArrayList();
    /**
     * Staging list filled while parsing, deduplicated by id and capped at 500 entries by
     * addOrganization.
     */
    private ArrayList<AldeRioInfo> loadedOrganizations = new ArrayList();
    /**
     * Backs rmsgAdapter; a first page replaces its contents and later pages append.
     */
    private ArrayList<Rmsg> rmsgs = new ArrayList();
    private ArrayList<Rmsg> pendingRmsgs = new ArrayList();

    private PopupWindow popupWindow;


    @Override
    public boolean handleBackPressed() {
        // An open popup consumes the back press before the default handling.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    protected void initArguments(Bundle arguments) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_my_organization_rmsg_list;
    }

    @Override
    public void onViewReady() {
        // Registered here and unregistered in onCleanup, so onEventMainThread only receives
        // intents between the two calls.
        eventBus.register(this);
    }

    @Override
    protected void initViews(View rootView) {
        topBar = findViewGeneric(R.id.topbar);
        topBar.setTitleList("组织");
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        // Id 0 is the single right-hand button, handled in onButtonClick to open organization
        // creation.
        topBar.setRightButtons(new int[]{0});
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
                               @Override
                               public void onTitleClick(int index) {
                               }

                               @Override
                               public void onMoodClick() {
                               }

                               @Override
                               public void onLogoClick() {
                               }


                               @Override
                               public void onButtonClick(int button) {
                                   // 99 is the back button
                                   if (button == 99) {
                                       finishActivity();
                                   }
                                   if (button == 0) {
                                       Intent intent = new Intent(activity, CreateOrganizationAct.class);
                                       ActivityNavigator.startActivity(activity, intent);
                                   }
                               }

                               public void onButtonLongClick(int button) {

                               }

                               public void onTitleDoubleClick() {

                               }

                           }
        );
        countText = findViewGeneric(R.id.all_org_count);
        headerView = findViewGeneric(R.id.my_share_account_frame);
        accountRecyclerView = findViewGeneric(R.id.my_account_recycler_view);

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getDrawerLayout().addIgnoredView(accountRecyclerView);
        }


        // The horizontal row shares the organizations list with its adapter, so changes to that
        // list need notifyDataSetChanged.
        RecyclerView.LayoutManager accountLM = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        accountRecyclerView.setLayoutManager(accountLM);
        organizationAdapter = new OrganizationAdapter(organizations);
        accountRecyclerView.setAdapter(organizationAdapter);

        refreshLayout = findViewGeneric(R.id.recycler_view);
        // Page size 20 matches the count loadRmsgs asks for on later pages.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                refreshOrganizations();
            }

            @Override
            public void onLoadMore() {
                // Passes the ids of every Rmsg already shown, so the next page starts after them.
                loadRmsgs(IdListJoiner.joinIds(rmsgs));
            }
        });

        rmsgAdapter = new CommonRmsgAdapter(activity, rmsgs);
        // Keeps the header visible together with the empty view when there are no Rmsgs.
        rmsgAdapter.setHeaderAndEmpty(true);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_tip);
        tvTip.setText("目前还没有订阅内容");
        rmsgAdapter.setEmptyView(emptyView);
        // Runs before the adapter is attached and before the first load, so headerView is already
        // detached when setHeaderVisible may add it.
        bindHeaderView();
        refreshLayout.setAdapter(rmsgAdapter);
        refreshOrganizations();
    }

    private void refreshOrganizations() {
        // Clearing the staging list makes the new response replace the previous organizations
        // instead of merging with them.
        loadedOrganizations.clear();
        pendingRmsgs.clear();
        loadOrganizationList();
    }


    /**
     * 查询 我的所有群组
     */
    private void loadOrganizationList() {

        // Passes a constant 6; parsing happens in onSuccess and views are updated in onResponse.
        AldeRioApi.getMyOrganizationList(6, new RoomApi.MainThreadParsingCallback() {

            @Override
            public Object onSuccess(Object o, JSONObject response) {
                JSONArray array = JsonUtil.getValue(response, "list", JSONArray.class);
                // This local list shadows the rmsgs field and is returned without entries.
                ArrayList<Rmsg> rmsgs = new ArrayList<Rmsg>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AldeRioInfo aldeRioInfo = new AldeRioInfo(jsonObject);
                            // Each organization goes into the account cache with false as the
                            // second argument, and the cache is saved once after the loop; a row
                            // that fails to parse is skipped.
                            EntityCacheController.switchAccountCache().putModel(aldeRioInfo, false);
                            addOrganization(aldeRioInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    EntityCacheController.saveCache();
                }
                return rmsgs;
            }

            @Override
            public void onResponse(Object error, Object response) {
                // Swaps the displayed list in one step, e.g. 3 parsed organizations give the text
                // 全部 3 and a visible header, while 0 removes the header.
                organizations.clear();
                organizations.addAll(loadedOrganizations);
                countText.setText("全部 " + organizations.size());
                setHeaderVisible(!organizations.isEmpty());
                organizationAdapter.notifyDataSetChanged();
                // Rmsgs are requested only after organizations arrive; onFailure below changes
                // nothing and makes no Rmsg request.
                loadRmsgs(null);
            }

            @Override
            public void onFailure(Object error, String msg) {

            }
        });
    }

    private void loadRmsgs(String lastIds) {
        // A first page (null or empty lastIds) asks for at least as many rows as are shown, so a
        // refresh keeps them: 45 shown asks for 45, 10 shown asks for 20; later pages ask for 20.
        int size = TextUtils.isEmpty(lastIds) ? Math.max(20, rmsgAdapter == null ? 0 : rmsgAdapter.getData().size()) : 20;
        AldeRioApi.getRmsgList(null, null, 2, 0L, 0L, 0L, 0L, lastIds, size, new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object error, String msg) {
                // Ends the load with no count provider.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object o, JSONObject response) {
                JSONArray array = JsonUtil.getValue(response, "list", JSONArray.class);
                // Builds the batch in this local list; rows that fail to parse are skipped.
                ArrayList<Rmsg> rmsgs = new ArrayList<Rmsg>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Rmsg rmsg = new Rmsg(jsonObject);
                            rmsgs.add(rmsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return rmsgs;
            }

            @Override
            public void onResponse(Object error, Object response) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // Here rmsgs is the field: a first-page reply clears it inside the
                        // provider, so old rows go only when new ones are ready. response is cast
                        // back to the list built in onSuccess, and null counts as 0.
                        if (TextUtils.isEmpty(lastIds)) rmsgs.clear();
                        ArrayList<Rmsg> list = (ArrayList<Rmsg>) response;
                        if (list == null) return 0;
                        rmsgs.addAll(list);
                        return list.size();
                    }
                });
            }
        });
    }


    private void setHeaderVisible(boolean visible) {
        // The header-count checks keep headerView from being added twice or removed when absent;
        // adding it also scrolls the list to the top.
        if (visible && rmsgAdapter.getHeaderLayoutCount() == 0) {
            rmsgAdapter.addHeaderView(headerView);
            RecyclerViewUtil.scrollToPosition(refreshLayout.getRecyclerView(), 0);
        } else if (!visible && rmsgAdapter.getHeaderLayoutCount() == 1) {
            rmsgAdapter.removeHeaderView(headerView);
        }
    }

    private void addOrganization(AldeRioInfo organization) {
        // Stops at 500 organizations and skips one whose id is already staged, so for duplicate
        // ids in a reply the first occurrence is kept.
        if (loadedOrganizations.size() >= 500)
            return;
        for (int i = 0; i < loadedOrganizations.size(); i++) {
            AldeRioInfo item = loadedOrganizations.get(i);
            if (organization.getId() == item.getId())
                return;
        }
        loadedOrganizations.add(organization);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Intents without an action are ignored; only the update action restarts the organization
        // chain.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("OrganizationListFragment_INTENT_UPDATE_MY_ORGANIZATION_LIST".equals(intent.getAction())) {
            refreshOrganizations();
        }
    }

    private class OrganizationAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public OrganizationAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_my_organization_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            MultiLogoLikeWechat logoView = (MultiLogoView) helper.getView(R.id.share_account_logo);
            TextView nameTv = helper.getView(R.id.share_account_name);
            View root = helper.getView(R.id.share_account_root);
            nameTv.setText(item.getName());
            // Without a logo, the guest list size is passed as the extra count for the composite
            // logo; with a logo it is 0.
            int needMore = TextUtils.isEmpty(item.getLogo()) ? item.getGuestNumFirstCheckListSize() : 0;
            logoView.setImages(item.getChatGroupLogos(), needMore);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row opens its own organization on click.
                    WidgetUtil.openOrganization(activity, item);
                }
            });
        }
    }

    private void bindHeaderView() {
        // detach the header from the layout so it can be added to the adapter as a header view
        ViewGroup parent = (ViewGroup) headerView.getParent();
        // Needs headerView to still sit in the inflated layout; after removal getParent is null,
        // so this runs once.
        parent.removeView(headerView);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AllMyOrganizationListAct.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        };
        // Only the title frame opens the full organization list.
        headerView.findViewById(R.id.my_share_account_title_frame).setOnClickListener(listener);
    }
}
