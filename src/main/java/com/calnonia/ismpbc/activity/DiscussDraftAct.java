/*
 * Lists the saved drafts returned by WidgetUtil.getDrafts. bindViews sets up only the top bar. The
 * list, adapter and spring layout are built in initViews, which onResume calls each time the
 * screen comes to the front, so the drafts are read again after returning from another screen.
 * initViews creates a new drafts list before loadDrafts appends to it, so no draft appears twice.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussDraftAdapter;
import com.calnonia.ismpbc.model.Draft;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;

import java.util.ArrayList;
import java.util.List;

public class DiscussDraftAct extends BaseActivity {
    protected SpringView refreshView;
    protected RecyclerView recyclerView;
    protected DiscussDraftAdapter adapter;
    protected List<Draft> drafts;

    private void loadDrafts(){
        // Appends rather than replaces, so it must follow the fresh list created in initViews; run
        // on a filled list, it would add every draft again.
        drafts.addAll(WidgetUtil.getDrafts());
        adapter.notifyDataSetChanged();
        refreshView.onFinishFreshAndLoad();
        stopLoading();
    }

    private void setupTopbar(View parentView) {
        Topbar topbar = (Topbar) parentView.findViewById(R.id.topbar);
        topbar.setTitle("草稿箱");// 设置标题
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }



    private void initViews(){
        refreshView = (SpringView) findViewById(R.id.springView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        drafts = new ArrayList<>();
        refreshView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshView.setGive(SpringView.Give.BOTH);
        refreshView.setHeader(new SpringHeaderView(self));
        refreshView.setFooter(new SpringFooterView(self));
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new DiscussDraftAdapter(self,drafts);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // The empty view goes into the RecyclerView's parent and stands in for the list when there
        // are no drafts.
        adapter.setEmptyView(R.layout.view_empty_recycler,(ViewGroup)recyclerView.getParent());
        adapter.notifyDataSetChanged();
        // The loading overlay is hidden before the drafts are read, and loadDrafts also calls
        // stopLoading when it finishes.
        hideLoading();
        loadDrafts();
    }

    @Override
    protected void bindViews(View parentView) {
        setupTopbar(parentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the views, list and adapter on every resume, replacing the previous ones.
        initViews();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_discuss_draft;
    }
}
