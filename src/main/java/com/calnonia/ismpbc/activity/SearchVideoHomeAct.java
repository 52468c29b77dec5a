/*
 * Runs a paged keyword search through AldeRioApi and lists the matches in a RecyclerView. Two
 * extra rows at the end of the list act as a loading spinner and an empty-result message. Tapping
 * the trigger fades in the search frame and clears old results. The keyboard's search action loads
 * page 1, and scrolling near the end loads the next page. Each reply is checked against the
 * current keyword, then merged into homeList before refreshResults redraws. Follow flags on the
 * shared rows are set by the follow button and cleared by an event-bus intent.
 */
package com.calnonia.ismpbc.activity;

import android.animation.Animator;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CusLoadingImageView;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜视频号
 */
public class SearchVideoHomeAct extends BaseActivity {

    private EditText searchEditText;
    private Topbar topbar;
    /**
     * Guards showSearchBar and hideSearchBar so each fade runs only on a real state change; back
     * presses read it through hideSearchBar.
     */
    private boolean searchBarShown;
    private View searchTrigger;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View footerView;
    /**
     * Set by the scroll listener after it starts a next-page request and cleared in
     * refreshResults, so scrolling starts at most one page request at a time.
     */
    private boolean loadingMore;
    /**
     * Turns false once a reply has fewer than pageSize items or none, which stops scroll paging
     * for this keyword.
     */
    private boolean hasMore;
    private int pageSize;
    /**
     * Last page that loaded successfully; the next page asked for is currentPage + 1.
     */
    private int currentPage;
    /**
     * Query of the latest request; replies for any other query are dropped.
     */
    private String keyword;
    /**
     * Backing list handed to the adapter; the UI changes by editing this list and calling
     * notifyDataSetChanged.
     */
    private ArrayList<AldeRioInfo> homeList;
    SearchVideoHomeAdapter adapter;
    /**
     * Holds the spinner row, although the adapter adds it as a footer and not a header.
     */
    private View headerView;
    private CusLoadingImageView headerLoading;
    private View delSearchParent;
    private View delSearchButton;
    private View searchFrame;
    private View cancelButton;

    /**
     * Starts on page 1 with 30 items per page, and hasMore true so the first scroll can page.
     */
    public SearchVideoHomeAct() {
        homeList = new ArrayList();
        loadingMore = false;
        hasMore = true;
        pageSize = 30;
        currentPage = 1;
        searchBarShown = false;
    }

    private void hideResultViews() {
        footerView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
    }

