/*
 * Lists the posts the user has collected. It builds on RmsgListFragment2, which supplies adapter,
 * rmsgList and refreshLayout. reloadRmsgs fetches one page. Its callback's onSuccess turns the
 * response's "list" array into Rmsg objects, and onResponse hands them to the refresh layout as
 * the first page. Whether the adapter shows comments follows imSelection, which the hosting
 * activity sets.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter.Mode;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.plugin.im.GroupController.MainThreadParsingCallback;
import com.calnonia.util.CacheRemover;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

public class RmsgMyCollectListFragment extends RmsgListFragment2 {

    /**
     * May be set before or after setupViews; both setupViews and setImSelection push it to the
     * adapter.
     */
    private boolean imSelection = false;

    @Override
    protected void initData(Bundle bundle) {
        // Each list subclass sets its own value: 1000 for joined posts, 2000 here, 3000 for
        // created posts.
        requestType = 2000;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        // Applies a flag that arrived before the adapter existed.
        adapter.setShowComments(imSelection);
    }

    @Override
    protected Mode getAdapterMode() {
        return Mode.FUNCTION_MORE_DISABLE;
    }

    @Override
    protected void reloadRmsgs(final String keyword) {
        // Without a keyword it asks for at least 20 items, or for as many as are already shown, so
        // a refresh keeps every loaded row. For example, 35 loaded gives 35 and 12 loaded gives
        // 20. A search always asks for 20.
        int count = TextUtils.isEmpty(keyword) ? Math.max(20, rmsgList.size()) : 20;
        AldeRioApi.getMyCollectedRmsgs(keyword, count, new MainThreadParsingCallback() {

            @Override
            public void onFailure(Object postParams, String errorMessage) {
                ToastHelper.showMessage(errorMessage);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object postParams, JSONObject originJson) {
                JSONArray rmsArray = JsonUtil.getValue(originJson, "list", JSONArray.class);
                // A local list that shadows the field, so parsing never touches the rows on
                // screen.
                ArrayList<Rmsg> rmsgList = new ArrayList<>();
                // A missing or empty array yields an empty list, not null.
                if (rmsArray != null && rmsArray.length() > 0) {
                    for (int i = 0; i < rmsArray.length(); i++) {
                        try {
                            JSONObject object = rmsArray.getJSONObject(i);
                            rmsgList.add(new Rmsg(object));
                        } catch (JSONException e) {
                            // A malformed entry is skipped and the remaining entries are still
                            // parsed.
                            e.printStackTrace();
                        }
                    }
                }
                return rmsgList;
            }

            @Override
            public void onResponse(Object postParams, Object parsedValue) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // Runs when the refresh layout asks for the count. With no keyword the old
                        // rows and their cache entry under getCacheKey are replaced; with a
                        // keyword the results are appended to the existing list.
                        if (TextUtils.isEmpty(keyword)) {
                            rmsgList.clear();
                            CacheRemover.getInstance().remove(getCacheKey());
                        }
                        ArrayList<Rmsg> parsedRmsgs = (ArrayList<Rmsg>) parsedValue;
                        if (parsedRmsgs == null) return 0;
                        rmsgList.addAll(parsedRmsgs);
                        // Reports only the newly added items, not the list's total size.
                        return parsedRmsgs.size();
                    }
                });
            }

        });
    }

    public void setImSelection(boolean imSelection) {
        this.imSelection = imSelection;
        // The adapter is null until setupViews runs; in that case setupViews applies the flag
        // instead.
        if (adapter != null) {
            adapter.setShowComments(imSelection);
        }
    }

}
