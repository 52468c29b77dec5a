/*
 * Turns one server batch of articles into shuffled swipe cards and keeps loading more as the cards
 * run out. A background task fetches the article list and parses it, then buildCardStyles sorts
 * each article into one of four size buckets by its image size against fractions of the screen. It
 * packs the buckets into card styles 0–5 holding one to four articles each. The adapter and the
 * swipe callback share the cardStyles list, and the task appends to it on the main thread. Swiping
 * down to the last card starts another load. Articles that fit no card stay in the bucket fields
 * and take part in the next build.
 */
package com.calnonia.ismpbc.activity;

import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.swipeCardLayout.CardLayoutManager;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ArticleCardStyleAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.ArticleCardStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipecard.CardSwipeCallback;
import swipecard.SwipeListener;
import com.calnonia.util.ToastUtil;

public class CardSwipeAct extends BaseActivity {

    private static final String TAG = "CardSwipeAct";

    private RecyclerView recyclerView;
    private ArticleCardStyleAdapter adapter;
    /**
     * Backing list shared by the adapter and the swipe callback; it is only appended to here, in
     * onPostExecute.
     */
    private List<ArticleCardStyle> cardStyles = new ArrayList<>();

    /**
     * The four buckets are fields, not locals, so leftovers that fit no card group are kept and
     * packed together with the next batch.
     */
    private List<Article> largePicArticles = new ArrayList<>();
    private List<Article> halfPicArticles = new ArrayList<>();
    private List<Article> mediumPicArticles = new ArrayList<>();
    private List<Article> plainArticles = new ArrayList<>();

    /**
     * True only for a non-null list with at least one element.
     */
    private boolean isNotEmpty(List list) {
        return list != null && list.size() > 0;
    }

    /**
     * Null check only; an empty list still counts as present.
     */
    private boolean isListPresent(List list) {
        return list != null;
    }

