/*
 * Searches local chat history for a keyword and lists the matching conversations. Text changes
 * only record keyword and toggle the clear button. The search runs when Enter is pressed, or
 * during setup when a restored keyword exists. loadConversations refills the shared conversations
 * list from ChatSearchHelper, passes it to a single reused adapter and updates the empty view.
 * Tapping a row opens that conversation with the keyword.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchIMCoverListAdapter;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchGlobalChatRecordAct extends BaseActivity {
    private EditText searchEditText;
    private ImageView backButton;
    private ImageView clearButton;
    private TextView cancelView;
    private TextView titleView;
    private View emptyView;

    private RecyclerView recyclerView;
    private String keyword = "";
    private SearchIMCoverListAdapter adapter;
    private SpringView refreshLayout;
    /**
     * The list object handed to the adapter; it is cleared and refilled in place, never replaced.
     */
    private List<IMConver> conversations = new ArrayList<IMConver>();

    /**
     * Rebuilds results for the current keyword, refreshes the adapter and empty state, then ends
     * any header or footer refresh on refreshLayout.
     */
    private void loadConversations() {
        conversations.clear();
        conversations.addAll(ChatSearchHelper.buildConversations(self, keyword));
        setupAdapter();
        updateEmptyState();
        refreshLayout.onFinishFreshAndLoad();
    }

    /**
     * The title shows only when at least one conversation matched; otherwise the empty view takes
     * its place.
     */
    private void updateEmptyState() {
        if (conversations != null && conversations.size() > 0) {
            emptyView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        // Only a restored state supplies a keyword, read from key. On a first launch keyword stays
        // empty, and a missing key yields null, which TextUtils.isEmpty in setupRecyclerView also
        // treats as empty, so no search starts.
        if (savedInstanceState == null)
            return;
        keyword = savedInstanceState.getString("key");
    }

    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes only track the untrimmed keyword; no search runs until Enter.
                keyword = searchEditText.getText().toString();
                if (StringUtils.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter trims before checking, so input of only spaces counts as empty and shows a
                // toast instead. Returning false lets the EditText handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keyword = searchEditText.getText().toString().trim();
                    if (StringUtils.isEmpty(keyword)) {
                        showToast("输入框为空，请输入");
                    } else {
                        KeyboardUtil.hideKeyboard(self, searchEditText);
                        loadConversations();
                    }
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                // The shared list is emptied in place; the adapter exists only after a first load,
                // hence the null check.
                conversations.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel, unlike back, posts an Intent with action
                // com.calnonia.action.search.cancle on the event bus before closing, so listeners
                // elsewhere can react.
                Intent intent = new Intent("com.calnonia.action.search.cancle");
                eventBus.post(intent);
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        // The refresh view follows the drag with both header and footer enabled. Change animations
        // are turned off so notifyDataSetChanged refreshes rows without a cross-fade.
        recyclerView.setHasFixedSize(true);
        // 改变header属性
        refreshLayout.setType(SpringView.Type.FOLLOW);
        refreshLayout.setGive(SpringView.Give.BOTH);
        // 设置刷新header
        SpringHeaderView header = new SpringHeaderView(self);
        refreshLayout.setHeader(header);
        // 设置刷新footer
        SpringFooterView springFooterView = new SpringFooterView(self);
        refreshLayout.setFooter(springFooterView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        searchEditText.setHint("搜索聊天记录");
        titleView.setText("聊天记录");

        // The text watcher is added only later in setupListeners, so setText here does not reach
        // it and the clear button is shown by hand. The cursor is moved to the end, and the
        // restored keyword is searched at once.
        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            searchEditText.setSelection(searchEditText.getText().length());
            clearButton.setVisibility(View.VISIBLE);
            loadConversations();
        }
    }

    /**
     * Creates the adapter on the first load and afterwards only updates its keyword and data. The
     * click listener is set again on every call, replacing the previous one.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new SearchIMCoverListAdapter(self, conversations);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adpater, View view, int position) {
                // Ignores a position past the end of the current list, for example after the list
                // was cleared.
                if (conversations == null || conversations.size() - 1 < position)
                    return;
                final IMConver conver = conversations.get(position);
                ChatSearchHelper.openConversation(SearchGlobalChatRecordAct.this.self, conver, keyword);
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_people;
    }

    @Override
    protected void bindViews(View view) {
        // Every view is found before setupRecyclerView runs, since it may start a load that uses
        // refreshLayout, emptyView and titleView.
        searchEditText = (EditText) findView(R.id.editText_Search);
        backButton = (ImageView) findView(R.id.iv_back);
        clearButton = (ImageView) findView(R.id.btn_del_search);
        cancelView = (TextView) findView(R.id.tv_cancel);
        titleView = (TextView) findView(R.id.tv_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        emptyView = findView(R.id.view_empty);

        setupRecyclerView();
        setupListeners();
    }
}
