/*
 * Lets the user search one contact's feed by keyword and page through the results in a
 * pull-to-refresh list. bindViews finds the views, initViews sets up the list and sends the first
 * request, and bindListeners wires the search box, buttons and pulls. loadPosts sends the
 * contact's account id, pageSize, lastId and keyword, then its success callback parses the reply
 * with parsePosts and redraws through refreshAdapter and updateEmptyView. lastId is the shared
 * paging state. A fresh search or refresh sets it empty, and the reply then replaces the list.
 * Load-more fills it with the ids of loaded posts, and the reply is then appended.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchVideoChatAdapter;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.Analytics;
import http.RequestListener;

/**
 * 本页面用于搜索单个人脸聊下的视频
 */
public class SearchGlobalVideoByPersonAct extends BaseActivity {
    private EditText searchEditText;
    private ImageView backButton;
    private ImageView clearButton;
    private TextView cancelText;
    private TextView typeText;
    private TextView titleText;

    private RecyclerView recyclerView;
    private SpringView refreshLayout;
    private View emptyView;

    private SearchVideoChatAdapter adapter;
    /**
     * Current search text. The watcher stores the raw text on each edit and Enter stores the
     * trimmed text, and every loadPosts call sends it.
     */
    private String keyword = "";
    /**
     * Changed in place and never reassigned. The adapter receives this same object when it is
     * created, and load-more reads ids from it.
     */
    private ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
    /**
     * Empty means the next reply replaces the list. Otherwise it is a comma-joined string of
     * loaded post ids, and the next reply is appended.
     */
    private String lastId;
    /**
     * Sent as the page size on every request; nothing changes it.
     */
    private int pageSize = 20;
    /**
     * Set by a delete key press while the box is empty so that a second such press closes the
     * screen; any typed text clears it.
     */
    private boolean backPending = false;
    /**
     * Required, read from the "searchContact" extra. Its name fills the type label and its account
     * id goes into every request.
     */
    private CloudContact contact;

    /**
     * When the extra is missing the screen shows a toast and finishes. A null Bundle returns early
     * and leaves contact unset.
     */
    @Override
    protected void readIntentArgs(Bundle extras) {
        super.readIntentArgs(extras);
        if (extras == null) {
            return;
        }
        contact = (CloudContact) extras.getSerializable("searchContact");
        if (contact == null) {
            showToast("参数异常");
            finish();
        }
    }

    private void initViews() {
        recyclerView.setHasFixedSize(true);
        refreshLayout.setType(SpringView.Type.FOLLOW);
        // Pulling down calls onRefresh and pulling up calls onLoadMore, both set in bindListeners.
        refreshLayout.setGive(SpringView.Give.BOTH);
        refreshLayout.setHeader(new SpringHeaderView(self));
        refreshLayout.setFooter(new SpringFooterView(self));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        searchEditText.setHint("搜索脸聊");
        titleText.setText("脸聊");
        typeText.setText(contact.getName());
        typeText.setVisibility(View.VISIBLE);
        // The first request is a fresh search with an empty keyword, so its reply replaces the
        // list.
        this.lastId = "";
        loadPosts();
    }

    /**
     * The adapter is created on the first successful load and after that only gets the new keyword
     * and a redraw. The click listener is set again on every call.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SearchVideoChatAdapter(self, posts, true);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(this.keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(this.keyword);
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > posts.size()) {
                    return;
                }
                Analytics.getInstance().onEvent("clk_concern_item_enter_detail");
                AldeRioPostInfo p = posts.get(position);
            }
        });
    }

    /**
     * Returns the posts from data.list in reply order. When ok is false it shows msg and returns
     * an empty list. When the text is not JSON, or data or list is missing, the caught exception
     * makes it return null. For example, a list of three items gives three posts.
     */
    private ArrayList<AldeRioPostInfo> parsePosts(String response) {
        ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (ok) {
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    AldeRioPostInfo p = new AldeRioPostInfo(item);
                    posts.add(p);
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            posts = null;
        }

        return posts;
    }

