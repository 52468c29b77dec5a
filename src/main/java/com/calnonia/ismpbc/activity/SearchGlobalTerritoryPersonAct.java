/*
 * Searches for people by keyword and, when that search yields no contacts, falls back to a
 * territory search near the saved location, showing either result set in one RecyclerView inside a
 * pull-to-refresh SpringView. The keyword comes from the launching intent or the search box;
 * submitting a search or pulling to refresh resets to page one and calls loadPersonList, whose
 * success either shows the contact adapter or calls loadFindMapList. The two adapters share the
 * same RecyclerView and read the fields keyword, pageNum, atIds and the two backing lists.
 * Load-more pages contacts by pageNum but pages territories by sending the ids already shown.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.calnonia.ismpbc.adapter.FindMapAdapter;
import com.calnonia.ismpbc.adapter.SearchPeopleListAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import m5.AnalyticsManager;
import http.RequestListener;
import app.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGlobalTerritoryPersonAct extends BaseActivity {
    private EditText searchEditText;
    private ImageView backView;
    private ImageView deleteView;
    private TextView cancelView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private View emptyView;
    private SearchPeopleListAdapter personAdapter;
    private SpringView springView;
    /**
     * Shared by both requests and both adapters; it is overwritten on every keystroke and only
     * trimmed when a search is submitted from the keyboard.
     */
    private String keyword = "";
    /**
     * One-based page index; any successful person response while it is 1 clears contacts before
     * appending, so page one always replaces the list.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Handed to SearchPeopleListAdapter by reference, so clearing or appending here and then
     * notifying is how the adapter sees new rows.
     */
    private List<CloudContact> contacts = new ArrayList<>();

    /**
     * Likewise the backing list of FindMapAdapter; its size decides whether load-more pages
     * territories or contacts.
     */
    private List<FindMap> findMaps = new ArrayList<>();
    private FindMapAdapter mapAdapter;
    /**
     * Comma-joined ids of territories already shown; empty marks a fresh territory search, which
     * makes loadFindMapList replace findMaps instead of appending.
     */
    private String atIds="";


    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        if (args == null) {
            return;
        }
        // A non-empty keyword here makes initPersonList fill the box and run a page-one search
        // right away.
        keyword = args.getString("key");
        args.getString("atIds");
    }


    /**
     * Expects an envelope of ok, msg and data.list; for example ok true with two list entries
     * yields two contacts. When ok is false it toasts msg and returns an empty list, a missing
     * data or list also gives an empty list, and any exception while parsing or converting returns
     * null.
     */
    private ArrayList<CloudContact> parseContacts(String json) {
        try {
            ArrayList<CloudContact> list = new ArrayList<CloudContact>();
            JSONObject object = new JSONObject(json);
            boolean isOk = object.optBoolean("ok");
            String msg = object.optString("msg");
            if (isOk) {
                JSONObject data = object.optJSONObject("data");
                JSONArray array = data != null ? data.optJSONArray("list") : null;
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(CloudContact.toCloudContact(array.getJSONObject(i)));
                    }
                }
            } else {
                showToast(msg);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    private void loadPersonList() {
        RoomApi.searchAccountListByName(keyword, pageNum, pageSize, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException exception) {
                stopLoading();
                showToast(getString(R.string.net_error));
                springView.onFinishFreshAndLoad();
            }
            @Override
            public void onSuccess(Object tag, String json) {
                stopLoading();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.optString("msg");
                    boolean isOk = jsonObject.optBoolean("ok");
                    jsonObject.optInt("code");

                    // With ok false nothing in either list changes; only the loading indicator and
                    // the spring animation are stopped.
                    if (isOk) {
                        if (pageNum == 1) {
                            contacts.clear();
                        }
                        contacts.addAll(parseContacts(json));
                        // Finding contacts switches back to people mode, so the territory rows are
                        // dropped and the map adapter is told, in case it still holds them.
                        if (contacts.size() != 0) {
                            findMaps.clear();
                            if (mapAdapter != null) {
                                mapAdapter.notifyDataSetChanged();
                            }
                            titleView.setText("搜索联系人的地盘");
                            showPersonList();
                        }
                        // An empty contact list, for instance page one with no matches, triggers
                        // the territory search with the same keyword.
                        if (contacts.size() == 0) {
                            loadFindMapList();//显示地盘列表
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the JSON handling whatever its outcome, so the header or footer never
                // stays stuck in its loading state on this path.
                springView.onFinishFreshAndLoad();
            }
        });
    }


    /**
     * The empty view shows only when both lists are empty, and the title is hidden with it; it is
     * called only after a territory response.
     */
    private void updateEmptyState() {
        if( (contacts == null || contacts.size() <= 0)&&(findMaps==null || findMaps.size() <= 0)) {
            emptyView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }



    private void bindListeners() {
        // 搜索框监听
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing atIds here means the next fallback territory search counts as fresh and
                // replaces findMaps.
                atIds="";
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    // INVISIBLE keeps the delete button's space in the layout, so the field does
                    // not shift as it appears.
                    deleteView.setVisibility(View.INVISIBLE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action submits; returning false lets the default editor
                // handling still run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEditText.getText().toString().trim();
                    if (StringUtil.isEmpty(keyword)) {
                        showToast("输入框为空，请输入");
                    } else {
                        KeyboardUtil.hideSoftInput(self, searchEditText);
                        pageNum = 1;
                        loadPersonList();
                    }
                }
                return false;
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged, which clears keyword and atIds and
                // hides this button.
                searchEditText.setText("");
                contacts.clear();
                findMaps.clear();
                atIds = "";
                if (personAdapter != null) {
                    personAdapter.notifyDataSetChanged();
                }
                if (mapAdapter != null) {
                    mapAdapter.notifyDataSetChanged();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every instance registered on the event bus, this one included, finishes when it
                // receives this action in onEventMainThread.
                Intent intent = new Intent("com.calnonia.action.search.cancle");
                eventBus.post(intent);
                KeyboardUtil.hideSoftInput(self, searchEditText);
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(self, searchEditText);
                finish();
            }
        });

        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over on page one with no excluded ids, so a fallback territory
                // search replaces rather than appends.
                pageNum = 1;
                atIds="";
                loadPersonList();
            }
            @Override
            public void onLoadMore() {
                // Territory mode is checked first. Each id is put in front of the string, so ids
                // 5, 7, 9 build "9,7,5," before StringUtil.trimTrailingComma, and the non-empty
                // atIds makes loadFindMapList append the next results.
                if(findMaps!=null&&findMaps.size()>0){//说明加载地盘列表
                    atIds = "";
                    for (int i = 0; i < findMaps.size(); i++) {
                        atIds = findMaps.get(i).getId() + "," + atIds;
                    }
                    atIds= StringUtil.trimTrailingComma(atIds);
                    loadFindMapList();
                }else if (contacts.size() > 0) {
                    // People mode pages by advancing pageNum; with both lists empty a load-more
                    // sends no request.
                    pageNum += 1;
                    loadPersonList();
                }
            }
        });
    }

    private void initPersonList() {
        // The header and footer follow the content and both pulls are enabled; disabling change
        // animations avoids cross-fading rows on notifyDataSetChanged. The cast relies on the
        // default item animator being a SimpleItemAnimator.
        recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        LinearLayoutManager manager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        searchEditText.setHint("搜索地盘");
        titleView.setText("搜索联系人的地盘");

        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            // Puts the cursor after the prefilled keyword before the initial page-one search.
            searchEditText.setSelection(searchEditText.getText().length());
            deleteView.setVisibility(View.VISIBLE);
            pageNum = 1;
            loadPersonList();
        }
    }

    /**
     * Builds the contact adapter once over the shared contacts list and later only refreshes its
     * highlight keyword; each call registers a fresh click listener in place of the previous one.
     */
    private void showPersonList() {
        if (personAdapter == null) {
            personAdapter = new SearchPeopleListAdapter(self, contacts);
            recyclerView.setAdapter(personAdapter);
            personAdapter.setKeyword(keyword);
            personAdapter.notifyDataSetChanged();
        } else {
            personAdapter.setKeyword(keyword);
            personAdapter.notifyDataSetChanged();
        }

        personAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The bounds check skips clicks whose position no longer exists in contacts; a
                // valid click opens the per-contact territory search with the keyword and the
                // chosen contact.
                if (contacts != null && contacts.size() - 1 >= position) {
                    CloudContact contact = contacts.get(position);
                    Intent intent = new Intent(self, SearchGlobalTerritoryByOneAct.class);
                    intent.putExtra("key", keyword);
                    intent.putExtra("searchContact", contact);
                    IntentUtil.startActivity(self, intent, 0);
                }
            }
        });
    }

    /**
     * Creates the territory adapter once and attaches it, then refreshes its keyword, turns on the
     * site type display and re-registers the click handler.
     */
    private void showFindMapList() {
        titleView.setText("搜索地盘");
        if (mapAdapter == null) {
            mapAdapter = new FindMapAdapter(self, findMaps);
            recyclerView.setAdapter(mapAdapter);
        }
        mapAdapter.setKeyword(keyword);
        mapAdapter.setShowSiteType(true);
        mapAdapter.notifyDataSetChanged();
        mapAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= findMaps.size()) {
                    // Logs the analytics event before opening the detail screen with the item's
                    // id, type and the item itself.
                    AnalyticsManager.getInstance().onEvent("clk_concern_item_enter_detail");
                    FindMap findMap = findMaps.get(position);
                    ActivityNavigator.openTerritoryDetail(self, findMap.getId(), findMap.getMtype(), findMap);
                }
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_people;
    }

    @Override
    protected void bindViews(View view) {
        // Views must be looked up before initPersonList, because it configures them and may start
        // a search; the listeners are bound last.
        searchEditText = (EditText) findView(R.id.editText_Search);
        backView = (ImageView) findView(R.id.iv_back);
        deleteView = (ImageView) findView(R.id.btn_del_search);
        cancelView = (TextView) findView(R.id.tv_cancel);
        titleView = (TextView) findView(R.id.tv_title);
        recyclerView = view.findViewById(R.id.recyclerView);
        springView = view.findViewById(R.id.swipeRefreshLayout);
        emptyView = findView(R.id.view_empty);
        initPersonList();
        bindListeners();
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed so the bus drops this activity once it
        // is destroyed.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // On the cancel action the keyboard is hidden before the activity closes.
        if (intent.getAction() == "com.calnonia.action.search.cancle") {
            KeyboardUtil.hideSoftInput(self, searchEditText);
            finish();
        }
    }
    public void loadFindMapList() {
        // Sends the keyword, atIds as the ids to exclude, the saved latitude and longitude and the
        // other fixed arguments shown; a failure only toasts the network error and ends the spring
        // animation.
        AldeRioApi.searchTerritoryList(keyword, 1, 0, atIds, LocationHelper.getSavedLatitude(this), LocationHelper.getSavedLongitude(this), 40000.0,0,-1L,new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissTipDelayed();
                JSONArray list = data.optJSONArray("list");
                // a fresh search (no excluded ids) replaces the list, load-more appends
                if (!StringUtil.isNotEmpty(atIds))
                    findMaps.clear();
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject itemJson = list.optJSONObject(i);
                        FindMap findMap = new FindMap(itemJson);
                        // The index is counted within this response, so on an appended page the
                        // first new item gets 0 again.
                        findMap.setCurrentPosition(i);
                        findMaps.add(findMap);
                    }
                }
                // The adapter is shown even with no results, and updateEmptyState then decides
                // between the list and the empty view.
                showFindMapList();
                updateEmptyState();
                springView.onFinishFreshAndLoad();
            }
            @Override
            public void onFailure(Object tag, String message) {
                stopLoading();
                showToast(getString(R.string.net_error));
                springView.onFinishFreshAndLoad();
            }
        });
    }
}
