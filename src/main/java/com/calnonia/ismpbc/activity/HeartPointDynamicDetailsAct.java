/*
 * Shows the intimacy activity feed between the signed-in user and one other account, whose aid,
 * logo and name come from the intent, under a header with both avatars, a percentage bar and a
 * switch button. showingMine picks which of two separately cached lists, myList or otherList, the
 * adapter shows and which one getIntimacyList fills. Each list keeps its own request count, oldest
 * sort time and percentage. Pull-to-refresh calls loadData(1), which reloads the current list from
 * the start and replaces it. Load-more calls loadData(2), which appends the next page after the
 * oldest loaded record. The comparator built in readIntentArgs is needed by the first load that
 * bindViews starts.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.IntimacyRecord;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.presenter.JoinAndQuitHomePresenter;
import com.calnonia.ismpbc.view.CusHeartPointPercentBar;
import com.calnonia.ismpbc.view.CusMiniPostInfoView;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeartPointDynamicDetailsAct extends BaseActivity {

    private SpringView springView;
    private RecyclerView recyclerView;
    private ActiveAdapter adapter;
    private long aid;
    private String logo;
    private String name;
    private int showingMine = 1;//1:我自己或者我与TA的,2:看TA 的动态或者TA的

    /**
     * Two lists are kept so that switching views reuses records already loaded; the adapter is
     * pointed at one of them with setNewData.
     */
    private ArrayList<IntimacyRecord> myList = new ArrayList<>();
    private ArrayList<IntimacyRecord> otherList = new ArrayList<>();

    /**
     * Request size for a full reload of each list: the loaded size, never below 20, so a refresh
     * fetches again as many records as were on screen.
     */
    private int myCount;
    private int otherCount;
    /**
     * Sort time of the oldest record in each list, used as the start point for load-more; it is 0
     * when the list is empty.
     */
    private long myLastTime;
    private long otherLastTime;
    private Comparator<IntimacyRecord> intimacyComparator;
    private TextView curPointBelongText;

    /**
     * Whole-number percentages for the bar, derived from intimacyRate and set only by full
     * reloads.
     */
    private int myPercent;
    private int otherPercent;
    /**
     * True while a request is pending; the switch button ignores clicks then, because the response
     * callback reads showingMine at arrival time to choose which list to fill.
     */
    private boolean loading = false;

    private ImageView myLogo;
    private TextView myName;
    private ImageView otherLogo;
    private TextView otherName;
    private CusHeartPointPercentBar heartPointBar;
    private TextView changeBtn;


    /**
     * Flips showingMine and rebinds the header. In view 2 the sides swap: the other account's
     * avatar and name sit in the "my" slots and the user's sit in the "other" slots. It then
     * points the adapter at the matching list.
     */
    private void toggleView() {

        if (showingMine == 1) {
            showingMine = 2;
            changeBtn.setText("看看TA的动态");
            curPointBelongText.setText("(TA与我的)");
            ImageLoader2.getInstance().loadImage360p(self, otherLogo, ImageUrlUtil.getFullUrl(BaseApplication.getInstance().getLogo2()));
            myName.setText(name);
            ImageLoader2.getInstance().loadImage360p(self, myLogo, ImageUrlUtil.getFullUrl(logo));
            otherName.setText("我");
            adapter.setNewData(otherList);

            // An empty list is treated as never loaded and gets a full reload, which also sets its
            // percentage; otherwise the stored percentage is shown straight away.
            if (otherList.isEmpty())
                loadData(1);
            else
                updatePercent();
        } else {
            showingMine = 1;

            changeBtn.setText("看看TA的动态");
            curPointBelongText.setText("(我与TA的)");
            ImageLoader2.getInstance().loadImage360p(self, myLogo, ImageUrlUtil.getFullUrl(BaseApplication.getInstance().getLogo2()));
            myName.setText("我");
            ImageLoader2.getInstance().loadImage360p(self, otherLogo, ImageUrlUtil.getFullUrl(logo));
            otherName.setText(name);
            adapter.setNewData(myList);
            if (myList.isEmpty())
                loadData(1);
            else
                updatePercent();
        }

    }

    /**
     * Inflates the header and adds it to the adapter, so it must run after the adapter exists. It
     * starts in the view 1 layout, with the user on the "my" side and the other account opposite.
     */
    private void initHeader() {
        View header = LayoutInflater.from(self).inflate(R.layout.header_active_heart_point_list, null);
        adapter.addHeaderView(header);
        myLogo = (ImageView) header.findViewById(R.id.my_logo);
        ImageLoader2.getInstance().loadImage360p(self, myLogo, ImageUrlUtil.getFullUrl(BaseApplication.getInstance().getLogo2()));
        myName = header.findViewById(R.id.my_name);
        myName.setText("我");
        otherLogo = header.findViewById(R.id.other_logo);
        ImageLoader2.getInstance().loadImage360p(self, otherLogo, ImageUrlUtil.getFullUrl(logo));
        otherName = header.findViewById(R.id.other_name);
        otherName.setText(name);
        curPointBelongText = header.findViewById(R.id.cur_point_belong_text);

        changeBtn = (TextView) header.findViewById(R.id.change_txt_btn);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blocks switching mid-request, so a response cannot be added to the list of the
                // view the user switched to.
                if (loading) return;
                toggleView();
            }
        });
        heartPointBar = (CusHeartPointPercentBar) header.findViewById(R.id.heart_point_bar);
    }

    /**
     * Shows the stored percentage of whichever view is current.
     */
    private void updatePercent() {

        if (showingMine == 1)
            heartPointBar.setCurPercentInt(myPercent);
        else
            heartPointBar.setCurPercentInt(otherPercent);
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(String.format("我和%s的亲密度", name));
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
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

    /**
     * Source 1 is a full reload: startId 0 and count max(stored count, 20). Source 2 is the next
     * page: 20 records starting at the current list's oldest sort time. For example, if myList
     * holds 35 records, myCount is 35, so a refresh asks for 35 from 0 and load-more asks for 20
     * from myLastTime.
     */
    private void loadData(int source) {

        loading = true;
        long startId = source == 2 ? (showingMine == 1 ? myLastTime : otherLastTime) : 0;
        int count = source == 2 ? 20 : Math.max(showingMine == 1 ? myCount : otherCount, 20);
        AldeRioApi.getIntimacyList(aid, showingMine, startId, count, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object request, String message) {

                // On failure the list and percentage stay as they were; only the spinners and the
                // loading flag are reset.
                ToastUtil.show(message);
                stopLoading();
                springView.onFinishFreshAndLoad();
                loading = false;
            }

            @Override
            public void onSuccess(Object request, JSONObject jsonData) {

                // A full reload clears only the current view's list before appending; the other
                // cached list is kept.
                if (source == 1) {
                    if (showingMine == 1)
                        myList.clear();
                    else
                        otherList.clear();
                }
                // A missing or empty array adds nothing, and a record that throws while parsing is
                // skipped after its stack trace is printed.
                JSONArray array = jsonData.optJSONArray("intimacyList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject json = array.optJSONObject(i);
                            IntimacyRecord e = new IntimacyRecord(json);
                            if (showingMine == 1)
                                myList.add(e);
                            else
                                otherList.add(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                //myCount,otherCount至少为20
                myCount = Math.max(myList.size(), 20);
                otherCount = Math.max(otherList.size(), 20);
                // Both lists are sorted newest first, so the last element is the oldest and gives
                // the next load-more start point.
                Collections.sort(myList, intimacyComparator);
                Collections.sort(otherList, intimacyComparator);
                // For example, sort times 900, 500, 300 give myLastTime 300; an empty list gives
                // 0.
                myLastTime = myList.isEmpty() ? 0 : myList.get(myList.size() - 1).getSortTime();
                otherLastTime = otherList.isEmpty() ? 0 : otherList.get(otherList.size() - 1).getSortTime();

                if (source == 1) {
                    // The rate is read only on full reloads; a rate of 0.456 becomes (int) 45.6 =
                    // 45.
                    Float f = JsonUtil.getValue(jsonData, "intimacyRate", Float.class);
                    if (showingMine == 1) {
                        myPercent = (int) (f * 100);
                    } else
                        otherPercent = (int) (f * 100);
                    updatePercent();
                }

                // A plain notify is enough because the adapter holds the same list object that was
                // just filled.
                adapter.notifyDataSetChanged();
                stopLoading();
                springView.onFinishFreshAndLoad();
                loading = false;
            }
        });

    }

    @Override
    protected void bindViews(View view) {

        initTopbar();

        hideLoading();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        springView = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        springView.setType(SpringView.Type.FOLLOW);
        // Both pull directions are enabled, so the header triggers onRefresh and the footer
        // triggers onLoadMore.
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {

                loadData(1);
            }

            @Override
            public void onLoadMore() {

                loadData(2);
            }
        });

        // The adapter starts on myList, which matches the initial showingMine of 1.
        adapter = new ActiveAdapter(myList);
        LinearLayoutManager lm = new LinearLayoutManager(self, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        // Called after the adapter is set, because initHeader adds its header view to that
        // adapter.
        initHeader();

        loadData(1);
    }

    private class ActiveAdapter extends BaseQuickAdapter<IntimacyRecord, BaseViewHolder> {

        public ActiveAdapter(List<IntimacyRecord> data) {
            super(R.layout.item_heart_point_active, data);
        }

        /**
         * The name is resolved for the account being viewed: the user's own id in view 1, aid in
         * view 2. If the record carries score text, it is shown in grey instead of the number.
         */
        @Override
        protected void convert(BaseViewHolder helper, IntimacyRecord item) {

            ((TextView) helper.getView(R.id.active_name)).setText(item.getNameFor(showingMine == 1 ? BaseApplication.getInstance().getUserId() : aid));
            ((TextView) helper.getView(R.id.time)).setText(DateUtil.formatSmartDate(item.getCreateTime()));
            TextView scoreText = (TextView) helper.getView(R.id.score);

            String text = item.getScoreText();
            double score = item.getScore();
            if (!TextUtils.isEmpty(text)) {
                scoreText.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                scoreText.setText(text);
            } else {
                scoreText.setTextColor(self.getResources().getColor(R.color.red));
                // Whole scores drop the decimal part and positive ones get a plus sign: 3.0 shows
                // "+3", 2.5 shows "+2.5", -1.0 shows "-1", and 0 shows "0".
                int intScore = (int) score;
                if (score == intScore) {
                    scoreText.setText((score > 0 ? "+" : "") + intScore + "");
                } else
                    scoreText.setText((score > 0 ? "+" : "") + score + "");
            }


            View personLogoFrame = helper.getView(R.id.person_logo_frame);
            ImageView personLogo = (ImageView) helper.getView(R.id.person_logo);
            TextView personName = (TextView) helper.getView(R.id.person_name);
            View sayMsgFrame = helper.getView(R.id.say_msg_frame);
            TextView sayMsg = (TextView) helper.getView(R.id.say_msg);
            View activeFrame = helper.getView(R.id.active_frame);
            TextView activeAction = (TextView) helper.getView(R.id.active_action);
            TextView activeMsg = (TextView) helper.getView(R.id.active_msg);
            CusMiniPostInfoView activeMiniPost = (CusMiniPostInfoView) helper.getView(R.id.active_mini_post);

            // All three optional frames are hidden first, so a reused row does not keep another
            // type's layout; each case reveals only what it needs.
            personLogoFrame.setVisibility(View.GONE);
            sayMsgFrame.setVisibility(View.GONE);
            activeFrame.setVisibility(View.GONE);

            switch (item.getType()) {

                // Type 101 falls through to 1001: the active frame shows the home name and the
                // message summary, without a post card.
                case 101:

                case 1001:
                    activeFrame.setVisibility(View.VISIBLE);
                    activeMiniPost.setVisibility(View.GONE);
                    activeAction.setVisibility(View.VISIBLE);
                    activeMsg.setVisibility(View.VISIBLE);

                    activeAction.setText("在" + item.getHomeName() + "里说");
                    activeMsg.setText(ImThreadManager.getMessageSummary(item.getIm(), false));
                    break;

                // Type 201 falls through to 1101: the active frame shows the home name and a post
                // card, without message text.
                case 201:

                case 1101:
                    activeFrame.setVisibility(View.VISIBLE);
                    activeMiniPost.setVisibility(View.VISIBLE);
                    activeAction.setVisibility(View.VISIBLE);
                    activeMsg.setVisibility(View.GONE);

                    activeAction.setText("在" + item.getHomeName() + "里发布帖子");
                    activeMiniPost.setData(item.getPost());
                    break;

                // Post card plus a quoted message; the quote frame is set visible here but then
                // hidden again below when the summary is empty.
                case 301:
                    activeFrame.setVisibility(View.VISIBLE);
                    sayMsgFrame.setVisibility(View.VISIBLE);
                    activeMiniPost.setVisibility(View.VISIBLE);
                    activeAction.setVisibility(View.VISIBLE);
                    activeMsg.setVisibility(View.GONE);

                    String msg = ImThreadManager.getMessageSummary(item.getIm(), false);
                    if (TextUtils.isEmpty(msg)) {
                        sayMsgFrame.setVisibility(View.GONE);
                    } else {
                        sayMsgFrame.setVisibility(View.VISIBLE);
                        sayMsg.setText(msg);
                    }

                    activeAction.setText("在" + item.getHomeName() + "里发布帖子");
                    activeMiniPost.setData(item.getPost());

                    break;

                // Shows the message content; the quote frame stays only if the summary is
                // non-empty and the record is owned by the account being viewed.
                case 401:

                    activeFrame.setVisibility(View.VISIBLE);
                    sayMsgFrame.setVisibility(View.VISIBLE);
                    activeMiniPost.setVisibility(View.GONE);
                    activeAction.setVisibility(View.VISIBLE);
                    activeMsg.setVisibility(View.VISIBLE);
                    activeMsg.setText(item.getMessage().getContent());

                    String sayMsg1 = ImThreadManager.getMessageSummary(item.getIm(), false);
                    long currentAid = showingMine == 1 ? BaseApplication.getInstance().getUserId() : aid;
                    if (TextUtils.isEmpty(sayMsg1) || !item.isOwnedBy(currentAid))
                        sayMsgFrame.setVisibility(View.GONE);
                    else {
                        sayMsgFrame.setVisibility(View.VISIBLE);
                        sayMsg.setText(sayMsg1);
                    }

                    activeAction.setText("在" + item.getHomeName() + "的问答");
                    break;

                // Only the quote frame is shown, holding the message summary.
                case 501:
                    sayMsgFrame.setVisibility(View.VISIBLE);
                    sayMsg.setText(ImThreadManager.getMessageSummary(item.getIm(), false));
                    break;
                // The person frame shows the opposite party: the other account in view 1 and the
                // user in view 2.
                case 601:
                case 701:
                case 801:
                case 901:
                    personLogoFrame.setVisibility(View.VISIBLE);
                    String url = showingMine == 1 ? ImageUrlUtil.getFullUrl(logo) : ImageUrlUtil.getFullUrl(BaseApplication.getInstance().getLogo2());
                    ImageLoader2.getInstance().loadImage360p(self, personLogo, url);
                    personName.setText(showingMine == 1 ? name : BaseApplication.getInstance().getName2());
                    break;
                // Any other type shows only the name, time and score.
                default:
                    break;
            }

            // A post takes precedence for the tap action and opens post detail; otherwise a home
            // opens that home. With neither, no listener is set here.
            if (item.getPost() != null) {
                activeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AldeRioPostInfo post = item.getPost();
                        ActivityNavigator.openVirtualPostDetailFull(self, post.getId(), post.getHomeId(), post.getAid(), post.getHomeId(), 0, 0, 0, 10003, true, true, 0);
                    }
                });
            } else if (item.getHome() != null) {
                activeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        JoinAndQuitHomePresenter.enterHome(self, item.getHome().getId());
                    }
                });
            }

        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);

        aid = bundle.getLong("aid");
        logo = bundle.getString("logo");
        name = bundle.getString("name");

        // Orders records newest first by sort time. Equal times return 0, and because
        // Collections.sort is stable, ties keep the order in which they were added.
        intimacyComparator = new Comparator<IntimacyRecord>() {
            @Override
            public int compare(IntimacyRecord r1, IntimacyRecord r2) {
                if (r1.getSortTime() > r2.getSortTime()) {
                    return -1;
                } else if (r1.getSortTime() < r2.getSortTime()) {
                    return 1;
                } else {
                    return 0;
                }

            }
        };
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_heart_point_dynamic_details;
    }
}
