/*
 * Shows a paged list of contacts that AldeRioApi.getPraiseList returns for one message. setupView
 * creates praiseList and its adapter. It wires refresh to reload from the start and load-more to
 * pass a cursor built from the contacts already loaded, then starts the first load. Each response
 * is parsed into praiseList inside the item-count provider handed to showFirstPageData, so
 * setupView must run before any load reaches that point.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.RmsgDescPraiseListAdapter;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusRmsgCategoryPraiseView extends AbsCategoryView {
    private Rmsg rmsg;
    /**
     * Shared with the adapter, which is built on this same list object; the list is cleared and
     * refilled in place rather than replaced, so the adapter keeps seeing the data.
     */
    private ArrayList<CloudContact> praiseList;
    private RmsgDescPraiseListAdapter adapter;
    private Context context;

    public CusRmsgCategoryPraiseView(Context context, Rmsg rmsg) {
        super(context);
        this.context = context;
        this.rmsg = rmsg;
    }


    private void loadPraises(String cursor) {
        //cursor为空时表示刷新，会清空已有数据
        AldeRioApi.getPraiseList(rmsg.getId(), 20, cursor, 0, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
                // On failure, showFirstPageData gets null instead of a provider, so no rows are
                // added or cleared.
                showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object tag, JSONObject jContent) {
                showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        if (StringUtil.isEmpty(cursor) && praiseList.size() > 0) {
                            praiseList.clear();
                        }
                        JSONArray jsonArray = jContent.optJSONArray("list");
                        ArrayList<CloudContact> curCategoryList = new ArrayList<>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // An entry that fails to convert is logged and skipped, so the
                                // count can be below what was received: 20 entries with one bad
                                // gives 19.
                                try {
                                    curCategoryList.add(CloudContact.toCloudContact(jsonArray.getJSONObject(i), ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (curCategoryList.size() > 0) {
                                praiseList.addAll(curCategoryList);
                            }
                        }
                        // Returns only this page's parsed count, not the list's total size.
                        return curCategoryList.size();
                    }
                });
            }
        });
    }


    @Override
    public void initViews() {
        loadPraises(null);
    }


    public void setupView() {
        praiseList = new ArrayList<>();
        adapter = new RmsgDescPraiseListAdapter(context, praiseList);
        // The empty view is attached to the recycler view's parent, and its tip text is replaced
        // just below.
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
        TextView tv_tip = (TextView) adapter.getEmptyView().findViewById(R.id.tv_tip);
        tv_tip.setText("当前还没有人表态哦～");
        setAdapter(adapter);
        // Matches the 20 entries requested per call in loadPraises.
        setCurPageSize(20);
        setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                initViews();
            }

            @Override
            public void onLoadMore() {
                // The next-page cursor is built by IdListJoiner from every contact loaded so far.
                loadPraises(IdListJoiner.joinIds(praiseList));
            }
        });
        initViews();
    }


}
