/*
 * Lets the user search the posts of the AldeRioInfo passed in the intent by keyword, showing
 * results in a pull-to-refresh list. bindViews finds the views, then initViews sets up the list
 * and sends the first request, and bindListeners wires the search box and buttons. Every request
 * goes through loadPosts, whose success callback turns the JSON reply into posts with parsePosts,
 * merges them into the shared posts list, and redraws through refreshAdapter and updateEmptyView.
 * lastId decides between replacing and appending, but this screen only ever sets it to empty, so
 * each successful load replaces the list and pulling up fetches nothing.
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
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchVideoChatAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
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
 * Searches the posts of one AldeRioInfo by keyword. Its views and flow follow the per-person
 * search, without paging.
 */
public class SearchGlobalVideoByAldeRioAct extends BaseActivity {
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
     * Current search text, passed to loadPosts and to the adapter. The watcher stores the raw text
     * on each edit and Enter stores the trimmed text, so a pull-down refresh can send untrimmed
     * text.
     */
    private String keyword = "";
    /**
     * Changed in place with clear and addAll and never reassigned. This same list object is handed
     * to the adapter when it is created.
     */
    private ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
    /**
     * In loadPosts' success callback, empty means replace the list and non-empty means append. On
     * this screen it is only ever set to empty.
     */
    private String lastId;
    /**
     * Set by a delete key press while the box is empty so that a second such press closes the
     * screen; any typed text clears it.
     */
    private boolean backPending = false;
    /**
     * Required and read from the "aldeRioInfo" extra. Without it the screen finishes.
     */
    private AldeRioInfo aldeRio;

    /**
     * When the extra is missing the screen shows a toast and finishes. A null Bundle returns early
     * and leaves aldeRio unset.
     */
    @Override
    protected void readIntentArgs(Bundle extras) {
        super.readIntentArgs(extras);
        if (extras == null) {
            return;
        }
        aldeRio = (AldeRioInfo) extras.getSerializable("aldeRioInfo");
        if (aldeRio == null) {
            showToast("参数异常");
            finish();
        }
    }

    /**
     * Runs from bindViews. It needs aldeRio and sends the first request with an empty keyword.
     */
    private void initViews() {
        recyclerView.setHasFixedSize(true);
        // Pulling in both directions is on: pulling down calls onRefresh and pulling up calls
        // onLoadMore, both set in bindListeners.
        refreshLayout.setType(SpringView.Type.FOLLOW);
        refreshLayout.setGive(SpringView.Give.BOTH);
        refreshLayout.setHeader(new SpringHeaderView(self));
        refreshLayout.setFooter(new SpringFooterView(self));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        searchEditText.setHint("搜索脸聊");
        titleText.setText("脸聊");
        typeText.setText(aldeRio.getName());
        typeText.setVisibility(View.VISIBLE);
        // An empty lastId makes the first reply replace the list. The request also goes out with
        // keyword still empty.
        this.lastId = "";
        loadPosts();
    }

    /**
     * The adapter is created on the first successful load, because the RecyclerView has none
     * before that. Later calls only push the current keyword and redraw. The click listener is set
     * again on every call.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SearchVideoChatAdapter(self, posts);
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
                AldeRioPostInfo postInfo = posts.get(position);

            }
        });
    }

    /**
     * Returns the posts from data.list in reply order. When ok is false it shows msg and returns
     * an empty list. When the text is not JSON, or data or list is missing, the resulting
     * exception is caught and the method returns null. For example, {ok:true,data:{list:[a,b]}}
     * gives two posts, and {ok:false,msg:m} gives an empty list and shows m.
     */
    private ArrayList<AldeRioPostInfo> parsePosts(String response) {
        // This local list shadows the field; the caller decides whether to append it or replace
        // with it.
        ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (ok) {
                JSONObject data = json.optJSONObject("data");
                JSONArray postsJsonArray = data.optJSONArray("list");
                for (int i = 0; i < postsJsonArray.length(); i++) {
                    JSONObject postJson = postsJsonArray.optJSONObject(i);
                    AldeRioPostInfo post = new AldeRioPostInfo(postJson);
                    posts.add(post);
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

    /**
     * Asks for aldeRio's posts that match the current keyword. Every other argument is a constant,
     * so no paging state goes to the server.
     */
    private void loadPosts() {
        AldeRioApi.getHomePosts(aldeRio.getId(), 0L, 1, 0L, 0L, 0, keyword, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                // A failure ends both spinners and recomputes the empty view. Posts already on
                // screen stay.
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
                // With a non-empty lastId the parsed page is appended. Otherwise the list is
                // cleared first, so a null parse result keeps the old list when appending but
                // empties it when replacing.
                if (StringUtil.isNotEmpty(lastId)) {
                    posts = parsePosts(response);
                    if (posts != null) {
                        SearchGlobalVideoByAldeRioAct.this.posts.addAll(posts);
                    }
                } else {
                    posts = parsePosts(response);
                    SearchGlobalVideoByAldeRioAct.this.posts.clear();
                    if (posts != null) {
                        SearchGlobalVideoByAldeRioAct.this.posts.addAll(posts);
                    }
                }
                // The adapter is created or redrawn before visibility is updated, so the list and
                // the empty view agree.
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

                // Typing only stores the text and toggles the clear button. Searching starts only
                // from Enter or a pull.
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // Any text re-arms the two-step delete exit.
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
                // Enter refuses an empty trimmed search with a toast. Otherwise it hides the
                // keyboard and reloads with lastId empty, so the results replace the list.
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
                // Setting empty text fires the watcher, which empties keyword and hides this
                // button. The posts are then emptied locally without a request.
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
                // Pulling down reloads from scratch with the current keyword.
                lastId = "";
                loadPosts();
            }

            @Override
            public void onLoadMore() {
                // Pulling up only closes the footer and spinners; no request is sent.
                refreshLayout.onFinishFreshAndLoad();
                dismissTip();
                stopLoading();
            }
        });
    }

    /**
     * Views must be found before initViews, because initViews configures them and starts the first
     * load.
     */
    @Override
    protected void bindViews(View rootView) {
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
     * Uses the same layout as SearchGlobalVideoByPersonAct, so the view ids looked up above must
     * exist in it.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_people;
    }
}
