/*
 * Shows a ranked, pull-to-refresh list of members for one type, optionally narrowed to a tag, area
 * and sort order read from the launch bundle. bindViews wires the list and spring view and fires
 * the first fetch. loadMembers asks AldeRioApi for a page and either replaces or extends the
 * shared members list, which the adapter renders directly. Each row shows rank, logo, name, a fan
 * count picked by sortType and up to three tag chips. Tapping a chip reopens this screen for that
 * tag through openWithTag.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The title, every request and every row read type, tag, sortType and areaCode, so these need to
 * be set from the bundle before bindViews runs.
 */
public class AllPersonListForOneTypeAct extends BaseActivity {

    private SpringView springView;
    private RecyclerView recyclerView;
    private MemberRankAdapter adapter;
    /**
     * The adapter is built on this same list, so changes made here show once notifyDataSetChanged
     * is called.
     */
    private ArrayList<AldeRioMember> members = new ArrayList<>();
    /**
     * initTopbar treats this as 1-based, using cache index type - 1, and rows use it as the key
     * into each member's self-tag map.
     */
    private int type = 0;
    private String tag;
    private String areaCode = "";
    /**
     * Chooses which fan count a row shows: 2 gives day, 3 week, 4 month, and any other value the
     * total.
     */
    private int sortType = 1;
    private Topbar topBar;
    private String title;

