/*
 * Base fragment for one tab of a search screen. It keeps the rows in a list backed by a
 * SearchMultipleTypeAdapter inside a CusCanRefreshLayout, and shows an empty view when nothing was
 * found. Results arrive through submitPageResult or submitPageResultIndexed, tagged with a
 * category pageIndex. Each call marks that category as reported, lets appendData add rows, sorts
 * all rows by search type, then refreshes the adapter and the empty view. The base appendData
 * builds a summary with a header, at most three items and a "more" entry per category; subclasses
 * override appendData, loadMore and isLoadComplete to list one category in full.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.ListItem;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchMultipleTypeAdapter;
import com.calnonia.ismpbc.util.RmsgDataChangeHelper;

import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchPageFragment extends BaseFragment {

    /**
     * Category this fragment shows, read from the arguments; it is 0 when the key is missing.
     * Subclasses treat it as 1-based.
     */
    protected int pageIndex;

    protected CusCanRefreshLayout refreshLayout;
    protected SearchMultipleTypeAdapter adapter;
    /**
     * The adapter works on this same list, so any change must be followed by notifyDataSetChanged.
     */
    protected ArrayList<ListItem> items = new ArrayList<>();

    protected View emptyView;
    /**
     * Empty until results are submitted, and resetPage empties it again; while it is empty,
     * subclass loadMore returns without a request.
     */
    protected String keyword = "";

    /**
     * One flag per result category, set once that category delivers a non-null list. Five
     * categories are expected.
     */
    protected boolean[] loadedFlags = new boolean[5];

    private void updateEmptyView() {
        // The empty view shows only after loading has finished with no rows, so it does not appear
        // while results are still coming.
        if (items.isEmpty() && isLoadComplete()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initEmptyView(View contentView) {
        emptyView = contentView.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        TextView tv = (TextView) contentView.findViewById(R.id.tv_des);
        tv.setText("暂未搜索到相关内容");
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View contentView) {
        refreshLayout = (CusCanRefreshLayout) contentView.findViewById(R.id.cus_can_refresh_layout);
        // Pull-to-refresh is off; both listener callbacks only load more.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRefresh() {
                loadMore();
            }
        });
        // Runs before the adapter is created, so overrides must not use the adapter here.
        onDataChanged();
        adapter = new SearchMultipleTypeAdapter(activity, items);
        adapter.setHighlightPosition(3);
        refreshLayout.setAdapter(adapter);
        // Delayed by 500 ms so the list has its place on screen. The adapter gets the list's top
        // screen y and that y plus the list's height.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] position = new int[2];
                refreshLayout.getLocationOnScreen(position);
                adapter.setDisplayMode(position[1]);
                adapter.setDisplayIndex(position[1] + refreshLayout.getHeight());
            }
        }, 500L);
        // Must run before any result is submitted, because updateEmptyView and resetPage use
        // emptyView.
        initEmptyView(contentView);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_search_all_one_page;
    }

    protected boolean isLoadComplete() {
        // True only if every category has reported; a single false flag out of five keeps the
        // empty view hidden.
        boolean result = true;
        for (int i = 0; i < loadedFlags.length; i++) {
            result &= loadedFlags[i];
        }
        return result;
    }

    protected void loadMore() {
        // Fetches nothing and only tells the layout the load is over; subclasses replace this with
        // a real request.
        refreshLayout.showFirstPageData(null);
    }

    protected void appendData(ArrayList<? extends ListItem> data, int pageIndex) {
        if (data != null && !data.isEmpty()) {
            // Each category gets a title header, up to three items, and a "more" entry if it had
            // more than three. For example, 5 results give: header, 3 items, "more" header.
            HeaderItem header = new HeaderItem(titleHeaderType(pageIndex));
            items.add(header);
            int count = Math.min(data.size(), 3);
            for (int i = 0; i < count; i++) {
                ListItem item = data.get(i);
                // Thick separators between the items shown, none under the last. Of three shown
                // items, the first two get one.
                item.setHasBottomThickLine(i < count - 1);
                item.setItemPosition(i);
                items.add(item);
            }
            if (data.size() > 3) {
                HeaderItem moreHeader = new HeaderItem(moreHeaderType(pageIndex));
                items.add(moreHeader);
            }
        }
        refreshLayout.showFirstPageData(null);
    }

    public void resetPage() {
        // Stops loading first, then clears the keyword, rows and flags so the next search starts
        // from nothing.
        refreshLayout.setNoMoreData();
        keyword = "";
        onDataChanged();
        items.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        for (int i = 0; i < loadedFlags.length; i++) {
            loadedFlags[i] = false;
        }
    }

    /**
     * Expects a 1-based pageIndex: pageIndex 1 sets loadedFlags[0]. A null list leaves the flag as
     * it was, while an empty list marks the category as done. An index outside 1 to 5 throws
     * before appendData runs, and the catch ends the call with no rows added.
     */
    public void submitPageResult(String keyword, ArrayList<? extends ListItem> data, int pageIndex) {
        this.keyword = keyword;
        try {
            // The OR keeps a category marked once it has reported, even if a later call passes
            // null.
            loadedFlags[pageIndex - 1] |= (data != null);
            appendData(data, pageIndex);
            // Collections.sort is stable, so rows with equal search types keep the order they were
            // added in.
            sortItems();
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            onDataChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Intents without an action are ignored; the others are passed to RmsgDataChangeHelper
        // together with the adapter.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        RmsgDataChangeHelper.getInstance().handleIntent(intent, adapter);
    }

    /**
     * Same as submitPageResult, but pageIndex is used as a 0-based index into loadedFlags;
     * appendData still gets the same value.
     */
    public void submitPageResultIndexed(String keyword, ArrayList<? extends ListItem> data, int pageIndex) {
        this.keyword = keyword;
        try {
            loadedFlags[pageIndex] |= (data != null);
            appendData(data, pageIndex);
            sortItems();
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            onDataChanged();
        } catch (Exception e) {
        }
    }

    protected void sortItems() {
        // Built once and reused; it sorts rows by ascending getSearchType.
        if (comparator == null) {
            comparator = new Comparator<ListItem>() {
                @Override
                public int compare(ListItem lhs, ListItem rhs) {
                    if (lhs.getSearchType() < rhs.getSearchType()) {
                        return -1;
                    } else if (lhs.getSearchType() > rhs.getSearchType()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        Collections.sort(items, comparator);
    }

    protected Comparator<ListItem> comparator;

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            pageIndex = bundle.getInt("BUNDLE_KEY_PAGE_INDEX", 0);
        }
    }

    /**
     * Search type of the item shown after the first results of a page.
     */
    private int moreHeaderType(int pageIndex) {
        if (pageIndex == 1) {
            return 8;
        } else if (pageIndex == 4) {
            return 26;
        } else if (pageIndex == 3) {
            return 20;
        } else if (pageIndex == 2) {
            return 11;
        } else if (pageIndex == 5) {
            return 29;
        }
        return 8;
    }

    /**
     * Search type of the header shown above the results of a page.
     */
    private int titleHeaderType(int pageIndex) {
        if (pageIndex == 1) {
            return 6;
        } else if (pageIndex == 4) {
            return 24;
        } else if (pageIndex == 3) {
            return 18;
        } else if (pageIndex == 2) {
            return 9;
        } else if (pageIndex == 5) {
            return 27;
        }
        return 6;
    }

    protected void onDataChanged() {

    }

    /**
     * Placeholder row used for section headers and "more" entries. Its item type equals its search
     * type, and its id is always 0.
     */
    private class HeaderItem implements ListItem {
        private boolean thinBottomLine = false;
        private boolean thickBottomLine = false;
        private int position = 0;
        private int searchType;

        public HeaderItem(int searchType) {
            this.searchType = searchType;
        }

        @Override
        public int getItemPosition() {
            return position;
        }

        @Override
        public int getItemType() {
            return getSearchType();
        }

        @Override
        public int getSearchType() {
            return searchType;
        }

        @Override
        public boolean hasThickBottomLine() {
            return thickBottomLine;
        }

        @Override
        public boolean hasThinBottomLine() {
            return thinBottomLine;
        }

        @Override
        public void setHasBottomThickLine(boolean thikBottomLine) {
            this.thickBottomLine = thikBottomLine;
        }

        @Override
        public void setHasBottomThinLine(boolean thinBottomLine) {
            this.thinBottomLine = thinBottomLine;
        }

        @Override
        public void setItemPosition(int position) {
            this.position = position;
        }

        @Override
        public long getId() {
            return 0;
        }
    }
}
