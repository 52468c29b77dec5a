/*
 * Runs a paged account search through RoomApi and hands the chosen account back to the caller. The
 * paging state lives in fields: keyword, page and pageSize. A pull-down refresh resets page to 1,
 * a pull-up increments it, and loadContacts sends the current values. A successful response is
 * parsed by parseContacts into the shared list, which is cleared only for page 1, and
 * refreshAdapter then pushes that list to the RecyclerView. Typing only updates keyword and the
 * two buttons; requests are sent on pull gestures, or at start-up when a keyword arrived in the
 * extras.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.calnonia.ismpbc.adapter.SearchPeopleListAdapter;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import http.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches accounts by name one page at a time. A tapped row is returned as a AldeRioMember
 * under "info" with RESULT_OK. The optional extras "key" (initial keyword) and "atIds" come in
 * through readIntentArgs.
 */
public class SearchPeopleActivity extends BaseActivity {


    private EditText searchEditText;
    private ImageView clearButton;
    private TextView cancelView;
    private RecyclerView recyclerView;
    private SpringView springView;

    private SearchPeopleListAdapter adapter;

    /**
     * Kept in step with the search box by the TextWatcher and overwritten by the "key" extra. It
     * is sent with every request and passed to the adapter.
     */
    private String keyword = "";

    /**
     * Raw string of account ids; a tapped account whose id appears in it is refused.
     */
    private String atIds;

    /**
     * 当前是哪一页
     **/
    private int page = 1;
    /**
     * 每页多少条
     **/
    private int pageSize = 20;
    /**
     * Same list instance the adapter is built on, so changing it here and then calling
     * notifyDataSetChanged is what updates the rows.
     */
    private List<CloudContact> list = new ArrayList<>();


    /**
     * 解析联系人列表
     */
    private ArrayList<CloudContact> parseContacts(String result) {
        // Stays empty when the response is not ok; a not-ok response also shows its msg as a
        // toast.
        ArrayList<CloudContact> accounts = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                // If "data" is absent this is null, and the next line throws into the catch below,
                // which returns an empty list.
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                JSONArray returnedArray = jsonObjectData.optJSONArray("list");
                if (returnedArray != null) {
                    // Both branches return the same list; with an empty "list" array the caller
                    // appends nothing.
                    if (returnedArray.length() > 0) {
                        for (int i = 0; i < returnedArray.length(); i++) {
                            CloudContact account = CloudContact.toCloudContact(returnedArray.getJSONObject(i));
                            accounts.add(account);
                        }
                        return accounts;
                    } else {
                        return accounts;
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            // Entries parsed before the failure are dropped.
            return new ArrayList<>();
        }
        // Reached when "data" holds no "list" array or when ok is false.
        return accounts;
    }

    private void loadContacts() {
        // Reads keyword, page and pageSize at call time, so callers must set page first. Both
        // outcomes end with onFinishFreshAndLoad, which closes the spring header or footer.
        RoomApi.searchAccountListByName(keyword, page, pageSize, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                stopLoading();
                showToast(getString(R.string.net_error));
                springView.onFinishFreshAndLoad();

            }

            @Override
            public void onSuccess(Object tag, String result) {
                stopLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String msg = jsonObject.optString("msg");
                    boolean isSuccess = jsonObject.optBoolean("ok");
                    int code = jsonObject.optInt("code");

                    if (isSuccess) {
                        // Page 1 means a new search or a refresh, so earlier rows are dropped;
                        // later pages are appended, e.g. page 2 adds up to 20 rows after the first
                        // 20.
                        if (page == 1) {
                            list.clear();
                        }
                        // The body is parsed a second time here; since ok is true, parseContacts
                        // takes the data.list path and shows no toast.
                        ArrayList<CloudContact> localContacts = parseContacts(result);
                        list.addAll(localContacts);
                        refreshAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                springView.onFinishFreshAndLoad();
            }
        });
    }


    private void bindListeners() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int count, int after) {
                // Only records the text; no request is sent until a pull gesture.
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    cancelView.setText("取消");

                } else {
                    // Only the label changes; the tap handler below closes the screen whatever the
                    // label says.
                    cancelView.setText("搜索");

                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller gets the default canceled result.
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });

        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page, so the success handler clears the list.
                page = 1;
                loadContacts();

            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; e.g. after two pull-ups from a fresh search,
                // page is 3.
                page++;
                loadContacts();
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_search_people;
    }


    @Override
    protected void bindViews(View contentView) {
        searchEditText = (EditText) findView(R.id.editText_Search);
        clearButton = (ImageView) findView(R.id.btn_del_search);
        cancelView = (TextView) findView(R.id.tv_cancel);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        springView = (SpringView) contentView.findViewById(R.id.swipeRefreshLayout);
        // setupList runs before bindListeners, so its setText for the initial keyword happens
        // before the TextWatcher exists. That setText leaves the clear button and the label
        // unchanged.
        setupList();
        bindListeners();
    }

    @Override
    protected void readIntentArgs(Bundle args) {

        super.readIntentArgs(args);
        // Without extras, keyword stays "" and no search starts on open.
        if (args == null) return;

        // getString gives null when the extra is absent; setupList treats null and "" alike
        // through TextUtils.isEmpty.
        keyword = args.getString("key");
        atIds = args.getString("atIds");
    }


    private void setupList() {
        recyclerView.setHasFixedSize(true);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);

        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));

        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, a full-list notify does not animate every row.
        animator.setSupportsChangeAnimations(false);

        // Needs keyword already filled from the extras; a non-empty one starts page 1 without any
        // user gesture.
        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            page = 1;
            loadContacts();
        }

    }


    private void refreshAdapter() {
        // The adapter is created on the first successful response, so the list stays blank until
        // then.
        if (adapter == null) {
            adapter = new SearchPeopleListAdapter(self, list);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
        // The listener is set again on every refresh; it reads rows from the field list, not from
        // the adapter argument.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (list == null) {
                    return;
                }

                // Skips positions past the end, e.g. position 5 when only rows 0 to 4 exist.
                if (list.size() - 1 < position) {
                    return;
                }

                CloudContact item = list.get(position);
                // A substring test on the text of atIds: with atIds "12,34", an account with id 34
                // gets a toast and no result.
                if (!TextUtils.isEmpty(atIds) && atIds.contains(item.getAccountId() + "")) {
                    showToast("已经@过了，不能重复@");
                    return;
                }
                // Only id, name, logo and gender are copied into the returned member.
                AldeRioMember bean = new AldeRioMember(item.getAccountId(), item.getName(), item.getLogo(), item.getGender());
                Intent data = new Intent();
                data.putExtra("info", bean);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }


}
