/*
 * Lets the user pick a topic, either a row from a keyword search or the typed text, and returns it
 * under "RETURN_KEY_TOPIC". Each edit stores the text in keyword and re-posts searchRunnable on
 * the BaseApplication handler 300 ms later, dropping any earlier post, so a burst of typing sends
 * one request. search calls ArticleApi.searchArticleTopic and fills topics inside the refresh
 * layout's item-count callback. In that callback, a reply whose keyword is no longer current
 * yields zero rows. An empty-keyword search is scheduled once the views are bound.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.ArticleCommentTopic;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusSubmitButton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTopicAct extends BaseActivity {
    private Topbar topbar;
    private CusSubmitButton submitButton;
    private EditText searchEditText;
    private TopicAdapter topicAdapter;
    private CusCanRefreshLayout refreshLayout;
    private String keyword = "";
    /**
     * Delay before a scheduled search runs; each new edit restarts it.
     */
    private static long debounceMillis = 300;
    /**
     * Backing list handed to TopicAdapter; it is cleared and refilled in the success callback.
     */
    private ArrayList<ArticleCommentTopic> topics = new ArrayList<>();

    @Override
    protected void bindViews(View contentView) {
        // initTopbar must run before initSearchInput and enableSubmit, because the watcher and
        // enableSubmit both use the submit button it creates.
        initTopbar();
        initSearchInput();

        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.cus_can_refresh_layout);
        // Refresh and auto-load are off, so each search shows a single first page.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.setCurPageSize(0);
        topicAdapter = new TopicAdapter(topics);
        refreshLayout.setAdapter(topicAdapter);
        // Runs with keyword still "", so the list opens with the results of an empty search.
        scheduleSearch();
        enableSubmit();
    }

    private void enableSubmit() {

        // Enables the button whatever the text, so submitting an empty box returns an empty topic.
        submitButton.setEnable(true);

    }

    /**
     * Both the submit button and a tapped row end here; the caller reads the string extra
     * "RETURN_KEY_TOPIC".
     */
    private void returnTopic(String keyword) {
        KeyboardUtil.hideKeyboard(self, searchEditText);
        Intent data = new Intent();
        data.putExtra("RETURN_KEY_TOPIC", keyword);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("话题");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        submitButton = WidgetUtil.addSubmitButton(topbar, new CusSubmitButton.ClickListener() {
            @Override
            public void onSubmit() {
                // Trimmed, so "  news " is returned as "news".
                returnTopic(searchEditText.getText().toString().trim());
            }
        });

    }

    /**
     * Reads the field when it runs rather than when it is posted, so it searches the newest text.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(keyword);
        }
    };

    private void scheduleSearch() {
        // Removing first keeps at most one pending search; e.g. three letters typed within 300 ms
        // send one request for all three.
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        BaseApplication.getInstance().getHandler().postDelayed(searchRunnable, debounceMillis);
    }

    private void stopSearch() {
        // Marks no more data so the layout does not ask for further pages, and also drops any
        // pending post.
        refreshLayout.setNoMoreData();
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
    }

    private void search(final String keyword) {
        // The parameter shadows the field; a call for a keyword other than the current one is
        // dropped.
        if (!this.keyword.equals(keyword)) {
            return;
        }

        stopSearch();
        // Both outcomes go through showFirstPageData; on failure the error string is shown as a
        // toast and null is passed instead of a count provider.
        ArticleApi.searchArticleTopic(3, keyword, 1, 1, 50, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errorNo) {
                ToastUtil.show(errorNo);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object tag, final JSONObject root) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // The captured keyword is compared with the field when the count is taken,
                        // so a slow reply for "ab" after the user typed "abc" shows 0 rows.
                        if (!SearchTopicAct.this.keyword.equals(keyword)) {
                            return 0;
                        }

                        try {
                            // topics is cleared before parsing and filled only after every entry
                            // parses, so a parse error leaves it empty and returns 0.
                            topics.clear();
                            ArrayList<ArticleCommentTopic> members = new ArrayList<>();
                            JSONArray returnedArray = root.optJSONArray("list");
                            if (returnedArray != null) {
                                for (int i = 0; i < returnedArray.length(); i++) {
                                    JSONObject obj = returnedArray.getJSONObject(i);
                                    ArticleCommentTopic item = new ArticleCommentTopic(obj);
                                    members.add(item);
                                }

                            }
                            topics.addAll(members);
                            // The returned count equals the number of rows just placed in topics.
                            return members.size();
                        } catch (Exception e) {
                            return 0;
                        }

                    }
                });
            }
        });

    }

    protected void initSearchInput() {
        final View clearButton = this.findViewById(R.id.btn_del_search);
        View clearButtonContainer = this.findViewById(R.id.btn_del_search_parent);
        searchEditText = (EditText) findViewById(R.id.EditText_Search);
        final View cancelButton = this.findViewById(R.id.cancel);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // keyword is set before scheduleSearch so the delayed runnable reads this text.
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                scheduleSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the submit button stays enabled.
                enableSubmit();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                // setText already goes through the watcher, which schedules a search; this call
                // only replaces that pending post.
                scheduleSearch();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });

        // Sets the clear button's starting state, since the watcher only reacts to later edits.
        if (StringUtil.isEmpty(searchEditText.getText().toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        }

        clearButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the box like the clear button; the search is scheduled through the
                // watcher.
                searchEditText.setText("");
            }
        });
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_topic;
    }


    private class TopicAdapter extends BaseQuickAdapter<ArticleCommentTopic, BaseViewHolder> {

        public TopicAdapter(List<ArticleCommentTopic> data) {
            super(R.layout.item_search_topic, data);
        }

        /**
         * Shows the keyword with a leading "#", e.g. "news" as "#news", while a tap on the row
         * returns the bare keyword.
         */
        @Override
        protected void convert(BaseViewHolder baseViewHolder, final ArticleCommentTopic topic) {
            ((TextView) baseViewHolder.getView(R.id.topic_keyword)).setText("#" + topic.getKeyword());
            baseViewHolder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnTopic(topic.getKeyword());
                }
            });
        }
    }
}