    /**
     * An empty or null lastId marks a fresh first page, so members is cleared before parsing;
     * otherwise parsed entries are appended. maxNum caps the page size. Both callbacks end the
     * spring animation and the loading state, so the header or footer stops on success and failure
     * alike.
     */
    private void loadMembers(final String lastId, int maxNum) {
        AldeRioApi.getPersonListForType(sortType,type, tag, areaCode, maxNum, lastId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                springView.onFinishFreshAndLoad();
                stopLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                try {
                    // Clearing happens only on the success path, so a failed refresh keeps the old
                    // rows on screen.
                    if (TextUtils.isEmpty(lastId))
                        members.clear();
                    // If "list" is absent, optJSONArray gives null, length() throws and the catch
                    // skips the loop, leaving members cleared or unchanged.
                    JSONArray jsonArray = object.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        AldeRioMember member = AldeRioMember.homePersonJson(jsonObject);
                        members.add(member);
                    }
                } catch (Exception e) {
                }
                // Sits after the try, so the view is refreshed even when parsing stopped partway.
                adapter.notifyDataSetChanged();
                springView.onFinishFreshAndLoad();
                stopLoading();
            }
        });
    }

    private void initTopbar() {
        topBar = (Topbar) findViewById(R.id.topbar);
        // Fixed fallback title, kept when the type lookup below fails.
        title = "行业";
        try {
            // type 3 reads cache entry 2. An out-of-range index or a failed cast is swallowed and
            // leaves the fallback title.
            title =  ((QuanType) BaseApplication.getInstance().getQuanTypeCache().get(type - 1)).getName();
        } catch (Exception e) {
        }
        // A tag is appended after a dash: name "Design" with tag "UI" gives "Design-UI".
        if (!TextUtils.isEmpty(tag))
            title += "-" + tag;
        topBar.setTitle(title);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        springView = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter wraps members itself, which is what lets loadMembers updates reach the
        // screen.
        adapter = new MemberRankAdapter(members);
        recyclerView.setAdapter(adapter);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        // BOTH turns on the header for refresh and the footer for loading more.
        springView.setGive(SpringView.Give.BOTH);
        springView.setListener(new SpringView.SpringListener() {
            // Reloads as a first page but asks for at least as many rows as are shown. With 230
            // rows it asks for 230, and with 40 it asks for 100, so a refresh does not cut a long
            // list back to one page.
            @Override
            public void onRefresh() {
                //下拉刷新
                loadMembers(null, Math.max(members.size(), 100));
            }

            @Override
            public void onLoadMore() {
                //上拉加载
                String lastId = "";
                // Every loaded id is sent, not just the last one: ids 5, 9 and 12 build "5,9,12,",
                // which goes through StringUtil.removeLastComma before the request.
                for (int i = 0; i < members.size(); i++) {
                    lastId += members.get(i).getId() + ",";
                }
                lastId = StringUtil.removeLastComma(lastId);
                loadMembers(lastId, 100);
            }
        });
        // Hides the loading state, then starts the initial fetch of 100 members as a first page.
        hideLoading();
        loadMembers(null, 100);
    }

    /**
     * Starts a new copy of this screen with the given type and tag and carries over the current
     * sortType and areaCode. The extra keys are the ones readIntentArgs reads back.
     */
    public void openWithTag(int type, String tag) {
        Intent intent = new Intent(self, AllPersonListForOneTypeAct.class);
        intent.putExtra("sortType", sortType);
        intent.putExtra("areaCode", areaCode);
        intent.putExtra("type", type);
        intent.putExtra("tag", tag);
        IntentUtil.startActivity(self, intent);
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        // Missing keys give 0 for the ints and null for the strings, so sortType falls to the
        // total fan count and the tag to no tag.
        type = savedInstanceState.getInt("type");
        tag = savedInstanceState.getString("tag");
        sortType = savedInstanceState.getInt("sortType");
        areaCode = savedInstanceState.getString("areaCode");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_type_and_tag_home_list;
    }

    private class MemberRankAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {

        public MemberRankAdapter(List<AldeRioMember> data) {
            super(R.layout.item_person_rank_person_grid_for_see_all, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AldeRioMember member) {
            // Tapping anywhere on the row opens that member's page by account id.
            baseViewHolder.getView(R.id.horizontal_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, member.getAccountId());
                }
            });

            TextView tvRank = (TextView) baseViewHolder.getView(R.id.rank);

            // Rank is the 1-based data position with any header rows subtracted. The first three
            // ranks get their own colors and the rest a dark gray.
            int position = baseViewHolder.getAdapterPosition() - getHeaderLayoutCount();
            tvRank.setText("" + (position + 1));
            if (position == 0)
                tvRank.setTextColor(0xFFFFAD38);
            else if (position == 1)
                tvRank.setTextColor(0xFF96A0BD);
            else if (position == 2)
                tvRank.setTextColor(0xFFC49B78);
            else tvRank.setTextColor(0xFF222222);

            CusPersonLogoView logoView = (CusPersonLogoView) baseViewHolder.getView(R.id.logo);
            logoView.bindContact(member);
            TextView nameTV = ((TextView) baseViewHolder.getView(R.id.name));
            nameTV.setText(member.getNameConcernBackup());
            TextView fansCountTV = ((TextView) baseViewHolder.getView(R.id.fans_count));

            // For example, sortType 3 shows getWeekFansCount.
            int fansCount = member.getFansCount();
            if (sortType == 2)
                fansCount = member.getDayFansCount();
            else if (sortType == 3)
                fansCount = member.getWeekFansCount();
            else if (sortType == 4)
                fansCount = member.getMonthFansCount();
            fansCountTV.setText( StringUtil.formatCount(fansCount)+ "粉");

            View label1Frame = baseViewHolder.getView(R.id.label_1_frame);
            View label2Frame = baseViewHolder.getView(R.id.label_2_frame);
            View label3Frame = baseViewHolder.getView(R.id.label_3_frame);
            TextView label1 = baseViewHolder.getView(R.id.label_1);
            TextView label2 = baseViewHolder.getView(R.id.label_2);
            TextView label3 = baseViewHolder.getView(R.id.label_3);
            // Rows are recycled, so all three chips are hidden first and only those this member
            // has are shown again.
            label1Frame.setVisibility(View.GONE);
            label2Frame.setVisibility(View.GONE);
            label3Frame.setVisibility(View.GONE);
            // The tags for the current type are one space-separated string. "A B C D" splits into
            // four parts, but only the first three get chips.
            HashMap<Integer, String> selfTagMap = member.getSelfTagMap();
            // Declared final so the chip click listeners can capture it.
            final String[] tagArr;
            if (!TextUtils.isEmpty(selfTagMap.get(type))) {
                tagArr = selfTagMap.get(type).split(" ");
            } else {
                tagArr = null;
            }

            if (tagArr != null) {
                if (tagArr.length > 0) {
                    label1Frame.setVisibility(View.VISIBLE);
                    label1.setText(tagArr[0]);

                    // A chip that matches the screen's current tag is drawn white on the darker
                    // background to mark it as selected. Other chips are gray on the light
                    // background.
                    if (!tagArr[0].equals(tag)) {
                        label1.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                        label1.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_5percent_1000dp);
                    } else {
                        label1.setTextColor(0xFFFFFFFF);
                        label1.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_30percent_1000dp);
                    }
                    // Opens another list for the same type, filtered by this chip's tag.
                    label1Frame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWithTag(type, tagArr[0]);
                        }
                    });
                }

                // The second and third parts get the same coloring and click handling as the
                // first.
                if (tagArr.length > 1) {
                    label2Frame.setVisibility(View.VISIBLE);
                    label2.setText(tagArr[1]);
                    if (!tagArr[1].equals(tag)) {
                        label2.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                        label2.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_5percent_1000dp);
                    } else {
                        label2.setTextColor(0xFFFFFFFF);
                        label2.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_30percent_1000dp);
                    }
                    label2Frame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWithTag(type, tagArr[1]);
                        }
                    });
                }

                if (tagArr.length > 2) {
                    label3Frame.setVisibility(View.VISIBLE);
                    label3.setText(tagArr[2]);
                    if (!tagArr[2].equals(tag)) {
                        label3.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                        label3.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_5percent_1000dp);
                    } else {
                        label3.setTextColor(0xFFFFFFFF);
                        label3.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_30percent_1000dp);
                    }
                    label3Frame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWithTag(type, tagArr[2]);
                        }
                    });
                }
            }
        }
    }
}