    /**
     * A query that differs from keyword resets the screen first. Page 1 comes from startSearch and
     * later pages from loadNextPage, and both paths end in refreshResults.
     */
    private void requestSearch(String query, int requestPage, int count) {
        KeyboardUtil.hideKeyboard(self, searchEditText);
        // Before the first search keyword is null, so equals returns false and the reset also
        // runs.
        if (!query.equals(keyword)) {
            keyword = query;
            hideResultViews();
            homeList.clear();
            adapter.notifyDataSetChanged();
            hideLoading();
        }
        // currentPage moves to the requested page only when the reply succeeds, so a failed page
        // is requested again.
        final String keyword = query;
        // These final copies keep this request's values for the callback, since the keyword field
        // may change before the reply arrives.
        final int page = requestPage;
        final int size = count;
        AldeRioApi.searchAldeRio(query, requestPage, count,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object object, String msg) {
                        // refreshResults also clears loadingMore here, so the scroll listener can
                        // send the request again.
                        ToastUtil.showToast(msg);
                        refreshResults();
                    }

                    @Override
                    public void onSuccess(Object object, JSONObject jobj) {
                        try {
                            // 忽略关键字切换前发出的请求结果
                            if (!keyword.equals(SearchVideoHomeAct.this.keyword)) {
                                return;
                            }
                            currentPage = page;
                            // Page 1 replaces the list; later pages append to it.
                            if (page == 1) {
                                homeList.clear();
                            }
                            JSONArray jsonArray = jobj.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // With size 30, a reply of 30 items keeps hasMore true, while 12
                                // items sets it false.
                                hasMore = jsonArray.length() >= size;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final AldeRioInfo homeInfo = new AldeRioInfo(jsonArray.getJSONObject(i));
                                    homeList.add(homeInfo);
                                }
                            } else {
                                hasMore = false;
                            }
                        } catch (Exception e) {
                            // If parsing fails, rows added before the exception stay, and
                            // refreshResults below still ends the loading state.
                            e.printStackTrace();
                        }
                        refreshResults();
                    }
                });
    }

    /**
     * Shows only the spinner row and starts its animation, then asks for the page after the last
     * one that loaded, with the same keyword.
     */
    private void loadNextPage() {
        hideResultViews();
        showView(headerView);
        headerLoading.startLoading();
        requestSearch(keyword, currentPage + 1, pageSize);
    }

    /**
     * Blank queries are ignored; the editor action trims the text first, so a query of only spaces
     * also does nothing.
     */
    private void startSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        requestSearch(query, 1, pageSize);
    }

    /**
     * Returns whether it hid anything, so onBackPressed uses the back press only while the bar is
     * open. The frame becomes GONE only when the fade ends, so the fade stays visible.
     */
    private boolean hideSearchBar() {
        if (!searchBarShown)
            return false;
        searchBarShown = false;
        YoYo.with(Techniques.FadeOut).duration(150).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                searchFrame.setVisibility(View.GONE);
            }
        }).playOn(searchFrame);
        KeyboardUtil.hideKeyboard(self, searchEditText);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (hideSearchBar())
            return;
        super.onBackPressed();
    }

    /**
     * Clears the input and the old results before the fade-in. The frame becomes visible at the
     * start of the fade so the fade can be seen, and the keyboard opens on the focused input.
     */
    private void showSearchBar() {
        if (searchBarShown)
            return;
        searchEditText.setText("");
        homeList.clear();
        hideResultViews();
        adapter.notifyDataSetChanged();
        searchBarShown = true;
        YoYo.with(Techniques.FadeIn).duration(150).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                searchFrame.setVisibility(View.VISIBLE);
            }
        }).playOn(searchFrame);
        searchEditText.requestFocus();
        KeyboardUtil.showKeyboard(self, searchEditText, 0);
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * An empty list shows the empty-result row; otherwise both extra rows are hidden and the list
     * redraws. loadingMore is reset on both success and failure.
     */
    private void refreshResults() {
        if (homeList.isEmpty()) {
            showView(footerView);
        } else {
            hideResultViews();
            adapter.notifyDataSetChanged();
        }
        loadingMore = false;
        stopLoading();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("GroupFaceChatHomeVideoListAct_INTENT_UNFOLLOW".equals(action)) {
            // A missing extra reads as 0. Every row with a matching id is changed, and the adapter
            // is told once per match.
            long id = intent.getLongExtra("homeId", 0);
            for (int i = 0; i < homeList.size(); i++) {
                AldeRioInfo homeInfo = homeList.get(i);
                if (homeInfo.getId() == id) {
                    homeInfo.setFollowFlag(0);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_video_home;
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed, so onEventMainThread gets events only
        // while the activity is alive.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View parentView) {
        initTopbar();
        // Inflated with no parent because the adapter adds these views as footers.
        headerView = LayoutInflater.from(self).inflate(R.layout.pullrefresh_recycler_default_header, null);
        headerLoading = headerView.findViewById(R.id.headerLoading);
        footerView = LayoutInflater.from(self).inflate(R.layout.layout_search_video_home_footer, null);
        delSearchButton = findViewById(R.id.btn_del_search);
        delSearchParent = findViewById(R.id.btn_del_search_parent);
        searchEditText = (EditText) findViewById(R.id.EditText_Search);
        // Makes the keyboard show a search key, which the listener below turns into startSearch.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE hides the clear button but keeps its space in the layout.
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    delSearchButton.setVisibility(View.INVISIBLE);
                } else {
                    delSearchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (StringUtil.isEmpty(searchEditText.getText().toString())) {
            delSearchButton.setVisibility(View.INVISIBLE);
        }
        delSearchParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides the clear button again.
                searchEditText.setText("");
            }
        });
        searchTrigger = findViewById(R.id.search_trigger);
        searchTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchBar();
            }
        });
        searchFrame = findViewById(R.id.search_frame);
        // Starts hidden to match searchBarShown being false.
        searchFrame.setVisibility(View.GONE);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchBar();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchVideoHomeAdapter(homeList);
        // The spinner row is added first, so it sits above the empty-result message.
        adapter.addFooterView(headerView);
        adapter.addFooterView(footerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // 判断是否是滚动到底部
                if (lastVisibleItemPosition >= layoutManager.getItemCount() - 5) {
                    // Only downward scrolls count. Paging stops while a request is running or
                    // after a short page. For example, with 40 items counted, it starts once
                    // position 35 or later is visible.
                    if (dy > 0 && !loadingMore && hasMore) {
                        // 到达底部了，加载下一页
                        loadNextPage();
                        // Set after the request is sent and cleared by refreshResults when the
                        // reply arrives.
                        loadingMore = true;
                    }
                }
            }
        });
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("添加关注群");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View leftButton) {
            }

            @Override
            public void onRightClick(View rightButton) {
                // The right button closes the screen; the left button does nothing.
                finish();
            }

            @Override
            public void onRightTextClick(View rightTextView) {

            }
        });
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Binds each AldeRioInfo in homeList to a row with a follow button, logo, name and id.
     */
    class SearchVideoHomeAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public SearchVideoHomeAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_search_video_home, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioInfo info) {
            final TextView followButton = helper.getView(R.id.follow_btn);
            final MultiLogoLikeWechat groupLogo = (MultiLogoView) helper.getView(R.id.groupLogo);
            final TextView homeName = helper.getView(R.id.home_name);
            final TextView des = helper.getView(R.id.des);
            final View root = helper.getView(R.id.root);
            // A flag of 0 draws the follow button and attaches a listener; any other value draws
            // the followed style and makes the button not clickable.
            if (info.getFollowFlag() == 0) {
                followButton.setText("+关注");
                followButton.setTextColor(self.getResources().getColor(R.color.white));
                followButton.setBackgroundResource(R.drawable.cus_blue_round_rect_radius_2dp);
                followButton.setOnClickListener(new FollowClickListener(info));
            } else {
                followButton.setText("已关注");
                followButton.setTextColor(self.getResources().getColor(R.color.public_bg_color_999999));
                followButton.setBackgroundResource(R.drawable.cus_solid_white_stroke_gray_b2b1b1_radius_2dp);
                followButton.setClickable(false);
            }
            groupLogo.setImages(info.getChatGroupLogos(), info.getGuestNumFirstCheckListSize());
            homeName.setText(info.getName());
            des.setText("群ID:" + info.getId());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens GroupFaceChatHomeVideoListAct with this row's id, name, follower count
                    // and follow flag as extras.
                    Intent intent = new Intent(self, GroupFaceChatHomeVideoListAct.class);
                    intent.putExtra("roomId", info.getId());
                    intent.putExtra("homeName", info.getName());
                    intent.putExtra("homeFollowerCount", info.getNewFollowerNum());
                    intent.putExtra("followFlag", info.getFollowFlag());
                    startActivity(intent);
                }
            });
        }

        class FollowClickListener implements View.OnClickListener {
            final AldeRioInfo info;

            FollowClickListener(AldeRioInfo info) {
                this.info = info;
            }

            @Override
            public void onClick(View v) {
                // When showInviteCodeDialog returns true, no follow request is sent.
                if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                    return;
                }
                AldeRioApi.followAldeRio(info.getId(), new FollowRequestCallback());
            }

            class FollowRequestCallback extends RoomApi.JsonCallback {
                @Override
                public void onFailure(Object object, String msg) {
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onSuccess(Object object, JSONObject jobj) {
                    // Sets the flag on the same object held in homeList, so the redraw switches
                    // this row to the followed style.
                    info.setFollowFlag(1);
                    SearchVideoHomeAct.this.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
