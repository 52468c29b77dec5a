/*
 * Shows a ranked list of recommended people and switches the same RecyclerView to a search-result
 * list while the search box holds text. loadMembers fetches recommended members through
 * AldeRioApi.getRecommendMembers, and the pull-to-refresh SpringView calls it on refresh to
 * replace the list and on load-more to append, passing the aids already shown. Typing in the
 * search box flips the searching flag, swaps adapters through switchAdapter and posts a delayed
 * message to searchHandler. That handler records searchKey and calls searchContacts, which drops
 * any response whose key is no longer current. Both adapters inflate the same row layout and bind
 * a rank, name, fan count and up to three tags.
 */
package com.calnonia.ismpbc.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.PersonLabel;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindWhatYouWantAct extends BaseActivity {

    protected SpringView springView;
    protected RecyclerView recyclerView;
    private Topbar topbar;

    /**
     * Backing list of memberAdapter. loadMembers changes it in place, so the adapter keeps the
     * same reference, and onLoadMore reads it to build the comma-joined aids string.
     */
    private ArrayList<AldeRioMember> members = new ArrayList<>();
    private RankMemberAdapter memberAdapter;

    private SearchContactAdapter contactAdapter;
    /**
     * Backing list of contactAdapter; it is cleared on each accepted search response and whenever
     * search mode is entered.
     */
    private ArrayList<CloudContact> contacts = new ArrayList<>();
    /**
     * Never changed in this class, so each search asks for page 1 with a page size of 50.
     */
    private int page = 1;

    /**
     * True while the search box is non-empty; onTextChanged compares the old value with the new
     * state to detect a mode change.
     */
    private boolean searching = false;
    /**
     * Latest key sent by searchHandler; searchContacts checks each response's own key against it
     * to ignore stale replies.
     */
    private String searchKey;

    /**
     * A null or empty aids means a fresh load that replaces the list; otherwise the results are
     * appended. Both success and failure stop the loading indicator and finish the SpringView
     * refresh or load animation.
     */
    private void loadMembers(String aids, int limit) {
        AldeRioApi.getRecommendMembers(1, -1, null, null, limit, aids, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                try {
                    // The list is cleared only once the response arrives, so old rows stay visible
                    // during a refresh.
                    if (TextUtils.isEmpty(aids))
                        members.clear();
                    JSONArray gidsArray = json.optJSONArray("list");

                    for (int i = 0; i < gidsArray.length(); i++) {
                        AldeRioMember member = AldeRioMember.homePersonJson(gidsArray.optJSONObject(i));
                        members.add(member);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                memberAdapter.notifyDataSetChanged();
                stopLoading();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                stopLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("人物推荐");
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
    }

    @Override
    protected void bindViews(View parent) {
        //顶部及搜索栏
        initTopbar();
        initSearch();
        //主列表View
        springView = (SpringView) findViewById(R.id.springView);
        springView.setGive(SpringView.Give.BOTH);
        springView.setFooter(new SpringFooterView(self));
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for at least 50 members and at least as many as are shown now. For
                // example, with 150 members after two load-mores it asks for 150, so the reloaded
                // list can keep its length.
                loadMembers(null, Math.max(50, members.size()));
            }

            @Override
            public void onLoadMore() {
                // Builds a comma-separated string of every shown aid; aids 7, 12 and 30 give
                // "7,12,30", and the ternary leaves off the trailing comma. With no members the
                // string stays empty, which loadMembers treats as a fresh load that clears the
                // list.
                String aids = "";
                for (int i = 0; i < members.size(); i++) {
                    AldeRioMember member = members.get(i);
                    aids += member.getAid() + (i == members.size() - 1 ? "" : ",");
                }
                loadMembers(aids, 50);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        memberAdapter = new RankMemberAdapter(members);
        recyclerView.setAdapter(memberAdapter);
        //搜索获得的列表View
        contactAdapter = new SearchContactAdapter(contacts);
        //初始加载
        loadMembers(null, 50);
        hideLoading();
    }

    /**
     * Replaces contacts with up to 50 matches for the key. Because the key is captured per call, a
     * late response for an older key is ignored. On failure the current results stay unchanged.
     */
    private void searchContacts(String key) {
        AldeRioApi.searchPersons(key, page, 50, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                if (!key.equals(searchKey)) {  //加载在输入延时之前,没必要更新页面
                    return;
                }
                contacts.clear();
                JSONArray gidsArray = json.optJSONArray("list");

                for (int i = 0; i < gidsArray.length(); i++) {
                    CloudContact contact = CloudContact.toCloudContact(gidsArray.optJSONObject(i));
                    contacts.add(contact);
                }
                contactAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {

            }
        });
    }

    /**
     * Does nothing unless the mode flipped. Entering search mode empties contacts, so earlier
     * results are not shown before the delayed query returns. Leaving it reattaches memberAdapter,
     * whose data was kept.
     */
    private void switchAdapter(boolean searchModeChanged) {
        if (searchModeChanged) {
            recyclerView.setAdapter(searching ? contactAdapter : memberAdapter);
            if (searching) {
                contacts.clear();
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Debounce target. Each keystroke removes the pending message with what 1, so only the text
     * left after 500 ms without typing is searched. The no-argument Handler constructor binds it
     * to the looper of the thread that creates the activity.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The key is stored before the request, so the response check in searchContacts
            // compares against it.
            searchKey = (String) msg.obj;
            searchContacts(searchKey);
        }
    };

    protected void initSearch() {
        final View bnHelp = findViewById(R.id.group_search_rl);
        final View btnDel = findViewById(R.id.btn_del_search);
        View btnDelParent = findViewById(R.id.btn_del_search_parent);
        final EditText editText = (EditText) findViewById(R.id.EditText_Search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // searchModeChanged is true only when emptiness flips, for example when the first
                // character is typed (searching goes from false to true) or the last one is
                // deleted (true to false). Further edits within a mode leave it false.
                boolean searchModeChanged;
                if (StringUtil.isEmpty(editText.getText().toString())) {
                    searchModeChanged = searching;
                    searching = false;
                    btnDel.setVisibility(View.INVISIBLE);
                } else {
                    searchModeChanged = !searching;
                    searching = true;
                    btnDel.setVisibility(View.VISIBLE);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = editText.getText().toString();
                    // Cancels any pending search, so one request goes out per pause in typing.
                    searchHandler.removeMessages(1);
                    searchHandler.sendMessageDelayed(msg, 500);
                }
                switchAdapter(searchModeChanged);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                KeyboardUtil.showSoftInput(self, editText);
            }
        });
        // 输入为空时隐藏清除按钮
        if (StringUtil.isEmpty(editText.getText().toString())) {
            btnDel.setVisibility(View.INVISIBLE);
        }

        btnDelParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers onTextChanged, which leaves search mode and hides
                // the clear button.
                editText.setText("");
            }
        });
    }

    /**
     * Binds search results into the shared row layout with the rank and fan-count views hidden.
     * The name of the first PersonLabel goes into label_total, and its child labels fill the tag
     * chips.
     */
    private class SearchContactAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public SearchContactAdapter(List<CloudContact> list) {
            super(R.layout.item_find_what_you_wang_person, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, CloudContact contact) {
            // The listener is set again on every bind, so a recycled row opens the contact it
            // currently shows.
            holder.getView(R.id.horizontal_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, contact.getAccountId());
                }
            });

            final TextView rankTV = holder.getView(R.id.rank);
            rankTV.setVisibility(View.GONE);
            final CusPersonLogoView logoView = holder.getView(R.id.logo);
            logoView.bindContact(contact);

            final TextView nameTV = holder.getView(R.id.name);
            nameTV.setText(contact.getName());

            final TextView fansTV = holder.getView(R.id.fans_count);
            fansTV.setVisibility(View.GONE);

            final TextView labelTotalTV = holder.getView(R.id.label_total);
            PersonLabel label = null;
            List<PersonLabel> labelList = contact.getLabelList();
            if (labelList.isEmpty()) {
                labelTotalTV.setVisibility(View.GONE);
            } else {
                labelTotalTV.setVisibility(View.VISIBLE);
                label = labelList.get(0);
                labelTotalTV.setText(label.getName());
            }
            final View frameLabel1 = holder.getView(R.id.label_1_frame);
            final View frameLabel2 = holder.getView(R.id.label_2_frame);
            final View frameLabel3 = holder.getView(R.id.label_3_frame);
            final TextView labelTextViews[] = new TextView[3];
            labelTextViews[0] = (TextView) holder.getView(R.id.label_1);
            labelTextViews[1] = (TextView) holder.getView(R.id.label_2);
            labelTextViews[2] = (TextView) holder.getView(R.id.label_3);
            // All three tag frames are hidden first because rows are recycled; only frames that
            // receive a child label are shown again.
            frameLabel1.setVisibility(View.GONE);
            frameLabel2.setVisibility(View.GONE);
            frameLabel3.setVisibility(View.GONE);
            if (label != null) {
                List<String> sonLabelList = label.getSonLabelList();
                // Child labels after the third are ignored; with two children, only label_1 and
                // label_2 appear.
                for (int i = 0; i < sonLabelList.size(); i++) {
                    String sonLabel = sonLabelList.get(i);
                    if (i == 0) {
                        frameLabel1.setVisibility(View.VISIBLE);
                        labelTextViews[0].setText(sonLabel);
                    }
                    if (i == 1) {
                        frameLabel2.setVisibility(View.VISIBLE);
                        labelTextViews[1].setText(sonLabel);
                    }
                    if (i == 2) {
                        frameLabel3.setVisibility(View.VISIBLE);
                        labelTextViews[2].setText(sonLabel);
                    }
                }
            }
        }
    }

    private class RankMemberAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {

        public RankMemberAdapter(List<AldeRioMember> list) {
            super(R.layout.item_find_what_you_wang_person, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, AldeRioMember member) {
            holder.getView(R.id.horizontal_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, member.getAccountId());
                }
            });

            final TextView rankTV = holder.getView(R.id.rank);
            // The rank is the 1-based position after header rows are subtracted; adapter position
            // 0 with no headers shows "1".
            final int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            rankTV.setText("" + (position + 1));
            // The first three ranks each get their own colour, and all other ranks share one
            // colour.
            if (position == 0)
                rankTV.setTextColor(0xFFFFAD38);
            else if (position == 1)
                rankTV.setTextColor(0xFF96A0BD);
            else if (position == 2)
                rankTV.setTextColor(0xFFC49B78);
            else
                rankTV.setTextColor(0xFF222222);

            final CusPersonLogoView logoView = holder.getView(R.id.logo);
            logoView.bindContact(member);

            final TextView nameTV = holder.getView(R.id.name);
            nameTV.setText(member.getRealName());

            final TextView fansTV = holder.getView(R.id.fans_count);
            fansTV.setText(StringUtil.formatCount(member.getFansCount()) + "粉");

            final TextView labelTotalTV = holder.getView(R.id.label_total);
            // Only the name of the first label is used here; the tag chips below come from the
            // self-tag map instead.
            List<PersonLabel> labelList = member.getProfileSimple().getLabelList();
            if (labelList.isEmpty()) {
                labelTotalTV.setVisibility(View.GONE);
            } else {
                labelTotalTV.setVisibility(View.VISIBLE);
                labelTotalTV.setText(labelList.get(0).getName());
            }

            final View frameLabel1 = holder.getView(R.id.label_1_frame);
            final View frameLabel2 = holder.getView(R.id.label_2_frame);
            final View frameLabel3 = holder.getView(R.id.label_3_frame);
            final TextView labelTextViews[] = new TextView[3];
            labelTextViews[0] = (TextView) holder.getView(R.id.label_1);
            labelTextViews[1] = (TextView) holder.getView(R.id.label_2);
            labelTextViews[2] = (TextView) holder.getView(R.id.label_3);
            frameLabel1.setVisibility(View.GONE);
            frameLabel2.setVisibility(View.GONE);
            frameLabel3.setVisibility(View.GONE);
            // Takes the first non-empty self-tag among keys 1 to 5 and splits it on single spaces.
            // For example, "a b c d" fills three chips and drops "d". A null map, or a map with no
            // non-empty entry, leaves all chips hidden.
            String[] values = null;
            HashMap<Integer, String> map = member.getSelfTagMap();
            if (map == null)
                return;
            for (int i = 1; i <= 5; i++) {
                if (!TextUtils.isEmpty(map.get(i))) {
                    values = map.get(i).split(" ");
                    break;
                }
            }
            if (values == null)
                return;
            if (values.length > 0) {
                frameLabel1.setVisibility(View.VISIBLE);
                labelTextViews[0].setText(values[0]);
            }
            if (values.length > 1) {
                frameLabel2.setVisibility(View.VISIBLE);
                labelTextViews[1].setText(values[1]);
            }
            if (values.length > 2) {
                frameLabel3.setVisibility(View.VISIBLE);
                labelTextViews[2].setText(values[2]);
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_find_what_you_want;
    }
}
