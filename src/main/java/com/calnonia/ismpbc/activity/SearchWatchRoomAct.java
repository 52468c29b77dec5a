/*
 * Searches rooms by name or id and lists them. Results come either from the server, page by page,
 * or from the static localRooms list when the intent sets KEY_SEARCH_LOCAL. Typing is debounced by
 * 500 ms before searchNow runs. performSearch replaces results with the first page, and
 * loadSearchPage appends later pages when the footer asks for more. Tapping the follow button of a
 * room that is neither joined nor followed opens a dialog whose listeners send a follow or
 * quiet-follow request and update that same room object.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.CusWatchRoomView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索关注室列表
 */
public class SearchWatchRoomAct extends SearchBaseAct {
    /**
     * Never written in this class; only the local branch of performSearch reads it.
     */
    public static ArrayList<AldeRioInfo> localRooms = new ArrayList<>();
    /**
     * Set from the intent in readIntentArgs. When true, searches filter localRooms, no load-more
     * footer is attached and loadSearchPage sends no request.
     */
    private boolean searchLocal = false;
    /**
     * The last page appended to results. The next load-more asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * The page every fresh search requests; performSearch resets currentPage to it when a
     * non-empty first page arrives.
     */
    private int startPage = 1;
    /**
     * Package-private so that FollowCallback and QuietFollowCallback can redraw the list after
     * they change a room's flags.
     */
    WatchRoomAdapter adapter;
    /**
     * Backing list handed to the adapter. It is only cleared and refilled in place, so the adapter
     * keeps showing this same list.
     */
    private ArrayList<AldeRioInfo> results = new ArrayList<>();

