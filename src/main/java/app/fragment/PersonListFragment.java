/*
 * Shows a searchable, letter-indexed list of AbsModel items in a RecyclerView backed by
 * NormalPersonAdapter. initViews wires everything in order: it registers views in viewFinder under
 * integer keys, builds the recycler view and the adapter from getDataList, and sets up the topbar
 * and search box; subclass data then loads in onSetupData, and only after that is the adapter
 * attached. Typing in the search box filters the adapter, whose filter callback recomputes
 * sticky-header positions. The side letter bar either scrolls to a header, when
 * addHeaderDecoration was called, or filters by first letter. searchActive is derived from
 * hasSearchText and starFilterOn, and hideSearch clears all three so a back press can close the
 * search first.
 */
package app.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.controller.ViewHolder;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.BaseItemDecoration;
import com.calnonia.core.widget.view.CusFameLayout;
import com.calnonia.core.widget.view.EmptyRecyclerView;
import com.calnonia.core.widget.view.SideBar;
import com.calnonia.core.widget.view.StickyHeaderDecoration;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.sidebar.QuickSideBarBubbleView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.IdRes;
import app.res.LayoutIds;
import listener.SideBarListener;

public abstract class PersonListFragment<T extends AbsModel> extends BaseFragment implements NormalPersonAdapter.OnAdapterDataFillingListener<T>,SideBarListener, View.OnClickListener {
    /**
     * 节点查找器
     */
    protected ViewHolder viewFinder = new ViewHolder();
    /**
     * 适配器
     */
    protected NormalPersonAdapter<T> adapter;
    protected InputMethodManager inputMethodManager;
    /**
     * True while either the text search or the side-letter filter is on; updateSearchState
     * recomputes it, and hideSearch uses it to decide whether a back press is consumed.
     */
    protected boolean searchActive = false;
    protected boolean hasSearchText = false;
    protected boolean starFilterOn = false;
    protected SpringView springView;
    protected RecyclerView recyclerView;
    /**
     * 悬浮的头部
     */
    protected BaseItemDecoration headerDecoration;

    /**
     * 侧边字母提示气泡
     */
    protected QuickSideBarBubbleView sideBarBubble;

    @Override
    protected void initViews(View rootView) {
        bindSearchViews();
        // Key 9000 holds the view with id topbar, registered by bindSearchViews, so that call must
        // come first.
        setupTopbar(viewFinder.findViewOfType(9000, Topbar.class));
        bindSearchInput();

        // Subclass data loads after the adapter has already been built from getDataList in
        // bindSearchViews, and before setupAdapter attaches it.
        onSetupData();
        setupAdapter();

        clearSearchFocus();
    }

