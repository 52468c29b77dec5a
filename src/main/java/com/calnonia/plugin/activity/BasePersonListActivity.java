package com.calnonia.plugin.activity;

import android.content.Context;
import android.view.View;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.AbsPersonListActivity;
import com.calnonia.core.widget.view.Topbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The person list page with its search bar and letter index, for pages that give their data as
 * getListData, load it in initData and sort it in onSortData.
 */
public abstract class BasePersonListActivity<T extends AbsModel> extends AbsPersonListActivity<T> {

    protected Context mContext = this;
    protected Topbar titleBar;

    @Override
    protected void bindViews(View convertView) {
        super.bindViews(convertView);
        titleBar = viewHelper.findViewOfType(9000, Topbar.class);
    }

    @Override
    protected void initExtra() {
        initData(getIntent() == null ? null : getIntent().getExtras());
        refreshIndexBar();
    }

    /** Loads the page's data (from its intent extras). */
    protected void initData(android.os.Bundle bundle) {
    }

    protected abstract ArrayList<T> getListData();

    @Override
    protected ArrayList<T> getDataList() {
        return getListData();
    }

    /** Sorts the list in place; returns whether it did. */
    public boolean onSortData(ArrayList<T> list) {
        return false;
    }

    /** The letter index beside the list. */
    protected com.calnonia.core.widget.view.SideBar getIndexBar() {
        return getSideBar();
    }

    /** Redraws the letter index from the data. */
    protected void refreshIndexBar() {
    }

    @Override
    protected void onFilterResultReady(List<T> data) {
        super.onFilterResultReady(data);
        refreshIndexBar();
    }
}
