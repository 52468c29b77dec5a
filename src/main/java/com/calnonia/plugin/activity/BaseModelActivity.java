package com.calnonia.plugin.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calnonia.core.controller.ViewHolder;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.AbsPersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;

import java.util.ArrayList;

import app.res.IdRes;

/** The list page of models (people, members, channels): the person list with its search and index. */
public abstract class BaseModelActivity<T extends AbsModel> extends AbsPersonListActivity<T> {

    /** The same system service as inputMethodManager, under the name the model pages use. */
    protected InputMethodManager inputManager;
    /** The same keyed views as viewHelper (9000 top bar, 9002 search box, 9006 letter bar, ...). */
    protected ViewHolder viewCache = viewHelper;
    /** The list adapter, once created; the pages read the current search key from it. */
    protected NormalPersonAdapter<T> searchListView;
    /** The pull-to-refresh view of the page, when its layout has one. */
    protected SpringView springView;
    /** Whether the list has rows, so the page shows its footer rather than its header. */
    protected boolean showFooter = false;
    private BottomBar bottomBar;

    @Override
    protected void bindViews(View convertView) {
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        super.bindViews(convertView);
    }

    /** Hands the intent extras to readArguments. */
    @Override
    protected void readIntentArgs(Bundle extras) {
        readArguments(extras);
    }

    /** Reads the page's arguments from its intent extras (null when it has none); runs before the views. */
    protected void readArguments(Bundle extras) {
    }

    @Override
    protected void initRecyclerView() {
        springView = findViewById(IdRes.springView);
        if (springView == null) {
            // The person list layout has no pull-to-refresh view; a detached one keeps the calls
            // of the pages harmless.
            springView = new SpringView(self);
        }
        super.initRecyclerView();
    }

    @Override
    protected NormalPersonAdapter<T> createAdapter() {
        searchListView = super.createAdapter();
        return searchListView;
    }

    /** The data comes from getMemberList. */
    @Override
    protected ArrayList<T> getDataList() {
        return getMemberList();
    }

    /** The rows of the page; may return null for no data. */
    protected ArrayList<T> getMemberList() {
        return null;
    }

    /** Runs onRefresh once the views are set up, before the adapter is attached. */
    @Override
    protected void initExtra() {
        onRefresh();
    }

    /** Sets up the page's first state; by default it updates the bottom bar, header and footer. */
    protected void onRefresh() {
        refreshList();
    }

    /** The data changed: reloads the list and then refreshes what depends on it. */
    protected void refreshData() {
        reloadData();
        refreshList();
    }

    /**
     * Refreshes what depends on the rows: the bottom bar, and the header and footer when the list
     * switched between having rows and having none.
     */
    protected void refreshList() {
        showBottomBar();
        if (hasRows() != showFooter) {
            updateHeaderFooter();
        }
    }

    private boolean hasRows() {
        return personAdapter != null && !personAdapter.getData().isEmpty();
    }

    /** Shows the bottom bar for the current rows; nothing by default. */
    protected void showBottomBar() {
    }

    /** Sets showFooter from whether the list has rows. */
    protected void updateHeaderFooter() {
        showFooter = hasRows();
    }

    /** Clears the search text and the selected letter, so the whole list shows again. */
    protected void resetList() {
        dismissSearch();
    }

    /** A row was clicked: selects or unselects it through toggleSelect. */
    @Override
    protected void onItemClick(T entity) {
        toggleSelect(entity);
    }

    protected void toggleSelect(T entity) {
    }

    /** The bar below the rows, added as the list footer the first time it is asked for; hidden until bound. */
    protected BottomBar getBottomBar() {
        if (bottomBar == null) {
            bottomBar = new BottomBar(self);
            bottomBar.setVisibility(View.GONE);
            personAdapter.addFooterView(bottomBar);
        }
        return bottomBar;
    }

    /** A one-line bar below the list, e.g. the count of the rows. */
    public static class BottomBar extends TextView {

        public BottomBar(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }

        /** Shows text (null keeps the current one); an empty list hides the bar. */
        public void bind(CharSequence text, boolean empty) {
            if (text != null) {
                setText(text);
            }
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }

        /** Shows text, or "count人" when text is null; a count of 0 hides the bar. */
        public void bind(CharSequence text, int count) {
            bind(text != null ? text : count + "人", count <= 0);
        }
    }
}
