/*
 * Runs a keyword search over two kinds of result, contacts fetched through RoomApi and virtual
 * homes filtered locally by ChatSearchHelper, and shows at most three of each in two
 * SearchGlobalItem sections. A search starts when Enter is pressed with non-blank text, or at once
 * if the launching intent carries a "key" extra. Both searches refill the shared contacts and
 * virtualHomes lists in place, then refreshResults chooses between the sections, the empty view,
 * or nothing when the box is empty. "More" links and item taps open follow-up search screens with
 * the current keyword.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchPeopleListAdapter;
import com.calnonia.ismpbc.adapter.SearchAldeRioListAdapter;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.ismpbc.view.SearchGlobalItem;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import http.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局脸聊搜索界面（联系人、群聊）
 */

public class SearchGlobalVideoAllAct extends BaseActivity {

    /**
     * Its current text decides whether refreshResults shows anything at all, and it is the source
     * of keyword.
     */
    private EditText searchEditText;
    private TextView cancelText;      //取消按钮
    private ImageView clearImage;     //清空按钮
    private ImageView backImage;      //返回箭头
    private View emptyView;
    /**
     * Holds both result sections; emptyView replaces it when a non-empty query matched nothing in
     * either list.
     */
    private ScrollView searchScrollView;
    private View searchView;
    private SearchGlobalItem peopleItem;
    private SearchGlobalItem chatGroupItem;
    private SearchPeopleListAdapter peopleAdapter;
    private SearchAldeRioListAdapter aldeRioAdapter;
    //搜索关键字
    private String keyword = "";
    /**
     * Refilled in place by searchPeople and never reassigned, so the adapter built on this object
     * keeps showing current data; parseContacts caps it at maxShowCount entries.
     */
    private List<CloudContact> contacts = new ArrayList<>();
    /**
     * Refilled in place by searchVirtualHomes, capped at three entries by loadVirtualHomes.
     */
    private List<AldeRioInfo> virtualHomes = new ArrayList<>();
    // 搜索的最大数量
    private int maxShowCount = 3;

