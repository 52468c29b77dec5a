/*
 * Lets the user write and publish the first comment on an external article identified by a URL,
 * creating the article record on the server when needed. A background task asks the server for the
 * article id, loads the URL in a WebView, and waits on a latch until JavaScript captures the page
 * HTML. It then parses that HTML with Jsoup into a field map and creates and uploads the article
 * details. The main thread shows the title and image while the user picks a score, invitees,
 * circles and a topic through child screens. Publishing sends everything with articleId; leaving
 * with text offers to save a draft instead.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.BaseApplication;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Draft;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.parsehtml.ParseHtmlWorkerSingleton;
import com.calnonia.ismpbc.view.CusShowYourAttitudeView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import http.RequestListener;

import com.calnonia.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 提交数据，创建文章详情，与首评
 */
public class ArticleDiscussFirstPublishActivity extends BaseActivity {
    public static final String TAG = "ArticleDiscussFirstPublishActivity";
    /**
     * articleUrl is the page to load. draftKey holds the "draft" intent extra, which is both the
     * prefilled comment text and the sign that the screen was opened from a draft. pageHtml is the
     * captured markup handed from the WebView callback to the background task.
     */
    private String articleUrl, draftKey, pageHtml;
    /**
     * Map produced by the HTML parser, read for the keys title, image, content, author, sourceWeb
     * and sourceIcon; it stays null until the background task has parsed the page.
     */
    private HashMap<String, String> articleInfo;
    /**
     * articleId starts at -1000, so submitComment, which rejects any negative id, refuses to
     * publish before a server reply fills it; the creation branch in the task checks for -1
     * specifically. scoreFlag and score come from the intent when restoring a draft.
     */
    private int articleId = -1000, scoreFlag;
    private double score;

    private CusShowYourAttitudeView attitudeView;
    private EditText discussEdit;
    private ImageView avatarView;
    private TextView titleView, inviteTitle, topicKeyword;
    private WebView webView;
    private CircularImage inviteAvatar1, inviteAvatar2, inviteAvatar3,
            inviteAvatar1Bg, inviteAvatar2Bg, inviteAvatar3Bg;
    private View inviteFrame, circleFrame, topicFrame;
    /**
     * Created by the background task just before it asks the main thread to load the URL, and
     * counted down once the page HTML arrives, so doInBackground waits until pageHtml is set.
     */
    private CountDownLatch pageLoadLatch;
    /**
     * Contacts to invite; non-null from its initializer and replaced as a whole by readIntentArgs
     * and by the invite screen result.
     */
    private ArrayList<CloudContact> inviteList = new ArrayList<>();
    /**
     * Circle ids chosen in the circle picker, joined with commas when publishing.
     */
    private ArrayList<Long> circleIds = new ArrayList<>();
    /**
     * Topic picked from the search screen, sent without the "#" prefix shown on screen.
     */
    private String topic = "";

