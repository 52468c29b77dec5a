/*
 * Shows the signed-in user's saved articles as a pull-to-refresh list, newest save first, with a
 * year/month header row inserted wherever the save month changes. Every fetch goes through
 * loadData, whose response is parsed inside the item-count callback handed to the refresh layout.
 * That callback rebuilds the shared items list: it clears the list on a first page, strips the old
 * headers, appends, sorts and re-inserts headers. The adapter binds that same list, so each
 * rebuild ends with notifyDataSetChanged. Login and logout broadcasts rerun reload, which shows a
 * no-login view instead of fetching when nobody is signed in.
 */
package app.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.ListItem;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchMultipleTypeAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.NoLoginEmptyViewController;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import app.fragment.BaseFragment;
import com.calnonia.util.ToastUtil;

public class ArticleCollectionListFragment extends BaseFragment {
    private CusCanRefreshLayout refreshLayout;
    /**
     * Read in two places: when a response is parsed (passed to the Article constructor) and when a
     * row is bound (to show the share cover). setEditMode only flips the field, so rows already
     * loaded keep their state until the next load or rebind.
     */
    private boolean editMode=false;
    private ArticleAdapter adapter;

    /**
     * The same list instance is handed to the adapter in initViews, so it is edited in place and
     * never replaced. It holds articles interleaved with header entries of item type 99.
     */
    private ArrayList<ListItem> items=new ArrayList<>();


    /**
     * clear resets the paging state of the refresh layout; otherwise it is told there is no more
     * data. When logged out no request is sent at all.
     */
    private void reload(boolean clear) {
        if(clear){
            refreshLayout.resetData();
        }else{
            refreshLayout.setNoMoreData();
        }
        if(!BaseApplication.getInstance().isLoggedIn()){
            NoLoginEmptyViewController.getInstance().showNoLoginView(activity, NoLoginEmptyViewController.ViewTypeEnum.TAB_COLLECT, refreshLayout);
        }else{
            loadData(20,null);
        }
    }
    /**
     * Comma-joins getId of each entry, e.g. ids 7, 9, 12 give "7,9,12" with no trailing comma. An
     * empty list gives "", which loadData treats the same as a first-page request.
     */
    private String collectIds() {
        String ids="";
        for (int i = 0; i < items.size(); i++) {
            Article collect =(Article) items.get(i);
            ids=ids+collect.getId()+(i==items.size()-1?"":",");
        }
        return ids;
    }