    /**
     * Classifies, packs in a fixed priority (large singles, half-picture pairs, leftover half
     * combos, medium plus two plain, plain quads), then shuffles. Runs on the task's background
     * thread and mutates the bucket fields.
     */
    private List<ArticleCardStyle> buildCardStyles(List<Article> articles){
        //先根据屏幕宽高取得样式要求
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including system bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Thresholds come from screen size, with fixed pixel fallbacks when a dimension reads
        // zero. For a 1080x2340 screen: large needs width ≥756 and height ≥936, half needs ≥540
        // and ≥702, medium needs ≥324 and ≥234.
        int imageMinWidth0 = screenWidth != 0 ? (int)(0.7*screenWidth) : 700;
        int imageMinWidth1 = screenHeight != 0 ? (int)(0.4*screenHeight) : 900;
        int imageMinWidth2 = screenWidth != 0 ? (int)(0.5*screenWidth) : 500;
        int imageMinWidth3 = screenHeight != 0 ? (int)(0.3*screenHeight) : 700;
        int imageMinWidth4 = screenWidth != 0 ? (int)(0.3*screenWidth) : 320;
        int imageMinWidth5 = screenHeight != 0 ? (int)(0.1*screenHeight) : 220;
        //将article分为四类
        for (Article article : articles) {
            // The first matching tier wins, so an article that clears the large bounds never
            // reaches a smaller bucket; an article failing every bound becomes plain.
            if (article.getImageWidth() >= imageMinWidth0 && article.getImageHeight() >= imageMinWidth1) {//大图
                largePicArticles.add(article);
            } else if (article.getImageWidth() >= imageMinWidth2 && article.getImageHeight() >= imageMinWidth3) {//中图
                halfPicArticles.add(article);
            } else if (article.getImageWidth() >= imageMinWidth4 && article.getImageHeight() >= imageMinWidth5) {//小图
                mediumPicArticles.add(article);
            } else {//白板
                plainArticles.add(article);
            }
        }
        List<Article> articleList = new ArrayList<>();
        List<ArticleCardStyle> cardStyles = new ArrayList<>();
        //样式0：大图
        if (isNotEmpty(largePicArticles)) {
            // Each large article becomes its own style-0 card, and the iterator removal empties
            // the bucket as it goes.
            Iterator<Article> iterator = largePicArticles.iterator();
            while (iterator.hasNext()) {
                Article article = iterator.next();
                iterator.remove();
                List<Article> largeList = new ArrayList<>();
                largeList.add(article);
                cardStyles.add(new ArticleCardStyle(0, largeList));
            }
        }
        //样式1：两张中图
        if (isNotEmpty(halfPicArticles)) {
            List<Article> articles0 = new ArrayList<>();
            ToastUtil.logError(TAG, "halfPicArticleList处理前size:" + halfPicArticles.size());
            // Takes adjacent pairs only. With 5 half articles, indexes 0–1 and 2–3 become two
            // cards and index 4 is left over.
            for (int index = 0; index + 1 < halfPicArticles.size(); index += 2) {
                articleList = new ArrayList<>();
                articleList.add(halfPicArticles.get(index));
                articleList.add(halfPicArticles.get(index + 1));
                articles0.addAll(articleList);
                cardStyles.add(new ArticleCardStyle(1, articleList));
            }
            // Removal happens after the loop so the indexes stay valid while pairing; removeAll
            // drops every element equal to a paired one.
            if (articles0.size() > 0) {
                halfPicArticles.removeAll(articles0);
                articles0.clear();
                ToastUtil.logError(TAG, "halfPicArticleList处理后size:" + halfPicArticles.size());
            }
            //剩余的一张中图
            if (halfPicArticles.size() > 0) {
                //样式2：一张中图+一张小图
                if (isNotEmpty(mediumPicArticles)) {
                    // The leftover half article is paired with the first medium article when one
                    // exists; otherwise it needs two plain articles, and if both fail it waits in
                    // the bucket.
                    articleList = new ArrayList<>();
                    articleList.add(halfPicArticles.get(0));
                    articleList.add(mediumPicArticles.get(0));
                    halfPicArticles.removeAll(articleList);
                    mediumPicArticles.removeAll(articleList);
                    cardStyles.add(new ArticleCardStyle(2, articleList));
                }
                //样式3：一张中图+两张无头图
                else if (isListPresent(plainArticles) && plainArticles.size() >= 2) {
                    // Style 3 consumes one half and two plain articles, leaving fewer plain ones
                    // for styles 4 and 5.
                    articleList = new ArrayList<>();
                    articleList.add(halfPicArticles.get(0));
                    articleList.add(plainArticles.get(0));
                    articleList.add(plainArticles.get(1));
                    halfPicArticles.removeAll(articleList);
                    plainArticles.removeAll(articleList);
                    cardStyles.add(new ArticleCardStyle(3, articleList));
                }
            }
        }
        // Repeats style 4 until medium runs out or fewer than two plain remain. With 2 medium and
        // 3 plain, one card is made and 1 medium and 1 plain are left.
        boolean hasMediumAndSmallPics = true;
        while (hasMediumAndSmallPics) {
            if (isNotEmpty(mediumPicArticles) && isListPresent(plainArticles) && plainArticles.size() >= 2) {
                //样式4：一张小图+两张无头图
                articleList = new ArrayList<>();
                articleList.add(mediumPicArticles.get(0));
                articleList.add(plainArticles.get(0));
                articleList.add(plainArticles.get(1));
                mediumPicArticles.removeAll(articleList);
                plainArticles.removeAll(articleList);
                cardStyles.add(new ArticleCardStyle(4, articleList));
            } else {
                hasMediumAndSmallPics = false;
            }
        }
        //样式5：四张无头图
        if (isNotEmpty(plainArticles)) {
            List<Article> articles0 = new ArrayList<>();
            // Groups of four only. With 7 plain articles, one card is built and 3 stay for a later
            // batch.
            for (int index = 0; index + 3 < plainArticles.size(); index += 4) {
                articleList = new ArrayList<>();
                articleList.add(plainArticles.get(index));
                articleList.add(plainArticles.get(index + 1));
                articleList.add(plainArticles.get(index + 2));
                articleList.add(plainArticles.get(index + 3));
                articles0.addAll(articleList);
                cardStyles.add(new ArticleCardStyle(5, articleList));
            }
            if (articles0.size() > 0) {
                plainArticles.removeAll(articles0);
                articles0.clear();
            }
        }
        // The random order means the card sequence differs on every load.
        Collections.shuffle(cardStyles);
        return cardStyles;
    }