    /**
     * Registration is paired with the unregister in onActivityDestroyed and is what lets
     * onEventMainThread receive the cancel action.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_video_all;
    }

    @Override
    protected void readIntentArgs(Bundle intentArgs) {
        if (intentArgs != null) {
            //搜索关键字
            keyword = intentArgs.getString("key");
        }
    }

    @Override
    protected void bindViews(View pView) {
        searchEditText = (EditText) findView(R.id.editText_Search);
        cancelText = (TextView) findView(R.id.tv_cancel);
        clearImage = (ImageView) findView(R.id.btn_del_search);
        backImage = (ImageView) findView(R.id.iv_back);
        emptyView = findView(R.id.view_empty);
        searchScrollView = (ScrollView) findView(R.id.sl_search);
        searchView = findView(R.id.view_search);
        peopleItem = (SearchGlobalItem) findView(R.id.view_people);
        chatGroupItem = (SearchGlobalItem) findView(R.id.view_chat_group);
        // initData needs every view found above, since it attaches listeners and sets text on
        // them.
        initData();
    }

    // 搜索联系人列表并且加载数据
    private void searchPeople() {
        // Asks for page 1 with 20 entries, but parseContacts keeps only the first maxShowCount of
        // them.
        RoomApi.searchAccountListByName(keyword, 1, 20, new RequestListener() {
            @Override
            public void onSuccess(Object tag, String respose) {
                // Called on both success and failure, so the loading indicator is cleared either
                // way.
                stopLoading();
                try {
                    JSONObject json = new JSONObject(respose);
                    String msg = json.optString("msg");
                    boolean isOk = json.optBoolean("ok");
                    int code = json.optInt("code");
                    // When ok is false the previous contacts stay on screen unchanged; a malformed
                    // body lands in the catch below with the same effect.
                    if (isOk) {
                        contacts.clear();
                        // A null return means parsing failed, which leaves contacts empty after
                        // the clear above.
                        ArrayList<CloudContact> parsed = parseContacts(respose);
                        if (parsed != null) {
                            contacts.addAll(parsed);
                        }
                        setupPeopleAdapter();
                        refreshResults();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                stopLoading();
            }
        });
    }
    //搜索虚拟之家


    private ArrayList<AldeRioInfo> loadVirtualHomes() {
        // Keeps the first three matches, the same limit as maxShowCount: five matches become
        // three, while two matches are returned unchanged.
        ArrayList<AldeRioInfo> list = ChatSearchHelper.filterVirtualHomes(keyword);;
        if(list!=null&&list.size()>3){
            ArrayList<AldeRioInfo> resultList = new ArrayList<>();
            resultList.add(list.get(0));
            resultList.add(list.get(1));
            resultList.add(list.get(2));
            return resultList;
        }
        return list;
    }

    private void searchVirtualHomes() {
        // Runs synchronously, so on Enter this section fills before the contact request answers;
        // refreshResults runs again when that answer arrives.
        virtualHomes.clear();
        ArrayList<AldeRioInfo> loaded = loadVirtualHomes();
        if (loaded != null) {
            virtualHomes.addAll(loaded);
        }
        setupAldeRioAdapter();
        refreshResults();
    }

    private void updateEmptyState() {
        // The empty view appears only when both lists are empty, e.g. zero contacts and zero
        // homes; one match in either list shows the results instead.
        boolean hasPeople = contacts != null && contacts.size() > 0;
        boolean hasAldeRio = virtualHomes != null && virtualHomes.size() > 0;
        if (hasPeople || hasAldeRio) {
            emptyView.setVisibility(View.GONE);
            searchScrollView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            searchScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 解析联系人
     */
    private ArrayList<CloudContact> parseContacts(String respose) {
        ArrayList<CloudContact> l = new ArrayList<CloudContact>();
        try {
            JSONObject jobj = new JSONObject(respose);
            boolean isOk = jobj.optBoolean("ok");
            String msg = jobj.optString("msg");
            if (isOk) {
                // A missing "data" object throws here, and the catch turns that into a null
                // result.
                JSONArray array = jobj.optJSONObject("data").optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Items past index maxShowCount - 1 are skipped, so a list of 5 yields 3
                        // contacts.
                        if (i < maxShowCount) {
                            JSONObject m = array.getJSONObject(i);
                            CloudContact co = CloudContact.toCloudContact(m);
                            l.add(co);
                        }
                    }
                }
            } else {
                // Only reached when ok is false; searchPeople calls this method only after ok was
                // true.
                showToast(msg);
            }
        } catch (Exception e) {
            // Any parse error, including one on a single item, discards the whole list.
            l = null;
        }
        return l;
    }

    private void initResultViews() {
        searchScrollView = (ScrollView) findView(R.id.sl_search);
        searchView = findView(R.id.view_search);
        peopleItem = (SearchGlobalItem) findView(R.id.view_people);
        chatGroupItem = (SearchGlobalItem) findView(R.id.view_chat_group);
        // Frozen layout and no nested scrolling on both inner lists leave scrolling to the
        // enclosing ScrollView.
        peopleItem.getRecyclerView().setLayoutFrozen(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        peopleItem.getRecyclerView().setLayoutManager(layoutManager);
        peopleItem.getRecyclerView().setNestedScrollingEnabled(false);

        chatGroupItem.getRecyclerView().setLayoutFrozen(true);
        LinearLayoutManager chatGroupLayoutManager = new LinearLayoutManager(self);
        chatGroupItem.getRecyclerView().setLayoutManager(chatGroupLayoutManager);
        chatGroupItem.getRecyclerView().setNestedScrollingEnabled(false);
        peopleItem.setTitleText("搜索联系人的脸聊");
        peopleItem.setMoreText("更多联系人");
        chatGroupItem.setTitleText("群聊");
        chatGroupItem.setMoreText("更多群聊");

        // The "more" links pass the current keyword and sourceType 1 to the full lists, which can
        // hold more than the three rows shown here.
        peopleItem.getMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SearchGlobalPeopleAct.class);
                intent.putExtra("key", keyword);
                intent.putExtra("sourceType", 1);
                ActivityNavigator.startForResult(self, intent, 0);
            }
        });
        chatGroupItem.getMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SearchGlobalAldeRioAct.class);
                intent.putExtra("key", keyword);
                intent.putExtra("sourceType", 1);
                ActivityNavigator.startForResult(self, intent, 0);
            }
        });
    }

    /**
     * 初始化所有的监听事件
     */
    private void initListeners() {
        searchEditText.setHint("搜索脸聊");
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Keyword tracks the raw, untrimmed text on every edit, but no search runs until
                // Enter is pressed.
                keyword = searchEditText.getText().toString();
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearImage.setVisibility(View.INVISIBLE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text makes refreshResults hide both the results and the empty view;
                // the old lists stay in memory until the next search.
                searchEditText.setText("");
                refreshResults();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onEventMainThread below handles this same action by hiding the keyboard and
                // finishing, while the back arrow only finishes this screen.
                Intent intent = new Intent("com.calnonia.action.search.cancle");
                eventBus.post(intent);
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A blank or whitespace-only query shows a toast and starts no search; otherwise
                // the keyword is trimmed before both searches use it.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keyword = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast("输入框为空，请输入");
                    } else {
                        KeyboardUtil.hideKeyboard(self, searchEditText);
                        searchPeople();
                        searchVirtualHomes();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
    }

    private void initData() {
        // Listeners and result views are set up before refreshResults, which reads the edit text
        // and hides both areas while it is empty.
        initListeners();
        initResultViews();
        refreshResults();
        if (!TextUtils.isEmpty(keyword)) {
            // Setting the text fires onTextChanged, which copies it back into keyword and shows
            // the clear button.
            searchEditText.setText(keyword);
            searchEditText.setSelection(searchEditText.getText().length());
            clearImage.setVisibility(View.VISIBLE);
            searchPeople();
            searchVirtualHomes();
        }
    }

    private void setupPeopleAdapter() {
        if (peopleAdapter == null) {
            // Created on first use only; later calls just pass the new keyword to the adapter and
            // redraw.
            peopleAdapter = new SearchPeopleListAdapter(self, contacts);
            peopleItem.getRecyclerView().setAdapter(peopleAdapter);
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        } else {
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        }
        // Set again on every call, replacing the earlier listener with an equivalent one.
        peopleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps beyond the list, e.g. with 3 contacts position 3 fails because 2 <
                // 3.
                if (contacts == null || (contacts.size() - 1 < position)) {
                    return;
                }
                CloudContact contact = contacts.get(position);
                Intent intent = new Intent(self, SearchGlobalVideoByPersonAct.class);
                intent.putExtra("key", keyword);
                intent.putExtra("searchContact", contact);
                ActivityNavigator.startForResult(self, intent, 0);
            }
        });
    }

    private void setupAldeRioAdapter() {
        if (aldeRioAdapter == null) {
            aldeRioAdapter = new SearchAldeRioListAdapter(self, virtualHomes);
            chatGroupItem.getRecyclerView().setAdapter(aldeRioAdapter);
            aldeRioAdapter.setKeyword(keyword);
            aldeRioAdapter.notifyDataSetChanged();
        } else {
            aldeRioAdapter.setKeyword(keyword);
            aldeRioAdapter.notifyDataSetChanged();
        }
        aldeRioAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same bounds guard as for contacts: with 2 homes any position above 1 is ignored.
                if (virtualHomes == null || (virtualHomes.size() - 1 < position)) {
                    return;
                }
                AldeRioInfo aldeRioInfo = virtualHomes.get(position);
                Intent intent = new Intent(self, SearchGlobalVideoByAldeRioAct.class);
                intent.putExtra("key", keyword);
                intent.putExtra("aldeRioInfo", aldeRioInfo);
                ActivityNavigator.startForResult(self, intent, 0);
            }
        });
    }

    private void refreshResults() {
        // An empty box shows neither results nor the empty message, whatever the lists still hold.
        if (StringUtil.isEmpty(searchEditText.getText().toString())) {
            emptyView.setVisibility(View.GONE);
            searchScrollView.setVisibility(View.GONE);
            return;
        }
        //判断集合
        updatePeopleSection();
        updateChatGroupSection();
        updateEmptyState();
    }

    private void updatePeopleSection() {
        if (contacts == null || contacts.size() <= 0) {
            peopleItem.setVisibility(View.GONE);
        } else {
            peopleItem.setVisibility(View.VISIBLE);
            // Since parsing caps the list at three, "more" shows exactly when the cap was reached:
            // 3 contacts show it, 2 hide it.
            if (contacts.size() >= maxShowCount) {
                peopleItem.getMore().setVisibility(View.VISIBLE);
            } else {
                peopleItem.getMore().setVisibility(View.GONE);
            }
        }
    }

    private void updateChatGroupSection() {
        if (virtualHomes == null || virtualHomes.size() <= 0) {
            chatGroupItem.setVisibility(View.GONE);
        } else {
            chatGroupItem.setVisibility(View.VISIBLE);
            // Likewise for virtual homes, which loadVirtualHomes caps at three.
            if (virtualHomes.size() >= maxShowCount) {
                chatGroupItem.getMore().setVisibility(View.VISIBLE);
            } else {
                chatGroupItem.getMore().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityDestroyed() {
        // Ends the registration made in afterContentSet, so a closed screen no longer receives bus
        // events.
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // Any other action posted on the bus is ignored here.
        if ("com.calnonia.action.search.cancle".equals(intent.getAction())) {
            KeyboardUtil.hideKeyboard(self, searchEditText);
            finish();
        }
    }
}
