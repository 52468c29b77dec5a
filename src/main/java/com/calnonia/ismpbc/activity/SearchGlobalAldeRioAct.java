/*
 * Searches the user's group chats by a keyword and lists the matches. Tapping a match opens that
 * group chat or, when the page was started with sourceType 1, a video search for that group. A
 * keyword passed in the intent is searched as soon as the views are set up; later searches run
 * only when Enter is pressed. ChatSearchHelper produces the results, which are copied into
 * aldeRioList, the list the adapter shows. The page also subscribes to the event bus and closes
 * when the cancel action arrives.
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
import com.calnonia.ismpbc.adapter.SearchAldeRioListAdapter;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Search page for group chats, filtered locally by keyword. aldeRioList is the same list
 * instance the adapter is built on, so it is cleared and refilled, never replaced.
 */
public class SearchGlobalAldeRioAct extends BaseActivity {
    private RecyclerView recyclerView;
    private SearchAldeRioListAdapter adapter;
    private SpringView springView;
    private View emptyView;
    /**
     * Starts empty; readIntentArgs sets it to null when the bundle has no "key", and setupViews
     * handles that through TextUtils.isEmpty.
     */
    private String keyword = "";
    private List<AldeRioInfo> aldeRioList = new ArrayList<AldeRioInfo>();
    private EditText searchEditText;
    private ImageView backView, deleteSearchView;
    private TextView cancelView, titleView;
    /**
     * Read from the intent; any value other than 1 makes a tap open the group chat itself.
     */
    private int sourceType = 0; //0:默认，1:点击群聊后打开该群聊的视频搜索页

    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        // Without a bundle, keyword stays empty and sourceType stays 0, so no search runs on open.
        if (args == null) return;
        keyword = args.getString("key");
        sourceType = args.getInt("sourceType");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_people;
    }

    @Override
    protected void bindViews(View contentView) {
        searchEditText = (EditText) findView(R.id.editText_Search);
        backView = (ImageView) findView(R.id.iv_back);
        deleteSearchView = (ImageView) findView(R.id.btn_del_search);
        cancelView = (TextView) findView(R.id.tv_cancel);
        titleView = (TextView) findView(R.id.tv_title);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        springView = (SpringView) contentView.findViewById(R.id.swipeRefreshLayout);
        emptyView = findView(R.id.view_empty);
        // setupViews runs before bindListeners, so its setText of the incoming keyword does not
        // reach the TextWatcher.
        setupViews();
        bindListeners();
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed, so cancel events reach this page only
        // while it exists.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    //收到取消搜索事件时关闭页面
    @Override
    public void onEventMainThread(Intent data) {
        if (data == null) return;
        // The cancel button below posts this same action, so this page also receives its own
        // cancel event.
        if (data.getAction() == "com.calnonia.action.search.cancle") {//取消
            KeyboardUtil.hideKeyboard(self, searchEditText);
            finish();
        }
    }


    private void loadVirtualHomes() {
        // Cleared and refilled in place rather than reassigned, because the adapter and the item
        // click listener both read this same list object.
        aldeRioList.clear();
        aldeRioList.addAll(ChatSearchHelper.filterVirtualHomes(keyword));
        setupAdapter();
        updateEmptyView();
        // Ends any pull-to-refresh or load-more animation the SpringView may be showing.
        springView.onFinishFreshAndLoad();
    }

    private void updateEmptyView() {
        // The "群聊" section title appears only when there is at least one result; otherwise the
        // empty view takes its place.
        if (aldeRioList != null && aldeRioList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyword follows the raw text on every edit, but no search runs here; the Enter
                // handler trims the text and searches.
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    deleteSearchView.setVisibility(View.INVISIBLE);
                } else deleteSearchView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts to the Enter key code; returning false leaves the key for the EditText to
                // handle as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keyword = searchEditText.getText().toString().trim();
                    // Text that is blank after trimming only shows a toast, and the current
                    // results stay on screen.
                    if (StringUtil.isEmpty(keyword)) showToast("输入框为空，请输入");
                    else {
                        KeyboardUtil.hideKeyboard(self, searchEditText);
                        loadVirtualHomes();
                    }
                }
                return false;
            }
        });

        deleteSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") fires onTextChanged, which resets keyword to "" and hides this
                // button.
                searchEditText.setText("");
                aldeRioList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent("com.calnonia.action.search.cancle");
                // Posted before finish, so every subscriber, including this page's own
                // onEventMainThread, receives the cancel action.
                eventBus.post(data);
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });
    }

    private void setupViews() {
        recyclerView.setHasFixedSize(true);
        // FOLLOW type with Give.BOTH lets both the header and the footer attached next respond to
        // pulls.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        // A vertical list; the line after setLayoutManager turns off change animations, so rows
        // don't cross-fade each time notifyDataSetChanged rebuilds the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        searchEditText.setHint("搜索群聊");
        titleView.setText("群聊");

        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            // Moves the cursor after the prefilled keyword. This keyword is searched at once and
            // untrimmed, unlike searches started with Enter.
            searchEditText.setSelection(searchEditText.getText().length());
            deleteSearchView.setVisibility(View.VISIBLE);
            loadVirtualHomes();
        }
    }

    private void setupAdapter() {
        // The adapter is created once, on aldeRioList itself; later calls only pass it the new
        // keyword and refresh it.
        if (adapter == null) {
            adapter = new SearchAldeRioListAdapter(self, aldeRioList);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
        // Set again on every search. The click reads aldeRioList and keyword at click time, so
        // it always uses the latest results.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores positions past the end of the list; for example, size 3 with position 3
                // gives 2 < 3, so it returns.
                if (aldeRioList == null || aldeRioList.size() - 1 < position) return;

                AldeRioInfo info = aldeRioList.get(position);
                // sourceType 1 passes the current keyword and the tapped group to the per-group
                // video search. Any other value opens the group chat and asks AldeRioController to
                // load its members.
                if (sourceType == 1) {
                    Intent carryData = new Intent(self, SearchGlobalVideoByAldeRioAct.class);
                    carryData.putExtra("key", keyword);
                    carryData.putExtra("aldeRioInfo",info);
                    ActivityNavigator.startActivity(self, carryData, 0);
                } else {
                    ChatNavigator.openGroupChat(self, info.getId(), 0);
                    AldeRioController.getInstance().loadMembersIfNeeded(info.getId(), true);
                }
            }
        });
    }
}
