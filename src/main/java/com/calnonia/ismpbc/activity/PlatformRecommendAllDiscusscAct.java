/*
 * Shows an article's summary with a link to write a comment, and lists the article's comments
 * twenty at a time through a CusCanRefreshLayout. bindViews3 sets up the top bar, the adapter and
 * the refresh listeners, binds the article and starts the first load. A refresh loads with no
 * exclusion list, while load more sends the ids of the comments already held so they are left out.
 * Parsing happens inside the ItemCountProvider handed to the layout, which clears the shared
 * comments list on a refresh and then appends the new page.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ArticleDiscussLevelAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusArticleProgressScoreView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformRecommendAllDiscusscAct extends BaseActivity {
    private Topbar topbar;
    private CusCanRefreshLayout refreshLayout;
    protected ArticleDiscussLevelAdapter adapter;
    /**
     * Read from the intent's "article" extra. bindArticle and loadComments both dereference it, so
     * it must be set before bindViews runs.
     */
    private Article article;
    /**
     * Passed to the adapter when the adapter is built; loadComments mutates this same list.
     */
    protected List<Comment> comments;

    private void bindViews3(View view) {
        topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setTitle("评论并表态");
        topbar.setButtonsVisibility(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onBackClick(View btn) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        comments = new ArrayList<>();
        adapter = new ArticleDiscussLevelAdapter(self, comments);

        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.cus_can_refresh_layout);
        // The page size of 20 matches the count requested in loadComments.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadComments(null, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                // Load more sends the ids of every comment already loaded, joined by IdListJoiner,
                // as the exclusion list.
                loadComments(IdListJoiner.joinIds(comments), "onLoadmore");
            }
        });
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);

        bindArticle(article);
        loadComments(null, "onRefresh");
    }

    private void bindArticle(Article article) {
        CusArticleProgressScoreView infoView = (CusArticleProgressScoreView) findViewById(R.id.article_info);
        infoView.setArticle(article);

        CusPersonLogoView logoView = (CusPersonLogoView) findViewById(R.id.cus_person_logo);
        // The logo view is bound to BaseApplication's getContact2 contact, not to anything taken
        // from the article.
        logoView.bindContact(BaseApplication.getInstance().getContact2());

        LinearLayout clickRedirect = (LinearLayout) findViewById(R.id.click_redirect);
        clickRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLoggedIn returns true, the click stops here and no comment screen
                // opens.
                if (WidgetUtil.checkLoggedIn(self)) return;
                Intent intent = new Intent(PlatformRecommendAllDiscusscAct.this, PublishCommentAct.class);
                intent.putExtra("article", article);
                startActivity(intent);
            }
        });

        TextView text = (TextView) findViewById(R.id.comment_num);
        // %d needs an integral value, so getRelationForwardNum must return an integer type or
        // format throws.
        text.setText(String.format("%d人关注人评论并表态", article.getRelationForwardNum()));
    }

    private void loadComments(String excludeIds, String from) {
        // Requests 20 comments for this article, leaving out the ids in excludeIds, which is null
        // on a refresh.
        ArticleApi.getArticleComments(article.getId(), -2, 20, excludeIds, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String tip) {
                ToastUtil.show(tip);
                // On failure a toast shows the message, and the layout receives null instead of an
                // item provider.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object api, final JSONObject resp) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // An empty excludeIds marks a refresh, so the old comments are dropped
                        // before the new page is added; on load more they are kept.
                        if (StringUtil.isEmpty(excludeIds) && comments.size() > 0) {
                            comments.clear();
                        }
                        int size = 0;
                        JSONArray array = resp.optJSONArray("list");
                        ArrayList<Comment> commentList = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            // The returned size is the raw array length, which includes entries
                            // that then fail to parse. For example, 20 entries with one bad one
                            // add 19 comments but report 20.
                            size = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject obj = array.getJSONObject(i);
                                    Comment comment = new Comment(obj);
                                    commentList.add(comment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            comments.addAll(commentList);
                        }
                        return size;
                    }
                });
            }
        });
    }


    @Override
    protected void bindViews(View view) {
        bindViews3(view);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        article = (Article) bundle.getSerializable("article");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_platform_recommend_all_discuss;
    }
}
