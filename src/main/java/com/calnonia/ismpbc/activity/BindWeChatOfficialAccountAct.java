/*
 * Lets the user find a WeChat official account by name and bind it to a home, using a WebView to
 * render search and profile pages and Jsoup to parse their source. The name typed in the dialog
 * becomes a search URL fetched in "list" mode. The picked result is bound on the server, and then
 * its profile page is fetched in "profile" mode to extract a biz value. That value is saved
 * against the bound record before the status screen opens. PageFetchTask and the WebViewClient
 * meet through shared fields: pageType picks the parser branch, pageLoadLatch holds the background
 * thread until the source arrives, and sourceHtml carries that source across.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import applog.AppLog;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.parsehtml.ParseHtmlWorkerSingleton;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.ismpbc.view.InputTextDialog;
import com.calnonia.ismpbc.view.WeChatAccountPickerDialog;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

//微信公众号
public class BindWeChatOfficialAccountAct extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BindWeChatOfficialAccountAct.class.getSimpleName();
    private WebView webView;

    /**
     * Parse mode of the current fetch, "list" or "profile". PageFetchTask's constructor sets it,
     * and the WebView callback, doInBackground and onPostExecute all read it, so a new task
     * changes it for every reader.
     */
    private String pageType;

    /**
     * Made with a count of one in each doInBackground run. The page-finished callback counts it
     * down once sourceHtml holds the new source, which releases the waiting background thread.
     */
    private CountDownLatch pageLoadLatch;
    /**
     * Record built from the bind call's response, not the picked search item. Its id is what the
     * biz update uses, and it is what gets passed to the status screen.
     */
    private WeChatOfficialAccount account;
    /**
     * Home the account is bound to; readIntentArgs closes the screen when this is zero.
     */
    private long homeId;

    /**
     * Latest rendered page source with its JSON escaping stripped. It is written on the UI thread
     * in onPageFinished and parsed in doInBackground.
     */
    private String sourceHtml;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_bind_wechat_official_account;
    }

    @Override
    protected void bindViews(View v) {

        initTopbar(v);

        // If no WebView is found, configuration is skipped here; fetchPage calls initWebView again
        // before each fetch.
        webView = (WebView) findViewById(R.id.webivew);
        if (webView != null) initWebView();
        findViewById(R.id.tv_bind).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_bind) {
            new InputTextDialog
                    .Builder(this)
                    .setTitle("绑定微信公众号")
                    .setCancelable(true)
                    .setHint("请输入公众号名称")
                    .setButton("确 定", new InputTextDialog.Builder.OnConfirmListener() {

                        @Override
                        public void onConfirm(DialogInterface dialog, View vContent, EditText vEtContent) {
                            dialog.dismiss();

                            // The typed name is URL-encoded into the query parameter, so spaces or
                            // Chinese text stay inside one parameter.
                            String query = vEtContent.getText().toString();

                            StringBuffer url = new StringBuffer()
                                    .append("https://weixin.sogou.com/weixin?type=1&s_from=input&query=")
                                    .append(Uri.encode(query))
                                    .append("&ie=utf8&_sug_=n&_sug_type_=");

                            fetchPage(url.toString(), "list");
                        }
                    }).build().show();
        }

    }

    @Override
    protected void readIntentArgs(Bundle b) {
        super.readIntentArgs(b);
        if (b != null) {
            homeId = b.getLong("BUNDLE_KEY_HOME_ID");
            // getLong returns zero for a missing key, so an absent id and a zero id both close the
            // screen.
            if (homeId == 0) {
                AppLog.showMessage("订阅号加载失败");
                forceFinish();
            }
        }
    }

    protected void initTopbar(View v) {
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.showButtons(true, false, false);
        topbar.setTitle("绑定微信公众号");

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                shouldFinish();
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMiddleClick(View v) {

            }
        });
    }

    @SuppressLint("JavascriptInterface")
    protected void initWebView() {

        // Without storage permission the WebView is left unconfigured: permission is requested and
        // a toast is shown. fetchPage then stops before it starts a task.
        if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            ToastUtil.showToast("需要读写权限");
            return;
        }

        WebSettings mWebSettings = webView.getSettings();
        // JavaScript must be enabled for evaluateJavascript in onPageFinished to return the page
        // source.
        mWebSettings.setJavaScriptEnabled(true);
        // No cache, so each search or profile load fetches the live page.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                webView.getSettings().setBlockNetworkImage(false);

                // read back the rendered page source
                webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String pageSource) {
                        sourceHtml = pageSource;
                        // evaluateJavascript returns the page as a JSON-escaped string. These
                        // replacements restore '<' and double quotes, drop &quot; entirely and
                        // remove escaped newlines so Jsoup sees markup.
                        sourceHtml = sourceHtml.replaceAll("\\\\u003C", "<");
                        sourceHtml = sourceHtml.replaceAll("\\\\\"", "\"");
                        sourceHtml = sourceHtml.replaceAll("\\&quot;", "");
                        sourceHtml = sourceHtml.replace("\\n", "");
                        AppLog.log(TAG, "成功获取sourceHtml");
                        // A finish event in profile mode that arrives after the latch is already
                        // at zero is a later load of the profile page. Its source is parsed here
                        // and, if it yields a biz, submitted directly without a new task. Every
                        // other finish releases the waiting task; countDown on a zero latch has no
                        // effect.
                        if (pageLoadLatch.getCount() == 0 && pageType == "profile") {
                            Document document = Jsoup.parse(sourceHtml);

                            // The singleton picks its parser from the URL. Here the URL is the
                            // finished page's, and the result is cast to the biz string.
                            Object result = ParseHtmlWorkerSingleton.INSTANCE.getParseResult(url, document);
                            String biz = (String) result;
                            AppLog.log(TAG, "第二次bizbiz:" + biz);
                            if (StringUtil.isNotEmpty(biz)) {
                                submitBinding(account.getId(), biz);
                            }
                        } else {
                            pageLoadLatch.countDown();
                        }
                    }
                });

            }

        });

    }

    protected void fetchPage(final String url, String parseType) {
        // initWebView runs on every fetch, so a permission granted since the screen opened still
        // gets the WebView configured. The check after it keeps the task from starting while the
        // permission is missing.
        if (webView != null) initWebView();
        if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) return;
        new PageFetchTask(url, parseType).execute();
    }

    private boolean shouldFinish() {

        return true;
    }

    /**
     * Drives one page fetch. The UI thread loads the URL, the background thread waits on the latch
     * for the source and parses it, and the result goes back to the UI thread for the next step.
     */
    private class PageFetchTask extends AsyncTask<Void, String, Object> {
        private String url;

        public PageFetchTask(String url, String parseType) {
            this.url = url;
            // Written on the caller's thread before execute, so the WebView callback already sees
            // this fetch's mode when the load finishes.
            pageType = parseType;
        }

        @Override
        protected void onPreExecute() {

            showTipMessage("加载中");
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // A fresh latch for each run, created before the load is requested, so the
                // page-finished callback counts down this run's latch.
                pageLoadLatch = new CountDownLatch(1);
                // loadUrl must run on the UI thread, so the request goes through publishProgress
                // with the marker as the first element and the URL as the second.
                publishProgress(new String[]{"webViewloadUrl", url});
                // wait until the WebView has delivered the page source
                pageLoadLatch.await();
            } catch (InterruptedException e) {
                // On interrupt the task goes on and parses whatever sourceHtml holds at that
                // moment.
                e.printStackTrace();
            }


            Document document = Jsoup.parse(sourceHtml);

            if (document == null)
                publishProgress(new String[]{"链接地址出错啦！"});
            else if (pageType == "list") {
                AppLog.log(TAG, "开始解析html");
                // In list mode the parser returns the search results as a list of accounts. Each
                // one is logged and the list is passed to onPostExecute.
                Object result = ParseHtmlWorkerSingleton.INSTANCE.getParseResult(url, document);
                List<WeChatOfficialAccount> list = (List<WeChatOfficialAccount>) result;
                for (int i = 0; i < list.size(); i++) {
                    WeChatOfficialAccount account = list.get(i);
                    AppLog.log(TAG, "getWxId:" + account.getWxId() + ";getWxName:" + account.getWxName() + ";getWxAccount:" + account.getWxAccount() + ";getWxLogo:" + account.getWxLogo() + ";getWxDesc:" + account.getWxDesc() + ";getWxDescUrl:" + account.getWxDescUrl());
                }
                return result;
            } else if (pageType == "profile") {
                String result = (String) ParseHtmlWorkerSingleton.INSTANCE.getParseResult(url, document);
                AppLog.log(TAG, "解析返回的结果biz:" + result);
                return result;
            }


            // Any other mode yields null.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Handles two message shapes: the load marker followed by a URL, or a single text that
            // is shown as a toast.
            if (StringUtil.isNotEmpty(values[0])) {
                if (values[0].equals("webViewloadUrl"))
                    webView.loadUrl(values[1]);
                else
                    ToastUtil.showToast(values[0]);
            }


        }

        @Override
        protected void onPostExecute(Object result) {
            dismissTip();
            // Search results open a picker, and choosing an entry starts the server bind for it.
            if (pageType == "list") {
                List<WeChatOfficialAccount> accountList = (List<WeChatOfficialAccount>) result;
                 new WeChatAccountPickerDialog
                            .WeChatAccountPickerBuilder(self)
                            .setAccounts(accountList, new WeChatAccountPickerDialog.WeChatAccountPickerBuilder.OnAccountSelectedListener() {
                                @Override
                                public void onAccountSelected(WeChatOfficialAccount item) {

                                    AppLog.log(TAG, "选择的 itme是： getWxId:" + item.getWxId() + ";getWxName:" + item.getWxName() + ";getWxAccount:" + item.getWxAccount() + ";getWxLogo:" + item.getWxLogo() + ";getWxDesc:" + item.getWxDesc() + ";getWxDescUrl:" + item.getWxDescUrl());

                                    bindAccount(item);
                                }
                            })
                            .create()
                            .show();

            } else if (pageType == "profile") {
                String biz = (String) result;
                AppLog.log(TAG, "第一次bizbiz:" + biz);
                // With a biz, the record is updated first and the status screen opens on success.
                // Without one, the status screen opens straight away.
                if (StringUtil.isNotEmpty(biz)) {
                    submitBinding(account.getId(), biz);
                } else {
                    openStatusPage();
                }

            }
        }
    }

    /**
     * Creates the server record for the chosen account under homeId, with an empty string as the
     * second argument.
     */
    private void bindAccount(WeChatOfficialAccount account) {
        AldeRioApi.bindWeChatOfficialAccount(homeId,
                "",
                account.getWxId(),
                account.getWxName(),
                account.getWxAccount(),
                account.getWxLogo(),
                account.getWxDesc(),
                new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String json) {
                        showError(json);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        // The field is replaced by the record built from the response, so later
                        // steps use the server id while the picked item stays in the parameter.
                        BindWeChatOfficialAccountAct.this.account = new WeChatOfficialAccount(json);
                        if (BindWeChatOfficialAccountAct.this.account != null && BindWeChatOfficialAccountAct.this.account.getId() > 0 && StringUtil.isNotEmpty(BindWeChatOfficialAccountAct.this.account.getWxId())) {
                            // Here account is the method parameter, which shadows the field, so
                            // the profile URL comes from the picked search item. Example: a
                            // response with id 12 and a non-empty wxId, for an item that has a
                            // profile URL, fetches that page in profile mode. Without a URL, the
                            // status screen opens with no biz.
                            if (StringUtil.isNotEmpty(account.getWxDescUrl())) {
                                fetchPage(account.getWxDescUrl(), "profile");

                            } else {
                                openStatusPage();
                            }
                        } else {
                            showError("绑定失败");
                        }
                    }
                });
    }

    /**
     * Passes homeId and the server record under the keys the status screen reads, then finishes so
     * that going back skips the search screen.
     */
    private void openStatusPage() {
        Intent intent = new Intent(self, BindWeChatOfficialAccountStatusAct.class);
        intent.putExtra("BUNDLE_KEY_HOMEID", homeId);
        intent.putExtra("BUNDLE_KEY_WECHAT", account);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the profile page's biz against record id. Only success opens the status screen; a
     * failure shows the server text.
     */
    private void submitBinding(long id, String biz) {
        AldeRioApi.updateWeChatOfficialAccountBiz(id, biz, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String json) {
                showError(json);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                openStatusPage();
            }
        });
    }
}