    private void loadPosts() {
        // The 4 and both zero arguments are constants. Only lastId and keyword change between
        // calls.
        FeedApi.getPersonFeed(contact.getAccountId(), 4, pageSize, lastId, keyword, 0L, 0L, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                // A failure ends both spinners and recomputes the empty view. lastId and the posts
                // on screen stay as they were.
                refreshLayout.onFinishFreshAndLoad();
                dismissTip();
                stopLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String response) {
                refreshLayout.onFinishFreshAndLoad();
                dismissTip();
                stopLoading();
                ArrayList<AldeRioPostInfo> posts;
                // A non-empty lastId comes from load-more, so the page is appended. Otherwise the
                // list is cleared first. A null parse result then empties the list, whereas when
                // appending it leaves the list unchanged.
                if (StringUtil.isNotEmpty(lastId)) {
                    posts = parsePosts(response);
                    if (posts != null) {
                        SearchGlobalVideoByPersonAct.this.posts.addAll(posts);
                    }
                } else {
                    posts = parsePosts(response);
                    SearchGlobalVideoByPersonAct.this.posts.clear();
                    if (posts != null) {
                        SearchGlobalVideoByPersonAct.this.posts.addAll(posts);
                    }
                }
                // The adapter is drawn first and then the empty view is matched to the new list
                // size.
                refreshAdapter();
                updateEmptyView();
            }
        });
    }

    /**
     * When there are no posts, the empty view shows and the title hides; otherwise the reverse. It
     * runs after both success and failure.
     */
    private void updateEmptyView() {
        if (posts != null && posts.size() > 0) {
            emptyView.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Typing only stores the text and toggles the clear button. Requests start only
                // from Enter or a pull.
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    backPending = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter refuses an empty trimmed search with a toast. Otherwise it resets lastId
                // so that the new results replace the old ones.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keyword = searchEditText.getText().toString().trim();
                    if (StringUtil.isEmpty(keyword)) {
                        showToast("输入框为空，请输入");
                    } else {
                        KeyboardUtil.hideKeyboard(self, searchEditText);
                        lastId = "";
                        loadPosts();
                    }

                }
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 输入框为空时，第一次删除键只做标记，第二次才退出
                    if (!backPending && StringUtil.isEmpty(searchEditText.getText().toString().trim())) {
                        backPending = true;
                        // Returning true consumes this first press. On the second press the screen
                        // finishes and false lets the key pass on.
                        return true;
                    } else if (backPending && StringUtil.isEmpty(searchEditText.getText().toString().trim())) {
                        KeyboardUtil.hideKeyboard(self, searchEditText);
                        finish();
                    }
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which empties keyword. The posts are
                // cleared locally without a request, and lastId keeps its value.
                searchEditText.setText("");
                posts.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel posts this Intent on the event bus before closing, while the back button
                // closes without posting anything.
                Intent i = new Intent("com.calnonia.action.search.cancle");
                eventBus.post(i);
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
        refreshLayout.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Pulling down starts over: an empty lastId makes the reply replace everything
                // loaded so far.
                lastId = "";
                loadPosts();
            }

            @Override
            public void onLoadMore() {
                // 以已加载帖子的 id 拼成分页参数
                if (posts != null && posts.size() > 0) {
                    // Each id is prepended, so with posts 1, 2, 3 loaded the loop builds "3,2,1,"
                    // before the trailing comma is handled. The string lists every loaded post and
                    // grows with each page. With no posts, lastId keeps its previous value.
                    lastId = "";
                    for (int i = 0; i < posts.size(); i++) {
                        lastId = posts.get(i).getId() + "," + lastId;
                    }
                    lastId = StringUtil.trimTrailingComma(lastId);
                }
                loadPosts();
            }
        });
    }

    @Override
    protected void bindViews(View rootView) {
        // Views must be found before initViews, because initViews configures them and starts the
        // first load.
        searchEditText = (EditText) findView(R.id.editText_Search);
        backButton = (ImageView) findView(R.id.iv_back);
        clearButton = (ImageView) findView(R.id.btn_del_search);
        cancelText = (TextView) findView(R.id.tv_cancel);
        typeText = (TextView) findView(R.id.tv_type);
        titleText = (TextView) findView(R.id.tv_title);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout = (SpringView) rootView.findViewById(R.id.swipeRefreshLayout);
        emptyView = findView(R.id.view_empty);
        initViews();
        bindListeners();
    }

    /**
     * Uses the same layout as SearchGlobalVideoByAldeRioAct, so the view ids looked up above must
     * exist in it.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_people;
    }
}