    private List<ArticleCardStyle> loadCardStyles(){
        // Network call made from doInBackground; a null result means the server reply lacked "ok",
        // or the JSON could not be parsed.
        String s = ArticleApi.getDefaultGuessArticleList("");
        try {
            JSONObject obj = new JSONObject(s);
            // optBoolean yields false when "ok" is missing, so a missing flag counts as failure.
            if (!obj.optBoolean("ok")) {
                return null;
            }
            // getJSONObject throws when "data" is absent, which lands in the outer catch and
            // returns null.
            obj = obj.getJSONObject("data");
            JSONArray json = obj.optJSONArray("list");
            List<Article> articles = new ArrayList<>();
            if (json != null && json.length() > 0) {
                Article member;
                for (int index = 0; index < json.length(); index++) {
                    try {
                        // An item that fails to build is logged and skipped, so one bad entry does
                        // not drop the batch.
                        member = new Article(json.getJSONObject(index));
                        articles.add(member);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty or missing list still goes through buildCardStyles, so buckets held from
            // earlier loads can still produce cards.
            return buildCardStyles(articles);
        } catch (
        JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_card_swipe_demo;
    }

    @Override
    protected void bindViews(View view) {

        Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setTitle("趣看看");
        topbar.setButtonsVisible(false, false, false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new ArticleCardStyleAdapter(this, cardStyles);
        recyclerView.setAdapter(adapter);

        // The callback gets the same list instance as the adapter, so both see the same cards.
        CardSwipeCallback cardSwipeCallback = new CardSwipeCallback<>(adapter, cardStyles);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(cardSwipeCallback);
        CardLayoutManager cardLayoutManager = new CardLayoutManager(recyclerView, itemTouchHelper);
        recyclerView.setLayoutManager(cardLayoutManager);

        itemTouchHelper.attachToRecyclerView(recyclerView);

        adapter.attachItemTouchHelper(itemTouchHelper);

        cardSwipeCallback.setSwipeListener(new SwipeListener<ArticleCardStyle>() {
            @Override
            public void onCardSwiped(RecyclerView.ViewHolder viewHolder, ArticleCardStyle card, int pos) {
                // Fetching starts while one card is still showing, so new cards can arrive before
                // the stack empties.
                if (adapter.getItemCount() <= 1) {
                    new LoadCardStylesTask().execute();
                }
            }

            @Override
            public void onAllCardsSwiped() {

            }

            @Override
            public void onCardDragged(RecyclerView.ViewHolder viewHolder, float progress, int direction) {

            }

        });

        // Initial load; cards appear only after the task posts its result.
        new LoadCardStylesTask().execute();
    }

    /**
     * Runs loadCardStyles off the main thread and merges the result into the shared list on the
     * main thread.
     */
    private class LoadCardStylesTask extends AsyncTask<String, String, List<ArticleCardStyle>> {

        @Override
        protected void onPreExecute() {
            hideLoading();
        }

        @Override
        protected List<ArticleCardStyle> doInBackground(String... args) {
            return loadCardStyles();
        }

        @Override
        protected void onPostExecute(List<ArticleCardStyle> result) {
            if (result != null) {
                // A null result adds nothing, but the adapter is still refreshed and loading is
                // stopped.
                cardStyles.addAll(result);
            }
            adapter.notifyDataSetChanged();
            stopLoading();
        }
    }
}
