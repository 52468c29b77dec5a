/*
 * Searches for one account by the entered text. It opens the account's info page only when the
 * first match has addFriendFlag 0, passing that match's aid as accountId and the flag as source
 * "0". A size of 0 shows the no-content text, and a match with any other flag only shows a toast
 * prompt.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.TipHelper;

public class SearchAccountFansActivity extends SearchBaseAct {
    @Override
    protected String getNoContentText() {
        return "该用户不存在";
    }

    @Override
    protected void performSearch(final String matchStr) {
        showLoading("正在搜索");
        AldeRioApi.searchAccount(matchStr, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String error) {
                hideLoading();
                TipHelper.showWith(self, error);
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject json) {
                int size = JsonUtil.getValue(json, "size", Integer.class);
                if (size == 0) {
                    showNoContent();
                    hideLoading();
                } else {
                    JSONArray list = JsonUtil.getValue(json, "list", JSONArray.class);
                    try {
                        // Only the first entry is read, however many matches size reports.
                        JSONObject nativeAccountInfo = list.getJSONObject(0);
                        long aid = JsonUtil.getValue(nativeAccountInfo, "aid", Long.class);
                        int addFriendFlag = JsonUtil.getValue(nativeAccountInfo, "addFriendFlag", Integer.class);
                        // Flag 0 is the only value that opens PersonInfoActivity here.
                        if (addFriendFlag == 0) {
                            Intent intent = new Intent(SearchAccountFansActivity.this, PersonInfoActivity.class);
                            intent.putExtra("accountId", aid);
                            intent.putExtra("source", addFriendFlag + "");
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast("输入社交ID");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // hideLoading runs on every path: on failure, on an empty result, and after
                    // the try block even when reading the result threw.
                    hideLoading();
                }
            }
        });
    }
}
