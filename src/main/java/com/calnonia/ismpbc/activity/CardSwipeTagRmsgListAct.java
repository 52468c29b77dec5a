/*
 * Shows the messages for one tag as swipeable cards, each card embedding a web page for the
 * message's article. A callback-based request fetches messages and records every id it sees. For
 * each article it creates an AgentWeb and queues it in webEntries, and the queue lets only one
 * page load at a time, starting the next when the current one reaches full progress. Swiping a
 * card destroys its web view. Swiping the last card requests more while sending all ids seen so
 * far, and an empty reply after ids exist clears everything and starts over. The adapter moves
 * each pre-built web view into the card being bound.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.PreAgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.swipeCardLayout.CardLayoutManager;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.view.CardSwipeRootLinearLayout;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.DisplayUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipecard.CardSwipeCallback;
import swipecard.SwipeListener;

public class CardSwipeTagRmsgListAct extends BaseActivity {

    private TopBarForMultiFunc topBar;
    private RecyclerView recyclerView;
    private ImageView loadingImage;

    private TagRmsgAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    private String tagTitle = "音乐";

    /**
     * Shared by the adapter and the swipe callback.
     */
    private ArrayList<Rmsg> rmsgList = new ArrayList<>();//卡片数据
    /**
     * A released id keeps its key but maps to null, so a later createWebView for that id builds a
     * new instance.
     */
    private HashMap<Long, AgentWeb> agentWebs = new HashMap<>();//和rmsgId对应的AgentWeb

    /**
     * Guarded by synchronizing on the list itself; at most one entry has state 1 at a time.
     */
    private ArrayList<WebEntry> webEntries = new ArrayList<>();//待加载的web页面队列

    /**
     * Grows across loads and is joined into the hasIds request parameter.
     */
    private ArrayList<Long> rmsgIds = new ArrayList<>();//已获取的rmsgId，加载更多时上传

    /**
     * Hides the base class loader and shows this screen's own loading image; stopLoading on page
     * ready and onFailure end it.
     */
    public void showLoading() {
        hideLoading();
        loadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty hasIds means a fresh load that replaces rmsgList; otherwise results are
     * appended.
     */
    private void loadRmsgs(String hasIds) {

        showLoading();

        AldeRioApi.getTagRmsgList(
                null,
                tagTitle,
                0,
                null,
                null,
                0L,
                0L,
                0L,
                0L,
                0,
                0,
                hasIds,
                20,
                1,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object id, JSONObject data) {

                        JSONArray rmsgJsons = JsonUtil.optValue(data, "list", JSONArray.class);
                        List<Rmsg> rmsgGallery = new ArrayList<>();

                        // Each parsed message adds its id and, when it has an article, queues a
                        // web view; a parse failure skips only that entry.
                        if (rmsgJsons != null && rmsgJsons.length() > 0) {
                            for (int index = 0; index < rmsgJsons.length(); index++) {
                                try {
                                    JSONObject json = rmsgJsons.getJSONObject(index);
                                    Rmsg rmsg = new Rmsg(json);
                                    rmsgGallery.add(rmsg);
                                    rmsgIds.add(rmsg.getId());
                                    Article article = rmsg.getArticle();
                                    if (article != null) {
                                        // index is the position within this batch, so position 0
                                        // of every batch triggers onWebPageReady on full progress.
                                        createWebView(rmsg.getId(), article.getUrl(), index);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // An empty reply after earlier loads means the server has nothing new,
                            // so all state is reset and loading restarts from a null hasIds. If no
                            // ids were ever loaded, it falls through and shows an empty list.
                            if (!rmsgIds.isEmpty()) {
                                //获取所有的之后清空这些准备重新开始获取
                                rmsgIds.clear();
                                rmsgList.clear();
                                webEntries.clear();
                                loadRmsgs(null);
                                return;
                            }
                        }

                        // Only fresh loads clear the list, so paging keeps the current cards.
                        if (TextUtils.isEmpty(hasIds)) {
                            rmsgList.clear();
                        }
                        rmsgList.addAll(rmsgGallery);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Object id, String errmsg) {
                        // Hides only the image; the list and the queue are left as they were.
                        loadingImage.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Starts the head of the queue unless some entry is already loading; this keeps web loads
     * strictly one at a time.
     */
    private void loadNextWebView() {
        if (isWebViewLoading()){
            return;
        }
        synchronized (webEntries) {
            // The head entry is the next to load because finished or released entries are removed
            // from the list.
            if (webEntries.size()>0) {
                WebEntry entry=webEntries.get(0);
                // go(url) starts the actual page load; the AgentWeb was created without a URL in
                // createWebView.
                entry.agentWeb.go(entry.url) .getWebCreator().getWebView();
                entry.state=1;
            }
        }
    }
    /**
     * Scans for any entry in state 1 rather than checking only the head.
     */
    private boolean isWebViewLoading(){
        synchronized (webEntries) {
            for (int i=0; i<webEntries.size(); i++){
                if (webEntries.get(i).state==1) {
                    return true;
                }
            }
        }
        return false;
    }

    //--------------------------web管理-----------------------------------
    /**
     * 为rmsg创建一个webView并加入加载队列
     * @param rmsgId
     * @param url
     * @param position
     */
    private void createWebView(long rmsgId, String url, int position) {
        // Does nothing when an AgentWeb already exists for this id, so a repeated id is not queued
        // twice.
        AgentWeb agentWeb = agentWebs.get(rmsgId);
        if (agentWeb == null) {
            LinearLayout linearLayout = new LinearLayout(self);
            // Sized from the RecyclerView's current size less 10dp margins on each side, with a
            // further 110dp taken off the height.
            int width = recyclerView.getWidth() - DisplayUtil.dp2px(self, 10.0F) * 2;
            int height = recyclerView.getHeight() - DisplayUtil.dp2px(self, 10.0F) * 2 - DisplayUtil.dp2px(self, 110.0F);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            // Full progress removes this entry from the queue, which lets loadNextWebView start
            // the next page.
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (newProgress >= 100) {
                        // Only the first card of a batch ends the loading indicator from progress;
                        // onPageFinished below ends it for any page.
                        if (position==0) {
                            onWebPageReady();
                        }
                        removeWebEntry(rmsgId);
                    }
                }
            };
            // Any finished page stops loading, independent of queue position.
            WebViewClient webViewClient = new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    onWebPageReady();
                }
            };
            PreAgentWeb aBuilder;
            // The LinearLayout is a detached parent; the adapter later moves that parent's parent
            // into a card.
            aBuilder=AgentWeb.with(self)
                    .setAgentWebParent(linearLayout, lp)
                    .useDefaultIndicator()
                    .setWebChromeClient(webChromeClient)
                    .setWebViewClient(webViewClient)
                    .createAgentWeb()
                    .ready();
            agentWeb = aBuilder.get();
            // Registered before queuing so getWebViewParent can find it when the adapter binds the
            // card.
            agentWebs.put(rmsgId, agentWeb);
            addWebEntry(rmsgId, url, aBuilder);
        }
    }
    /**
     * 释放rmsgId对应的webview
     * @param rmsgId
     */
    private void releaseWebView(long rmsgId) {
        // Clears and destroys the WebView, then removes its queue entry, which may start the next
        // queued page.
        AgentWeb agentWeb = agentWebs.get(rmsgId);
        if (agentWeb != null) {
            WebView webView = agentWeb.getWebCreator().getWebView();
            if (webView != null) {
                webView.clearHistory();
                webView.clearCache(true);
                webView.clearView();
                webView.destroy();
            }
        }
        // put(null) instead of remove keeps the key; get then returns null, as createWebView
        // expects.
        agentWebs.put(rmsgId, null);
        removeWebEntry(rmsgId);
    }

    private ViewGroup getWebViewParent(long rmsgId) {
        // Requires a non-null AgentWeb registered for this id; it returns the view that holds the
        // web layout.
        return (ViewGroup) agentWebs.get(rmsgId).getWebCreator().getWebParentLayout().getParent();
    }

    /**
     * The single point where the loading state ends after a page finishes.
     */
    private void onWebPageReady() {
        stopLoading();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new TagRmsgAdapter(rmsgList);
        recyclerView.setAdapter(adapter);

        // Callback and adapter share rmsgList, and itemTouchHelper is kept as a field so convert
        // can bind each card's touch layer.
        CardSwipeCallback cardSwipeCallback = new CardSwipeCallback<>(adapter, rmsgList);

        itemTouchHelper = new ItemTouchHelper(cardSwipeCallback);
        CardLayoutManager cardLayoutManager = new CardLayoutManager(recyclerView, itemTouchHelper);
        recyclerView.setLayoutManager(cardLayoutManager);

        itemTouchHelper.attachToRecyclerView(recyclerView);

        cardSwipeCallback.setSwipeListener(new SwipeListener<Rmsg>() {
            // Frees the swiped card's WebView immediately, since only cards still in the stack
            // need one.
            @Override
            public void onCardSwiped(RecyclerView.ViewHolder viewHolder, Rmsg rmsg, int pos) {
                //释放资源
                releaseWebView(rmsg.getId());
            }

            @Override
            public void onAllCardsSwiped() {
                // Joins every fetched id, so ids 5 and 8 build "5,8," before the trailing comma is
                // trimmed.
                String ids = "";
                for (int i = 0; i < rmsgIds.size(); i++) {
                    ids += rmsgIds.get(i) + ",";
                }
                String idParam = StringUtil.trimTrailingComma(ids);
                loadRmsgs(idParam);
            }

            @Override
            public void onCardDragged(RecyclerView.ViewHolder viewHolder, float progress, int direction) {

            }

        });
    }

    /**
     * Removes the first entry matching the id, then tries to start the next load. The retry
     * happens only when the queue was non-empty.
     */
    private void removeWebEntry(long rmsgId){
        synchronized (webEntries) {
            if (webEntries.size()>0) {
                for (int i=0; i<webEntries.size(); i++){
                    WebEntry entry=webEntries.get(i);
                    if (entry.rmsgId==rmsgId) {
                        webEntries.remove(i);
                        break;
                    }
                }
                // Calling this inside the synchronized block is fine because Java monitors are
                // reentrant.
                loadNextWebView();
            }
        }
    }
    /**
     * Appends a queued entry (state 0) and starts it at once if nothing else is loading.
     */
    private void addWebEntry(long rmsgId, String url, PreAgentWeb agentWeb){
        synchronized (webEntries) {
            WebEntry entry=new WebEntry();
            entry.agentWeb=agentWeb;
            entry.rmsgId=rmsgId;
            entry.url=url;
            webEntries.add(entry);
            loadNextWebView();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_card_swipe_tag_rmsg_list;
    }

    @Override
    public void finish() {
        // Emptying the queue keeps any further progress callback from starting another load.
        synchronized (webEntries) {
            webEntries.clear();
        }
        super.finish();
    }

    @Override
    protected void bindViews(View view) {

        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topBar.setTitleList(tagTitle);
        topBar.showArrowBack();
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int i) {

            }
            @Override
            public void onMoodClick() {
            }
            @Override
            public void onLogoClick() {
            }
            @Override
            public void onButtonClick(int id) {
                // Button id 99 closes the screen; all other ids are ignored.
                if (id==99) {
                    finish();
                }
            }
        });

        loadingImage = (ImageView) findViewById(R.id.loading_anim);
        loadingImage.setVisibility(View.GONE);

        initRecyclerView();

        loadRmsgs(null);
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        if (intent != null) {
            // A "BUNDLE_TAG" extra replaces the default tag title before bindViews sends the first
            // request.
            tagTitle = intent.getString("BUNDLE_TAG", tagTitle);
        }
    }

    /**
     * Binds each message card: it reuses the pre-built web view when an article URL exists and
     * fills the sender row and action bar.
     */
    private class TagRmsgAdapter extends BaseQuickAdapter<Rmsg, BaseViewHolder> {
        public TagRmsgAdapter(List<Rmsg> data) {
            super(R.layout.item_card_tag_rmsg_webview, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Rmsg rmsg) {

            // With no URL the container is made invisible rather than gone, so the card layout
            // keeps its size.
            ViewGroup container = (ViewGroup) helper.getView(R.id.web_view_parent);
            Article article = rmsg.getArticle();
            String singleUrl = article == null ? null : article.getUrl();
            if (TextUtils.isEmpty(singleUrl)) {
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(View.VISIBLE);
                ViewGroup viewGroup = getWebViewParent(rmsg.getId());
                // Views are swapped only when the recycled holder shows another message's page, so
                // an already-attached view is not re-added.
                if (container.getChildCount() > 0) {
                    if (container.getChildAt(0)!=viewGroup) {
                        container.removeAllViews();
                        container.addView(viewGroup);
                    }
                } else {
                    container.addView(viewGroup);
                }
            }

            CardSwipeRootLinearLayout rootLinearLayout = (CardSwipeRootLinearLayout) helper.getView(R.id.swipe_cover);
            // Lets touches on the card cover start swipes through the shared ItemTouchHelper.
            rootLinearLayout.bindTouchHelper(itemTouchHelper, helper);

            helper.getView(R.id.comment_stat).setVisibility(View.GONE);

            //----------------
            //发送者行(显示头像、姓名等等)
            //----------------
            CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
            TextView time = (TextView) helper.getView(R.id.time);
            CusAutoSizeNameAndRelationDegreeView name = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.name);

            logo.setPerson(rmsg.getSender());
            name.bindPerson(
                    rmsg.getSender(),
                    CusAutoSizeNameAndRelationDegreeView.Mode.LEFT,
                    true,
                    "",
                    "",
                    15,
                    0xFF000000,
                    true
            );

            // The data-changed listener rebinds the action bar for this holder and message
            // whenever its data changes.
            final CommonRmsgAdapter.RenderConfig renderConfig = new CommonRmsgAdapter.RenderConfig();
            renderConfig.setContext(this.mContext);
            renderConfig.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_MORE_DISABLE);
            renderConfig.setDataChangedListener(new CommonRmsgAdapter.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    CommonRmsgAdapter.bindActionBar(helper, rmsg, renderConfig);
                }
            });
            CommonRmsgAdapter.bindActionBar(helper, rmsg, renderConfig);
            // The channel name is appended after a separator only when present, e.g. "<relative
            // time> · <channel name>".
            String timeString = TextUtils.isEmpty(rmsg.getChannelName())? "" : " · " + rmsg.getChannelName();
            time.setText(DateUtil.formatPastTime(rmsg.getCreateTime()) + timeString);
            CommonRmsgAdapter.bindFrameClicks(helper, rmsg, renderConfig);
            helper.getView(R.id.channel_arrow).setVisibility(View.GONE);
        }
    }

    /**
     * Queue entry pairing a message id with its URL and the builder used to start loading.
     */
    private class WebEntry{
        long rmsgId;
        String url;
        /**
         * 0 means queued and not started.
         */
        int state;//web页面加载状态，1为加载中
        PreAgentWeb agentWeb;
    }
}
