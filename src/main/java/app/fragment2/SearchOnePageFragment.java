/*
 * Shows only the first batch of results for its category. Automatic load-more is turned off and
 * isLoadComplete always returns true, so the empty view appears as soon as this category reports
 * no rows. Only batches whose pageIndex matches this fragment are added, each in full, with a thin
 * line under every item but the last.
 */
package app.fragment2;

import android.text.TextUtils;
import android.view.View;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.ListItem;

import java.util.ArrayList;

public class SearchOnePageFragment extends SearchPageFragment {
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Must run after super.initViews, which creates refreshLayout.
        refreshLayout.setAutoLoadMoreEnable(false);
    }

    @Override
    protected boolean isLoadComplete() {
        // No further pages exist here, so an empty list already counts as a finished search.
        return true;
    }

    @Override
    protected void loadMore() {
        String ids = "";
        for (int i = 0; i < items.size(); i++) {
            ids += items.get(i).getId() + (i == items.size() - 1 ? "" : ",");
        }
        if (TextUtils.isEmpty(keyword)) return;
    }

    @Override
    protected void appendData(final ArrayList<? extends ListItem> items, int pageIndex) {
        // Results for any other category are ignored.
        if (pageIndex != this.pageIndex) return;
        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
            @Override
            public int getItemCount() {
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        ListItem item = items.get(i);
                        // For a batch of 3, items 0 and 1 get a thin line and item 2 gets none.
                        item.setHasBottomThinLine(i < items.size() - 1);
                        item.setItemPosition(i);
                        SearchOnePageFragment.this.items.add(item);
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
