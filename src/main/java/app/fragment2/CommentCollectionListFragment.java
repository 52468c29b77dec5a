/*
 * Shows the signed-in user's saved comments in a pull-to-refresh list, sorted newest save first,
 * with year/month header rows where the save month changes. loadData fetches a page and hands the
 * refresh layout an item-count callback. That callback rebuilds the shared items list: it clears
 * the list on a first page, strips the headers, appends, sorts and re-inserts headers. Broadcast
 * events trigger full reloads, a debounced reload, or a plain rebind. Binding is done by the
 * discussion adapter, plus a share cover in edit mode.
 */
package app.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.NoLoginEmptyViewController;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import app.fragment.BaseFragment;
import com.calnonia.util.ToastUtil;

public class CommentCollectionListFragment extends BaseFragment {
    private CusCanRefreshLayout refreshLayout;
    private boolean editMode=false;
    private CommentAdapter adapter;

    /**
     * Shared by reference with the adapter, so all edits are in place. Header rows are Comment
     * objects of item type 99 mixed in with real comments.
     */
    private ArrayList<Comment> items=new ArrayList<>();

    /**
     * Installs an inflated empty view only when there are no items and the adapter has no empty
     * view yet. It runs before headers are inserted, so the size check counts only fetched
     * comments.
     */
    private void showEmptyView() {
        if(items.size()==0&&adapter.getEmptyView()==null){
            View emptyView=LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view,null);
            adapter.setEmptyView(emptyView);
        }
    }
    /**
     * Logged out, the no-login view replaces the list and nothing is fetched. clear chooses
     * between a paging reset and marking no more data.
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
     * Joins the ids of each entry with commas, e.g. "3,8,21". An empty list yields "", which
     * loadData handles as a first page.
     */
    private String collectIds() {
        String ids="";
        for (int i = 0; i < items.size(); i++) {
            Comment collect =items.get(i);
            ids=ids+collect.getId()+(i==items.size()-1?"":",");
        }
        return ids;
    }

    /**
     * Holds the month of the last header. It is reset to 0 before each rebuild, so the first item
     * always gets a header.
     */
    private int year;
    private int month;
    // inserts a year/month header item wherever the save month changes
    private void insertDateHeaders(int fromIndex){
        if(items.isEmpty()){
            adapter.notifyDataSetChanged();
            return;
        }
        // Walks the sorted list and opens a header at each month change. A year change writes year
        // and month; a month change within the same year writes the month only.
        for (int i = fromIndex; i < items.size(); i++) {
            Comment article=items.get(i);
            int []date= DateUtil.splitYearMonthDay(article.getSaveTime());
            boolean sameYear=false;
            boolean sameMonth=false;
            if(year==date[0])sameYear=true;
            if(month==date[1])sameMonth=true;
            if(!sameYear||!sameMonth){
                // Drops the thick bottom line of the row just above a new header.
                if(i-1>=0)items.get(i-1).setHasBottomThickLine(false);
                year=date[0];
                month=date[1];
                Comment dateItem=new Comment();
                if(!sameYear){
                    dateItem.setYear(year);
                    dateItem.setMonth(month);
                }else{
                    dateItem.setMonth(month);
                }
                items.add(i,dateItem);
                // The insert pushed the current comment one slot down. Advancing i keeps the line
                // flag on that comment and skips the new header.
                i++;
            }
            article.setHasBottomThickLine(i<items.size()-1);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * A null or empty ids replaces the list with a first page; a non-empty ids appends what the
     * server returns after those entries.
     */
    private void loadData(int pageSize, String ids) {
        ArticleApi.getSaveCommentList(pageSize, ids, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String reason) {
                refreshLayout.showFirstPageData(null);
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object o, JSONObject response) {
                // The response is parsed lazily when the layout asks for the count. The result is
                // the count of fetched comments, 0 if parsing failed part way.
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        int itemCount =0;
                        try {
                            ArrayList<Comment>list=new ArrayList<>();
                            JSONArray array=response.optJSONArray("list");
                            if(array!=null)
                            {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object=array.getJSONObject(i);
                                    Comment article=new Comment(object,editMode);
                                    list.add(article);
                                }
                            }
                            // The list is emptied only after a successful response, so failures
                            // keep the current rows.
                            if(TextUtils.isEmpty(ids)){
                                items.clear();
                            }
                            // Old headers must go before sorting, since the comparator sees every
                            // entry as a comment and headers would be re-inserted anyway.
                            removeDateHeaders();
                            items.addAll(list);
                            itemCount = list.size();

                            sortItems();
                            showEmptyView();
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
        // Decrementing after a removal rechecks index i, which now holds the next element.
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getItemType()== 99){
                items.remove(i);
                i--;
            }
        }
        year=0;
        month=0;
    }

    private Comparator<Comment> comparator;

    /**
     * Newest save first. The comparator is created once and reused, and the stable sort keeps ties
     * in arrival order.
     */
    private void sortItems() {
        if(comparator==null){
            comparator = new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    long atime=a.getSaveTime();
                    long btime=b.getSaveTime();
                    if(atime>btime){
                        return -1;
                    }else if(a.getSaveTime()<b.getSaveTime()){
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
                // Refreshes with a page as large as the current list, header rows included.
                loadData(items.size(),null);
            }

            @Override
            public void onLoadMore() {
                // Passes the ids already shown so the next page continues after them.
                loadData(20,collectIds());
            }
        });
        adapter=new CommentAdapter(activity,items);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);
        reload(true);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    /**
     * Reloads at least 20 entries, or the current list length if larger.
     */
    private Runnable refreshTask=new Runnable() {
        @Override
        public void run() {
            loadData(Math.max(items.size(),20),null);
        }
    };
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if(intent!=null&& !TextUtils.isEmpty(intent.getAction())){
            if("MyCommentCollectionListFragment_INTENT_UPDATE".equals(intent.getAction())){
                loadData(Math.max(items.size(),20),null);
            }
            if("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE".equals(intent.getAction())){
                // Removing the pending task before posting makes update events within one second
                // collapse into one reload, run a second after the last event.
                BaseApplication.getInstance().getHandler().removeCallbacks(refreshTask);
                BaseApplication.getInstance().getHandler().postDelayed(refreshTask,1000);
            }
            if("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(intent.getAction())){
                // Only rebinds the rows, with no fetch, so counts shown by the adapter can update.
                if(adapter!=null)adapter.notifyDataSetChanged();

            }
            if ("com.calnonia.action.login.success".equals(intent.getAction()) || "com.calnonia.action.logout.success".equals(intent.getAction())) {
                // needClear defaults to true, resetting paging before the reload.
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


    private class CommentAdapter extends DiscussFollowAndRecommendAdapter {

        public CommentAdapter(Context context, List<Comment> data) {
            super(context, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Comment item) {
            super.convert(helper, item);
            View clickCover=helper.getView(R.id.click_cover);
            // In edit mode a tap on the cover shares the comment instead of the row's normal
            // action.
            if(editMode&&clickCover!=null){
                clickCover.setVisibility(View.VISIBLE);
                clickCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WidgetUtil.shareCollectionToIM(item, null);
                    }
                });
            }
        }
    }
}