    class WatchRoomAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        public WatchRoomAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_search_watch_room_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioInfo room) {
            CusWatchRoomView cusWatchRoom = helper.getView(R.id.cus_watch_room);
            cusWatchRoom.setMode(1);
            cusWatchRoom.setData(room);

            // The flags are read once per bind and captured by the click listener. A later change
            // to the room takes effect only when the row is bound again, as happens after
            // notifyDataSetChanged in the follow callbacks.
            final boolean joinedSnapshot;
            final boolean followedSnapshot;
            CusFollowStateButton c = cusWatchRoom.getCusFollowStateButton();
            joinedSnapshot = room.getJoinFlag() == 1;
            final boolean quietFollowSnapshot = false;
            followedSnapshot = room.getFollowFlag() == 1;
            c.setFollowState(joinedSnapshot, quietFollowSnapshot, followedSnapshot);
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on a room that is already joined or followed do nothing. The
                    // non-short-circuit | gives the same result as || for these booleans.
                    if (joinedSnapshot | quietFollowSnapshot | followedSnapshot) {
                        return;
                    }
                    // When the invite-code dialog is shown instead (the call returns true), no
                    // follow dialog opens.
                    if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                        return;
                    }
                    showQuietFollowDialog(room);
                }
            });
        }
    }

    private Runnable searchRunnable2 = new Runnable() {
        @Override
        public void run() {
            // Reads the text when the runnable runs, not when it was posted, so the search uses
            // the input as it stands after the delay.
            searchNow(searchEdit.getText().toString().trim());
        }
    };
    private void initSearchWatcher() {
        searchEdit.setHint("搜索客厅名称或ID");
        TextWatcher searchWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(StringUtil.isEmpty(s.toString())){
                    deleteButton.setVisibility(View.INVISIBLE);
                }else{
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchKeyWords = s.toString().trim();
                // Every edit cancels the pending search. Typing "abc" quickly therefore runs one
                // search for "abc", 500 ms after the last key, not three searches.
                handler.removeCallbacks(searchRunnable2);
                // Clearing the box hides both the list and the empty-state view, but it leaves
                // results untouched.
                if (TextUtils.isEmpty(searchKeyWords)) {
                    recyclerView.setVisibility(View.GONE);
                    noContentView.setVisibility(View.GONE);
                } else {
                    //搜索关键字
                    handler.postDelayed(searchRunnable2, 500);
                }
            }
        };
        // Detaches the inherited textWatcher so that only this debounced watcher reacts to input.
        searchEdit.removeTextChangedListener(textWatcher);
        searchEdit.addTextChangedListener(searchWatcher);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Load-more is attached only for server searches, because local results all arrive at
        // once.
        if (!searchLocal) {
            refreshView.setGive(SpringView.Give.BOTTOM);
            SpringFooterView header = new SpringFooterView(self);
            refreshView.setFooter(header);
            refreshView.setListener(new SpringView.SpringListener() {
                @Override
                public void onLoadMore() {
                    // onLoadMore always asks for page 2 or later, because currentPage is never
                    // below 1.
                    loadSearchPage(searchEdit.getText().toString().trim(), currentPage+1);
                }

                @Override
                public void onRefresh() {
                }
            });
        }
        // The adapter exists before initSearchWatcher registers the watcher, so every search
        // callback finds it set.
        adapter = new WatchRoomAdapter(results);
        recyclerView.setAdapter(adapter);

        initSearchWatcher();
    }

    /**
     * Both choice listeners get the same room object and dialog, so either success callback can
     * update that row and close the dialog.
     */
    private void showQuietFollowDialog(final AldeRioInfo info) {
        final EditDialog dialog;
        dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_frienddetails_quietly_attention, null);
        TextView tvQuietAttention = dialogLayout.findViewById(R.id.tv_quiet_attention);
        TextView tvAttention = dialogLayout.findViewById(R.id.tv_attention);
        ImageView ivCancel = dialogLayout.findViewById(R.id.iv_cancel);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(dialogLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();

        tvQuietAttention.setOnClickListener(new QuietFollowListener(this, info, dialog));

        tvAttention.setOnClickListener(new FollowListener(this, info, dialog));

        // Cancel only closes the dialog; no request is sent.
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void hideKeyboard() {
    }

    @Override
    protected void showKeyword(String keyword) {
        // All three views are hidden first. The server callback or the local branch shows the list
        // again if anything matched.
        noContentView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        searchFrame.setVisibility(View.GONE);

        performSearch(keyword);
    }

    @Override
    protected void performSearch(String key) {
        RoomApi.JsonCallback jsonHandler = new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                // On failure the previous results stay as they were; only the tip is dismissed.
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONArray list = JsonUtil.getValue(json, "list", JSONArray.class);
                try {
                    // An empty or missing list shows the empty state without clearing the old
                    // results.
                    if (list == null || list.length() == 0) {
                        showNoContent();
                        dismissTipDelayed();
                        return;
                    }

                    results.clear();
                    // After this reset the next load-more asks for startPage + 1, which is page 2.
                    currentPage = startPage;
                    recyclerView.setVisibility(View.VISIBLE);
                    searchFrame.setVisibility(View.GONE);
                    noContentView.setVisibility(View.GONE);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json2 = list.getJSONObject(i);
                        AldeRioInfo info = new AldeRioInfo(json2);
                        results.add(info);
                    }

                    // A page shorter than the page size of 20 means there is nothing more, so the
                    // footer turns off. A page of exactly 20 keeps it on, and if the next page is
                    // empty, loadSearchPage turns it off then.
                    if (list.length() < 20) {
                        refreshView.setEnableFooter(false);
                    } else {
                        refreshView.setEnableFooter(true);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissTipDelayed();
            }
        };
        if (!searchLocal) {
            AldeRioApi.searchWatchRooms(key, startPage, 20, jsonHandler);
        } else {
            // Local search keeps rooms with a positive id whose id text equals the key or whose
            // name contains it. For example, key "12" matches id 12 and any name containing "12".
            results.clear();
            for (int i = 0; i < localRooms.size(); i++) {
                AldeRioInfo curItem = localRooms.get(i);
                if (curItem.getId() > 0) {
                    if (key.equals(curItem.getId() + "") || (curItem.getName().contains(key))) {
                        // A room whose id is already in results is skipped, so duplicates in
                        // localRooms appear only once.
                        boolean alreadyExists = false;
                        for (int j = 0; j < results.size(); j++) {
                            AldeRioInfo curSaved = results.get(j);
                            if (curSaved.getId() == curItem.getId()) {
                                alreadyExists = true;
                                break;
                            }
                        }
                        if (!alreadyExists) {
                            results.add(curItem);
                        }
                    }
                }
            }
            if (results.isEmpty()) {
                showNoContent();
            } else {
                refreshView.setEnableFooter(false);
                recyclerView.setVisibility(View.VISIBLE);
                searchFrame.setVisibility(View.GONE);

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            searchLocal = bundle.getBoolean("KEY_SEARCH_LOCAL", false);
        }
    }

    /**
     * Appends one page to results. Example: the first page brings 20 rooms, so currentPage is 1
     * and the footer is on. Load-more asks for page 2 and gets 7 rooms, so 27 rows show, the
     * footer turns off and currentPage becomes 2.
     */
    protected void loadSearchPage(String key, final int page) {
        RoomApi.JsonCallback jsonHandler = new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                refreshView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONArray list = JsonUtil.getValue(json, "list", JSONArray.class);
                try {
                    if (list == null || list.length() == 0) {
                        refreshView.setEnableFooter(false);
                        refreshView.onFinishFreshAndLoad();
                        return;
                    }
                    // A reply for a page already appended (page not above currentPage) is dropped,
                    // so a repeated or late reply adds no duplicate rows.
                    if (page <= currentPage) return;

                    if (!searchLocal) {
                        if (page == 1) results.clear();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    searchFrame.setVisibility(View.GONE);

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json2 = list.getJSONObject(i);
                        AldeRioInfo info = new AldeRioInfo(json2);
                        results.add(info);
                    }
                    adapter.notifyDataSetChanged();

                    if (list.length() < 20) {
                        refreshView.setEnableFooter(false);
                    } else {
                        refreshView.setEnableFooter(true);
                    }
                    // Set only after the rows are added, so the next load-more asks for the page
                    // after this one.
                    currentPage = page;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshView.onFinishFreshAndLoad();
            }
        };

        if (!searchLocal) {
            AldeRioApi.searchWatchRooms(key, page, 20, jsonHandler);
        }
    }

    @Override
    protected String getNoContentText() {
        return "未搜索到相关客厅";
    }
}
