/*
 * Looks up one user by the entered text, then opens that user's profile or shows a not-found
 * message. The two methods override SearchBaseAct hooks: the text for the empty result and the
 * lookup itself.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class SearchFriendFansActivity extends SearchBaseAct {
    @Override
    protected String getNoContentText() {
        return "该用户不存在";
    }

    @Override
    protected void performSearch(final String content) {
        // The tip stays visible until a callback calls dismissTipDelayed.
        showTipMessage("正在搜索");
        AldeRioApi.searchFriend(content, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissTipDelayed();
                ToastUtil.show(self, errorMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // Only a size of exactly 0 counts as not found; any other size opens the profile
                // of the first list entry, and the rest of the list is ignored.
                Integer size = JsonUtil.getValue(result, "size", Integer.class);
                if (size == 0) {
                    showNoContent();
                    dismissTipDelayed();
                } else {
                    JSONArray jsonArray = JsonUtil.getValue(result, "list", JSONArray.class);
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // Only aid is used to navigate. An exception while reading the entry is
                        // printed and no profile opens, but the tip is still dismissed below.
                        long aid = JsonUtil.getValue(jsonObject, "aid", Long.class);
                        int addFriendFlag = JsonUtil.getValue(jsonObject, "addFriendFlag", Integer.class);
                        ActivityNavigator.openUserProfile(self, aid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissTipDelayed();
                }
            }
        });
    }
}
