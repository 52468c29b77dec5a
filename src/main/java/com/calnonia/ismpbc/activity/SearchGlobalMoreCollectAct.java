/*
 * Searches the user's collected records by keyword and lists them in a RecyclerView inside a
 * SpringView that offers pull-to-refresh and load-more. The keyword comes from the "key" extra or
 * from the search box, and when one is passed in, initViews starts the first load at once. Paging
 * is driven by loadedIds. An empty value replaces the list with the first batch, while a
 * comma-joined list of the ids already shown asks for the next batch, which is appended. Each
 * response goes through parseRecords, then setupAdapter and updateEmptyState, all working on the
 * shared records list.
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
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.MyCollectAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.CollectRecordHelper;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import http.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGlobalMoreCollectAct extends BaseActivity {
    private RecyclerView recyclerView;
    private SpringView springView;
    private EditText searchEdit;
    private TextView cancelText;
    private ImageView backImage;
    private ImageView clearImage;
    //关键字
    private String keyword = "";
    /**
     * Sent as the batch size on every request; paging never changes it.
     */
    private int pageSize = 20;
    private TextView titleText;
    private MyCollectAdapter collectAdapter;
    /**
     * Handed to the adapter as its backing list, so it is changed in place and never replaced;
     * clear and addAll here change what the RecyclerView shows after notifyDataSetChanged.
     */
    private List<MyRecord> records = new ArrayList<>();
    //已加载记录的id，逗号分隔；为空时重新加载第一页
    private String loadedIds;
    @Override
    protected void readIntentArgs(Bundle extras) {
        super.readIntentArgs(extras);
        if (extras == null) {
            return;
        }
        // An absent "key" leaves keyword null; initViews tests it with TextUtils.isEmpty, which
        // accepts null, so no load starts in that case.
        keyword = extras.getString("key");
    }

    @Override
    protected int getLayoutId2() {
        // The contact search screen uses the same layout; only the hint and title set in initViews
        // differ.
        return R.layout.act_search_global_people;
    }

    /**
     * Returns the parsed records when ok is true, and an empty list after toasting msg when ok is
     * false. It returns null when the text is not JSON or has no data object, because calling
     * optJSONArray on the null from optJSONObject throws and lands in the catch. A data object
     * without a list array also yields an empty list.
     */
    private ArrayList<MyRecord> parseRecords(String json) {
        ArrayList<MyRecord> list = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(json);
            boolean ok = object.optBoolean("ok");
            String msg = object.optString("msg");
            if (ok) {
                object = object.optJSONObject("data");
                JSONArray array = object.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); ++i) {
                        object = array.getJSONObject(i);
                        list.add(new MyRecord(object));
                    }
                }
            } else {
                this.showToast(msg);
            }

            return list;
        } catch (Exception e) {
            return null;
        }
    }

    private View emptyView;
    @Override
    protected void bindViews(View view) {
        searchEdit = (EditText) this.findView(R.id.editText_Search);
        backImage = (ImageView) this.findView(R.id.iv_back);
        clearImage = (ImageView) this.findView(R.id.btn_del_search);
        cancelText = (TextView) this.findView(R.id.tv_cancel);
        titleText = (TextView) this.findView(R.id.tv_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        springView = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        emptyView = findView(R.id.view_empty);
        this.initViews();
        this.bindListeners();
    }

    /**
     * Requests one batch of pageSize collects matching keyword, passing loadedIds as the ids
     * already shown; the 0 argument is sent as it stands. Both callbacks first end the refresh or
     * load-more animation and hide the loading indicators.
     */
    private void loadCollects() {
        AldeRioApi.searchCollectList(pageSize, loadedIds,0,keyword, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                springView.onFinishFreshAndLoad();
                dismissTip();
                stopLoading();
                // A failure keeps whatever is already listed; only the empty view and title are
                // brought in line with it.
                updateEmptyState();
                SearchGlobalMoreCollectAct.this.showToast(SearchGlobalMoreCollectAct.this.getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String json) {
                springView.onFinishFreshAndLoad();
                dismissTip();
                stopLoading();
                ArrayList<MyRecord> parsed = parseRecords(json);
                // loadedIds decides the merge. A non-empty value means a load-more, so new records
                // are appended; an empty value means a new search or refresh, so the list is
                // cleared first. If parsing returned null, a new search ends with an empty list
                // and a load-more leaves the list unchanged.
                if (StringUtil.isNotEmpty(loadedIds)) {
                    if (parsed != null) {
                        records.addAll(parsed);
                    }
                } else {
                    records.clear();
                    if (parsed != null) {
                        records.addAll(parsed);
                    }

                }
                // Runs after every successful response, so the adapter is created on the first one
                // and receives the current keyword each time.
                setupAdapter();
                updateEmptyState();
            }
        });
    }
    private void updateEmptyState() {
        // The title is hidden whenever the empty view shows.
        if (this.records == null || this.records.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
    }
    private void bindListeners() {
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // keyword follows every edit untrimmed, so a later refresh or load-more searches
                // the current box text even before Enter is pressed.
                SearchGlobalMoreCollectAct.this.keyword = SearchGlobalMoreCollectAct.this.searchEdit.getText().toString();
                if (StringUtil.isEmpty(SearchGlobalMoreCollectAct.this.searchEdit.getText().toString())) {
                    // INVISIBLE keeps the clear button's space in the search bar.
                    SearchGlobalMoreCollectAct.this.clearImage.setVisibility(View.INVISIBLE);
                } else {
                    SearchGlobalMoreCollectAct.this.clearImage.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // 66 为回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Trimmed here, so input made only of spaces counts as empty and shows the
                    // toast instead of searching.
                    SearchGlobalMoreCollectAct.this.keyword = SearchGlobalMoreCollectAct.this.searchEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(SearchGlobalMoreCollectAct.this.keyword)) {
                        SearchGlobalMoreCollectAct.this.showToast("输入框为空，请输入");
                        return false;
                    } else {
                        KeyboardUtil.hideKeyboard(self, SearchGlobalMoreCollectAct.this.searchEdit);
                        // Resetting loadedIds makes loadCollects treat this as a new search and
                        // replace the list.
                        loadedIds="";
                        SearchGlobalMoreCollectAct.this.loadCollects();
                        // Returning false leaves the key to the EditText's own handling.
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        this.clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text fires the watcher, which sets keyword to empty and hides the
                // clear button.
                SearchGlobalMoreCollectAct.this.searchEdit.setText("");
                SearchGlobalMoreCollectAct.this.records.clear();
                // The adapter exists only after the first successful load, hence the null check.
                if (SearchGlobalMoreCollectAct.this.collectAdapter != null) {
                    SearchGlobalMoreCollectAct.this.collectAdapter.notifyDataSetChanged();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted on the shared event bus so screens registered for this action, such as
                // SearchGlobalPeopleAct in onEventMainThread, finish as well.
                Intent intent = new Intent("com.calnonia.action.search.cancle");
                eventBus.post(intent);
                KeyboardUtil.hideKeyboard(self, searchEdit);
                finish();
            }
        });
        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(self, SearchGlobalMoreCollectAct.this.searchEdit);
                finish();
            }
        });
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadedIds = "";
                loadCollects();
            }

            @Override
            public void onLoadMore() {
                // Builds loadedIds from every record shown. Each id is put in front of the string,
                // so ids 7, 8, 9 give "9,8,7," before removeLastChar is applied. When nothing is
                // shown, loadedIds keeps its current value.
                if (records != null && records.size() > 0) {
                    loadedIds = "";
                    for (int i = 0; i < records.size(); i++) {
                        loadedIds = records.get(i).getId() + "," + loadedIds;
                    }
                    loadedIds = StringUtil.removeLastChar(loadedIds);
                }

                loadCollects();
            }
        });
    }

    private void initViews() {
        this.recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        LinearLayoutManager manager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        searchEdit.setHint("搜索收藏");
        titleText.setText("收藏");
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            // Puts the cursor after the prefilled keyword.
            searchEdit.setSelection(searchEdit.getText().length());
            // Shown by hand because the text watcher that normally toggles it is not attached yet.
            clearImage.setVisibility(View.VISIBLE);
            loadedIds="";
            loadCollects();
        }



    }

    private void setupAdapter() {
        if (collectAdapter == null) {
            collectAdapter = new MyCollectAdapter(self, records);
            recyclerView.setAdapter(collectAdapter);
            collectAdapter.setKeyword(keyword);
            collectAdapter.notifyDataSetChanged();
        } else {
            collectAdapter.setKeyword(keyword);
            collectAdapter.notifyDataSetChanged();
        }
        // A new listener is set on each call; it reads from records, the same list that backs the
        // adapter.
        collectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Skips positions past the end of records, e.g. position 5 when 5 records are
                // held.
                if (records != null && (records.size() - 1) >= position) {
                    MyRecord data = records.get(position);
                    CollectRecordHelper.openRecord(self,data);
                }
            }
        });

    }

}
