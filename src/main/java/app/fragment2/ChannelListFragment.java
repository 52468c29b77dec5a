/*
 * Searches channels by the current keyword and feeds the results into the inherited paged list and
 * refresh layout. loadMore sends the ids of the rows already shown, so the next batch can follow
 * them. Each batch, and the per-page results in appendData, pass through
 * refreshLayout.showFirstPageData, whose item-count provider adds the rows and reports how many
 * arrived.
 */
package app.fragment2;

import android.text.TextUtils;

import com.calnonia.util.ToastUtil;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.ListItem;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道展示
 */
public class ChannelListFragment extends SearchPageFragment {
    /**
     * Reads the completion flag of the current page; pageIndex is 1-based, so page 1 maps to
     * loadedFlags[0].
     */
    @Override
    protected boolean isLoadComplete() {
        return loadedFlags[pageIndex - 1];
    }

    @Override
    protected void loadMore() {
        // Captured so the callback can compare it with the keyword at reply time.
        final String requestKeyword = keyword;
        // Joins the ids of the listed rows, e.g. ids 5, 8, 9 give "5,8,9"; with no rows it stays
        // empty.
        String lastIds = "";
        for (int i = 0; i < items.size(); i++) {
            lastIds += items.get(i).getId() + (i == items.size() - 1 ? "" : ",");
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // Asks for 20 channels after lastIds; the remaining arguments are constants.
        AldeRioApi.searchChannelList(
                keyword,
                null,
                null,
                1,
                -1,
                0,
                0L,
                0L,
                0L,
                0L,
                lastIds,
                20,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object error, JSONObject response) {
                        // the keyword changed while the request was running
                        if (!requestKeyword.equals(keyword)) {
                            refreshLayout.setNoMoreData();
                            return;
                        }
                        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                            @Override
                            public int getItemCount() {
                                int count = 0;
                                try {
                                    ArrayList<Channel> networks = new ArrayList<>();
                                    // count is set from the array length before parsing, and rows
                                    // reach items only after the whole array has parsed; a missing
                                    // list gives 0.
                                    JSONArray array = response.optJSONArray("list");
                                    if (array != null) {
                                        count = array.length();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            Channel channel = new Channel(jsonObject);
                                            networks.add(channel);
                                        }
                                    }
                                    items.addAll(networks);
                                    onDataChanged();
                                } catch (Exception e) {
                                }
                                return count;
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object error, String msg) {
                        // Shows the server message and ends the load with no count provider.
                        ToastUtil.show(msg);
                        refreshLayout.showFirstPageData(null);
                    }
                }
        );
    }

    @Override
    protected void appendData(final ArrayList<? extends ListItem> data, int pageIndex) {
        // Results that belong to a page other than the current one are dropped.
        if (pageIndex != this.pageIndex) {
            return;
        }

        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
            @Override
            public int getItemCount() {
                if (data != null && !data.isEmpty()) {
                    for (int i = 0; i < data.size(); i++) {
                        ListItem item = data.get(i);
                        // Every row but the last gets the thick bottom line, and positions restart
                        // at 0 for each batch; e.g. three items get lines at positions 0 and 1
                        // only.
                        item.setHasBottomThickLine(i < data.size() - 1);
                        item.setItemPosition(i);
                        items.add(item);
                    }
                }
                // Null data counts as 0 rows.
                return data == null ? 0 : data.size();
            }
        });
    }

    @Override
    protected void onDataChanged() {

    }


}
