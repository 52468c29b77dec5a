/*
 * Lists message search results for one category in full. The first batch comes through appendData
 * after the base class receives it in submitPageResult. Later batches come from
 * AldeRioApi.searchRmsgs, which gets the comma-joined ids of every row already listed and a limit
 * of 20, with no page number. Each reply's "list" array is turned into Rmsg rows that are added to
 * the shared list, and replies for an outdated keyword are discarded.
 */
package app.fragment2;

import android.text.TextUtils;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.ListItem;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRmsgPageFragment extends SearchPageFragment {

    @Override
    protected boolean isLoadComplete() {
        // Done once this category has reported. pageIndex is 1-based, so pageIndex 4 reads
        // loadedFlags[3].
        return loadedFlags[pageIndex - 1];
    }


    @Override
    protected void loadMore() {
        final String currentKeyword = keyword;
        // Ids of all listed rows joined by commas with no comma at the end; ids 7, 9 and 12 give
        // "7,9,12".
        String ids = "";
        for (int i = 0; i < items.size(); i++) {
            ids += items.get(i).getId() + (i == items.size() - 1 ? "" : ",");
        }
        if (TextUtils.isEmpty(keyword)) return;
        // Unlike the sibling fragments there is no page counter; the request carries the ids
        // already shown and a limit of 20.
        AldeRioApi.searchRmsgs(0, currentKeyword, null, null, null, -1, 0L, 0L, 0L, 0L, ids, 20, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(final Object tag, final String lastShowMessage) {
                ToastUtil.showToast(lastShowMessage);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(final Object tag, final JSONObject json) {
                // A reply for a keyword that is no longer current is dropped, and loading more is
                // stopped.
                if (!currentKeyword.equals(keyword)) {
                    refreshLayout.setNoMoreData();
                    return;
                }
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // count is the array length, taken before the entries are parsed; if
                        // "list" is missing, 0 is returned.
                        int count = 0;
                        try{
                            ArrayList<Rmsg> rmsgs = new ArrayList<Rmsg>();
                            JSONArray ja = json.optJSONArray("list");
                            if(ja != null) {
                                count = ja.length();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jsonObject = ja.getJSONObject(i);
                                    rmsgs.add(new Rmsg(jsonObject));
                                }
                            }
                            // Rows are added only after every entry has parsed, so a parse error
                            // adds no rows from this reply.
                            items.addAll(rmsgs);
                            onDataChanged();

                        }catch (Exception e){

                        }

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
                        // Separators here are thick, not thin: every item but the last gets one,
                        // and positions start again at 0 for each batch.
                        item.setHasBottomThickLine(i < items.size() - 1);
                        item.setItemPosition(i);
                        SearchRmsgPageFragment.this.items.add(item);
                    }
                }
                return items != null ? items.size() : 0;
            }
        });
    }

    @Override
    protected void onDataChanged() {

    }

}