    @Override
    protected void bindViews(View view) {
        circleFrame = findViewById(R.id.circle_frame);
        circleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openCircleListForResult(self, 1020, circleIds);
            }
        });
        topicFrame = findViewById(R.id.topic_frame);
        topicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openSearchTopic(self, 1021);
            }
        });
        topicKeyword = (TextView) findViewById(R.id.topic_keyword);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        avatarView = (ImageView) view.findViewById(R.id.iv_head);
        attitudeView = (CusShowYourAttitudeView) view.findViewById(R.id.user_attitude);
        discussEdit = (EditText) view.findViewById(R.id.discuss_content);
        inviteAvatar1 = (CircularImage) findViewById(R.id.logo_1);
        inviteAvatar2 = (CircularImage) findViewById(R.id.logo_2);
        inviteAvatar3 = (CircularImage) findViewById(R.id.logo_3);
        inviteAvatar1Bg = (CircularImage) findViewById(R.id.logo_1_bg);
        inviteAvatar2Bg = (CircularImage) findViewById(R.id.logo_2_bg);
        inviteAvatar3Bg = (CircularImage) findViewById(R.id.logo_3_bg);
        inviteFrame = findViewById(R.id.invite_frame);
        inviteFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(self, InviteOthersToCommentAct.class);
                i.putExtra("KEY_INVITE_CLOUD_CONTACT_LIST", inviteList);
                ActivityNavigator.startForResult(self, i, 1000);
            }
        });
        inviteTitle = (TextView) findViewById(R.id.invite_title);
        initTopbar(view);
        // initArticleData starts the task before initWebView assigns webView. This works because
        // the task only touches webView in onProgressUpdate, which the main thread runs after
        // bindViews returns.
        initArticleData();
        initWebView();
        if (StringUtil.isNotEmpty(draftKey)) {
            // 从草稿箱读取
            String scoreStr = "";
            if (this.score > 0) {
                scoreStr = "+" + this.score;
            } else if (this.score == 0) {
                scoreStr = "0";
            } else {
                scoreStr = this.score + "";
            }
            attitudeView.setCurrentAttitude(scoreStr, this.scoreFlag);
            discussEdit.setText(draftKey);
            refreshInviteAvatars();
        }
    }

    /**
     * 返回需要@的人信息
     */
    private String getInviteAccountIds() {
        // Joins the account ids of all invitees with commas and no trailing separator; for
        // example, ids 11, 22 and 33 give "11,22,33". An empty list gives an empty string.
        if (inviteList != null && !inviteList.isEmpty()) {
            String tempaccountids = "";
            for (int i = 0; i < inviteList.size(); i++) {
                tempaccountids += inviteList.get(i).getAccountId() + (
                        i == (inviteList.size() - 1) ? "" : ",");
            }
            return tempaccountids;
        }
        return "";
    }

    /**
     * 提交首评
     */
    private void submitComment() {
        // A negative id means neither the lookup nor the creation has produced an id yet (still
        // -1000 or -1), so nothing is sent and a toast reports the article error.
        if (articleId < 0) {
            ToastUtil.showToast("获取文章信息错误...");
            return;
        }
        // Empty text is sent as an empty comment rather than blocking the publish, so a comment
        // carrying only a score can go out.
        String comment = "";
        if (!StringUtil.isEmpty(discussEdit.getText().toString())) {
            comment = discussEdit.getText().toString();
        }
        double score = new BigDecimal(String.valueOf(attitudeView.getCurScore()))
                .doubleValue();
        // The attitude label is mapped back to its numeric flag code through the Comment enum, the
        // same mapping saveDraft uses.
        int scoreFalg = Comment.EnumScoreFlag.getCodeByName(
                attitudeView.getCurAttitudeStr());
        publishComment(articleId, scoreFalg, score, comment);
    }

    /**
     * 初始化页面数据
     */
    private void initArticleData() {
        // With no URL the task never runs, so the title, image and articleId stay at their
        // defaults and publishing is refused.
        if (!StringUtil.isEmpty(articleUrl)) {
            startParseTask();
        }
    }

    /**
     * 开始执行解析对象 *
     */
    private void startParseTask() {
        new ArticleLoadTask().execute(articleUrl);
    }

    /**
     * 初始化topbar
     */
    private void initTopbar(View view) {
        // Replaces the right button's contents with a custom rounded publish label 52 by 25 dp,
        // centered with a 15 dp right margin; the listener below routes the right click to
        // submitComment.
        Topbar b = (Topbar) view.findViewById(R.id.topbar);
        b.setTitle("发布首评");
        b.setButtonVisibility(true, false, true);
        b.setButtonText("发布", Topbar.POSITION_RIGHT);
        RelativeLayout lay = b.getButtonLayout(Topbar.POSITION_RIGHT);
        lay.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView publish = new TextView(this);
        publish.setText("发布");
        publish.setTextColor(self.getResources()
                .getColor(com.calnonia.ismpbc.R.color.white));
        publish.setBackgroundResource(
                R.drawable.cus_rect_9b69fd_to_6a70f8_radius25_right_area);
        publish.setGravity(Gravity.CENTER);
        publish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        publish.setHeight(ScreenUtil.dp2px(this, 25));
        publish.setWidth(ScreenUtil.dp2px(this, 52));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        publish.setLayoutParams(params);
        lay.addView(publish);
        b.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                submitComment();
            }

            @Override
            public void onLeftClick(View view) {
                // Leaving with text in the box asks whether to save it as a draft, and both
                // choices finish the activity; an empty box just finishes.
                KeyboardUtil.hideSoftInput(ArticleDiscussFirstPublishActivity.this);
                if (!StringUtil.isEmpty(discussEdit.getText()
                        .toString())) {
                    new EditDialog.DialogBuilder(
                            self).setMessage("将此条评论保存到草稿箱？")
                            .setPositiveButton("保存",
                                    new EditDialog.DialogBuilder.OnButtonClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, View view) {
                                            saveDraft();
                                            finish();
                                        }
                                    })
                            .setNegativeButton("不保存",
                                    new EditDialog.DialogBuilder.OnButtonClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, View view) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                            .create().show();
                } else {
                    finish();
                }
                KeyboardUtil.hideKeyboard(self, discussEdit);
            }

            @Override
            public void onCenterClick(View view) {

            }
        });
    }

    /**
     * 保存为草稿 *
     */
    private void saveDraft() {
        // Builds a Comment from the current text, score and flag, attached to an Article stub. The
        // stub carries the id and URL, plus the shown title and parsed image when present.
        Comment comment = new Comment();
        comment.setSender(BaseApplication.getInstance().getContact2());
        comment.setCreateTime(System.currentTimeMillis());
        comment.setContent(discussEdit.getText()
                .toString());
        double score = new BigDecimal(String.valueOf(attitudeView.getCurScore()))
                .doubleValue();
        int scoreFalg = Comment.EnumScoreFlag.getCodeByName(
                attitudeView.getCurAttitudeStr());
        comment.setScore(score);
        comment.setScoreFlag(scoreFalg);
        Article article = new Article();
        article.setId(articleId);
        comment.setArticle(article);
        article.setUrl(articleUrl);
        if (StringUtil.isNotEmpty(titleView.getText()
                .toString())) {
            article.setTitle(titleView.getText()
                    .toString());
        }
        String imgUrl = articleInfo != null ? articleInfo.get("image") : null;
        if (StringUtil.isNotEmpty(imgUrl)) {
            article.setImage(imgUrl);
        }
        // An existing draft for this article id is reused and given the new comment. The invite
        // list is only set when non-empty, so a reused draft keeps its earlier invitees when none
        // are selected now.
        Draft dft = WidgetUtil.findDraftByArticleId(articleId);
        if (dft == null) {
            dft = new Draft();
        }
        if (inviteList.size() > 0) {
            dft.setInviteList(inviteList);
        }
        dft.setType("article_publish");
        dft.setComment(comment);
        WidgetUtil.saveDraftIfAbsent(dft);
        eventBus.post(new Intent("activate_draft_icon"));
    }

    /**
     * 刷新已选择的@人头像 *
     */
    private void refreshInviteAvatars() {
        // Hides all three avatar slots and their backgrounds first, then reveals one slot per
        // invitee up to three. With five invitees, three avatars show and the title carries the
        // count 5.
        inviteAvatar1.setVisibility(View.GONE);
        inviteAvatar2.setVisibility(View.GONE);
        inviteAvatar3.setVisibility(View.GONE);
        inviteAvatar1Bg.setVisibility(View.GONE);
        inviteAvatar2Bg.setVisibility(View.GONE);
        inviteAvatar3Bg.setVisibility(View.GONE);
        if (inviteList.size() > 0) {
            inviteAvatar1Bg.setVisibility(View.VISIBLE);
            inviteAvatar1.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, inviteAvatar1,
                    ImageUrlUtil.getFullUrl(inviteList.get(0).getLogo()));
        }
        if (inviteList.size() > 1) {
            inviteAvatar2Bg.setVisibility(View.VISIBLE);
            inviteAvatar2.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, inviteAvatar2,
                    ImageUrlUtil.getFullUrl(inviteList.get(1).getLogo()));
        }
        if (inviteList.size() > 2) {
            inviteAvatar3Bg.setVisibility(View.VISIBLE);
            inviteAvatar3.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, inviteAvatar3,
                    ImageUrlUtil.getFullUrl(inviteList.get(2).getLogo()));
        }
        if (inviteList == null || inviteList.isEmpty()) {
            inviteTitle.setText("邀请评论");
        } else {
            inviteTitle.setText(
                    String.format("邀请评论(%d)", inviteList.size()));
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webivew);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for evaluateJavascript to return the page markup; caching is
        // off so each load fetches the page from the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page finish; the script wraps the document element's inner HTML
                // back in html tags. A later finish counts the latch down again, which
                // CountDownLatch ignores once it is at zero.
                webView.evaluateJavascript(
                        "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String html) {
                                String savePath = StoragePaths.getRootDir();
                                Logger.log(TAG, "dir:" + savePath);
                                pageHtml = html;
                                pageHtml = pageHtml.replaceAll(
                                        "\\\\u003C", "<");
                                pageHtml = pageHtml.replaceAll(
                                        "\\\\\"", "\"");
                                pageHtml = pageHtml.replaceAll("\\&quot;",
                                        "");
                                // Releasing the latch wakes doInBackground, which is blocked
                                // waiting for pageHtml.
                                pageLoadLatch.countDown();
                            }
                        });
            }
        });
    }

    /**
     * 构建解析对象
     */
    private class ArticleLoadTask extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            hideLoading();
        }

        @Override
        protected Void doInBackground(String... param) {
            String url = param[0];
            // A blocking server call, which is why it runs here and not on the main thread; it
            // sets articleId when the response is ok.
            parseArticleIdResponse(
                    url);//请求文章id信息
            try {
                // The latch must exist before the load is requested, because the WebView callback
                // counts it down on the main thread.
                pageLoadLatch = new CountDownLatch(1);
                publishProgress("webViewloadUrl", url);
                pageLoadLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Parsing happens only after the latch is released, so by this point pageHtml holds
            // the captured markup unless the wait was interrupted.
            Document doc = Jsoup.parse(pageHtml);
            if (doc == null) {
                publishProgress("链接地址出错啦！");
            } else {
                articleInfo = (HashMap<String, String>) ParseHtmlWorkerSingleton.INSTANCE
                        .getParseResult(url, doc);
                String title = articleInfo.get("title");
                //标题为提示文字时置空
                if (title.equals(getString(R.string.article_publish_hint))) {
                    title = "";
                }
                // Creation is asynchronous and sets articleId only in its success callback; the
                // upload call follows immediately with the current articleId value.
                if (articleId == -1) {
                    //未创建文章，则创建
                    createArticleOnServer(articleUrl,
                            articleInfo.get("sourceWeb"),
                            articleInfo.get("sourceIcon"),
                            articleInfo.get("author"), title,
                            articleInfo.get("content"), articleInfo.get("image"));
                }
                uploadArticleInfo(articleUrl, articleId, pageHtml,
                        articleInfo.get("sourceWeb"),
                        articleInfo.get("sourceIcon"), articleInfo.get("author"),
                        articleInfo.get("title"), articleInfo.get("content"),
                        articleInfo.get("image"));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. The image loads in a posted runnable, falling back to the
            // icon_shareweb drawable when the parser found none; the title falls back to the URL.
            final String imageUrl = articleInfo.get("image");
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    dismissTipDelayed();
                    if (StringUtil.isEmpty(imageUrl)) {
                        ImageLoader2.getInstance()
                                .loadResource(self, avatarView,
                                        com.calnonia.ismpbc.R.drawable.icon_shareweb);
                    } else {
                        ImageLoader2.getInstance()
                                .loadImage(self, avatarView, imageUrl);
                    }
                }
            });
            String title = articleInfo.get("title");
            if (StringUtil.isNotEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText(articleUrl);
            }
            stopLoading();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is either the load marker, with the URL in values[1], or a message to show
            // as a toast.
            if (StringUtil.isNotEmpty(values[0])) {
                if (values[0].equals("webViewloadUrl")) {
                    webView.loadUrl(values[1]);
                } else {
                    ToastUtil.showToast(values[0]);
                }
            }
        }
    }

    /**
     * 创建文章到服务器
     */
    private void createArticleOnServer(String articleUrl, String source,
                                       String sourceIcon, String author, String title,
                                       String content, String image) {
        // On an ok response the new article id is read from data.id. A non-ok response leaves
        // articleId unchanged, and a network failure shows the generic network error.
        ArticleApi.createArticle(articleUrl, source, sourceIcon, author,
                title, content, image, "", new RequestListener() {
                    @Override
                    public void onSuccess(Object tag, String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("ok")) {
                                JSONObject data = json.optJSONObject("data");
                                articleId = data.optInt("id");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        showToast(getString(R.string.net_error));
                    }
                });
    }

    /**
     * 解析文章id
     */
    private void parseArticleIdResponse(String articleUrl) {
        try {
            // Synchronous request that must run on a background thread. A non-ok reply leaves
            // articleId as it was, and malformed JSON is only logged.
            String response = ArticleApi.getArticleId(articleUrl);
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("ok")) {
                articleId = json.optJSONObject("data")
                        .optInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交首评内容
     */
    private void publishComment(int articleId, int scoreFlag, double score,
                                String content) {
        // Joins circle ids with commas; for example, 7 and 9 give "7,9", and no circles give an
        // empty string.
        String tempcircleIds = "";
        for (int i = 0; i < circleIds.size(); i++) {
            tempcircleIds += circleIds.get(i) + (i == circleIds.size() - 1 ? "" : ",");
        }
        // Besides the comment fields, the request carries the invitee ids, circle ids and topic.
        // On an ok reply, WidgetUtil.updateCommentAndArticle is called with the article id, the
        // keyboard is hidden and the activity finishes; a non-ok reply leaves the screen open
        // without a message.
        ArticleApi.publishComment(articleId, 0L, scoreFlag, score, content,
                getInviteAccountIds(), tempcircleIds, "", 1, topic, new RequestListener() {

                    @Override
                    public void onSuccess(Object tag, String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("ok")) {
                                //更新文章详情界面数据
                                Article atl = new Article();
                                atl.setId(articleId);
                                WidgetUtil.updateCommentAndArticle(0, atl.getId(), null);
                                Logger.toast("发布成功");
                                KeyboardUtil.hideKeyboard(self, discussEdit);
                                KeyboardUtil.hideSoftInput(ArticleDiscussFirstPublishActivity.this);
                                // When the screen was opened from a draft, the stored draft for
                                // this article is removed from the account cache and the
                                // activate_draft_icon intent is posted, as saveDraft does.
                                if (StringUtil.isNotEmpty(draftKey)) {
                                    // 发布后如果在草稿箱存储，则删除
                                    Draft draft = WidgetUtil.findDraftByArticleId(articleId);
                                    EntityCacheController.switchAccountCache()
                                            .removeModelByKey(draft.getModelUstr());
                                    eventBus.post(new Intent(
                                            "activate_draft_icon"));
                                }
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        showToast(getString(R.string.net_error));
                    }
                });
    }

    /**
     * 上报详细详情
     */
    private void uploadArticleInfo(String articleUrl, int articleId,
                                   String pageHtml, String source, String sourceIcon,
                                   String author, String title, String content,
                                   String image) {
        ArticleApi.uploadArticleDetail(articleUrl, articleId, pageHtml,
                source, sourceIcon, author, title, content, image,
                null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing. Each request code matches one picker started in
        // bindViews.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            // The invite screen's selection replaces the whole list, so removing someone there
            // removes them here.
            inviteList = (ArrayList<CloudContact>) data.getSerializableExtra("selectList");
            refreshInviteAvatars();
        }
        if (requestCode == 1020) {
            ArrayList<Long> ids = (ArrayList<Long>) data.getSerializableExtra("RETURN_KEY_SELECTED_CIRCLE_ID_LIST");
            // A missing id list keeps the previous circle selection; otherwise the selection is
            // replaced rather than merged.
            if (ids != null) {
                circleIds.clear();
                circleIds.addAll(ids);
            }
        }
        if (requestCode == 1021) {
            topic = data.getStringExtra("RETURN_KEY_TOPIC");
            // The topic is shown with a leading "#", while the stored value stays without it for
            // publishing.
            topicKeyword.setText(TextUtils.isEmpty(topic) ? "" : "#" + topic);
        }
    }

    //region Activity 基本生命周期和启动模式相关
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the captured page HTML, which can be large.
        if (StringUtil.isNotEmpty(pageHtml)) {
            pageHtml = null; // 内存清理工作
        }
    }

    @Override
    protected void readIntentArgs(Bundle data) {
        // The "draft" extra is reused as the comment text. The invite list is only taken when
        // non-empty, so otherwise the field keeps its own empty list.
        if (data != null) {
            articleUrl = data.getString("url");
            draftKey = data.getString("draft");
            score = data.getDouble("score");
            scoreFlag = data.getInt("scoreFlag");
            ArrayList<CloudContact> oldlist = (ArrayList<CloudContact>) data.getSerializable("invitelist"); //被@人的信息
            if (oldlist != null && oldlist.size() > 0) {
                inviteList = oldlist;
            }
        }
    }
    //endregion

    @Override
    protected int getLayoutId2() {
        return R.layout.act_discuss_first_publish;
    }
}
