/*
 * Abstract Android screen that shows a searchable, letter-indexed list of models and lets the user
 * pick a row. bindViews runs setup in a fixed order: it stores views in viewRegistry under numeric
 * keys and creates the adapter, then sets up the top bar and wires the search box. After that it
 * calls the subclass's initData, attaches the adapter and clears search focus. Typing filters the
 * list through the adapter's filter. Touching a side-bar letter either scrolls to that letter's
 * section, when a sticky header decoration exists, or filters by first letter. Two flags, for
 * typed text and for a chosen letter, make up searchActive, so the back button leaves search
 * before it closes the screen.
 */
package com.calnonia.core.widget.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

import listener.SideBarListener;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;

public abstract class AbsSearchablePersonListActivity<T extends AbsModel> extends BaseActivity implements NormalPersonAdapter.OnAdapterDataFillingListener<T>,
        SideBarListener, View.OnClickListener {
    protected RecyclerView recyclerView;
    protected SpringView springView;

    protected QuickSideBarBubbleView sideBarBubble;

    protected View emptyTipView;
    protected BaseItemDecoration sectionDecoration;
    /**
     * Maps integer keys to views; every later lookup uses these keys, so a key must be put before
     * any code finds it by that key.
     */
    protected ViewHolder viewRegistry = new ViewHolder();

    protected InputMethodManager inputMethodManager;
    protected View topShadow;

    /**
     * Derived by updateSearchState as hasSearchText OR letterSelecting; exitSearchMode reads it to
     * decide whether back should be consumed.
     */
    protected boolean searchActive = false;
    protected boolean hasSearchText = false;
    protected boolean letterSelecting = false;

    protected NormalPersonAdapter<T> adapter;

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_abs_person_list;
    }

    @Override
    protected void bindViews(View view) {
        // Order matters: initViews creates the adapter before initData runs, so initData can use
        // it. setupAdapter attaches the adapter only after initData, and clearSearchFocus runs
        // last so the search box starts unfocused.
        initViews();
        setupTopbar(viewRegistry.findViewOfType(9000, Topbar.class));
        // Puts keys 9001–9003 again and adds key 9011 for the clear-text button's parent.
        bindSearchBox();
        initData();
        setupAdapter();
        clearSearchFocus();
    }

    private void initViews() {
        viewRegistry.putView(findView(IdRes.topbar), 9000);
        viewRegistry.findViewOfType(9000, Topbar.class).getLine().setVisibility(View.GONE);
        // 搜索部分
        viewRegistry.putView(findView(IdRes.group_search_rl), 9001);
        viewRegistry.putView(findView(IdRes.EditText_Search), 9002);
        viewRegistry.putView(findView(IdRes.btn_del_search), 9003);
        // 字母部分
        viewRegistry.putView(findView(IdRes.sideBar), 9005);
        viewRegistry.putView(findView(IdRes.ll_search_side), 9006);
        viewRegistry.putView(findView(IdRes.et_search_side), 9007);
        viewRegistry.putView(findView(IdRes.btn_del_search_side), 9008);
        //recyclerview
        viewRegistry.putView(findView(IdRes.search_parent), 10000);
        viewRegistry.putView(findView(IdRes.cus_hide_top_view), 9010);
        viewRegistry.putView(findView(IdRes.list_parent), 9999);
        viewRegistry.putView(findView(IdRes.block_touch_root), 9998);

        viewRegistry.putView(findView(IdRes.btn_del_search_side_frame), 9012);
        viewRegistry.findView(9012).setOnClickListener(this);

        inputMethodManager = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
        topShadow = findViewById(IdRes.abs_top_shadow);
        //初始化RecyclerView，交给子类进行设置
        initRecyclerView();
        //Adapter相关

        adapter = createAdapter();
        adapter.setOnAdapterDataFillingListener(this);
        adapter.setOnFilterResultCallback(new NormalPersonAdapter.OnFilterResultCallback<T>() {
            @Override
            public void filterOk(List<T> dataList) {
                // Rebuilds section titles from the filtered list so that sticky headers and letter
                // jumps match the rows now shown.
                buildSectionIndex(dataList);
                onFilterResult(dataList);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                KeyboardUtil.hideKeyboard(self, viewRegistry.findViewOfType(9002, EditText.class));
                List<T> list = adapter.getData();
                // Ignores positions outside the current data, which can happen when a tap lands
                // after the list has been filtered.
                if (position < 0 || position >= list.size())
                    return;
                onItemSelected(list.get(position));
            }
        });

        viewRegistry.findViewOfType(9005, SideBar.class).setOnTouchingLetterChangedListener(this);
        viewRegistry.findViewOfType(9005, SideBar.class).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.findViewOfType(9002, EditText.class).getWindowToken(), 0);
                // Returning false lets the side bar still handle the touch; the listener only
                // closes the keyboard first.
                return false;
            }
        });
        View inflate = LayoutInflater.from(self).inflate(LayoutIds.layout_public_empty_view, null);
        emptyTipView = inflate.findViewById(IdRes.rl_tip);
        onBindEmptyTip((TextView) emptyTipView.findViewById(IdRes.tv_tip));
        // Lets header views stay visible while the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        // Adds the inflated empty layout either to an EmptyRecyclerView or to the adapter; see
        // setEmptyView.
        setEmptyView(inflate);
        sideBarBubble = findViewById(IdRes.sideBarBubble);
        applySearchStyle();
    }

    protected SideBar getSideBar() {
        return viewRegistry.findViewOfType(9005, SideBar.class);
    }

    protected abstract void initData();

    @Override
    public void onTouchingLetterChanged(final String letter, int index, float yOffset) {
        // A chosen letter counts as an active search, so back will exit search mode.
        letterSelecting = true;
        updateSearchState();
        viewRegistry.findTextView(9007).setText(letter);
        if (sectionDecoration != null) {
            Map<Integer, String> map = sectionDecoration.getTitles();
            if (null != map) {
                //该字母首次出现的位置
                int firstPos = 0;
                if (recyclerView.getAdapter() instanceof BaseQuickAdapter) {
                    BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                    int headerLayoutCount = adapter.getHeaderLayoutCount();
                    firstPos += headerLayoutCount;
                }
                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    if (entry.getValue().equals(letter)) {
                        // Keys from buildSectionIndex already include the header count, so the key
                        // replaces the default and is not added to it.
                        firstPos = (int) entry.getKey();
                        break;
                    }
                }
                // Stops any fling first so that the jump is not overridden by the running scroll.
                recyclerView.stopScroll();
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstPos, 0);
            }
        } else {
            // With no section decoration, positions can't be looked up, so the list is filtered to
            // entries with this first letter.
            adapter.getOnlyFirstAlphaFilter().filter(letter);
        }
        if (sideBarBubble != null) {
            sideBarBubble.setVisibility(View.VISIBLE);
            // "#" hides the bubble, "*" shows a star, and any other letter is shown as text.
            if ("#".equals(letter)) {
                sideBarBubble.setVisibility(View.INVISIBLE);
            } else if ("*".equals(letter)) {
                sideBarBubble.showStar();
            } else {
                sideBarBubble.setLetter(letter);
            }
            sideBarBubble.setOffset(yOffset);
        }
    }

    protected void initRecyclerView() {
        springView = findViewById(IdRes.swipeRefreshLayout);
        recyclerView = findViewById(IdRes.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // 滑动优化
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the list closes the keyboard; returning false keeps scrolling and
                // clicks working.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.findViewOfType(9002, EditText.class).getWindowToken(), 0);
                return false;
            }
        });
    }

    public void applySearchStyle() {
        viewRegistry.findView(9001).setBackgroundColor(Color.WHITE);
        viewRegistry.findView(9002).setBackgroundResource(DrawableRes.public_search_edit_bg_gray);
    }

    /** Sets up the top bar; screens do it here or in initTopbar. */
    protected void setupTopbar(Topbar topbar) {
        initTopbar(topbar);
    }

    protected void initTopbar(Topbar topbar) {
    }

    protected void onBindEmptyTip(TextView textView) {

    }

    protected void onFilterResult(List<T> result) {

    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // While loading is hidden the empty tip is hidden too; stopLoading shows it again.
        this.emptyTipView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        this.emptyTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onFillingReputation(BaseViewHolder helper, T item, CusFameLayout fameLayout) {
        return false;
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder helper, T item, TextView textView) {
        return false;
    }


    protected void addHeaderView(View view) {
        adapter.addHeaderView(view);
    }

    protected void refreshIndex() {
        buildSectionIndex(getDataList());
    }

    /**
     * Returns true only if a search was active and has now been cleared. Setting the text to ""
     * fires the TextWatcher, which refilters with an empty query and recomputes searchActive from
     * the flags reset just above.
     */
    protected boolean exitSearchMode() {
        if (!searchActive)
            return false;
        searchActive = false;
        letterSelecting = false;
        hasSearchText = false;
        inputMethodManager.hideSoftInputFromWindow(viewRegistry.findViewOfType(9002, EditText.class).getWindowToken(), 0);
        viewRegistry.findViewOfType(9002, EditText.class).setText("");
        viewRegistry.findView(9006).setVisibility(View.GONE);
        viewRegistry.findViewOfType(9005, SideBar.class).reset();
        return true;
    }

    /**
     * Records the adapter position of each row whose top character differs from the previous
     * non-empty one. Example: 1 header and rows A, A, B gives {1:"A", 3:"B"}. Rows with an empty
     * title are skipped and don't reset the previous title.
     */
    protected void buildSectionIndex(List<T> mDataList) {
        if (sectionDecoration != null) {
            // A null list leaves the old titles in place instead of clearing them.
            if (null == mDataList) {
                return;
            }
            int firstPos = adapter.getHeaderLayoutCount();
            String pre = "";
            Map<Integer, String> map = new HashMap<>();
            for (int j = 0; j < mDataList.size(); j++) {
                String title = "" + mDataList.get(j).getTopChar();
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                if (pre.equals("") || !pre.equals(title)) {
                    map.put(firstPos + j, title);
                    pre = title;
                }
            }
            sectionDecoration.setTitles(map);
        }
    }

    protected void addSectionDecoration() {
        // Adds nothing if any decoration is already present. In that case sectionDecoration stays
        // null, and letter touches filter the list instead of scrolling it.
        if (recyclerView.getItemDecorationCount() > 0) {
            return;
        }
        sectionDecoration = new StickyHeaderDecoration(this);
        // Each sticky header is 34dp tall, converted to pixels for this screen.
        sectionDecoration.setHeaderHeight(ScreenUtil.dp2px(this, 34.0F));
        recyclerView.addItemDecoration(sectionDecoration);
    }

    /**
     * 准备用于sidebar的map 后面的功能需调用
     *
     * @return null if no need sidebar
     */
    @Nullable
    protected HashMap<Character, Integer> buildIndexMap(ArrayList<T> dataList) {
        // The side-bar index map is built only when at least one item has a positive id. Otherwise
        // null is returned and the side bar gets no map.
        boolean hasDateFromNet = false;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getId() > 0L) {
                hasDateFromNet = true;
                break;
            }
        }
        if (hasDateFromNet) {
            return CollectionUtil.createIndexMap(dataList);
        }
        return null;
    }

    protected void bindSearchBox() {
        viewRegistry.putView(findView(IdRes.group_search_rl), 9001);
        viewRegistry.putView(findView(IdRes.EditText_Search), 9002);
        viewRegistry.putView(findView(IdRes.btn_del_search), 9003);
        viewRegistry.putView(findView(IdRes.btn_del_search_parent), 9011);

        final View searchGroup = viewRegistry.findView(9001);
        final View del_search = viewRegistry.findView(9003);
        final View btn_del_search_parent = viewRegistry.findView(9011);
        final EditText searchEdit = viewRegistry.findViewOfType(9002, EditText.class);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Every change in text refilters the adapter; this is skipped until both the
                // adapter and a data list exist.
                if (adapter != null && getDataList() != null) {
                    adapter.getFilter().filter(cs);
                }
                // The clear button shows only while text is present, and hasSearchText follows the
                // same test.
                if (StringUtil.isEmpty(searchEdit.getText().toString())) {
                    hasSearchText = false;
                    del_search.setVisibility(View.INVISIBLE);
                } else {
                    hasSearchText = true;
                    del_search.setVisibility(View.VISIBLE);
                }
                updateSearchState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere in the search group focuses the field and opens the keyboard.
                searchEdit.requestFocus();
                inputMethodManager.showSoftInput(searchEdit, 0);
            }
        });

        // Sets the clear button's first state, since the watcher only runs on later changes.
        if (StringUtil.isEmpty(searchEdit.getText().toString())) {
            del_search.setVisibility(View.INVISIBLE);
        }

        btn_del_search_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, which restores the full list and hides this
                // button.
                searchEdit.setText("");
            }
        });
    }

    protected void hideSearchParent() {
        viewRegistry.findView(10000).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press ends an active search; only a back press with no search active
        // closes the screen.
        if (exitSearchMode()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Hiding the keyboard is wrapped so that any failure here still lets finish() run.
        try {
            inputMethodManager.hideSoftInputFromWindow(viewRegistry.findViewOfType(9002, EditText.class).getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public void onTouchStateChanged(String topChar, boolean visibility) {
        if (sideBarBubble != null) {
            if ("#".equals(topChar)
                    || TextUtils.isEmpty(topChar)) {
                // "#" or an empty character always hides the bubble, whatever visibility the side
                // bar asked for.
                visibility = false;
            }
            sideBarBubble.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public boolean onFillingSwipeLayout(BaseViewHolder helper, T item, SwipeLayout swipeLayout) {
        return false; //default return false;
    }

    protected abstract ArrayList<T> getDataList();

    /** Sorts or filters the list in place before it is shown; returns whether it did. */
    public boolean onSortData(ArrayList<T> list) {
        return false;
    }

    /** A row was chosen;
 screens handle it here, in onItemClicked or in onItemClick. */
    protected void onItemSelected(T person) {
        onItemClicked(person);
    }

    protected void onItemClicked(T person) {
        onItemClick(person);
    }

    protected void onItemClick(T person) {
    }

    protected NormalPersonAdapter<T> createAdapter() {
        // May run before initData has loaded data, so null becomes an empty list so the adapter
        // always has a list.
        ArrayList<T> dataList = getDataList();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return new NormalPersonAdapter<>(self, dataList);
    }

    protected void setupAdapter() {
        // Gives subclasses a chance to configure the adapter before it is attached to the
        // RecyclerView.
        initAdapterExtras();
        recyclerView.setAdapter(adapter);
    }

    protected void initAdapterExtras() {
    }

    protected void refreshData() {
        // Returns without changes while no data is available.
        ArrayList<T> allFamiliar = getDataList();
        if (null == allFamiliar) {
            return;
        }

        // Order: side-bar index, then section titles, then side bar, then adapter data, then a
        // redraw; the side bar and headers then match the new list.
        HashMap<Character, Integer> mIndexMap = buildIndexMap(allFamiliar);
        refreshIndex();
        viewRegistry.findViewOfType(9005, SideBar.class).setIndex(null, mIndexMap);
        adapter.updateSearchDataSource(allFamiliar);
        adapter.notifyDataSetChanged();
    }


    protected void setEmptyView(View emptyView) {
        // An EmptyRecyclerView shows the empty layout inside the list_parent container; otherwise
        // the adapter shows it in place of rows.
        if (this.recyclerView instanceof EmptyRecyclerView) {
            ((EmptyRecyclerView) this.recyclerView).addEmptyView(IdRes.list_parent, emptyView);
        } else {
            adapter.setEmptyView(emptyView);
        }
    }

    protected void updateEmptyView() {
        // Does nothing when the adapter has no empty view; otherwise passes it to
        // RecyclerViewUtil.hideView.
        View emptyView = adapter.getEmptyView();
        if (emptyView == null) {
            return;
        }
        RecyclerViewUtil.hideView(emptyView);
    }

    protected void clearSearchFocus() {
        viewRegistry.findView(9002).clearFocus();
    }


    @Override
    public void onClick(View view) {
        // The side clear frame ends letter selection: it hides the letter box, sends an empty
        // query to the filter to bring back every row, and recomputes searchActive.
        if (view == viewRegistry.findView(9012)) {
            viewRegistry.findView(9006).setVisibility(View.GONE);
            adapter.getFilter().filter("");
            letterSelecting = false;
            updateSearchState();
        }
    }

    protected void updateSearchState() {
        // Search stays active while either typed text or a side-bar letter is in effect.
        searchActive = hasSearchText || letterSelecting;
    }
}
