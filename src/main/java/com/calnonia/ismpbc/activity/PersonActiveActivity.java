/*
 * Shows one person's activity entries (posts, chats, created, followed and joined homes) in a
 * pull-to-refresh list. bindViews wires the SpringView, RecyclerView and adapter, reads the person
 * id from the intent and starts a first full load. loadActives asks AldeRioApi for a page bounded
 * by a top or bottom entry id, merges it into activeList, re-sorts newest-first and refreshes the
 * adapter. MyAdapter draws rows from that same list, choosing a layout by item type. Its follow
 * button can call followHome and update every entry of that home in activeList before redrawing.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat2.WatchRoomEntry;
import com.calnonia.util.MessageToast;

public class PersonActiveActivity extends BaseActivity {

    protected Topbar topbar;
    protected SpringView springView;
    protected RecyclerView recyclerView;
    /**
     * Shared backing list: the adapter is built on this same instance, so adds, clears and sorts
     * here appear after notifyDataSetChanged. After sortActives, index 0 holds the newest entry
     * and the last index the oldest, which the refresh and load-more handlers rely on.
     */
    protected ArrayList<ActiveAboutHome> activeList = new ArrayList<>();
    /**
     * Built lazily by the first sortActives call and reused for every later sort.
     */
    protected Comparator<ActiveAboutHome> activeComparator;
    private MyAdapter adapter;
    /**
     * Stays 0 when the intent carries no "personId" extra, and that 0 is then sent with every
     * request.
     */
    private long personId;
    private TextView emptyView;

    /**
     * Only the left button does anything: it finishes the screen. Both right-side callbacks are
     * intentionally empty handlers.
     */
    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitleAndButtons("个人动态", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightSecondClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                self.finish();
            }
        });
    }

    /**
     * Runs in this order: refresh container, list and adapter, empty view, top bar, person id, and
     * then the first load with both bounds 0. personId must be read before that first loadActives
     * call or the request would go out with 0.
     */
    @Override
    protected void bindViews(View view) {
        springView = (SpringView) findViewById(R.id.springView);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Pull-down asks for entries above the newest loaded id, e.g. newest id 500 gives
                // loadActives(500, Integer.MAX_VALUE). With an empty list topId stays 0, so the
                // pair (0, Integer.MAX_VALUE) is handled in onSuccess by the same branch as a
                // load-more.
                long topId = 0;
                if (!activeList.isEmpty()) {
                    topId = activeList.get(0).getId();
                }
                loadActives(topId, Integer.MAX_VALUE);
            }

            @Override
            public void onLoadMore() {
                // Pull-up passes the oldest loaded id as the lower bound, e.g. oldest id 120 gives
                // loadActives(0, 120). With an empty list both bounds are 0 and the result
                // replaces the list just like the first load.
                long bottomId = 0;
                if (!activeList.isEmpty()) {
                    bottomId = activeList.get(activeList.size() - 1).getId();
                }
                loadActives(0, bottomId);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter(activeList);
        // RecyclerViewUtil adds 56dp of empty space to the adapter, converted to pixels for this
        // screen's density.
        RecyclerViewUtil.addEmptySpace(self, adapter, ScreenUtil.dip2px(self, 56.0F));
        recyclerView.setAdapter(adapter);
        emptyView = (TextView) findView(R.id.tv_null);
        initTopbar();
        personId = getIntent().getLongExtra("personId", 0);
        loadActives(0, 0);
    }

    /**
     * A waiting indicator is shown here and stopped in both callbacks. On failure the list and
     * adapter are left untouched; only the indicator, tip and SpringView animation are finished.
     */
    protected void loadActives(final long topId, final long bottomId) {
        showWaiting();
        AldeRioApi.getPersonActives(personId, topId, bottomId, 0, 0, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object inputParam, String msg) {
                stopLoading();
                dismissTip();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object loadTag, JSONObject job) {
                dismissTip();
                int count = 0;
                try {
                    // Only a request with both ids 0 replaces the list; refresh and load-more
                    // append, and sortActives restores order afterwards. An entry returned again
                    // is appended again, since nothing here removes duplicates.
                    if (topId == 0 && bottomId == 0) {
                        activeList.clear();
                    }
                    // A missing or empty "arr" adds nothing, count stays 0, and the sort and view
                    // updates below still run.
                    JSONArray jarr = job.optJSONArray("arr");
                    if (jarr != null && jarr.length() > 0) {
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jo = jarr.getJSONObject(i);
                            ActiveAboutHome acth = new ActiveAboutHome(jo);
                            activeList.add(acth);
                            count++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sortActives();
                // The "no data" text is visible only while activeList is empty after merging.
                emptyView.setVisibility(activeList.isEmpty() ? View.VISIBLE : View.GONE);
                // Load-more case (topId 0, bottomId > 0): the scroll-back flag is set only if the
                // page brought at least one entry, and after redrawing the list scrolls by the
                // header view's height. Refresh and full-load cases only notify the adapter.
                if (bottomId > 0 && topId == 0) {
                    springView.setDisableScrollBackFlag(count > 0);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollBy(0, springView.getHeaderView().getHeight());
                } else if (topId > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                stopLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Sorts activeList in place by createTime, newest first. Equal times compare as 0 and
     * Collections.sort is stable, so ties keep their arrival order. Comparing with > and < avoids
     * subtracting two long times and truncating the difference to an int.
     */
    protected void sortActives() {
        if (activeComparator == null) {
            activeComparator = new Comparator<ActiveAboutHome>() {
                @Override
                public int compare(ActiveAboutHome lhs, ActiveAboutHome rhs) {
                    if (lhs.getCreateTime() > rhs.getCreateTime()) {
                        return -1;
                    } else if (lhs.getCreateTime() < rhs.getCreateTime()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(activeList, activeComparator);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_personative;
    }


    /**
     * Multi-type adapter over activeList. Types 199, 200, 900, 901 and 902 share the full activity
     * layout; 999 maps to a separate layout and convert leaves it unbound.
     */
    protected class MyAdapter extends BaseMultiItemQuickAdapter<ActiveAboutHome, BaseViewHolder> {

        public MyAdapter(List<ActiveAboutHome> data) {
            super(data);
            // The view type is read straight from each entity's getItemType, so every value must
            // have a layout added below or holder creation falls back in onCreateViewHolder.
            setMultiTypeDelegate(new MultiTypeDelegate<ActiveAboutHome>() {
                @Override
                protected int getItemType(ActiveAboutHome entity) {
                    return entity.getItemType();
                }
            });
            addItemType(199, R.layout.item_group_active_list_all_type);
            addItemType(200, R.layout.item_group_active_list_all_type);
            addItemType(900, R.layout.item_group_active_list_all_type);
            addItemType(901, R.layout.item_group_active_list_all_type);
            addItemType(902, R.layout.item_group_active_list_all_type);
            addItemType(999, R.layout.item_group_best_im_list_unknown);
        }

        /**
         * Binds sender name, relative time and an avatar click that opens the sender's page. Then
         * the home block is filled from the entry's own home info or, failing that, from its
         * post's home info. Finally the action text and row click are chosen by item type.
         */
        @Override
        protected void convert(BaseViewHolder helper, final ActiveAboutHome item) {
            if (item.getItemType() == 999) {
                return;
            }
            CusPersonLogoView logo = helper.getView(R.id.logo);
            CusPersonLogoView creator_logo = helper.getView(R.id.creator_logo);
            TextView person_name = helper.getView(R.id.person_name);
            TextView home_creator_name = helper.getView(R.id.home_creator_name);
            CusFollowStateButton home_follow_btn = helper.getView(R.id.home_follow_btn);
            TextView action = helper.getView(R.id.action);
            TextView time = helper.getView(R.id.time);
            View home_info_frame = helper.getView(R.id.home_info_frame);
            ImageView home_logo = helper.getView(R.id.home_logo);
            TextView home_guest_num = helper.getView(R.id.home_guest_num);
            TextView home_fan_num = helper.getView(R.id.home_fan_num);
            TextView home_name = helper.getView(R.id.home_name);
            person_name.setText(item.getSender().getNameConcernBackupConcernQuanNick(item.getHomeId()));
            time.setText(DateUtil.formatRelativeTime(item.getCreateTime()));
            final long senderAid = item.getSenderAid();
            logo.bindContact(item.getSender());
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, senderAid);
                }
            });
            String homeTitle = "";
            AldeRioInfo homeInfo = item.getHomeInfo();
            // An entry without its own home info borrows the one inside its post; if both are
            // absent the title falls back to the plain word for living room.
            if (homeInfo == null && item.getPostInfo() != null) {
                homeInfo = item.getPostInfo().getHomeInfo();
            }
            if (homeInfo == null) {
                homeTitle = "客厅";
            } else {
                homeTitle = homeInfo.getName() + "的客厅";
            }
            // 0 when no home is known; the follow and row click handlers below capture this value.
            final long homeId = homeInfo == null ? 0 : homeInfo.getId();
            // Rows are recycled, so the listener is cleared on every bind. Without this, a
            // followed home's row could keep a follow handler from an earlier binding.
            home_follow_btn.setOnClickListener(null);
            if (homeInfo != null && homeInfo.getCreator() != null) {
                CloudContact creator = homeInfo.getCreator();
                creator_logo.bindContact(creator);
                creator_logo.setCoverRole(2);
                // Sender title "1" gives the sender avatar cover role 2 and "2" gives role 3.
                // Other titles set no role here, and this runs only when the home has a creator.
                if (item.getSender().getTitle().equals("1")) {
                    logo.setCoverRole(2);
                } else if (item.getSender().getTitle().equals("2")) {
                    logo.setCoverRole(3);
                }
                home_creator_name.setText(creator.getNameConcernBackupConcernQuanNick(homeInfo.getId()));
                home_follow_btn.setUnClickableColorResId(R.drawable.cus_round_white_1000dp);
                home_follow_btn.setFollowState(homeInfo.getJoinFlag() == 1, false, homeInfo.getFollowFlag() == 1);
                // Only a home the viewer neither joined nor follows gets a clickable follow
                // button.
                if (homeInfo.getJoinFlag() == 0 && homeInfo.getFollowFlag() == 0) {
                    home_follow_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AldeRioApi.followHome(homeId, new RoomApi.JsonCallback() {
                                @Override
                                public void onFailure(Object inputParam, String msg) {
                                    MessageToast.show(msg);
                                }

                                @Override
                                public void onSuccess(Object loadTag, JSONObject job) {
                                    // Entries are matched by their own home info only, so entries
                                    // whose home comes from a post are not updated. Each match is
                                    // marked followed and given the server's newFollowerNum. The
                                    // whole list then redraws and an event asks the watch-room
                                    // fragment to refresh.
                                    for (int i = 0; i < activeList.size(); i++) {
                                        ActiveAboutHome aldeRioInfo = activeList.get(i);
                                        if (aldeRioInfo.getHomeInfo() != null && aldeRioInfo.getHomeInfo().getId() == homeId) {
                                            aldeRioInfo.getHomeInfo().setFollowFlag(1);
                                            int newFollowNum = JsonUtil.getValue(job, "newFollowerNum", Integer.class);
                                            aldeRioInfo.getHomeInfo().setNewFollowerNum(newFollowNum);
                                        }
                                    }
                                    MyAdapter.this.notifyDataSetChanged();
                                    eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                                }
                            });
                        }
                    });
                }
            }
            CharSequence actionS = "";
            View root = helper.getView(R.id.root);
            // 199 and 200 use SpannableString text; 900 to 902 use plain strings. 200 opens the
            // home at the entry's IM id and date; every other case opens the home plainly with the
            // captured homeId.
            switch (item.getItemType()) {
                case 199:
                    actionS = new SpannableString("正在发布脸聊");
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple(self, homeId, null);
                        }
                    });
                    break;
                case 200:
                    actionS = new SpannableString("正在聊天");
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeAtMessageDefaultIndex(self, homeId, item.getIm().getImId(), null, item.getIm().getDate());
                        }
                    });
                    break;
                case 900:
                    actionS = "创建了";
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple(self, homeId, null);
                        }
                    });
                    break;
                case 901:
                    actionS = "关注了";
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple(self, homeId, null);
                        }
                    });
                    break;
                case 902:
                    actionS = "加入了";
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple(self, homeId, null);
                        }
                    });
                    break;
            }
            action.setText(actionS);
            // Without home info the whole home card is hidden. Otherwise it shows logo, guest
            // count, follower count and the name split over two views.
            if (homeInfo == null) {
                home_info_frame.setVisibility(View.GONE);
            } else {
                home_info_frame.setVisibility(View.VISIBLE);
                home_name.setText(homeTitle);
                String homeLogoUrl = homeInfo.getOnlyLogo();
                // An empty logo path shows a grey color resource; otherwise the path is expanded
                // to a full URL and loaded.
                if (TextUtils.isEmpty(homeLogoUrl)) {
                    home_logo.setImageResource(R.color.public_bg_color_999999);
                } else {
                    ImageLoader2.getInstance().loadImage(self, home_logo, ImageUrlUtil.toFullUrl(homeLogoUrl));
                }
                home_guest_num.setText("厅宾：" + StringUtil.formatNumber(homeInfo.getGuestNum()));
                home_fan_num.setText("粉丝：" + StringUtil.formatNumber(homeInfo.getNewFollowerNum()));
                // Widths and typefaces are set on every bind, so a recycled holder always ends
                // with wrap-content name views inside a full-width frame, in normal weight.
                TextView name_suffix = (TextView) helper.getView(R.id.name_suffix);
                name_suffix.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                name_suffix.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                home_name.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                home_name.setText(homeInfo.getName());
                home_name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                name_suffix.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                name_suffix.setText("的客厅");
                View name_frame = helper.getView(R.id.name_frame);
                name_frame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                name_frame.requestLayout();
            }
        }

        /**
         * If building a holder for the requested type throws, the exception is logged and a holder
         * with type 999's layout is returned instead.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                return super.onCreateViewHolder(parent, viewType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onCreateViewHolder(parent, 999);
        }
    }

}
