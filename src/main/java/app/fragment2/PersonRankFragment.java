/*
 * Builds a ranking page with two rows for each type in the application's QuanType cache: a pager
 * of ranked persons and a pager of labels. loadAllData sends one person and one label request per
 * type, and each callback fills the per-type list at index type minus one before calling
 * onLoadFinished. Once all 2 × typeCount replies, successes or failures, are counted, the rows are
 * rebuilt. View types run from 0 to 2 × typeCount − 1, even for persons and odd for labels, and
 * viewType / 2 + 1 gives the 1-based type used in requests and intents.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.adapter2.PersonLabelPagerAdapter;
import app.adapter2.PersonRankPagerAdapter;
import app.fragment.LazyFragment;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.view.ultraviewpager.UltraViewPager;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AllLabelListForOneTypeAct;
import com.calnonia.ismpbc.activity.AllPersonListForOneTypeAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.KeywordInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.PersonRankSelectionView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonRankFragment extends LazyFragment {

    private PersonRankSelectionView rankSelectionView;
    protected RecyclerView recyclerView;
    private RankAdapter rankAdapter;
    private boolean firstLoad = true;


    /**
     * Carries only its view type; row content is read from personsByType and labelsByType when
     * bound.
     */
    private class RankItem implements MultiItemEntity {
        private int itemType;

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Sort order sent with person requests, pager adapters and the 'all' screens; replaced by the
     * selection view.
     */
    private int sortType = 1;
    private String selectedAreaCode = "", selectedAreaName;
    protected SpringView springView;
    protected ArrayList<RankItem> items = new ArrayList();
    /**
     * Keyed by 0-based type index; initViews puts an empty list for each index before any load.
     */
    private HashMap<Integer, ArrayList<KeywordInfo>> labelsByType = new HashMap();
    private HashMap<Integer, ArrayList<AldeRioMember>> personsByType = new HashMap();
    /**
     * Set by loadAllData; while false, convert leaves a pager that already has an adapter as it
     * is.
     */
    private boolean forceReload = false;
    /**
     * Replies counted in the current load round; loadAllData resets it to 0.
     */
    private int finishedCount = 0;

    /**
     * Read from the QuanType cache in initViews; sizes the maps, the adapter's view types and the
     * rows.
     */
    private int typeCount = 0;

    private void rebuildItems() {
        // One item per view type in order, e.g. typeCount 2 gives types 0 to 3: persons and labels
        // of type 1, then of type 2.
        items.clear();
        for (int type = 0; type < typeCount * 2; type++) {
            RankItem item = new RankItem();
            item.itemType = type;
            items.add(item);
        }
        rankAdapter.notifyDataSetChanged();
    }

    // two requests per type (persons and labels) must finish before the list is rebuilt
    private void onLoadFinished() {
        // Failures count too, so the list still appears when some requests fail. With typeCount 0
        // no request is sent, so loadAllData calls this once itself.
        finishedCount++;
        // With 3 types, the sixth reply triggers the rebuild and ends the refresh, loading view
        // and round.
        if (finishedCount >= typeCount * 2) {
            rebuildItems();
            springView.onFinishFreshAndLoad();
            hideLoading();
            showTipDialog();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // An open selection view is dismissed first and consumes the back press.
        if (rankSelectionView != null && rankSelectionView.dismissIfShowing()) return true;
        return super.handleBackPressed();
    }

    @Override
    public void onRefreshTick() {
        // The first tick runs one more full load after the one started in initViews; later ticks
        // do nothing.
        if (this.firstLoad) {
            firstLoad = false;
            loadAllData();
        }
    }

    protected void loadAllData() {
        forceReload = true;
        // Starts a new round of 2 × typeCount replies.
        finishedCount = 0;
        if (typeCount == 0) {
            onLoadFinished();
        }

        for (int type = 1; type <= typeCount; type++) {
            // Each callback captures its own 0-based key, so replies land in the right slot
            // whatever order they arrive in.
            Integer key = type - 1;
            //得到类型的人
            AldeRioApi.getPersonRankList(sortType, type, null, selectedAreaCode,
                    9, null, new RoomApi.JsonCallback() {

                        @Override
                        public void onSuccess(Object error, JSONObject response) {
                            try {
                                // The slot is cleared before parsing so a reload replaces old
                                // entries; a reply without a list leaves it empty, since the
                                // exception is caught and the finish is still counted.
                                PersonRankFragment.this.personsByType.get(key).clear();
                                JSONArray array = response.optJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.optJSONObject(i);
                                    AldeRioMember member = AldeRioMember.homePersonJson(jsonObject);
                                    PersonRankFragment.this.personsByType.get(key).add(member);
                                }
                            } catch (Exception e) {
                            }
                            onLoadFinished();
                        }

                        @Override
                        public void onFailure(Object error, String msg) {
                            onLoadFinished();
                        }
                    });
        }
        for (int type = 1; type <= typeCount; type++) {
            Integer key = type - 1;
            // Passes 1 and 36; 36 labels fill three pages of twelve in convert.
            AldeRioApi.getLabelRankList(1, type, 36, null, new RoomApi.JsonCallback() {

                @Override
                public void onSuccess(Object error, JSONObject response) {
                    try {

                        // Same clear-then-fill handling as the person slot.
                        PersonRankFragment.this.labelsByType.get(key).clear();
                        JSONArray array = response.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            KeywordInfo keyword = new KeywordInfo(jsonObject);
                            PersonRankFragment.this.labelsByType.get(key).add(keyword);
                        }
                    } catch (Exception e) {
                    }
                    onLoadFinished();
                }

                @Override
                public void onFailure(Object error, String msg) {
                    onLoadFinished();
                }
            });
        }
    }

    @Override
    protected <T extends View> T findViewGeneric(int id) {
        // Looks views up in this fragment's root view.
        return rootView.findViewById(id);
    }

    @Override
    protected void onLazyShown() {

    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void markActive() {
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_watch_room_person_rank_list;

    }

    @Override
    protected void initViews(View rootView) {
        //所有type数量
        typeCount = BaseApplication.getInstance().getQuanTypeCache().size();
        rankSelectionView = findViewGeneric(R.id.person_rank_selection_view);
        rankSelectionView.setConfirmCallback(new PersonRankSelectionView.ConfirmCallback() {

            @Override
            public void onConfirm(int sortType, String areaCode, String areaName) {
                // Stores the new selection and reloads every type with it.
                PersonRankFragment.this.sortType = sortType;
                PersonRankFragment.this.selectedAreaCode = areaCode;
                PersonRankFragment.this.selectedAreaName = areaName;
                loadAllData();
            }
        });
        springView = findViewGeneric(R.id.springView);
        springView.setHeader(new SpringHeaderView(activity));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadAllData();
            }

            @Override
            public void onLoadmore() {
            }
        });
        //初始化 typeCount的个数
        for (int type = 0; type < typeCount; type++) {
            // Creates an empty list per index so the callbacks can clear and fill it.
            personsByType.put(type, new ArrayList<>());
        }
        //初始化 typeCount的个数
        for (int type = 0; type < typeCount; type++) {
            labelsByType.put(type, new ArrayList<>());
        }

        recyclerView = findViewGeneric(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(lm);
        rankAdapter = new RankAdapter(items);
        // Adds 80dp of space after the last row.
        RecyclerViewUtil.addFooterSpace(activity, rankAdapter, ScreenUtil.dp2px(activity, 80));
        recyclerView.setAdapter(rankAdapter);
        // The loading view stays until onLoadFinished completes the round.
        showLoading();
        loadAllData();
    }

    private class RankAdapter extends BaseMultiItemQuickAdapter<RankItem, BaseViewHolder> {

        public RankAdapter(List<RankItem> data) {
            super(data);
            // Registers one layout per view type: even types use the person pager layout, odd
            // types the label pager layout.
            for (int type = 0; type < typeCount * 2; type++) {
                if (type % 2 == 0) {
                    addItemType(type, R.layout.item_person_rank_ultra_view_pager);

                } else {
                    addItemType(type, R.layout.item_person_label_ultra_view_pager);

                }
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, RankItem item) {
            if (helper.getItemViewType() % 2 == 0) {
                // Maps the view type to the 1-based type, e.g. view type 4 gives type 3 and
                // persons slot 2.
                int type = helper.getItemViewType() / 2 + 1;
                ImageView logoView = helper.getView(R.id.logo);
                TextView title = helper.getView(R.id.title);
                String typeName = "其它";
                // typeName stays 其它 when the cache has no entry for this type or the lookup
                // throws.
                try {
                    List<QuanType> list = BaseApplication.getInstance().getQuanTypeCache();
                    typeName = list.get(type - 1).getName();
                    ImageLoader2.getInstance().loadImage(activity, logoView, list.get(type - 1).getLogo());

                } catch (Exception e) {
                }
                title.setText(typeName);
                UltraViewPager pagerView = helper.getView(R.id.ultra_view_pager);
                // A bound pager keeps its adapter unless a load has set forceReload.
                if (!forceReload && pagerView.getAdapter() != null) {
                    return;
                }
                int screenWidth = RecyclerViewUtil.getScreenWidth(activity);
                // The multi-screen fraction is 1 − 30dp / screen width, e.g. 90 px on a 1080 px
                // screen gives about 0.92.
                pagerView.setMultiScreen(1f - (float) ScreenUtil.dp2px(activity, 30) / (float) screenWidth);
                pagerView.setAutoMeasureHeight(true);
                ArrayList<AldeRioMember> list = personsByType.get(helper.getItemViewType() / 2);
                // Pages of three persons, at most three: 9 persons give 3, 4 give 2, and 0 gives 1
                // because -1 / 3 truncates to 0.
                int screenSize = Math.min(3, ((list.size() - 1) / 3 + 1));
                PersonRankPagerAdapter adapter = new PersonRankPagerAdapter(list, sortType, type, screenSize);
                // A new adapter is set each time, so page count and sort type follow the
                // current content and selection.
                pagerView.setAdapter(adapter);
                // Hidden first because a recycled holder may still show it from an earlier bind.
                TextView emptyView = helper.getView(R.id.empty_view);
                emptyView.setVisibility(View.GONE);
                if (list.size() == 0) {
                    emptyView.setText(typeName + "内还没有人物");
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The 'all' link appears only when the type has persons and opens the full list
                // with the same sort, area and type.
                View all = helper.getView(R.id.all);
                if (list.isEmpty()) {
                    all.setVisibility(View.GONE);
                } else {
                    all.setVisibility(View.VISIBLE);
                    all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, AllPersonListForOneTypeAct.class);
                            intent.putExtra("sortType", sortType);
                            intent.putExtra("areaCode", selectedAreaCode);
                            intent.putExtra("type", type);
                            ActivityNavigator.startActivity(activity, intent);
                        }
                    });
                }
            } else {
                // Odd view types map the same way, e.g. view type 5 gives type 3 and labels slot
                // 2.
                int type = helper.getItemViewType() / 2 + 1;
                TextView title = helper.getView(R.id.title);
                String typeName = "其它";
                try {
                    List<QuanType> list = BaseApplication.getInstance().getQuanTypeCache();
                    typeName = list.get(type - 1).getName();
                } catch (Exception e) {
                }
                title.setText(typeName + "的标签");
                UltraViewPager pagerView = helper.getView(R.id.ultra_view_pager);
                if (!forceReload && pagerView.getAdapter() != null) {
                    return;
                }
                int screenWidth = RecyclerViewUtil.getScreenWidth(activity);
                pagerView.setMultiScreen(1f - (float) ScreenUtil.dp2px(activity, 30) / (float) screenWidth);
                pagerView.setAutoMeasureHeight(true);
                ArrayList<KeywordInfo> list = labelsByType.get(helper.getItemViewType() / 2);
                // Pages of twelve labels, at most three: 36 give 3, 13 give 2, 0 gives 1.
                int screenSize = Math.min(3, ((list.size() - 1) / 12 + 1));
                PersonLabelPagerAdapter adapter = new PersonLabelPagerAdapter(activity, list, sortType, type, selectedAreaCode, screenSize);
                pagerView.setAdapter(adapter);
                // The pager is sized to at most four 45dp lines, e.g. 2 labels give 90dp, while
                // none give 0 and the empty text shows instead.
                int showSize = Math.min(4, list.size());
                pagerView.getLayoutParams().height = ScreenUtil.dp2px(activity, 45) * showSize;
                pagerView.requestLayout();

                TextView emptyView = helper.getView(R.id.empty_view);
                emptyView.setVisibility(View.GONE);
                if (list.size() == 0) {
                    emptyView.setText(typeName + "内还没有标签");
                    emptyView.setVisibility(View.VISIBLE);
                }
                View all = helper.getView(R.id.all);
                // The label 'all' screen receives the type, false for isHomeLabel, and the current
                // sort and area.
                if (labelsByType.get(helper.getItemViewType() / 2).isEmpty()) {
                    all.setVisibility(View.GONE);
                } else {
                    all.setVisibility(View.VISIBLE);
                    int finalType = type;
                    all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, AllLabelListForOneTypeAct.class);
                            intent.putExtra("type", finalType);
                            intent.putExtra("isHomeLabel", false);
                            intent.putExtra("sortType", sortType);
                            intent.putExtra("areaCode", selectedAreaCode);
                            ActivityNavigator.startActivity(activity, intent);
                        }
                    });
                }
                int total = typeCount;
            }

        }
    }

}
