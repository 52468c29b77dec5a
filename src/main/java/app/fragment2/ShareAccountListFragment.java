/*
 * Lists the user's channels in a pull-to-refresh list, fetching either a typed channel list or the
 * full channel list depending on the mode passed in the arguments. A load runs when the views are
 * created, on each pull and on each broadcast of the update action from the event bus. Every load
 * replaces the whole list, since load-more is disabled and left empty.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ChannelAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseApplication;
import app.fragment.BaseFragment;

public class ShareAccountListFragment extends BaseFragment {

    /**
     * Read from "BUNDLE_MODE", defaulting to 0. Mode 0 requests channels by type 2 and mode 1
     * requests all channels; any other value sends no request.
     */
    private int mode = 0;

    private CusCanRefreshLayout refreshLayout;
    private ArrayList<Channel> channels = new ArrayList<>();
    private ChannelAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fra_my_share_account_list;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            mode = bundle.getInt("BUNDLE_MODE", mode);
        }
    }

    @Override
    protected void initViews(View root) {
        refreshLayout = root.findViewById(R.id.recycler_view);
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadChannels();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new ChannelAdapter(activity, channels);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);
        loadChannels();
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("ShareAccountListAct_INTENT_UPDATE_MY_SHARE_ACCOUNT_LIST".equals(intent.getAction())) {
            loadChannels();
        }
    }

    /**
     * Parses the "list" array into Channel objects in onSuccess and hands the result to
     * onResponse. A missing or empty array yields an empty list, and entries that throw
     * JSONException are skipped.
     */
    private void loadChannels() {
        RoomApi.MainThreadParsingCallback callback = new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object mReturnObject, JSONObject object) {
                JSONArray arr = JsonUtil.getValue(object, "list", JSONArray.class);
                ArrayList<Channel> data = new ArrayList<>();
                if (arr == null || arr.length() <= 0) {
                    return data;
                }
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject o = arr.getJSONObject(i);
                        data.add(new Channel(o));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return data;
            }

            @Override
            public void onResponse(Object mReturnObject, Object returnObject) {
                // The shared channels list is cleared and refilled inside the item-count callback,
                // so the adapter's data changes at the moment showFirstPageData asks for the
                // count. A null result leaves the list empty and reports 0.
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {

                    @Override
                    public int getItemCount() {
                        channels.clear();
                        ArrayList<Channel> data = (ArrayList<Channel>) returnObject;
                        if (data == null) {
                            return 0;
                        }
                        channels.addAll(data);
                        return data.size();
                    }
                });
            }

            @Override
            public void onFailure(Object mReturnObject, String msg) {
                // Passing null ends the refresh without updating the list, so the previous
                // channels stay on screen.
                refreshLayout.showFirstPageData(null);
            }
        };
        if (mode == 0) {
            AldeRioApi.getChannelListByType(BaseApplication.getInstance().getUserId(), 2, callback);
        } else if (mode == 1) {
            AldeRioApi.getChannelList(BaseApplication.getInstance().getUserId(), callback);
        }

    }
}
