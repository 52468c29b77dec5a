/*
 * Shows the complete, paged result list of one search category. The first batch arrives through
 * appendData after the base class receives results in submitPageResult. Later batches are fetched
 * from AldeRioApi.searchVirtualHomes when the refresh layout asks to load more. pageNo counts the
 * pages already shown: each fetch asks for pageNo + 1, turns the reply's "list" array into
 * AldeRioInfo rows and then advances pageNo. A reply is dropped if the keyword changed while the
 * request was running, and resetPage sets pageNo back to 1 along with the base class state.
 */
package app.fragment2;

import android.text.TextUtils;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.ListItem;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAldeRioPageFragment extends SearchPageFragment {

    /**
     * Last page number shown. It starts at 1 because the first page comes from submitPageResult,
     * so the first loadMore asks for page 2.
     */
    private int pageNo = 1;

    @Override
    protected boolean isLoadComplete() {
        // Done once this fragment's own category has reported, not all five as in the base class.
        // pageIndex is 1-based here, so pageIndex 3 reads loadedFlags[2].
        return loadedFlags[pageIndex - 1];
    }

    @Override
    protected void loadMore() {
        // Kept so the callback can tell whether the search text changed while the request was
        // running.
        final String currentKeyword = keyword;
        if (TextUtils.isEmpty(keyword)) return;
        boolean isCode = false;
        try {
            // If the keyword tests as a code, it is also sent as the code argument; otherwise that
            // argument is null.
            isCode = StringUtil.isCode(keyword);
        } catch (Exception e) {
        }
        // Asks for 20 results on the page after pageNo; with pageNo at 1 this is page 2.
        AldeRioApi.searchVirtualHomes(8, -1, keyword, isCode ? keyword : null, null, null, (pageNo + 1), 20, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(final Object tag, final String lastShowMessage) {
                ToastUtil.showToast(lastShowMessage);
                // Gives the layout a null provider, the same call the base loadMore makes when
                // nothing is loaded.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(final Object tag, final JSONObject json) {
                // A reply for an older keyword is thrown away and further loading stops, so
                // results of two searches never mix.
                if (!currentKeyword.equals(keyword)) {
                    refreshLayout.setNoMoreData();
                    return;
                }
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // Parsing, appending and the pageNo step run inside the provider, that is,
                        // when the layout asks for the count. The count of new rows goes back to
                        // the layout, which was set to a page size of 20 in initViews.
                        ArrayList<AldeRioInfo> aldeRioInfo = new ArrayList<>();
                        JSONArray ja = json.optJSONArray("list");

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject object = ja.optJSONObject(i);
                            aldeRioInfo.add(new AldeRioInfo(object));
                        }
                        int count = aldeRioInfo.size();
                        items.addAll(aldeRioInfo);
                        // Moves on only after a page has been parsed, so a failed request asks for
                        // the same page again.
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
        // Batches meant for other categories are ignored.
        if (pageIndex != this.pageIndex) return;
        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
            @Override
            public int getItemCount() {
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        ListItem item = items.get(i);
                        // Every item but the last in the batch gets a thin separator, and
                        // positions start again at 0 for each batch.
                        item.setHasBottomThinLine(i < items.size() - 1);
                        item.setItemPosition(i);
                        SearchAldeRioPageFragment.this.items.add(item);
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
        // Back to 1, so load-more for the next search again starts at page 2.
        pageNo = 1;
    }


}