    private void bindSearchViews() {
        // The keys are plain integers used only as lookup handles in viewFinder; the rest of the
        // class refers to each view by the key paired with its id here.
        viewFinder.putView(findView(IdRes.topbar), 9000);
        viewFinder.putView(findView(IdRes.group_search_rl), 9001);
        viewFinder.putView(findView(IdRes.EditText_Search), 9002);
        viewFinder.putView(findView(IdRes.btn_del_search), 9003);
        viewFinder.putView(findView(IdRes.sideBar), 9005);
        viewFinder.putView(findView(IdRes.ll_search_side), 9006);
        viewFinder.putView(findView(IdRes.et_search_side), 9007);
        viewFinder.putView(findView(IdRes.btn_del_search_side), 9008);
        viewFinder.putView(findView(IdRes.search_parent), 10000);
        viewFinder.putView(findView(IdRes.cus_hide_top_view), 9010);
        viewFinder.putView(findView(IdRes.list_parent), 9999);
        viewFinder.putView(findView(IdRes.block_touch_root), 9998);
        viewFinder.putView(findView(IdRes.btn_del_search_side_frame), 9012);
        // Clicks on this view reach onClick, which clears the side-letter filter.
        viewFinder.findView(9012).setOnClickListener(this);

        // Fetched before the touch listeners below, which use it to hide the keyboard.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Sets recyclerView and its touch listener; setupAdapter and the side-bar scrolling later
        // rely on recyclerView being set.
        initRecyclerView(rootView);

        // createAdapter reads getDataList, so a subclass must have its list ready at this point,
        // or the adapter starts with an empty list.
        adapter = createAdapter();
        adapter.setOnAdapterDataFillingListener(this);
        adapter.setOnFilterResultCallback(new NormalPersonAdapter.OnFilterResultCallback<T>() {
            @Override
            public void filterOk(List<T> results) {
                // Recomputes header positions from the filtered results, so the sticky headers
                // match the rows actually shown.
                updateHeaderLetters(results);
            }
        });

        // 点击列表
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EditText searchEdit = viewFinder.findViewOfType(9002, EditText.class);
                KeyboardUtil.hideKeyboard(activity, searchEdit);
                
                // The adapter parameter shadows the field; the position is checked against the
                // adapter's current data, which may be filtered.
                List<T> dataSource = adapter.getData();
                if (position >= 0 && position < dataSource.size()) {
                    onItemSelected(dataSource.get(position));
                }
            }
        });

        // 快速查找
        viewFinder.findViewOfType(9005, SideBar.class).setOnTouchingLetterChangedListener(this);
        viewFinder.findViewOfType(9005, SideBar.class).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(viewFinder.findViewOfType(9002, EditText.class).getWindowToken(), 0);
                    // Returning false lets the side bar still handle the touch after the keyboard
                    // is hidden.
                    return false;
                }
            });
        
        // 自定义EmptyView
        View customEmptyView = LayoutInflater.from(activity).inflate(LayoutIds.layout_public_empty_view, null);

        // Keeps header views shown while the empty view is displayed.
        adapter.setHeaderAndEmpty(true);

        setEmptyView(customEmptyView);

        // May be null when the layout has no bubble view; every use checks for that.
        sideBarBubble = (QuickSideBarBubbleView) rootView.findViewById(IdRes.sideBarBubble);
    }

    @Override
    public void onTouchingLetterChanged(String letter, boolean isTouching) {
        if (sideBarBubble != null) {
            // Example: ("A", touching) shows the bubble; ("A", released), ("#", touching) and an
            // empty letter all hide it.
            boolean show = !("#".equals(letter) || TextUtils.isEmpty(letter));
            sideBarBubble.setVisibility(show & isTouching ? View.VISIBLE : View.INVISIBLE);
        }
    }
    protected boolean hideSearch() {
        // Returns false when no search is active, so handleBackPressed falls through to the base
        // behaviour.
        if (!searchActive) { return false; }
        searchActive = false;
        starFilterOn = false;
        hasSearchText = false;
        
        inputMethodManager.hideSoftInputFromWindow(viewFinder.findViewOfType(9002, EditText.class).getWindowToken(), 0);
        // Clearing the text also fires the TextWatcher, which refilters with empty text and
        // recomputes searchActive.
        viewFinder.findViewOfType(9002, EditText.class).setText("");
        viewFinder.findView(9006).setVisibility(View.GONE);
        viewFinder.findViewOfType(9005, SideBar.class).reset();
        return true;
    }

    protected void updateSearchState() {
        // Example: text "ab" with no side letter gives true; empty text after a side-letter pick
        // still gives true until onClick clears starFilterOn.
        searchActive = hasSearchText || starFilterOn;
    }

    protected SideBar getSideBar() {
        return viewFinder.findViewOfType(9005, SideBar.class);
    }

    /**
     * 加载数据
     */
    protected abstract void onSetupData();

    protected abstract void setupTopbar(Topbar topbar);

    protected abstract void onItemSelected(T item);

    protected void onAdapterReady() {
    }

    /** Sorts the list in place; returns whether it did. */
    public boolean onSortData(ArrayList<T> list) {
        return false;
    }


    /**
     * 搜索框内容变化后的回调
     */
    protected void onSearchTextChanged(EditText searchEdit, CharSequence s) {
    }

    protected void clearSearchFocus() {
        viewFinder.findView(9002).clearFocus();
    }

    protected void bindSearchInput() {
        // 查找搜索框
        viewFinder.putView(findView(IdRes.group_search_rl), 9001);
        // Registers the same keys as bindSearchViews again, plus the clear button's parent under
        // 9011.
        viewFinder.putView(findView(IdRes.EditText_Search), 9002);
        viewFinder.putView(findView(IdRes.btn_del_search), 9003);

        viewFinder.putView(findView(IdRes.btn_del_search_parent), 9011);

        final View groupSearch = viewFinder.findView(9001);
        final View btnDelSearchRL = viewFinder.findView(9003);
        final View btnDelSearchParent = viewFinder.findView(9011);
        final EditText searchEdit = viewFinder.findViewOfType(9002, EditText.class);
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // 如果界面加载完，listener就自动调用了，这里需要判断数据过滤器有没有创建
                if (adapter != null && getDataList() != null) {
                    adapter.getFilter().filter(s);
                }
                // INVISIBLE keeps the delete button's space in the layout, unlike GONE.
                if (StringUtil.isEmpty(searchEdit.getText().toString())) {// 如果搜索框无内容
                    hasSearchText = false;
                    btnDelSearchRL.setVisibility(View.INVISIBLE);
                } else {
                    hasSearchText = true;
                    btnDelSearchRL.setVisibility(View.VISIBLE);
                }
                updateSearchState();
                onSearchTextChanged(searchEdit, s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        groupSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchEdit.requestFocus();
                inputMethodManager.showSoftInput(searchEdit, 0);
            }
        });

        String searchStr = searchEdit.getText().toString();
        // Sets the initial delete-button state from any text already present, because the watcher
        // fires only on changes.
        if (StringUtil.isEmpty(searchStr)) {
            btnDelSearchRL.setVisibility(View.INVISIBLE);
        }

        btnDelSearchParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which hides the delete button and
                // filters with an empty query.
                searchEdit.setText("");
            }
        });
    }


    @Override
    public boolean handleBackPressed() {
        if (hideSearch()) {
            return true;
        }
        // The base call closes any open menu, but its result is ignored: the back press is
        // consumed only when a search was closed.
        super.handleBackPressed();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.act_abs_person_list;
    }


    /**
     * 内容填充后的处理
     */
    @Override
    public boolean onFillingContentView(BaseViewHolder helper, T item, TextView view) {
        return false;
    }

    /**
     * 填充动态信息后的处理
     */
    @Override
    public boolean onFillingReputation(BaseViewHolder helper, T item, final CusFameLayout fameLayout) {
        return false;
    }

    /**
     * 填充sliding侧滑内容
     */

    @Override
    public boolean onFillingSwipeLayout(BaseViewHolder helper, T item, SwipeLayout swipeLayout) {
        return false;
    }

    /**
     * 根据每项的首字符更新悬浮头部对应的位置
     */
    protected void updateHeaderLetters(List<T> data) {
        if (headerDecoration == null) { return; }
        if (data == null) {
            return;
        }
        // Header views sit before the data rows, so their count shifts every data index to its
        // adapter position.
        int headerViewCount = adapter.getHeaderLayoutCount();
        Map<Integer, String> newHashMap = new HashMap<Integer, String>();

        // Example: one header and first characters A, A, B give {1: "A", 3: "B"}; an entry with an
        // empty first character is skipped without changing lastLetter.
        String lastLetter = "";
        // 遍历所有人
        for (int i = 0; i < data.size(); ++i) {
            T entity = data.get(i);
            String name = entity.getTopChar() + "";

            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (lastLetter.equals("") || !lastLetter.equals(name)) {
                lastLetter = name;
                newHashMap.put(i + headerViewCount, name);
            }
        }
        headerDecoration.setLetterMap(newHashMap);
    }

    /**
     * 只有存在id大于0的记录时才构造SideBar的索引
     */
    protected HashMap<Character, Integer> buildLetterMap(ArrayList<T> persons) {
        // Returns null rather than an empty map when the list is empty or no item has an id above
        // zero; that null is passed on to SideBar.updateLetters.
        HashMap<Character, Integer> letterMap = null;
        boolean needBuildMap = false;
        for (int i = 0; i < persons.size(); ++i) {
            if (persons.get(i).getId() > 0) {
                needBuildMap = true;
                break;
            }
        }
        if (needBuildMap) {
            letterMap = CollectionUtil.buildLetterIndex(persons);
        }
        return letterMap;
    }

    @Override
    public void onSideLetterChanged(String letter, int position, float y) {
        // Any side-letter pick counts as an active search, so a later back press closes it through
        // hideSearch.
        starFilterOn = true;
        updateSearchState();
        viewFinder.findTextView(9007).setText(letter);
        if (headerDecoration != null) {
            String foundFilter = letter;

            if ("星标好友".equals(letter)) {
                // The star label is mapped to the "*" letter used as a key in the header map.
                foundFilter = "*";
            }
            Map<Integer, String> map = headerDecoration.getLetterMap();
            if (map != null) {
                // 如果没有找到，默认滑动到头部之后的第一项
                int offset = recyclerView.getAdapter() instanceof BaseQuickAdapter ?
                    ((BaseQuickAdapter) recyclerView.getAdapter()).getHeaderLayoutCount() : 0;
                // The first matching entry wins; if a letter appears at more than one position,
                // which one is found depends on HashMap iteration order.
                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    if (entry.getValue().equals(foundFilter)) {
                        offset = entry.getKey();
                        break;
                    }
                }
                // 急刹车
                recyclerView.stopScroll();
                // 开始跳转
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(offset, 0);
            }
        }
        else {
            // Without sticky headers, the list is filtered to items whose first letter matches
            // instead of being scrolled.
            adapter.getOnlyFirstAlphaFilter().filter(letter);
        }
        if (sideBarBubble != null) {
            sideBarBubble.setVisibility(View.VISIBLE);
            // The bubble is made visible first and then hidden again for "#"; "*" shows the star,
            // any other letter shows its text, and the bubble is placed at the touch height y.
            if ("#".equals(letter)) { sideBarBubble.setVisibility(View.INVISIBLE); }
            else if ("*".equals(letter)) { sideBarBubble.showStar(); }
            else { sideBarBubble.showLetter(letter); }
            sideBarBubble.setBubbleY(y);
        }
    }

    public void finishFragmentActivity() {
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        // Only the side search's clear button is handled; clicks from any other view are ignored.
        if (view == viewFinder.findView(9012)) {
            // 需要重置过滤器
            viewFinder.findView(9006).setVisibility(View.GONE);
            adapter.getFilter().filter("");
            starFilterOn = false;
            updateSearchState();
        }
    }

    abstract protected ArrayList<T> getDataList();

    /**
     * 创建列表适配器
     */
    protected NormalPersonAdapter<T> createAdapter() {
        ArrayList<T> contractPersons = getDataList();
        // A null list is replaced by a new empty one, so the adapter never receives null.
        ArrayList<T> newContractPersons = contractPersons == null ? new ArrayList<T>() : contractPersons;
        return new NormalPersonAdapter<>(activity, newContractPersons);
    }

    /**
     * 为列表设置adapter
     */
    protected void setupAdapter() {
        // The hook runs before the adapter is attached, so subclasses can still configure it.
        onAdapterReady();

        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化RecyclerView
     */
    protected void initRecyclerView(View rootView) {
        // 下拉刷新
        springView = (SpringView) rootView.findViewById(IdRes.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // 触摸列表时收起软键盘
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(viewFinder.findViewOfType(9002, EditText.class).getWindowToken(), 0);
                    return false;
                }
            });
    }

    protected void refreshList() {
        ArrayList<T> contractPersons = getDataList();
        // Without data nothing is touched, and the current list, side bar and headers stay as they
        // were.
        if (contractPersons == null) { return; }

        final HashMap<Character, Integer> letterMap = buildLetterMap(contractPersons);
        // Order: header positions, then side bar letters, then the adapter's search source and a
        // full redraw.
        refreshData();
        viewFinder.findViewOfType(9005, SideBar.class).updateLetters(null, letterMap);

        adapter.updateSearchDataSource(contractPersons);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the list from getDataList.
     */
    protected void reloadData() {
        refreshList();
    }

    protected void refreshData() {
        // Uses the unfiltered list, so the headers follow the full data even while a filter is
        // active.
        updateHeaderLetters(getDataList());
    }

    /**
     * Until this is called, headerDecoration stays null: header recomputation is skipped, and
     * side-letter picks filter the list instead of scrolling it.
     */
    protected void addHeaderDecoration() {
        // 添加第一个字母标注
        headerDecoration = new StickyHeaderDecoration(activity);
        // Headers are 34 dp tall, converted to pixels for this screen.
        headerDecoration.setHeaderHeight(ScreenUtil.dp2px(activity, 34.0F));
        recyclerView.addItemDecoration(headerDecoration);
    }

    protected void setEmptyView(View emptyView) {
        // EmptyRecyclerView manages its own empty view inside list_parent; otherwise the adapter
        // shows the empty view and its default icon is hidden.
        if (recyclerView instanceof EmptyRecyclerView) {
            ((EmptyRecyclerView) recyclerView).setEmptyView(IdRes.list_parent, emptyView);
        } else {
            adapter.setEmptyView(emptyView);

            // 隐藏默认的empty ICON
            hideEmptyIcon();
        }
    }

    /**
     * 隐藏默认的空白图标
     */
    protected void hideEmptyIcon() {
        View empty = adapter.getEmptyView();
        if (empty == null) {
            return;
        }
        RecyclerViewUtil.hideEmptyIcon(empty);
    }

    /**
     * 隐藏顶部搜索栏。
     */
    protected void hideSearchView() {
        viewFinder.findView(10000).setVisibility(View.GONE);
    }

    /**
     * 隐藏顶部搜索栏，列表移到侧边搜索栏下方。
     */
    protected void hideTopView(){
        viewFinder.findView(10000).setVisibility(View.GONE);
        rootView.findViewById(IdRes.abs_top_shadow).setVisibility(View.GONE);
        // The list container must use RelativeLayout params; the BELOW rule places it under the
        // side search bar's id, so that view needs an id.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewFinder.findView(9999).getLayoutParams();
        params.addRule(RelativeLayout.BELOW,viewFinder.findView(9006).getId());
    }
}