    /**
     * The month of the last header written. removeDateHeaders resets both to 0, so the first item
     * of a rebuild never matches and always gets a header.
     */
    private int year;
    private int month;
    // inserts a year/month header item wherever the save month changes
    private void insertDateHeaders(int fromIndex){
        if(items.isEmpty()){
            adapter.notifyDataSetChanged();
            return;
        }
        // Assumes items is already sorted newest first. Example with saves in months 5, 5, 4 of
        // one year, then month 12 of the year before: a year+month header goes before the first
        // item, none before the second, a month-only header before the month-4 item, and a
        // year+month header before the month-12 item.
        for (int i = fromIndex; i < items.size(); i++) {
            Article article=(Article) items.get(i);
            int []date= DateUtil.splitYearMonthDay(article.getSaveTime());
            boolean sameYear=false;
            boolean sameMonth=false;
            if(year==date[0])sameYear=true;
            if(month==date[1])sameMonth=true;
            if(!sameYear||!sameMonth){
                // The row just above a new header loses its bottom line, so no line is drawn into
                // the header.
                if(i-1>=0)items.get(i-1).setHasBottomThinLine(false);
                year=date[0];
                month=date[1];
                Article dateItem=new Article();
                if(!sameYear){
                    dateItem.setYear(year);
                    dateItem.setMonth(month);
                }else{
                    dateItem.setMonth(month);
                }
                items.add(i,dateItem);
                // The insert shifts the current article to i+1. Advancing i keeps it pointing at
                // that article, so the line flag below lands on it and the header is not visited
                // again.
                i++;
            }
            // Only the last row of the list ends without a bottom line.
            article.setHasBottomThinLine(i<items.size()-1);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * ids decides the mode. Null or empty loads a first page and replaces items; a list of
     * already-loaded ids asks for the next page and appends. pageSize is passed through unchanged.
     */
    private void loadData(int pageSize,String ids) {
        ArticleApi.getSaveArticleList(pageSize, ids, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String reason) {
                refreshLayout.showFirstPageData(null);
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object o, JSONObject response) {
                // Parsing happens when the layout asks for the count, not here. The value returned
                // is the number of new articles, headers not counted, and it stays 0 if parsing
                // throws.
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        int itemCount =0;
                        try {
                            ArrayList<ListItem>list=new ArrayList<>();
                            JSONArray array=response.optJSONArray("list");
                            if(array!=null)
                            {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object=array.getJSONObject(i);
                                    Article article=new Article(object,editMode);
                                    article.setSearchNode(true);
                                    list.add(article);
                                }
                            }
                            // Cleared only after the request succeeded, so a failed refresh leaves
                            // the old rows on screen.
                            if(TextUtils.isEmpty(ids)){
                                items.clear();
                            }
                            // Headers must be gone before sorting, or they would be ordered as
                            // articles and duplicated by the next insertDateHeaders pass.
                            removeDateHeaders();
                            items.addAll(list);
                            itemCount = list.size();

                            sortItems();
                            insertDateHeaders(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return itemCount;
                    }
                });
            }
        });
    }

    // item type 99 marks a date header
    private void removeDateHeaders() {
        // Stepping i back after a removal keeps the element that slid into slot i from being
        // skipped.
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getItemType()== 99){
                items.remove(i);
                i--;
            }
        }
        year=0;
        month=0;
    }

    private Comparator<ListItem> comparator;

    /**
     * Orders by save time, descending. The comparator is built once and cached. Equal times return
     * 0, and Collections.sort is stable, so those items keep their arrival order.
     */
    private void sortItems() {
        if(comparator==null){
            comparator = new Comparator<ListItem>() {
                @Override
                public int compare(ListItem a, ListItem b) {
                    Article article= (Article) a;
                    long atime=article.getSaveTime();
                    Article article1= (Article) b;
                    long btime=article1.getSaveTime();
                    if(atime>btime){
                        return -1;
                    }else if(article.getSaveTime()<article1.getSaveTime()){
                        return 1;
                    }else {
                        return 0;
                    }
                }
            };
        }
        Collections.sort(items, comparator);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_my_article_and_comment_list;
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View view) {
        refreshLayout=view.findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                // A refresh refetches as many entries as items currently holds, header rows
                // included, so the list keeps roughly its length.
                loadData(items.size(),null);
            }

            @Override
            public void onLoadMore() {
                // Sends the ids already shown so the next page can follow them.
                loadData(20,collectIds());
            }
        });
        adapter=new ArticleAdapter(activity,items);
        // The empty layout is attached to the parent of the refresh layout's RecyclerView.
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);
        reload(true);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Both checks run on every event, so one intent could trigger both a load and a reload
        // only if its action matched both strings.
        if(intent!=null&& !TextUtils.isEmpty(intent.getAction())){
            if("MyArticleCollectionListFragment_INTENT_UPDATE".equals(intent.getAction())){
                loadData(items.size(),null);
            }
            if ("com.calnonia.action.login.success".equals(intent.getAction()) || "com.calnonia.action.logout.success".equals(intent.getAction())) {
                // needClear defaults to true, which resets paging before the reload.
                reload(intent.getBooleanExtra("needClear", true));
            }
        }
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    public void setEditMode (boolean select) {
        this.editMode=select;
    }


    private class ArticleAdapter extends SearchMultipleTypeAdapter {

        public ArticleAdapter(Context context, List<ListItem> data) {
            super(context, data);
        }

        @Override
        protected void registerItemTypes() {
            super.registerItemTypes();
            addItemType(99, R.layout.item_public_date);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ListItem item) {
            // A header shows the year only when it was set (a year change) and the month when it
            // is above 0.
            if(item.getItemType()==99){
                Article article=(Article) item;
                int year=article.getYear();
                int month=article.getMonth();
                TextView tvYear=helper.getView(R.id.year);
                tvYear.setVisibility(year>0?View.VISIBLE:View.GONE);
                tvYear.setText(year+"年");
                TextView tvMonth=helper.getView(R.id.month);
                tvMonth.setVisibility(month>0?View.VISIBLE:View.GONE);
                tvMonth.setText(month+"月");
                ViewGroup.MarginLayoutParams lp= (ViewGroup.MarginLayoutParams) tvMonth.getLayoutParams();
                // The month label sits 19dp down under a year label and 29dp down when it stands
                // alone.
                lp.topMargin= DimenUtils.dp2px(year>0?activity:activity,year>0?19:29);
                tvMonth.requestLayout();
            }else {
                // Article rows reuse the search adapter's binding, then get a card background, 5dp
                // side margins and no thin divider.
                super.convert(helper, item);
                View articleRoot=helper.getView(R.id.article_root);
                articleRoot.setBackgroundResource(R.drawable.card_bg_r_10dp_shadow_width_8dp);
                ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) articleRoot.getLayoutParams();
                layoutParams.leftMargin=DimenUtils.dp2px(activity,5);
                layoutParams.rightMargin=DimenUtils.dp2px(activity,5);
                articleRoot.requestLayout();
                helper.getView(R.id.divider_line_thin).setVisibility(View.GONE);
                View clickCover=helper.getView(R.id.click_cover);
                // The cover appears only in edit mode. A tap sends the bound item to
                // shareCollectionToIM in the argument slot that matches its type.
                if(editMode&&clickCover!=null){
                    clickCover.setVisibility(View.VISIBLE);
                    clickCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(item instanceof  Article){
                                WidgetUtil.shareCollectionToIM(null, (Article) item);
                            }
                            if(item instanceof  Comment){
                                WidgetUtil.shareCollectionToIM((Comment) item, null);
                            }
                        }
                    });
                }
            }
        }
    }
}
