/*
 * Shows a paged list of helper contacts for one rmsgId. setupList must run first: it creates the
 * helpers list that the adapter shares, sets the empty-state text, sets the page size to 20, and
 * routes both refresh and load-more to the same request before triggering the first load. Each
 * successful response clears and refills helpers inside the item-count provider handed to
 * showFirstPageData.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.RmsgDescRewardHelpAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusRmsgDescRewardHelpView extends AbsCategoryView {
    private Context context;
    private long rmsgId;
    private ArrayList<CloudContact> helpers;

    public CusRmsgDescRewardHelpView(Context context, long rmsgId) {
        super(context);
        this.context = context;
        this.rmsgId = rmsgId;
    }

    private void loadHelpers() {
        // The arguments are fixed, so refresh and load-more issue identical requests for up to 50
        // entries.
        AldeRioApi.getRmsgHelpList(rmsgId, 50, "", 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                com.calnonia.util.ToastUtil.show(s);
                // A failure passes no provider, so helpers keeps its previous contents.
                showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // Clearing first means helpers holds only the latest response. The
                        // returned count is the list size, e.g. 12 parsed contacts returns 12.
                        if (helpers.size() > 0) {
                            helpers.clear();
                        }
                        JSONArray jListUser = jsonObject.optJSONArray("list");
                        ArrayList<CloudContact> list = new ArrayList<>();

                        if (jListUser != null && jListUser.length() > 0) {
                            for (int i = 0; i < jListUser.length(); i++) {
                                try {
                                    list.add(CloudContact.toCloudContact(jListUser.getJSONObject(i), ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Inside the non-empty branch, so a null or empty "list" leaves
                            // helpers empty after the clear.
                            helpers.addAll(list);
                        }
                        return helpers.size();
                    }
                });
            }
        });
    }

    @Override
    public void initViews() {
        loadHelpers();
    }

    public void setupList() {
        helpers = new ArrayList<>();
        // The adapter gets the same list instance that the load callback refills.
        RmsgDescRewardHelpAdapter adapter = new RmsgDescRewardHelpAdapter(context, helpers);
        // The empty view is attached under the RecyclerView's parent, cast to ViewGroup.
        adapter.setEmptyView(R.layout.layout_public_empty_view, ((ViewGroup) getRecyclerView().getParent()));
        TextView emptyTv = (TextView) adapter.getEmptyView().findViewById(R.id.tv_tip);
        emptyTv.setText("当前还没有人表态哦～");
        setAdapter(adapter);
        setCurPageSize(20);
        setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                initViews();
            }

            @Override
            public void onLoadMore() {
                loadHelpers();
            }
        });
        initViews();
    }
}
