/*
 * Searches accounts by name and lists them with pull-to-refresh and load-more, paging by page
 * number. Page 1 replaces contacts and later pages append, with loadContacts feeding
 * parseContacts, setupAdapter and updateEmptyState in that order. The sourceType extra decides
 * what tapping a contact does: 1 opens SearchGlobalVideoByPersonAct with the keyword and contact,
 * and any other value opens the person page. The activity stays registered on the event bus from
 * afterContentSet until onActivityDestroyed, and it finishes when the cancel action arrives, which
 * its own cancel button also posts.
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
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchPeopleListAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import http.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGlobalPeopleAct extends BaseActivity {
    private RecyclerView recyclerView;
    private SpringView springView;
    private EditText searchEdit;
    private TextView cancelText;
    private ImageView backImage;
    private ImageView clearImage;
    //关键字
    private String keyword = "";
    /**
     * Page numbers start at 1. The value is set back to 1 for each new search or refresh and
     * raised by one for each load-more.
     */
    private int page = 1;
    private int pageSize = 20;
    private List<CloudContact> contacts = new ArrayList<>();
    private SearchPeopleListAdapter peopleAdapter;
    private TextView titleText;
    private View emptyView;
    /**
     * A value of 1 sends item taps to the video-by-person search; getInt gives 0 when the extra is
     * absent.
     */
    private int sourceType=0;
    @Override
    public void afterContentSet() {
        // Registering lets onEventMainThread receive posted intents; onActivityDestroyed undoes
        // it.
        eventBus.register(this);
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        super.readIntentArgs(extras);
        if (extras == null) {
            return;
        }
        // May be null when "key" is absent; initViews tests it with TextUtils.isEmpty, which
        // accepts null.
        keyword = extras.getString("key");

        extras.getString("atIds");
        sourceType= extras.getInt("sourceType");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_people;
    }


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
        // initViews runs before bindListeners, so the initial keyword text set there does not
        // trigger the text watcher.
        this.initViews();
        this.bindListeners();
    }
    /**
     * Shows the empty view when contacts holds nothing, otherwise the list title.
     */
    private void updateEmptyState() {
        if (this.contacts == null || this.contacts.size() <= 0) {
            // The title is hidden whenever the empty view shows.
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
                // keyword changes only when Enter starts a search, so paging stays on the shown one.
                if (StringUtil.isEmpty(SearchGlobalPeopleAct.this.searchEdit.getText().toString())) {
                    // INVISIBLE keeps the clear button's space.
                    SearchGlobalPeopleAct.this.clearImage.setVisibility(View.INVISIBLE);
                } else {
                    SearchGlobalPeopleAct.this.clearImage.setVisibility(View.VISIBLE);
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
                    // Input made only of spaces trims to empty, so it only shows the toast.
                    SearchGlobalPeopleAct.this.keyword = SearchGlobalPeopleAct.this.searchEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(SearchGlobalPeopleAct.this.keyword)) {
                        SearchGlobalPeopleAct.this.showToast("输入框为空，请输入");
                    } else {
                        KeyboardUtil.hideKeyboard(self, SearchGlobalPeopleAct.this.searchEdit);
                        // A new keyword starts again from page 1, so the reply replaces the old
                        // list.
                        page=1;
                        SearchGlobalPeopleAct.this.loadContacts();
                    }
                }
                // Returning false in every case leaves Enter and other keys to the EditText's
                // default handling.
                return false;
            }
        });

        this.clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires onTextChanged, which hides the clear button.
                SearchGlobalPeopleAct.this.searchEdit.setText("");
                // contacts backs the adapter, so clearing it and notifying empties the shown list.
                SearchGlobalPeopleAct.this.contacts.clear();
                SearchGlobalPeopleAct.this.peopleAdapter.notifyDataSetChanged();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.calnonia.action.search.cancle");
                // Posts the cancel action on the shared bus; registered screens, this one included
                // through onEventMainThread, finish on it.
                eventBus.post(intent);
                KeyboardUtil.hideKeyboard(self, searchEdit);
                finish();
            }
        });
        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(self, SearchGlobalPeopleAct.this.searchEdit);
                finish();
            }
        });
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                page=1;
                loadContacts();
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request, so the first load-more after page 1 asks for
                // page 2.
                page++;
                loadContacts();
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
        searchEdit.setHint("搜索联系人");
        titleText.setText("联系人");
        // Runs before the text watcher is attached, so the clear button is made visible here by
        // hand.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(searchEdit.getText().length());
            clearImage.setVisibility(View.VISIBLE);
            page=1;
            loadContacts();
        }

    }

    /**
     * Builds the adapter over contacts once and afterwards only refreshes it; setKeyword passes
     * the latest searched keyword each time.
     */
    private void setupAdapter() {
        if (peopleAdapter == null) {
            peopleAdapter = new SearchPeopleListAdapter(self, contacts);
            recyclerView.setAdapter(peopleAdapter);
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        } else {
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        }
        peopleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores positions past the end of contacts.
                if (contacts != null && (contacts.size() - 1) >= position) {
                    BaseContact contact = contacts.get(position);
                    // With sourceType 1, the current keyword goes along with the tapped contact,
                    // and that screen is started for a result with request code 0.
                    if(sourceType==1){
                        //跳转到按联系人搜索视频的页面
                        Intent intent=new Intent(self, SearchGlobalVideoByPersonAct.class);
                        intent.putExtra("key", keyword);
                        intent.putExtra("searchContact", contact);
                        IntentUtil.startActivityForResult(self,intent,0);
                    }else {
                        ActivityNavigator.openPersonPage(self,contact.getAccountId());
                    }

                }
            }
        });

    }

    /**
     * Returns the contacts from data.list when ok is true, and an empty list after toasting msg
     * when ok is false. It returns null for text that is not JSON or that lacks a data object,
     * because the exception raised by using the null data object is caught.
     */
    private ArrayList<CloudContact> parseContacts(String json) {
        ArrayList<CloudContact> list = new ArrayList<>();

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
                        list.add(CloudContact.toCloudContact(object));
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

    private void loadContacts() {
        // Asks for one page of up to pageSize accounts whose name matches keyword.
        RoomApi.searchAccountListByName(keyword,page,pageSize,new RequestListener() {
            @Override
            public void onSuccess(Object tag, String json) {
                stopLoading();

                try {
                    // The reply is parsed here only to read ok; parseContacts parses it again for
                    // the list. When ok is false nothing changes and no message is shown, since
                    // parseContacts is never reached.
                    JSONObject object = new JSONObject(json);
                    object.optString("msg");
                    boolean ok = object.optBoolean("ok");
                    object.optInt("code");
                    if (ok) {
                        // Page 1 means a new search or refresh, so old results are dropped first.
                        // For example, a refresh after three loaded pages leaves at most 20
                        // contacts.
                        if (page == 1) {
                            contacts.clear();

                        }

                        ArrayList<CloudContact> parsed = parseContacts(json);
                        if (parsed != null) {
                            contacts.addAll(parsed);
                        }
                        setupAdapter();
                        updateEmptyState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after success, after ok false and after a parse error alike, so the
                // header or footer animation ends in each of these cases.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                // A failed request leaves contacts and the empty view as they were.
                stopLoading();
                showToast(getString(R.string.net_error));
                springView.onFinishFreshAndLoad();
            }
        });
    }



    @Override
    public void onEventMainThread(Intent intent) {
        // Every Intent posted on the bus arrives here, but only the cancel action has any effect.
        if (intent == null) {
            return;
        }
        if ("com.calnonia.action.search.cancle".equals(intent.getAction())) {
            KeyboardUtil.hideKeyboard(self, this.searchEdit);
            this.finish();
        }
    }

    @Override
    public void onActivityDestroyed() {
        // Pairs with the register call in afterContentSet.
        this.eventBus.unregister(this);
    }
}
