/*
 * Abstract base screen for a searchable person list with a letter side bar, built on a refresh
 * layout whose pull-to-refresh is turned off. bindViews runs a fixed sequence: cache views and
 * build and wire the adapter, set up the top bar, wire the search field, run the subclass hook,
 * then attach the adapter. Views are stored in viewHelper under integer keys (9002 is the search
 * field, 9005 the side bar) and looked up from many methods. searchActive is always recomputed as
 * hasSearchText or letterSelected, and dismissSearch clears all three flags. Touching a letter
 * scrolls to that section when sectionIndexView is set, and filters the list by first letter
 * otherwise.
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

import androidx.recyclerview.widget.LinearLayoutManager;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.controller.ViewHolder;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.BaseItemDecoration;
import com.calnonia.core.widget.view.CusFameLayout;
import com.calnonia.core.widget.view.SideBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.sidebar.QuickSideBarBubbleView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import listener.SideBarListener;

public abstract class AbsPersonListActivity<T extends AbsModel> extends BaseActivity
        implements NormalPersonAdapter.OnAdapterDataFillingListener<T>, SideBarListener,
        View.OnClickListener {
    /**
     * Integer-keyed cache of this screen's views; initViews and initSearchBar fill it, and every
     * later lookup reads it.
     */
    protected ViewHolder viewHelper = new ViewHolder();
    protected InputMethodManager inputMethodManager;
    protected NormalPersonAdapter<T> personAdapter;
    protected QuickSideBarBubbleView bubbleView;
    /**
     * Derived from hasSearchText and letterSelected by updateSearchActive; a true value makes the
     * back key clear the search instead of leaving.
     */
    protected boolean searchActive = false;
    protected boolean hasSearchText = false;
    protected boolean letterSelected = false;
    protected CusCanRefreshLayout refreshLayout;
    /**
     * Optional row decoration mapping adapter positions to letters; when it stays null, letter
     * touches filter the list instead of scrolling it.
     */
    protected BaseItemDecoration sectionIndexView;
    protected View emptyTipView;
    protected View topShadowView;

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_abs_person_list_use_can_refresh_layout;
    }

    @Override
    protected void bindViews(View convertView) {
        // Must run first, because the later steps read views cached here and use personAdapter,
        // which is created here.
        initViews();

        initTopbar(viewHelper.findViewOfType(9000, Topbar.class));

        initSearchBar();

        initExtra();

        // Comes after initExtra, so headers or a sectionIndexView that the subclass sets up are in
        // place before the adapter is attached.
        bindAdapter();

        clearSearchFocus();
    }

    private void initViews() {
        // views are cached in viewHelper under fixed integer keys
        viewHelper.putView(findView(IdRes.topbar), 9000);
        viewHelper.findViewOfType(9000, Topbar.class).getLine().setVisibility(View.GONE);
        viewHelper.putView(findView(IdRes.group_search_rl), 9001);
        viewHelper.putView(findView(IdRes.EditText_Search), 9002);
        viewHelper.putView(findView(IdRes.btn_del_search), 9003);
        viewHelper.putView(findView(IdRes.sideBar), 9005);
        viewHelper.putView(findView(IdRes.ll_search_side), 9006);
        viewHelper.putView(findView(IdRes.et_search_side), 9007);
        viewHelper.putView(findView(IdRes.btn_del_search_side), 9008);
        viewHelper.putView(findView(IdRes.search_parent), 10000);
        viewHelper.putView(findView(IdRes.cus_hide_top_view), 9010);
        viewHelper.putView(findView(IdRes.list_parent), 9999);
        viewHelper.putView(findView(IdRes.block_touch_root), 9998);
        viewHelper.putView(findView(IdRes.btn_del_search_side_frame), 9012);
        // This frame's click is handled in onClick, which clears the letter filter.
        viewHelper.findView(9012).setOnClickListener(this);
        // Kept for the touch listeners, dismissSearch and finish, which all hide the keyboard
        // through it.
        inputMethodManager = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
        topShadowView =  findViewById(IdRes.abs_top_shadow);
        initRecyclerView();
        personAdapter = createAdapter();
        personAdapter.setOnAdapterDataFillingListener(this);
        // Each filter result rebuilds the section map from the filtered rows, so letter jumps land
        // on positions in the list actually shown.
        personAdapter.setOnFilterResultCallback(new NormalPersonAdapter.OnFilterResultCallback<T>() {
            @Override
            public void filterOk(List<T> data) {
                updateSectionIndexFrom(data);
                onFilterResultReady(data);
            }
        });
        personAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                KeyboardUtil.hideSoftInput(self, viewHelper.findViewOfType(9002, EditText.class));
                List<T> data = adapter.getData();
                // Guards against a position that no longer fits the adapter's data, for example
                // after a refilter has shrunk it.
                if (position >= 0 && position < data.size()) {
                    onItemClicked(data.get(position));
                }
            }
        });

        viewHelper.findViewOfType(9005, SideBar.class).setOnTouchingLetterChangedListener(this);
        viewHelper.findViewOfType(9005, SideBar.class).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the side bar still handles the touch; hiding the keyboard is
                // only a side effect.
                inputMethodManager.hideSoftInputFromWindow(viewHelper.findViewOfType(9002, EditText.class).getWindowToken(), 0);
                return false;
            }
        });

        View emptyView = LayoutInflater.from(self).inflate(LayoutIds.layout_public_empty_view, null);
        emptyTipView = emptyView.findViewById(IdRes.rl_tip);
        // 当没有数据时，默认显示头部
        personAdapter.setHeaderAndEmpty(true);
        // The empty view is built from its own layout with no parent; its tip view is kept in
        // emptyTipView so subclasses can reach it.
        setEmptyView(emptyView);

        bubbleView = findViewById(IdRes.sideBarBubble);

        applySearchStyle();
    }

    public void applySearchStyle() {
        viewHelper.findView(9001).setBackgroundColor(Color.WHITE);
        viewHelper.findView(9002).setBackgroundResource(DrawableRes.public_search_edit_bg_gray);
    }

    protected void initRecyclerView() {
        refreshLayout = findViewById(IdRes.cus_can_refresh_layout);
        // Refreshing is off; the layout is used only to host the RecyclerView.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(viewHelper.findViewOfType(9002, EditText.class).getWindowToken(), 0);
                return false;
            }
        });
    }

    protected void reloadData() {
        ArrayList<T> list = getDataList();
        // A null list leaves the current index and adapter contents untouched.
        if (list == null)
            return;
        HashMap<Character, Integer> letterIndexes = buildLetterIndex(list);
        updateSectionIndex();
        // The side bar gets a null letter map when buildLetterIndex finds no item with a positive
        // id.
        viewHelper.findViewOfType(9005, SideBar.class).updateLetters(null, letterIndexes);
        personAdapter.updateSearchDataSource(list);
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Returns letter positions only if at least one item has getId() > 0. An empty list, or one
     * whose ids are all 0 or below, gives null.
     */
    protected HashMap<Character, Integer> buildLetterIndex(ArrayList<T> list) {
        boolean hasLocalContact = false;
        for (int i=0;i<list.size();i++) {
            if (list.get(i).getId() > 0) {
                hasLocalContact = true;
                break;
            }
        }
        if (hasLocalContact) {
            return CollectionUtil.getLetterPositions(list);
        }
        return null;
    }

    protected void clearSearchFocus() {
        viewHelper.findView(9002).clearFocus();
    }

    /**
     * Caches the search bar views again under the same keys as initViews and adds the clear
     * button's parent under 9011.
     */
    protected void initSearchBar() {
        viewHelper.putView(findView(IdRes.group_search_rl), 9001);
        viewHelper.putView(findView(IdRes.EditText_Search), 9002);
        viewHelper.putView(findView(IdRes.btn_del_search), 9003);
        viewHelper.putView(findView(IdRes.btn_del_search_parent), 9011);

        View search_group = viewHelper.findView(9001);
        final View del = viewHelper.findView(9003);
        final View search_parent = viewHelper.findView(9011);
        final EditText searchEdit = viewHelper.findViewOfType(9002, EditText.class);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the adapter, as long as it exists and the subclass has
                // data.
                if (personAdapter != null && getDataList() != null) {
                    personAdapter.getFilter().filter(s);
                }
                if (StringUtil.isEmpty(searchEdit.getText().toString())) {
                    hasSearchText = false;
                    del.setVisibility(View.INVISIBLE);
                } else {
                    hasSearchText = true;
                    del.setVisibility(View.VISIBLE);
                }
                // Keeps searchActive in step with the new text state, so the back key behaves
                // correctly.
                updateSearchActive();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Tapping anywhere on the search group focuses the field and opens the keyboard.
        search_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.requestFocus();
                inputMethodManager.showSoftInput(searchEdit, 0);
            }
        });

        // Sets the clear button's starting state, because the watcher only runs once the text
        // changes.
        if (StringUtil.isEmpty(searchEdit.getText().toString()))
            del.setVisibility(View.INVISIBLE);
        search_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which refilters with an empty string, hides
                // the clear button and recomputes searchActive.
                searchEdit.setText("");
            }
        });

    }

    @Override
    public void onTouchingLetterChanged(String s, int maxY, float centerY) {
        letterSelected = true;
        updateSearchActive();
        // Echoes the touched letter into the side search field (9007).
        viewHelper.findTextView(9007).setText(s);
        int searchIndex = 0;
        if (sectionIndexView != null) {
            Map<Integer, String> map = sectionIndexView.getSections();
            if (map != null) {
                // The default target is the first data row, right after any headers. Example: one
                // header and sections {1:"A", 4:"C"}: touching "C" scrolls to 4, while touching
                // "B", which is absent, scrolls to 1.
                searchIndex = ((BaseQuickAdapter)refreshLayout.getRecyclerView().getAdapter()).getHeaderLayoutCount();
                for (Map.Entry<Integer, String> item : map.entrySet()) {
                    if (item.getValue().equals(s)) {
                        searchIndex = item.getKey();
                        break;
                    }
                }
                // Stops any running fling first, so it cannot carry the list past the jump; offset
                // 0 puts the section's first row at the top.
                refreshLayout.getRecyclerView().stopScroll();
                ((LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(searchIndex, 0);
            }
        } else {
            // With no section map to scroll by, the adapter's first-letter filter narrows the rows
            // to that letter.
            personAdapter.getOnlyFirstAlphaFilter().filter(s);
        }
        if (bubbleView != null) {
            bubbleView.setVisibility(View.VISIBLE);
            // "#" keeps the bubble hidden, "*" shows the star form, and any other string is shown
            // as a letter; in each case the bubble then follows the finger's centerY.
            if ("#".equals(s)) {
                bubbleView.setVisibility(View.INVISIBLE);
            } else if ("*".equals(s)) {
                bubbleView.showStar();
            } else {
                bubbleView.showLetter(s);
            }
            bubbleView.updatePosition(centerY);
        }
    }

    /** A header above the rows, e.g. a "create new" entry. */
    protected void addHeaderView(View view) {
        personAdapter.addHeaderView(view);
    }

    protected void setEmptyView(View view) {
        personAdapter.setEmptyView(view);
    }


    /**
     * A null data list is replaced by an empty one, so the adapter always gets a list.
     */
    protected NormalPersonAdapter<T> createAdapter() {
        ArrayList<T> list = getDataList();
        if (list == null) {
            list = new ArrayList<>();
        }
        return new NormalPersonAdapter<>(self, list);
    }

    protected void bindAdapter() {
        onBeforeBindAdapter();
        refreshLayout.setAdapter(personAdapter);
    }

    protected void updateSearchActive() {
        // Search counts as active while there is either typed text or a touched letter.
        searchActive = hasSearchText || letterSelected;
    }

    protected void updateSectionIndex() {
        updateSectionIndexFrom(getDataList());
    }

    /**
     * Keys are adapter positions: list index plus header count, with one entry at each change of
     * top char. Example: one header and top chars A,A,B,B,D give {1:"A", 3:"B", 5:"D"}.
     */
    protected void updateSectionIndexFrom(List<T> list) {
        if (sectionIndexView == null)
            return;
        if (list == null)
            return;

        int headCount = personAdapter.getHeaderLayoutCount();
        HashMap<Integer, String> sections = new HashMap<>();
        String lastSection = "";
        for (int i = 0; i < list.size(); i++) {
            String tmp = list.get(i).getTopChar() + "";
            if (TextUtils.isEmpty(tmp))
                continue;
            if (lastSection.equals("") || !lastSection.equals(tmp)) {
                lastSection = tmp;
                sections.put(i + headCount, lastSection);
            }
        }
        sectionIndexView.setSections(sections);
    }

    /**
     * Returns false when no search is active, so onBackPressed falls through to the normal back
     * behaviour.
     */
    protected boolean dismissSearch() {
        if (!searchActive)
            return false;

        searchActive = false;
        letterSelected = false;
        hasSearchText = false;
        inputMethodManager.hideSoftInputFromWindow(viewHelper.findViewOfType(9002, EditText.class).getWindowToken(), 0);
        // Setting empty text also fires the search watcher, which refilters the adapter with an
        // empty string.
        viewHelper.findViewOfType(9002, EditText.class).setText("");
        viewHelper.findView(9006).setVisibility(View.GONE);
        viewHelper.findViewOfType(9005, SideBar.class).reset();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (dismissSearch()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window closes.
        inputMethodManager.hideSoftInputFromWindow(viewHelper.findViewOfType(9002, EditText.class).getWindowToken(), 0);
        super.finish();
    }

    protected SideBar getSideBar() {
        return viewHelper.findViewOfType(9005, SideBar.class);
    }

    protected void hideTopView() {
        viewHelper.findView(10000).setVisibility(View.GONE);
    }

    @Override
    public void onTouchStateChanged(String s1, boolean b) {
        if (bubbleView != null) {
            boolean visible = b;
            // The bubble stays hidden for "#" or an empty letter, whatever the touch state says.
            if ("#".equals(s1) || TextUtils.isEmpty(s1)) {
                visible = false;
            }
            bubbleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the side search row, clears the filter and unsets the letter flag, but leaves any
        // typed text in place.
        if (v == viewHelper.findView(9012)) {
            viewHelper.findView(9006).setVisibility(View.GONE);
            personAdapter.getFilter().filter("");
            letterSelected = false;
            updateSearchActive();
        }
    }

    @Override
    public boolean onFillingReputation(BaseViewHolder holder, T entity, CusFameLayout layout) {
        return false;
    }

    @Override
    public boolean onFillingSwipeLayout(BaseViewHolder holder, T entity, SwipeLayout layout) {
        return false;
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder holder, T entity, TextView nameTv) {
        return false;
    }

    /**
     * Called after each filter result, once the section map has been rebuilt from it.
     */
    protected void onFilterResultReady(List<T> data) {
    }

    /** Sets up the top bar; screens do it here or in setupTopbar. */
    protected void initTopbar(Topbar topbar) {
        // The default just forwards, so a subclass can override either method.
        setupTopbar(topbar);
    }

    protected void setupTopbar(Topbar topbar) {
    }

    /**
     * Called during bindViews after the search bar is wired and before the adapter is attached.
     */
    protected abstract void initExtra();

    /**
     * Called from createAdapter, reloadData, updateSectionIndex and every search keystroke; null
     * means no data yet.
     */
    protected abstract ArrayList<T> getDataList();

    protected void onBeforeBindAdapter() {
    }

    /** Sorts or filters the list in place before it is shown; returns whether it did. */
    public boolean onSortData(ArrayList<T> list) {
        return false;
    }

    /** A row was clicked; screens handle it here or in onItemClick. */
    protected void onItemClicked(T entity) {
        // Forwards to onItemClick, so a subclass may override either method.
        onItemClick(entity);
    }

    protected void onItemClick(T entity) {
    }
}
