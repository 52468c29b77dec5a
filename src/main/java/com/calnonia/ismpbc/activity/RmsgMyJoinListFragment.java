/*
 * Lists posts the user has taken part in, on top of RmsgListFragment2's adapter, rmsgList and
 * refreshLayout. reloadRmsgs fetches a page. The callback keeps only entries whose status is not
 * -1 and gives them to the refresh layout as the first page. An empty keyword replaces the shown
 * rows; a keyword appends its results.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;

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

public class RmsgMyJoinListFragment extends RmsgListFragment2 {

    @Override
    protected Mode getAdapterMode() {
        return Mode.FUNCTION_MORE_DISABLE;
    }

    @Override
    protected void initData(Bundle bundle) {
        // 1000 marks this list; the collected and created lists use 2000 and 3000.
        requestType = 1000;
    }

    @Override
    protected void reloadRmsgs(final String keyword) {
        // Without a keyword the count is the larger of 20 and the rows already shown, so 30 loaded
        // asks for 30; a search always asks for 20.
        AldeRioApi.getMyJoinedRmsgs(keyword, TextUtils.isEmpty(keyword) ? Math.max(20, rmsgList.size()) : 20, new MainThreadParsingCallback() {

            @Override
            public void onFailure(Object postParams, String errorMessage) {
                ToastHelper.showMessage(errorMessage);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object postParams, JSONObject originJson) {
                JSONArray rmsArray = JsonUtil.getValue(originJson, "list", JSONArray.class);
                ArrayList<Rmsg> rmsgList = new ArrayList<>();
                // A missing or empty array returns an empty list, not null.
                if (rmsArray != null && rmsArray.length() > 0) {
                    for (int i = 0; i < rmsArray.length(); i++) {
                        try {
                            JSONObject object = rmsArray.getJSONObject(i);
                            Rmsg rmsg = new Rmsg(object);
                            // Entries with status -1 are left out, so the count reported later
                            // excludes them; for example, 20 fetched with 2 at -1 gives 18.
                            if (rmsg.getStatus() != -1) {
                                rmsgList.add(rmsg);
                            }
                        } catch (JSONException e) {
                            // A malformed entry is skipped without stopping the loop.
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
                        // Only a plain reload clears the rows and the cache entry under
                        // getCacheKey; this happens when the layout asks for the count.
                        if (TextUtils.isEmpty(keyword)) {
                            rmsgList.clear();
                            CacheRemover.getInstance().remove(getCacheKey());
                        }
                        ArrayList<Rmsg> parsedRmsgs = (ArrayList<Rmsg>) parsedValue;
                        if (parsedRmsgs == null) return 0;
                        rmsgList.addAll(parsedRmsgs);
                        return parsedRmsgs.size();
                    }
                });
            }

        });
    }

}
