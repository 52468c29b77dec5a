/*
 * Lets the user search the feed posts of one contact passed in the intent and open a post's
 * detail. bindViews finds the views, initViews sets up the list and sends a first request, and
 * bindListeners wires the search box, the buttons and pull-to-refresh. Each request goes through
 * requestPosts, which calls FeedApi.getPersonFeed with the shared keyword and lastIds fields. The
 * reply is parsed by parsePosts into the shared posts list, which the adapter built in
 * updateAdapter reads directly. An empty lastIds means a fresh search whose results replace the
 * list, while a non-empty one means load-more, whose results are appended.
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
import com.calnonia.ismpbc.adapter.SearchCircleOfFriendAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import analytics.Analytics;
import org.json.JSONArray;
import org.json.JSONObject;
import http.RequestListener;

public class SearchGlobalCircleOfFriendPersonAct extends BaseActivity {
    private EditText searchEditText;
    private ImageView backButton;
    private ImageView clearButton;
    private TextView cancelText;
    private TextView typeText;
    private RecyclerView recyclerView;
    private TextView titleText;
    private SpringView springView;
    private View emptyView;
    /**
     * Read from the "searchContact" extra; its account id scopes every request and its name fills
     * the type label.
     */
    private CloudContact contact;//当前的联系人
    /**
     * Sent with every request and given to the adapter. It is set from the raw text while typing
     * and from the trimmed text when Enter starts a search.
     */
    private String keyword = "";
    /**
     * Empty for a first page, otherwise a comma-joined list of ids already loaded. requestPosts
     * uses it both as a request argument and to choose between replacing and appending.
     */
    private String lastIds;
    private SearchCircleOfFriendAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so results are added and cleared in place
     * rather than reassigned.
     */
    private ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
    /**
     * Page size sent on each request. The page number passed is always 1, and lastIds does the
     * paging.
     */
    private int pageSize = 20;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_people;
    }

    @Override
    protected void bindViews(View view) {
        searchEditText = (EditText) this.findView(R.id.editText_Search);
        backButton = (ImageView) this.findView(R.id.iv_back);
        clearButton = (ImageView) this.findView(R.id.btn_del_search);
        cancelText = (TextView) this.findView(R.id.tv_cancel);
        typeText = (TextView) this.findView(R.id.tv_type);
        titleText = (TextView) this.findView(R.id.tv_title);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        springView = (SpringView)view.findViewById(R.id.swipeRefreshLayout);
        emptyView = this.findView(R.id.view_empty);
        // initViews reads contact and starts the first request, so the views must be bound before
        // it runs.
        initViews();
        bindListeners();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle == null) {
            return;
        }
        // If the contact is absent, a toast is shown and the activity closes.
        contact = (CloudContact) bundle.getSerializable("searchContact");
        if(contact == null){
            showToast("参数异常");
            finish();
        }
    }

    private void bindListeners() {
        //编辑监听事件
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyword follows the untrimmed text on every change, so a later refresh or
                // load-more uses whatever is currently typed.
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // Typing something disarms the two-step delete-to-exit handled in the key
                    // listener.
                    pendingExit = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //搜索键盘事件触发监听
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter starts a new search. The text is trimmed, and an empty result only
                    // shows a toast. Otherwise the keyboard is hidden and lastIds is reset so the
                    // results replace the list.
                    keyword = searchEditText.getText().toString().trim();
                    if (StringUtil.isEmpty(keyword)) {
                        showToast("输入框为空，请输入");
                    } else {
                        KeyboardUtil.hideKeyboard(self, searchEditText);
                        lastIds = "";
                        requestPosts();
                    }

                }
                // Delete on an empty box closes the page in two presses. The first only arms
                // pendingExit and consumes the key, and the second hides the keyboard and
                // finishes.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!pendingExit && StringUtil.isEmpty(searchEditText.getText().toString().trim())) {
                        pendingExit = true;
                        return true;
                    } else if (pendingExit && StringUtil.isEmpty(searchEditText.getText().toString().trim())) {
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
                searchEditText.setText("");
                // Clearing empties the list in place and refreshes the adapter without sending a
                // new request; the empty view is left as it was.
                posts.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //取消监听事件
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides closing, cancel posts this action intent on the event bus so that
                // listeners of the search flow can react.
                Intent intent = new Intent("com.calnonia.action.search.cancle");
                eventBus.post(intent);
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });

        //返回监听事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });

        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh resets lastIds so the reply replaces the list.
                lastIds = "";
                requestPosts();
            }

            @Override
            public void onLoadmore() {
                // Load-more lists every loaded id with each one prepended. With posts of ids 7, 8
                // and 9, the loop builds "9,8,7,", which is then passed through
                // StringUtil.trimTrailingComma. With no posts, lastIds keeps its previous value.
                if(posts != null && posts.size() >0){
                    lastIds = "";
                    for(int i = 0 ; i < posts.size() ;i++){
                        lastIds = posts.get(i).getId()+","+lastIds;
                    }
                    lastIds = StringUtil.trimTrailingComma(lastIds);
                }
                requestPosts();
            }
        });
    }

    /**
     * Set by a first delete key on an empty box and cleared when text is typed.
     */
    private boolean pendingExit = false;

    private void initViews() {
        recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView(self));
        springView.setFooter(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView(self));
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Change animations are turned off so rows refreshed by notifyDataSetChanged are not
        // animated.
        itemAnimator.setSupportsChangeAnimations(false);

        searchEditText.setHint("搜索");
        titleText.setText("朋友圈");
        typeText.setText(contact.getName());
        typeText.setVisibility(View.VISIBLE);

        // Initial load with an empty lastIds, so it behaves like a refresh.
        lastIds = "";
        requestPosts();
    }

    /**
     * Builds the adapter over the shared posts list on first use and later only refreshes it. In
     * both cases the current keyword is passed in before notifying.
     */
    private void updateAdapter(){
        if(adapter == null){
            adapter = new SearchCircleOfFriendAdapter(self,posts);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }else{
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }



        // The click listener is set on every update. It logs an analytics event and then opens the
        // tapped post's detail by id.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(position>=0 && position <= posts.size()){
                    Analytics.getInstance().onEvent("clk_concern_item_enter_detail");
                    AldeRioPostInfo vhpi = posts.get(position);
                    ActivityNavigator.openCircleDetail(self, vhpi.getId());
                }
            }
        });
    }

    //解析数据
    private ArrayList<AldeRioPostInfo> parsePosts(String response) {
        // Returns an empty list when the server answers with ok false, after toasting its msg.
        // Returns null when parsing throws, for example when data or list is absent.
        ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(response);
            // optBoolean yields false if "ok" is missing, so such a reply is handled as a failure.
            boolean ok = result.optBoolean("ok");
            String msg = result.optString("msg");
            if (ok) {
                JSONObject dataJs = result.optJSONObject("data");
                JSONArray ja = dataJs.optJSONArray("list");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject js = ja.optJSONObject(i);
                    AldeRioPostInfo post = new AldeRioPostInfo(js);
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

    private void requestPosts(){
        // Passes the contact's account id, page 1, pageSize, lastIds, keyword and two zero longs.
        FeedApi.getPersonFeed(contact.getAccountId(),1,pageSize,lastIds,keyword,0L, 0L, new RequestListener() {
            @Override
            public void onSuccess(Object tag, String response) {
                // Each outcome first stops the pull-to-refresh animation and the loading
                // indicators before touching the list.
                springView.onFinishFreshAndLoad();
                dismissTip();
                stopLoading();
                // A non-empty lastIds marks a load-more, so parsed posts are appended; a null
                // parse leaves the list unchanged.
                if (StringUtil.isNotEmpty(lastIds)) {
                    ArrayList<AldeRioPostInfo> posts = parsePosts(response);
                    if (posts != null) {
                        SearchGlobalCircleOfFriendPersonAct.this.posts.addAll(posts);
                    }
                } else {
                    ArrayList<AldeRioPostInfo> posts = parsePosts(response);
                    // For a fresh search or a refresh, the old list is cleared even if parsing
                    // failed, leaving it empty.
                    SearchGlobalCircleOfFriendPersonAct.this.posts.clear();
                    if (posts != null) {
                        SearchGlobalCircleOfFriendPersonAct.this.posts.addAll(posts);
                    }
                }
                updateAdapter();
                updateEmptyView();
            }

            @Override
            public void onFailure(Object tag, HTTPException error) {
                // On failure the current list is kept. Only the empty view is recomputed, and a
                // network error toast is shown.
                springView.onFinishFreshAndLoad();
                dismissTip();
                stopLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
            }
        });
    }

    /**
     * The title is shown only while there are posts; when there are none, the empty view replaces
     * it.
     */
    private void updateEmptyView(){
        if(posts != null && posts.size() >0){
            emptyView.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
    }
}
