/*
 * Imports a web article in four steps: it looks up the URL's server article id, loads the page in
 * a WebView to read its rendered HTML, and parses fields from that HTML. It then creates the
 * article if the server reported none, and sends the HTML and fields as an update. LoadArticleTask
 * runs these steps in order on a background thread and blocks on two latches: htmlLoadedLatch
 * until the WebView script callback delivers the HTML, and articleCreatedLatch until the create
 * request answers. The WebView itself is driven on the UI thread through publishProgress.
 * Subclasses get prepareLoad before each import and onLoadFinished after it.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnonia.core.http.HTTPException;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.util.parsehtml.ParseHtmlWorkerSingleton;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import note.publish.PublishFragment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import http.RequestListener;
import app.fragment2.PostImageFragment;

public abstract class WebArticleImportAct extends PublishBaseAct {

    private WebView webview;

    protected PostImageFragment publisher;
    private String htmlContent;

    /**
     * Created by the task before each page load and counted down by the script callback once the
     * page finishes.
     */
    private CountDownLatch htmlLoadedLatch;
    /**
     * Volatile so that the latch assigned on the task thread is visible to the request callback
     * that counts it down.
     */
    private volatile CountDownLatch articleCreatedLatch;
    /**
     * Fields parsed from the page, read by the keys title, sourceWeb, sourceIcon, author, content
     * and image.
     */
    protected HashMap<String, String> parseResult;

    /**
     * Starts at -1000. Only a not-ok check reply sets -1, and only -1 triggers creation, so an
     * unparseable check reply leaves the previous value and skips creation.
     */
    protected int articleId = -1000;

    public abstract void onLoadFinished(String url);

    /*解析爬取文章, 为exit 时获取ID */
    private void parseArticleId(String url) {
        try {
            // Blocking network call, so it has to run off the UI thread, as doInBackground does.
            JSONObject arObj = new JSONObject(ArticleApi.checkArticleUrl(url));
            if (arObj.optBoolean("ok")) {
                // The id goes through a string and back; a missing id becomes 0.
                String data = arObj.optJSONObject("data").optInt("id") + "";
                articleId = Integer.valueOf(data);
            } else {
                articleId = -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitArticleInfo(String url, String sourceWeb, String sourceIcon, String author, String title, String content, String image) {
        // The new id is stored only when the callback fires. The caller waits on
        // articleCreatedLatch for it.
        ArticleApi.createArticle(url, sourceWeb, sourceIcon, author, title, content, image, "", new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                showToast(getString(R.string.net_error));
                // Also counted down on failure, so the waiting task resumes with articleId still
                // -1.
                articleCreatedLatch.countDown();
            }

            @Override
            public void onSuccess(Object tag, String json) {
                try {
                    JSONObject resJson = new JSONObject(json);
                    if (resJson.optBoolean("ok")) {
                        JSONObject data = resJson.optJSONObject("data");
                        // A reply without ok leaves articleId at -1, yet the latch is still
                        // released below.
                        articleId = data.optInt("id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                articleCreatedLatch.countDown();
            }
        });
    }

    private void updateArticleInfo(String url, int articleId, String html, String sourceWeb, String sourceIcon, String author, String title, String content, String image) {
        ArticleApi.parseArticle(url, articleId, html, sourceWeb, sourceIcon, author, title, content, image, null);
    }

    public void onPublishEvent(PublishFragment.MediaListener mediaListener) {
        publisher.setMediaListener(mediaListener);
    }

    /**
     * 准备加载网页 事件抛出
     */
    public abstract void prepareLoad();

    /**
     * 打开网页 并解析网页源码
     */
    protected void loadUrlAndParse(String url) {
        prepareLoad();
        LoadArticleTask task = new LoadArticleTask(url);
        task.execute();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        webview = findViewById(R.id.webivew);
        if (webview != null) {
            initWebView();
        }
        publisher = new PostImageFragment();
    }

    @SuppressLint("JavascriptInterface")
    protected void initWebView() {
        WebSettings ws = webview.getSettings();
        // Scripts must be enabled for evaluateJavascript to return the HTML; caching is off so
        // each import fetches the page again.
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setUseWideViewPort(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reads the DOM after the page's scripts ran, not the raw response, and the value
                // arrives JSON-encoded as a string literal.
                webview.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        htmlContent = value;
                        htmlContent = htmlContent.replaceAll("\\\\u003C", "<");
                        htmlContent = htmlContent.replaceAll("\\\\\"", "\"");
                        htmlContent = htmlContent.replaceAll("\\&quot;", "");
                        // Releases the task waiting in doInBackground; later page-finished calls
                        // count down a latch that is already at zero and have no effect.
                        htmlLoadedLatch.countDown();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            publisher.onActivityResult(requestCode, resultCode, data);
            // This request code carries the URL to import in its "url" extra.
            if (requestCode == 10091) {
                loadUrlAndParse(data.getStringExtra("url"));
            }
        }
    }

    protected void clearPublishState() {
        publisher.submitMedia();
    }

    protected class LoadArticleTask extends AsyncTask<Void, String, Void> {
        private String url;

        public LoadArticleTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            hideLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            /*1、解析 爬取 id*/
            parseArticleId(url);

            try {
                // The latch is created before the load is requested, so a page that finishes
                // quickly still finds it.
                htmlLoadedLatch = new CountDownLatch(1);
                // The WebView must be used on the UI thread, so the load is handed to
                // onProgressUpdate.
                publishProgress("webViewloadUrl", url);
                htmlLoadedLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Document document = Jsoup.parse(htmlContent);
            if (document == null) {
                publishProgress("链接地址出错啦！");
            } else {
                parseResult = (HashMap<String, String>) ParseHtmlWorkerSingleton.INSTANCE.getParseResult(url, document);
                String title = parseResult.get("title");
                /* 2、创建不存在的文章链接,提交用属性 */
                if (title.equals(getString(R.string.article_publish_hint))) {
                    title = "";
                }
                // Only a URL the server reported as unknown is created, and the task waits so that
                // the update below uses the new id.
                if (articleId == -1) {
                    articleCreatedLatch = new CountDownLatch(1);
                    submitArticleInfo(url, parseResult.get("sourceWeb"), parseResult.get("sourceIcon"), parseResult.get("author"), title, parseResult.get("content"), parseResult.get("image"));
                    try {
                        articleCreatedLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                /*3、更新 文章超链接 */
                updateArticleInfo(url, articleId, htmlContent, parseResult.get("sourceWeb"), parseResult.get("sourceIcon"), parseResult.get("author"), parseResult.get("title"), parseResult.get("content"), parseResult.get("image"));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The first value is either the load command, with the URL as the second value, or a
            // message to show as a toast.
            String action = values[0];
            if (StringUtil.isNotEmpty(action)) {
                if (action.equals("webViewloadUrl")) {
                    webview.loadUrl(values[1]);
                } else {
                    ToastUtil.showToast(action);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The subclass is told the import finished before the loading indicator stops.
            onLoadFinished(url);
            stopLoading();
        }
    }
}
