/*
 * Lists the posts created by the current user. reloadRmsgs calls the general post-list query with
 * the user's id, the keyword and a page size, and passes null or 0 for every other argument. Its
 * callback parses the "list" array into Rmsg objects and feeds them to the refresh layout as the
 * first page. It follows the same sizing and replace-or-append rules as the collected and joined
 * lists.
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

import app.account.BaseApplication;
import com.calnonia.util.ToastHelper;

public class RmsgMyCreateListFragment extends RmsgListFragment2 {

    @Override
    protected Mode getAdapterMode() {
        // Unlike the collected and joined lists, which use FUNCTION_MORE_DISABLE.
        return Mode.FUNCTION_RELATION_DEGREE_DISABLE;
    }

    @Override
    protected void initData(Bundle bundle) {
        // 3000 marks this list; the joined and collected lists use 1000 and 2000.
        requestType = 3000;
    }

    @Override
    protected void reloadRmsgs(final String keyword) {
        // With no keyword the count covers everything already shown but is at least 20; for
        // example, 40 loaded gives 40 and 5 gives 20. A search asks for 20.
        int count = TextUtils.isEmpty(keyword) ? Math.max(20, rmsgList.size()) : 20;
        // Only the user id, keyword and count vary between calls.
        AldeRioApi.getRmsgList(BaseApplication.getInstance().getUserId(), null, null, null, null, 0, 0, 0, 0, keyword, count, new MainThreadParsingCallback() {

            @Override
            public void onFailure(Object postParams, String errorMessage) {
                ToastHelper.showMessage(errorMessage);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object postParams, JSONObject originJson) {
                JSONArray rmsArray = JsonUtil.getValue(originJson, "list", JSONArray.class);
                ArrayList<Rmsg> rmsgList = new ArrayList<>();
                // A missing or empty array gives an empty list, never null.
                if (rmsArray != null && rmsArray.length() > 0) {
                    for (int i = 0; i < rmsArray.length(); i++) {
                        try {
                            JSONObject object = rmsArray.getJSONObject(i);
                            rmsgList.add(new Rmsg(object));
                        } catch (JSONException e) {
                            // A bad entry is dropped and parsing continues with the next one.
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
                        // A plain reload clears the shown rows and their cached copy; a search
                        // adds its results after the existing rows.
                        if (TextUtils.isEmpty(keyword)) {
                            rmsgList.clear();
                            CacheRemover.getInstance().remove(getCacheKey());
                        }
                        ArrayList<Rmsg> parsedRmsgs = (ArrayList<Rmsg>) parsedValue;
                        if (parsedRmsgs == null) return 0;
                        rmsgList.addAll(parsedRmsgs);
                        // The count of new rows, not the total.
                        return parsedRmsgs.size();
                    }
                });
            }

        });
    }

}
