/*
 * Routes a push notification to the matching screen and then closes itself. onCreate reads a "uri"
 * string from the launch extras and passes it to handleUri. handleUri accepts only one fixed
 * scheme and host and dispatches on path prefix. Article, comment, note and rmsg targets are
 * fetched first, and the screen is started from the network callback; the other targets open
 * directly or just switch a home tab. The activity finishes right after dispatch, and the fetch
 * callbacks call finish again once they are done.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.BaseApplication;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.PageJumpHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 推送中心跳转页面
 */
public class ArticleAndCommentJumpAct extends Activity {
    /**
     * Set in onCreate before handleUri runs, because every navigation call, including those in
     * network callbacks, uses it.
     */
    private Context context;
    private String uri;

    /**
     * Fetches the article to get its URL. On failure it only closes this screen and opens nothing.
     */
    private void openArticleDetail(long articleId) {
        ArticleApi.getArticle(articleId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String s) {
                finish();
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject jo) {
                Article article = new Article(jo);
                Intent i = new Intent();
                i.setClass(BaseApplication.getInstance(), ArticleDescActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("articleId", articleId);
                b.putSerializable("url", article.getUrl());

                i.putExtras(b);
                ActivityNavigator.startActivity(context, i);
                finish();
            }
        });
    }

    /**
     * articleId here is the comment id taken from the push URI. It is stored as both commentId and
     * targetId, while articleId in the bundle comes from the fetched comment.
     */
    private void openCommentDetail(long articleId) {
        ArticleApi.getComment(articleId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String s) {
                finish();
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject jo) {
                Comment comment = new Comment(jo);
                long targetId = comment.getArticleId();
                Intent intent = new Intent();
                intent.setClass(BaseApplication.getInstance(), DiscussDescriptionNewAct.class);
                Bundle bundle = new Bundle();
                bundle.putLong("commentId", articleId);
                bundle.putLong("articleId", targetId);
                bundle.putLong("targetId", articleId);
                intent.putExtras(bundle);
                ActivityNavigator.startActivity(context, intent);
                finish();
            }
        });
    }

    private void openMessageHome() {
        Intent intent = new Intent(this, MainActivity.class);
        ActivityNavigator.startActivity(context, intent);
        finish();
    }

    /**
     * Re-reads the id from the URI and parses it again. On a failed fetch the error text is shown
     * and the message home opens instead.
     */
    private void openNoteDetail(Uri uri) {
        String noteId = uri.getQueryParameter("id");
        AldeRioApi.getNote(Long.parseLong(noteId), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String s) {
                ToastUtil.show(s);
                openMessageHome();
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject jo) {
                Note note = new Note(jo);
                Intent intent = QuanAssistantController.buildNoteIntent(uri, note);
                ActivityNavigator.startActivity(context, intent);
                finish();
            }
        });
    }

    /**
     * Same flow as openNoteDetail, but for an rmsg id and intent.
     */
    private void openRmsgDetail(Uri uri) {
        String id = uri.getQueryParameter("id");
        AldeRioApi.getRmsg(Long.parseLong(id), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String s) {
                ToastUtil.show(s);
                openMessageHome();
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject jo) {
                Rmsg rmsg = new Rmsg(jo);
                Intent intent = QuanAssistantController.buildRmsgIntent(uri, rmsg);
                ActivityNavigator.startActivity(context, intent);
                finish();
            }
        });
    }

    private void handleUri() {
        ToastUtil.log("ArticleAndCommentJumpAct->推送中心跳转页面-uri:" + uri);
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }
        try {
            Uri parsedUri = Uri.parse(uri);
            String scheme = parsedUri.getScheme();
            String host = parsedUri.getHost();
            String path = parsedUri.getPath();
            // A missing or empty id becomes 0. A non-numeric id throws, and the catch below only
            // prints the stack trace.
            long id = Long.parseLong(StringUtil.isEmpty(parsedUri.getQueryParameter("id")) ? "0" : parsedUri.getQueryParameter("id"));

            // URIs with any other scheme or host fall through to finish without opening anything.
            if ("liangping".equalsIgnoreCase(scheme) && "push.app.example".equalsIgnoreCase(host)) {
                if (path.startsWith("/article/detail")) {
                    openArticleDetail(id);
                } else if (path.startsWith("/articleComment/detail")) {
                    openCommentDetail(id);
                } else if (path.startsWith("/person/detail")) {
                    PageJumpHelper.openPersonDetail(context, id);
                } else if (path.startsWith("/chat/personChat")) {
                    ChatNavigator.startSingleChat(context, id, 0L);
                } else if (path.startsWith("/chat/homeChat")) {
                    ChatNavigator.startChatWithMsg(context, id, 0, 0L);
                } else if (path.startsWith("/message/default")) {
                    openMessageHome();
                } else if (path.startsWith("/note/detail")) {
                    openNoteDetail(parsedUri);
                } else if (path.startsWith("/rmsg/detail")) {
                    openRmsgDetail(parsedUri);
                } else if (path.startsWith("/mall/detail")) {
                    // 商城详情不做处理
                } else if (path.startsWith("/wxgzh/detail")) {
                    WidgetUtil.selectHomeTab(1);
                } else if (path.startsWith("/wxgzhTopic/detail")) {
                    WidgetUtil.selectHomeTab(1);
                }
            }
            // Runs once the branch returns, so for the fetching branches this screen closes before
            // their callbacks fire; the callbacks then call finish themselves.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "uri" extra drives behaviour; the rest is logging of other push extras.
     */
    protected void readExtras(Bundle b) {
        if (b != null) {
            this.uri = b.getString("uri");
        }
        ToastUtil.log("ArticleAndCommentJumpAct---推送中心跳转getBundle() - messageId:" + getIntent().getStringExtra("vivo_push_messageId"));
        Intent intent = getIntent();
        if (intent != null)
            ToastUtil.log("ArticleAndCommentJumpAct---推送中心跳转getBundle() - key1:" + intent.getStringExtra("key1") + ";key2:" + intent.getIntExtra("key2", -1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        readExtras(getIntent().getExtras());
        setContentView(R.layout.act_article_and_comment_jump);
        // Runs after setContentView, so the layout is shown briefly while a fetch is in progress.
        handleUri();
    }
}
