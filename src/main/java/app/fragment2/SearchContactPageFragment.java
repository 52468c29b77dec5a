/*
 * Shows the complete, paged list of contact search results. appendData adds this category's first
 * batch, handed in through submitPageResult. loadMore fetches further pages of 20 from
 * AldeRioApi.searchContacts and turns each entry of the reply's "list" array into a row with
 * CloudContact.toCloudContact. pageNo tracks the last page shown and is reset together with the
 * base state in resetPage, and replies for an outdated keyword are discarded.
 */
package app.fragment2;

import android.text.TextUtils;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ListItem;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchContactPageFragment extends SearchPageFragment {

    /**
     * Starts at 1 because the first page comes from submitPageResult, so the first loadMore asks
     * for page 2.
     */
    private int pageNo = 1;

    @Override
    protected boolean isLoadComplete() {
        // Only this category's flag counts. pageIndex is 1-based, so pageIndex 2 reads
        // loadedFlags[1].
        return loadedFlags[pageIndex - 1];
    }


    @Override
    protected void loadMore() {
        // Kept so the reply can be matched against the keyword that is current when it arrives.
        final String currentKeyword = keyword;
        if (TextUtils.isEmpty(keyword)) return;
        AldeRioApi.searchContacts(keyword, (pageNo + 1), 20, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(final Object tag, final String lastShowMessage) {
                ToastUtil.showToast(lastShowMessage);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(final Object tag, final JSONObject json) {
                // If the user searched again while this request ran, the reply is dropped and
                // loading more is stopped.
                if (!currentKeyword.equals(keyword)) {
                    refreshLayout.setNoMoreData();
                    return;
                }
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // Rows are parsed and added when the layout asks for the count. pageNo
                        // moves on only at that point, so a failed request leaves the same page to
                        // be asked for again.
                        ArrayList<CloudContact> cis = new ArrayList<>();
                        JSONArray ja = json.optJSONArray("list");
                        for (int i = 0; i < ja.length(); i++) {
                            cis.add(CloudContact.toCloudContact(ja.optJSONObject(i)));
                        }
                        int count = cis.size();
                        items.addAll(cis);
                        pageNo++;
                        onDataChanged();
                        return count;
                    }
                });
            }
        });
    }

    @Override
    protected void appendData(final ArrayList<? extends ListItem> items, final int pageIndex) {
        if (pageIndex != this.pageIndex) return;
        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
            @Override
            public int getItemCount() {
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        ListItem item = items.get(i);
                        // Every item but the last in the batch gets a thin separator, and
                        // positions start again at 0.
                        item.setHasBottomThinLine(i < items.size() - 1);
                        item.setItemPosition(i);
                        SearchContactPageFragment.this.items.add(item);
                    }
                }
                return items != null ? items.size() : 0;
            }
        });
    }

    @Override
    protected void onDataChanged() {

    }

    @Override
    public void resetPage() {
        super.resetPage();
        // Reset so the next search starts paging at page 2 again.
        pageNo = 1;
    }


}
