/*
 * Shows an article's comments in a pull-to-refresh list loaded 20 at a time, under a header with
 * the article and the user's avatar, plus a bar that opens the comment editor. The article must
 * arrive in the intent, because initViews reads its id and comment count right away.
 * loadArticleInfo then swaps in a fresh copy, which later share and comment taps use while the
 * views already drawn keep the intent copy. loadComments serves both refresh and load-more, and
 * the refresh layout's item-count callback is where the shared comments list is cleared or
 * extended.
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
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ArticleDiscussDescAdapter;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusArticleProgressScoreView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtils;
import com.calnonia.util.IdListJoiner;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ArticleDiscussDescAct<BR>
 * @Description: 文章评论讨论详情<BR>
 */
public class ArticleDiscussDescAct extends BaseActivity {
    private Topbar topbar;
    private CusCanRefreshLayout refreshLayout;
    protected ArticleDiscussDescAdapter adapter;
    /**
     * Backing list shared with the adapter; loadComments changes it in place so the adapter sees
     * each batch.
     */
    protected List<Comment> comments;
    private Article article;

    @Override
    protected void bindViews(View view) {
        initViews(view);
    }

    protected void initViews(View view) {
        topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setTitle("评论");
        topbar.setButtonsVisible(true, false, true);
        topbar.setIcon(R.drawable.top_point_menu, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // Shares with type 2 and the current article, which loadArticleInfo may already
                // have replaced.
                WidgetUtil.showArticleShareDialog(ArticleDiscussDescAct.this, 2, article, null);
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightInnerClick(View v) {

            }
        });
        comments = new ArrayList<>();
        adapter = new ArticleDiscussDescAdapter(self, comments);
        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.cus_can_refresh_layout);
        // Page size matches the 20 comments requested per call in loadComments.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                // onRefresh() reloads from the start. onLoadMore() passes the ids of the comments
                // already loaded as the cursor for the next batch.
                loadComments(null, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                loadComments(IdListJoiner.joinIds(comments), "onLoadmore");
            }
        });
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);

        CusArticleProgressScoreView articleInfo = (CusArticleProgressScoreView) view.findViewById(R.id.article_info);
        // Receives the intent article; the server copy fetched later is never passed here.
        articleInfo.setArticle(article);

        CusPersonLogoView cusPersonLogo = (CusPersonLogoView) view.findViewById(R.id.cus_person_logo);
        cusPersonLogo.bindContact(BaseApplication.getInstance().getContact2());

        LinearLayout clickRedirect = (LinearLayout) view.findViewById(R.id.click_redirect);
        clickRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens when WidgetUtil.checkLoggedIn returns true.
                if (WidgetUtil.checkLoggedIn(self)) {
                    return;
                }
                Intent it = new Intent(ArticleDiscussDescAct.this, PublishCommentAct.class);
                it.putExtra("article", article);
                startActivity(it);
            }
        });
        TextView commentNum = (TextView) view.findViewById(R.id.comment_num);
        // The count comes from the intent article and is shown both in the header and as the
        // topbar title, replacing the earlier "评论".
        String commentNumString = "评论 (" + article.getCommentNum() + ")";
        commentNum.setText(commentNumString);
        topbar.setTitle(commentNumString);
        // Loads the first batch at once, alongside the article refresh.
        loadComments(null, "onRefresh");
        loadArticleInfo();
    }

    private void loadComments(final String lastId, final String taskId) {
        // Asks for 20 comments after lastId; a null lastId asks for the first batch.
        ArticleApi.getSonCommentList(article.getId(), 0L, -2, 20, lastId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(final Object tag, String errorMsg) {
                ToastUtil.show(errorMsg);
                // A null provider hands the failure to the refresh layout with no items.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(final Object tag, final JSONObject json) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // An empty lastId means a refresh, so the old comments are dropped before
                        // the new batch is appended.
                        if (StringUtils.isEmpty(lastId)) {
                            //清除数据
                            if (comments.size() > 0)
                                comments.clear();
                        }
                        JSONArray ary = json.optJSONArray("list");
                        List<Comment> result2 = new ArrayList<>();
                        // length counts every entry in "list", including any that failed to parse
                        // and were skipped. That count is what the refresh layout receives as the
                        // batch size.
                        int length = 0;
                        if (ary != null && ary.length() > 0) {
                            length = ary.length();
                            for (int i = 0; i < ary.length(); i++) {
                                try {
                                    JSONObject obj = ary.getJSONObject(i);
                                    Comment m = new Comment(obj);
                                    result2.add(m);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            comments.addAll(result2);
                        }
                        return length;
                    }
                });
            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // Assumes the extras exist and hold an article; initViews uses it without a null check.
        article = (Article) bundle.getSerializable("article");
    }

    /**
     * 加载文章信息
     */
    private void loadArticleInfo() {
        // On success only the field is replaced and no view is redrawn; failures are ignored.
        ArticleApi.getArticle(article.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                Article m = new Article(json);
                article = m;
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {

            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_discuss_desc;
    }

}
