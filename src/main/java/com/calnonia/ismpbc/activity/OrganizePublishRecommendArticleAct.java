/*
 * Lets a user recommend a web article in a post by taking a link from the intent, the clipboard or
 * a picker screen, loading it in a WebView and reading back the page HTML through JavaScript. A
 * background task parses that HTML with Jsoup and a parse worker, registers or saves the article
 * on the server, and fills in the title and cover preview. The task and the WebView callback share
 * pageHtml, parsedFields and articleId, and hand off through pageLoadLatch. Submitting needs a
 * non-negative articleId; it then publishes a feed entry whose attachment JSON carries that id.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.parsehtml.ParseHtmlWorkerSingleton;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.calnonia.util.ImageLoader2;
import listener.DismissListener;
import http.RequestListener;
import com.calnonia.util.ToastHelper;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 说说 模块：推荐文章
 */
public class OrganizePublishRecommendArticleAct extends BasePublishActivity {
    private LinearLayout llArticleInfo;
    private TextView tvTitle;
    private ImageView ivHead;
    private EditText etContent;
    /**
     * Draft text taken from the "interim_Content" intent extra; bindViews puts it back into the
     * content box.
     */
    private String interimContent;
    private ImageView ivAddImg;
    private WebView webView;
    /**
     * Link from the "url" intent extra; when present, bindViews loads it directly and skips the
     * clipboard and picker.
     */
    private String articleUrl;
    /**
     * Page HTML written by the WebView callback on the UI thread and read by LoadArticleTask's
     * background thread only after pageLoadLatch is released.
     */
    private String pageHtml;
    /**
     * Created with a count of one for each load; the background thread waits on it until the
     * page's HTML has been captured.
     */
    private CountDownLatch pageLoadLatch;
    /**
     * Holds the parse worker's result; this class reads the keys title, sourceWeb, sourceIcon,
     * author, content and image.
     */
    private HashMap<String, String> parsedFields;
    /**
     * Starts at -1000 so submitArticle rejects posting before a lookup succeeds; parseArticleId
     * overwrites it only when the server reply has ok true, and a value of -1 makes the task
     * create the article before saving it.
     */
    private int articleId = -1000;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_publish_rec_article;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        etContent = (EditText) view.findViewById(R.id.content);
        ivAddImg = (ImageView) view.findViewById(R.id.addImg);
        ivAddImg.setOnClickListener(this);
        llArticleInfo = (LinearLayout) view.findViewById(R.id.ll_article_info);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivHead = (ImageView) view.findViewById(R.id.iv_head);
        // The WebView client has to be installed before loadArticleUrl below can start a task that
        // waits on onPageFinished.
        initWebView();
        hideToggles();
        if (StringUtil.isNotEmpty(interimContent)) {
            etContent.setText(interimContent);
        }
        if (StringUtil.isNotEmpty(articleUrl)) {
            loadArticleUrl(articleUrl);
        } else {
            pasteOrPickUrl();
        }
        // Loads the organization info; if it fails, a toast is shown and the screen closes.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, organizationId, true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onNotCached() {
            }
            @Override
            public void onError(String msg) {
                ToastHelper.show("获取信息失败");
                finish();
            }
            @Override
            public void onLoaded(AldeRioInfo channel, boolean isFinal, JSONObject jsonPatch) {
                channelInfo = channel;
                // The audience selector is shown only when the home person's title is "1" or "2",
                // or the current user's id is in the blogger id list.
                if ("1".equals(channelInfo.getHomePerson().getTitle()) || "2".equals(channelInfo.getHomePerson().getTitle()) || channelInfo.getBloggerAids().contains(String.valueOf(GroupApplication.getInstance().getUserId()))) {//管理员或频道号
                    inviteWhoSeeLayout.setVisibility(View.VISIBLE);
                    inviteWhoSeeLayout.setOnClickListener(OrganizePublishRecommendArticleAct.this);
                } else {
                    inviteWhoSeeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRefreshed(AldeRioInfo channel) {

            }
        });
    }

    @Override
    protected void initTopbar(View view) {
        super.initTopbar(view);
        topbar.setTitle(getPublishButtonText());
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View v) {
                submitArticle();
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
    }

    private void submitArticle() {
        // Requires non-empty text and a non-negative articleId; for example, seeType 3 with
        // articleId 42 calls publishArticle(text, 3, 1, "{\"articleId\":42}").
        String content = etContent.getText().toString();
        if (StringUtil.isEmpty(content)) {
            ToastUtil.show("此刻你想说些什么!");
            return;
        }
        if (articleId < 0) {
            ToastUtil.show("获取文章信息错误...");
            return;
        }
        KeyboardUtil.hideKeyboard(self, etContent);
        int newType = seeType;
        int isSixinType = 0;
        JSONObject attch;
        try {
            attch = new JSONObject();
            attch.put("articleId", articleId);
            // Only audience type 3 sets isSixinType to 1; every other type sends 0.
            if (newType == 3)
                isSixinType = 1;
            publishArticle(content, newType, isSixinType, attch.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        webView = (WebView) findViewById(R.id.webivew);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);// 设置此属性，可以缩小比例到WebView的大小
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The script wraps the html element's innerHTML in html tags; the callback
                // receives it as a JSON-encoded string, not as raw markup.
                webView.evaluateJavascript("(" +
                        "function() { " +
                        "return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); " +
                        "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        pageHtml = value;
                        // Undoes the JSON escaping: the literal sequence backslash-u003C becomes
                        // "<", backslash-quote becomes a plain quote, and every "&quot;" entity is
                        // removed.
                        pageHtml = pageHtml.replaceAll("\\\\u003C", "<");
                        pageHtml = pageHtml.replaceAll("\\\\\"", "\"");
                        pageHtml = pageHtml.replaceAll("\\&quot;", "");
                        // Releases the waiting background thread; if the page finishes again,
                        // countDown on a latch already at zero has no effect.
                        pageLoadLatch.countDown();
                    }
                });
            }
        });
    }

    /**
     * Loads one article link: it looks up the id, has the UI thread load the page, waits for its
     * HTML, then parses it and sends it to the server.
     */
    private class LoadArticleTask extends AsyncTask<Void, String, Void> {

        private String sourceUrl;

        public LoadArticleTask(String url) {
            this.sourceUrl = url;
        }

        @Override
        protected void onPreExecute() {
            hideLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the background thread, so the lookup's network call does not block the UI.
            parseArticleId(sourceUrl);
            try {
                // The latch is created before the load request is posted, so the WebView callback
                // always finds a latch for this load.
                pageLoadLatch = new CountDownLatch(1);
                // The WebView has to be driven from the UI thread, so the load request travels
                // through onProgressUpdate under the "webViewloadUrl" marker.
                publishProgress("webViewloadUrl", sourceUrl);
                pageLoadLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Document document = Jsoup.parse(pageHtml);
            if (document == null) {
                publishProgress("链接地址出错啦！");
            } else {
                parsedFields = (HashMap) ParseHtmlWorkerSingleton.INSTANCE.getParseResult(sourceUrl, document);
                String title = parsedFields.get("title");
                // A title equal to the placeholder hint string is cleared before creating, so the
                // placeholder is not uploaded as the title.
                if (title.equals(getString(R.string.article_publish_hint))) {
                    title = "";//标题为无标题时，不上传
                }
                // An id of -1 from the lookup leads to createArticleOnServer, which saves once it
                // has a new id; any other id saves directly with the raw page HTML.
                if (articleId == -1) {
                    createArticleOnServer(sourceUrl, parsedFields.get("sourceWeb"), parsedFields.get("sourceIcon"), parsedFields.get("author"), title, parsedFields.get("content"), parsedFields.get("image"));
                } else {
                    saveArticleOnServer(sourceUrl, articleId, pageHtml, parsedFields.get("sourceWeb"), parsedFields.get("sourceIcon"), parsedFields.get("author"), parsedFields.get("title"), parsedFields.get("content"), parsedFields.get("image"));
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The first value is either the "webViewloadUrl" marker, followed by the link, or a
            // message to show as a toast.
            if (StringUtil.isNotEmpty(values[0])) {
                if (values[0].equals("webViewloadUrl")) {
                    webView.loadUrl(values[1]);
                } else {
                    ToastUtil.show(values[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(Void s) {
            // Runs on the UI thread after the background work; an empty image falls back to the
            // built-in share-web icon, and an empty title falls back to the link itself.
            final String image = parsedFields.get("image");
            tvTitle.post(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                    if (StringUtil.isEmpty(image)) {
                        ImageLoader2.getInstance().loadResource(self, ivHead, R.drawable.icon_shareweb);
                    } else {
                        ImageLoader2.getInstance().loadImage(self, ivHead, image);
                    }
                }
            });
            String name = parsedFields.get("title");
            if (StringUtil.isNotEmpty(name)) {
                tvTitle.setText(name);
            } else {
                tvTitle.setText(sourceUrl);
            }
            dismissTipDelayed();
        }
    }

    private void parseArticleId(String url) {
        try {
            // ArticleApi.getArticleInfo returns the reply body as a string; a reply that is not
            // valid JSON is only logged, and articleId keeps its previous value.
            JSONObject jso = new JSONObject(ArticleApi.getArticleInfo(url));
            if (jso.optBoolean("ok")) {
                JSONObject data = jso.optJSONObject("data");
                articleId = data.optInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在服务器上创建文章
     *
     * @param url       文章地址
     * @param webName   网站名
     * @param favicon   网站图标
     * @param authorImg 作者
     * @param title     文章标题
     * @param summary   摘要
     * @param coverImg  封面图
     */
    private void createArticleOnServer(final String url, String webName, String favicon, String authorImg, String title, String summary, String coverImg) {
        // On success the new id replaces articleId and the full page is saved at once, so
        // submitArticle can then pass the id check.
        ArticleApi.createArticle(url, webName, favicon, authorImg, title, summary, coverImg, "", new RequestListener() {
            @Override
            public void onFailure(Object cmd, HTTPException e) {
                // A network failure is shown as an error, and articleId stays at -1, which
                // submitArticle rejects.
                showError(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object cmd, String response) {
                try {
                    JSONObject jso = new JSONObject(response);
                    if (jso.optBoolean("ok")) {
                        JSONObject data = jso.optJSONObject("data");
                        articleId = data.optInt("id");
                        saveArticleOnServer(url, articleId, pageHtml, parsedFields.get("sourceWeb"), parsedFields.get("sourceIcon"), parsedFields.get("author"), parsedFields.get("title"), parsedFields.get("content"), parsedFields.get("image"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在服务器上保存文章
     *
     * @param url      文章地址
     * @param id       文章 id
     * @param pageHtml 网页源码
     * @param webName  网站名
     * @param favicon  网站图标
     * @param author   作者
     * @param title    文章标题
     * @param summary  摘要
     * @param coverImg 封面图
     */
    private void saveArticleOnServer(String url, int id, String pageHtml, String webName, String favicon, String author, String title, String summary, String coverImg) {
        // Passes null as the listener, so the result of the save is not observed here.
        ArticleApi.saveArticle(url, id, pageHtml, webName, favicon, author, title, summary, coverImg, null);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Request code 10091 is the picker screen started from pasteOrPickUrl; it returns the
        // chosen link in the "url" extra.
        if (resultCode == RESULT_OK && reqCode == 10091) {
            loadArticleUrl(data.getStringExtra("url"));
        }
    }

    /**
     * Scans the clipboard items in order and passes the first link found to the picker screen as
     * "url"; with no clip or no match, the picker opens empty.
     */
    private void pasteOrPickUrl() {
        Intent intent = null;
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        if (clipData != null) {
            boolean isPickUrl = false;
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    String info = item.getText().toString();
                    if (StringUtil.isEmpty(info)) {
                        continue;
                    }
                    Pattern pattern = Pattern.compile("([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)([-A-Za-z0-9+&@#/%?=~_|!:,;'\\.\\/]|[\\u4e00-\\u9fa5])+");
                    Matcher matcher = pattern.matcher(info);
                    if (matcher.find()) {
                        isPickUrl = true;
                        intent = new Intent(this, ArticleRecommendPublishAct.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", matcher.group());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10091);
                        break;
                    }
                }
            }
            if (!isPickUrl) {
                intent = new Intent(this, ArticleRecommendPublishAct.class);
                startActivityForResult(intent, 10091);
            }
        } else {
            intent = new Intent(this, ArticleRecommendPublishAct.class);
            startActivityForResult(intent, 10091);
        }
    }


    private void loadArticleUrl(String url) {
        // Swaps the add button for the article preview before the task fills in the title and
        // image.
        ivAddImg.setVisibility(View.GONE);
        llArticleInfo.setVisibility(View.VISIBLE);
        new LoadArticleTask(url).execute();
    }

    @Override
    public int getSelectedType() {
        return 2;
    }

    /** A publish the server refused with the code given (not for sensitive words). */
    private void handlePublishError(String code) {
        dismissTip();
        // An empty code gives the plain failure text; a code such as "E12" gives "发布失败(E12)".
        showError(TextUtils.isEmpty(code) ? "发布失败" : "发布失败(" + code + ")");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.addImg) {
            pasteOrPickUrl();
        }
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        // bindViews reads articleUrl and interimContent, so these have to be set before it runs.
        super.readIntentArgs(b);
        if (b != null) {
            articleUrl = b.getString("url");
            interimContent = b.getString("interim_Content");
        }
    }

    private void publishArticle(String title, int selectType, int isSixinType, String extra) {
        // Passes empty selected and part-in-home ids, so audience modes other than 1 to 3 send
        // both lists empty.
        doPublish(title, selectType, isSixinType, extra, "", "");
    }

    private void doPublish(String title, int selectType, int isSixinType, String extra, String selectedId, String partInHome) {
        showWaiting();
        String sendTo = "";
        String fromhomeids = "";
        // seePrivacy 1 sends the post to this organization, and mode 2 records the organization as
        // the source home. Mode 3 uses the generated id lists. Any other mode uses the ids passed
        // in, which are empty when called from publishArticle.
        if (seePrivacy == 1) {
            sendTo = String.valueOf(organizationId);
        } else if (seePrivacy == 2) {
            fromhomeids = String.valueOf(organizationId);
        } else if (seePrivacy == 3) {//分享到多少圈
            sendTo = generatePubHomeIds();
            fromhomeids = generateParentHomeIds();
        } else {
            sendTo = selectedId;
            fromhomeids = partInHome;
        }
        // The post text is the second argument, and the extra argument carries the article
        // attachment JSON; pendingType may have been set to 1 by an earlier sensitive-word
        // response.
        AldeRioApi.publishFeed("", title, "", 0L, 2, latitude, longitude, locationTitle, locationName, new JSONArray().toString(), discussType, 2,
                selectType, isSixinType, getHint(), getSubHint(), extra, "", publishType, organizationId, sendTo, fromhomeids, 1, pendingType, new GroupController.GroupCallback() {
                    @Override
                    public void onFailure(Object uobj, HTTPException e) {
                        // Only a failed request; a refusal by the server goes to onError below.
                        dismissTip();
                        showError(getString(R.string.net_error));
                    }

                    @Override
                    public void onFailure(Object uobj, String errMsg) {
                    }

                    @Override
                    public void onError(Object uobj, String errNo, String errMsg) {
                        // Only a message containing "sensitiveList" after its first character goes
                        // to the sensitive-word check; when that check returns true, pendingType
                        // becomes 1 for the next publish call.
                        if (errMsg.indexOf("sensitiveList") > 0) {
                            if (SensitiveWordChecker.checkSensitive(self, errMsg)) {
                                pendingType = 1;
                            }
                        } else {
                            handlePublishError(errNo);
                        }
                    }

                    @Override
                    public void onSuccess(Object uobj, JSONObject data) {
                        String msg = "发布成功";
                        // A positive addActiveScore shows the floating points view; zero or a
                        // missing field shows nothing.
                        int addActiveScore = data.optInt("addActiveScore");
                        if (addActiveScore > 0) {
                            WidgetUtil.showFloatIntegralView(self, addActiveScore);
                        }
                        showSuccessWithCallback(msg, new DismissListener() {
                            @Override
                            public void onDismiss() {
                                // Once the success tip is dismissed, an update-list intent is
                                // posted on the event bus and the screen closes.
                                eventBus.post(new Intent("com.calnonia.help.action.INTENT_ACTION_UPDATE_DATA_LIST"));
                                finish();
                            }
                        });
                    }
                });
    }
}
