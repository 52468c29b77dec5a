/*
 * Shows a web article in a WebView and lets the user report, refresh, favorite, share or forward
 * it. The page comes either from intent extras (link mode) or from the ext JSON of a chat message
 * (IM mode). A server URL check decides whether that page or an error page is loaded. After each
 * page finishes, injected JavaScript calls back into JsBridge to fill the description and image
 * fields. Those fields, with the page title, feed buildArticleIM. Forwarding stages that message
 * in the shared ImMessageManager, picks targets through a dialog or a picker activity whose result
 * comes back in onActivityResult, and sends it through forwardPendingMessages.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.PageNavigator;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.RecommendDialog;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.model.FunItem;
import com.calnonia.plugin.share.CusShareArticleMenuDialog;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;
import analytics.Analytics;
import app.chat2.FavoriteManager;
import message.MessageSender;
import com.calnonia.util.TipHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章详情
 */
public class WebViewArticleDetailAct extends BaseActivity {

    private WebView webView;
    private String url;
    private Topbar topbar;
    private ProgressBar progressBar;
    private LinearLayout articleLayout;
    /**
     * Text used to build the shared link message. title comes from extras or the page title.
     * content comes from extras, the IM ext JSON or the JS bridge. imageUrl comes from extras, the
     * bridge or an "img" URL. imTitle and imImage start from the IM ext JSON, and buildArticleIM
     * prefers them over title and imageUrl whenever they are non-empty.
     */
    private String title = "", content = "", imageUrl = "", imTitle = "", imImage = "";
    private IM currentIM;
    /**
     * When false, initViews hides both the topbar and the progress bar. It is only read from
     * extras in link mode.
     */
    private boolean showHeader = true;
    /**
     * Set to the current user in bindViews, and overwritten by the "fromAccountId" extra in link
     * mode. Without a currentIM, it picks shareMode and the reported account. A value of 0 or the
     * user's own id gives mode 0.
     */
    private long fromAccountId;
    /**
     * 0 when the article was sent by the current user, 1 otherwise. Recomputed each time the share
     * menu opens and passed to the menu dialog.
     */
    private int shareMode;
    /**
     * Holds the targets returned from the group picker. forwardPendingMessages drops the first
     * entry, which is already covered by the prepare call, and sends to each remaining one.
     */
    private ArrayList<AbsModel> selectedModels = new ArrayList<>();
    /**
     * Chooses the page source. True reads url and text from extras; false reads them from the
     * serialized IM.
     */
    private boolean isLink;
    /**
     * Two labelled entries ("分享", "复制链接") with no-op listeners. Nothing else in this class reads
     * the list.
     */
    private ArrayList<FunItem> menuItems;

    @Override
    protected int getLayoutId2() {
        // The layout must contain webView, progressBar1, ll_layout_article, topbar and ll_root,
        // because later code looks these ids up.
        return R.layout.layout_article_webview;
    }

    @Override
    protected void bindViews(View view) {
        // Default sender id before extras can replace it. initViews reads isLink and currentIM, so
        // readIntentArgs must already have run when bindViews is called.
        fromAccountId = BaseApplication.getInstance().getUserId();
        initViews();
    }

    private void initMenuItems() {
        menuItems = new ArrayList<>();
        FunItem shareItem = new FunItem("分享", new FunItem.ActionListener() {});
        menuItems.add(shareItem);
        FunItem copyLinkItem = new FunItem("复制链接", new FunItem.ActionListener() {});
        menuItems.add(copyLinkItem);
    }

    /**
     * Sets up the WebView, the bridge and the clients, then asks the server to check the URL. The
     * page is only loaded from that check's callbacks, never directly here.
     */
    private void initViews() {
        initMenuItems();
        webView = (WebView) findView(R.id.webView);
        progressBar = (ProgressBar) findView(R.id.progressBar1);
        articleLayout = (LinearLayout) findView(R.id.ll_layout_article);

        // 基本WebView设置
        WebSettings webSettings = webView.getSettings();
        // A wide viewport plus overview mode scales desktop-width pages to fit the screen. DOM
        // storage is needed by pages that use localStorage.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // Registers the bridge as window.lianxi. The scripts in onPageFinished call it by that
        // exact name, so both must change together.
        webView.addJavascriptInterface(new JsBridge(), "lianxi");
        // Turns JavaScript on. Without it, the javascript: URLs and the bridge calls do nothing.
        enableJavaScript();

        if (!isLink) {
            // In IM mode the URL is the top-level "url" key of the message's ext JSON. In link
            // mode it was already set from extras.
            url = JsonUtil.getValue(currentIM.getExtJson(), "url", String.class);
        }

        AldeRioApi.checkUrl(url, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                // On a network error the topbar keeps only the close button, a toast is shown, and
                // the retry layout is revealed. Tapping that layout calls reload.
                topbar.setButtonsVisible(true, false, false);
                topbar.setmListener(new Topbar.TopbarListener() {
                    @Override
                    public void onLeftClick(View btn) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View btn) {
                    }

                    @Override
                    public void onCenterClick(View btn) {
                    }
                });
                ToastUtil.showToast("网络异常");
                articleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailureDetail(Object tag, String message, String response) {
                // The error body is read for code, msg and errorPage. Code -1, or the message
                // "该链接非法", loads the server's error page with a blank title. Any other detailed
                // failure still loads the original url.
                int code = JsonUtil.getValue(response, "code", Integer.class);
                String failureMsg = JsonUtil.getValue(response, "msg", String.class);
                String errorPage = JsonUtil.getValue(response, "errorPage", String.class);

                if (code == -1 || failureMsg.equals("该链接非法")) {
                    webView.loadUrl(errorPage);
                    topbar.setTitleAndButtons("", true, false, false);
                } else {
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObj) {
                // On success the page loads and the retry layout is hidden.
                webView.loadUrl(url);
                Log.d("web", "onSucceed: ---->" + jsonObj.toString());
                articleLayout.setVisibility(View.GONE);
            }

            // A plain-message failure has no handler here, so no page is loaded on this path.
            @Override
            public void onFailure(Object tag, String msg) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.postInvalidate();
                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();
                // With the default maximum of 100, a progress of 100 hides the bar. Only initViews
                // makes it visible, so later navigations run without a bar.
                if (newProgress >= progressBar.getMax()) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Puts the page title in the topbar and into both title and imTitle. A shared
                // message therefore uses the live page title instead of the one stored in the IM.
                topbar.setTitle(title);
                WebViewArticleDetailAct.this.title = title;
                imTitle = title;
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the waiting tip that onPageStarted opened.
                dismissTipDelayed();
                // Records the final URL after redirects. Sharing, reporting and the back-key
                // comparison all use this value.
                WebViewArticleDetailAct.this.url = url;

                // 从页面读取首图和描述信息
                view.loadUrl("javascript:window.lianxi.showImg(document.getElementsByTagName('img')[0].src);");
                // Each script passes one meta tag's content to showDescription, which overwrites
                // content. Keywords runs last, so it wins when present. If a tag is missing,
                // querySelector returns null, the script throws in the page, the bridge is not
                // called, and the previous value stays.
                view.loadUrl("javascript:window.lianxi.showDescription(document.querySelector('meta[name=\"share-description\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.lianxi.showDescription(document.querySelector('meta[name=\"Description\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.lianxi.showDescription(document.querySelector('meta[name=\"Keywords\"]').getAttribute('content'));");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the waiting tip; onPageFinished dismisses it.
                showWaiting();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Asks the user whether to continue past a certificate error.
                final AlertDialog.Builder builder = new AlertDialog.Builder(self);
                String message = "SSL证书错误!";
                // Cases 0 to 3 are SslError's primary error constants. Any other code keeps the
                // generic "SSL证书错误!" text.
                switch (error.getPrimaryError()) {
                    case 0: message = "证书非有效."; break;
                    case 1: message = "证书已经过期."; break;
                    case 2: message = "证书的Hostname不匹配."; break;
                    case 3: message = "证书颁发机构不受信任."; break;
                }
                message += " 你还想继续吗?";
                builder.setTitle("SSL证书错误");
                builder.setMessage(message);
                // "继续" calls proceed and "取消" calls cancel on the handler. The load waits until
                // one of them is chosen.
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded by this WebView itself and recorded in url. Returning
                // true tells the WebView not to handle it again. A URL starting with "img" is also
                // kept as imageUrl.
                webView.loadUrl(url);
                WebViewArticleDetailAct.this.url = url;
                if (url.startsWith("img")) {
                    imageUrl = url;
                }
                return true;
            }
        });

        topbar = (Topbar) findView(R.id.topbar);
        if (!showHeader) {
            topbar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            topbar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // "网页" is shown until onReceivedTitle replaces it. The left icon closes the activity and
        // the right icon opens the share menu.
        topbar.setTitleAndButtons("网页", true, false, true);
        topbar.setButtonIcons(R.drawable.icon_article_close, 0, R.drawable.top_point_menu);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View btn) {
                showShareMenu();
            }

            @Override
            public void onLeftClick(View btn) {
                finish();
            }

            @Override
            public void onCenterClick(View btn) {}
        });

        articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry layout reloads the page, for example after the network failure path
                // revealed it.
                webView.reload();
            }
        });
    }

    /**
     * JS Bridge
     */
    public class JsBridge {
        /**
         * Bridge methods are invoked from JavaScript on a WebView background thread, not the UI
         * thread. They only assign fields. An empty argument makes content fall back to the
         * current url.
         */
        @JavascriptInterface
        public void showSourceHtml(String html) {
            if (!TextUtils.isEmpty(html)) {
                content = html;
                Log.d("web", "showDescription: ---->" + html);
            } else {
                content = url;
            }
        }

        @JavascriptInterface
        public void showDescription(String description) {
            // Called up to three times per page from onPageFinished, so the last non-empty
            // description wins.
            if (!TextUtils.isEmpty(description)) {
                content = description;
                Log.d("web", "showDescription: ---->" + description);
            } else {
                content = url;
            }
        }

        @JavascriptInterface
        public void showContent(String pageContent) {
            // Same fallback rule as the other text setters: an empty string stores url in content.
            if (!TextUtils.isEmpty(pageContent)) {
                content = pageContent;
                Log.d("web", "showContent: ---->" + pageContent);
            } else {
                content = url;
            }
        }

        @JavascriptInterface
        public void showImg(String imgUrl) {
            // If the IM supplied an image, the page's first image is ignored, and imImage is
            // cleared when it is not a URL; for example "abc" becomes "", and buildArticleIM then
            // falls back to imageUrl. Otherwise imageUrl takes imgUrl when it is a URL, else it is
            // set to "".
            Log.d("web", "showImg: ---->" + imgUrl);
            if (imImage != null && !imImage.equals("")) {
                if (!StringUtil.isUrl(imImage)) {
                    imImage = "";
                }
            } else {
                if (StringUtil.isUrl(imgUrl)) {
                    imageUrl = imgUrl;
                } else {
                    imageUrl = "";
                }
            }
        }
    }

    /**
     * 创建文章链接IM
     */
    private IM buildArticleIM() {
        // Builds an outgoing message whose ext JSON is
        // {"clientJson":{"link":{url,content,title,img}}}, stamped with the current user and time.
        // If the JSON cannot be built, the error is printed and the message is returned without
        // ext JSON.
        final IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setFileType(23);
        im.setDate(System.currentTimeMillis());
        im.setSendExtJson(true);
        im.setNeedToUpload(false);

        try {
            JSONObject ext = new JSONObject();
            JSONObject clientjson = new JSONObject();
            JSONObject link = new JSONObject();
            link.put("url", url);
            link.put("content", ("".equals(content) || StringUtil.isUrl(content)) ? url : content);
            link.put("title", (imTitle != null && !imTitle.equals("")) ? imTitle : title);
            link.put("img", (imImage != null && !imImage.equals("")) ? imImage : imageUrl);
            clientjson.put("link", link);
            ext.put("clientJson", clientjson);
            im.setExtJson(ext.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return im;
    }

    /**
     * Replaces whatever was staged in ImMessageManager with this one message, in one-by-one mode.
     * The picker started with request code 1000 returns to onActivityResult, which calls
     * forwardPendingMessages.
     */
    private void transmitArticle() {
        IM im = buildArticleIM();
        ImMessageManager.getInstance().clearMessages();
        ImMessageManager.getInstance().addMessage(im);
        ImMessageManager.getInstance().setShowAll(true);
        Intent toTarget = new Intent(self, SelectTransmitTargetAct.class);
        ActivityNavigator.startForResult(self, toTarget, 1000);
    }

    /**
     * Enables JavaScript and script-opened windows, and appends " lianxi_browser" to the user
     * agent so served pages can recognise this client. Any exception is printed and ignored.
     */
    private void enableJavaScript() {
        try {
            if (webView != null) {
                WebSettings webSetting = webView.getSettings();
                webSetting.setJavaScriptEnabled(true);
                webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
                String userAgent = webSetting.getUserAgentString();
                webSetting.setUserAgentString(userAgent + " lianxi_browser");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShareMenu() {
        // The title and body shown in the share sheet are fixed strings, and both the plain and
        // WeChat URLs are the current url.
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle("来自网页分享");
        shareContent.setContent("来自网页分享内容");
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        shareContent.setType(82);
        shareContent.setUrl(url);
        shareContent.setWxUrl(url);

        // 自己发出的文章为 0，其他人的为 1
        if (currentIM != null) {
            // In IM mode, mode 0 means the message was sent from the current user's account. Any
            // other sender gives 1.
            shareMode = currentIM.getFromAccount() == BaseApplication.getInstance().getUserId() ? 0 : 1;
        } else {
            // Without an IM, mode 1 needs a non-zero fromAccountId that differs from the current
            // user. For example, 0 gives mode 0.
            shareMode = fromAccountId != 0 && fromAccountId != BaseApplication.getInstance().getUserId() ? 1 : 0;
        }

        CusShareArticleMenuDialog dlg = new CusShareArticleMenuDialog(self, url, shareContent, 1, 1, 1, 1, 1, shareMode);
        dlg.setBlurAnchor(findViewById(R.id.ll_root), 0);
        dlg.setMemberActionListener(new CusShareArticleMenuDialog.MemberActionListener() {
            @Override
            public void onMemberAction(int memberType) {
                // 0 opens the report page with the url, title and sender. 1 reloads the page. 2
                // adds a favorite: in IM mode from the IM's top-level "link" object under the IM's
                // account, otherwise from clientJson.link of a freshly built message under the
                // current user.
                switch (memberType) {
                    case 0: // 举报
                        GroupReportModel reportModel = new GroupReportModel();
                        reportModel.setReportedcurl(url);
                        reportModel.setReportTitle(title);
                        if (currentIM != null) {
                            reportModel.setShowAccountId(currentIM.getFromAccount());
                        } else {
                            reportModel.setShowAccountId(fromAccountId);
                        }
                        PageNavigator.openReport(WebViewArticleDetailAct.this.self, 5, reportModel);
                        break;
                    case 1: // 刷新
                        webView.reload();
                        break;
                    case 2: // 收藏
                        if (currentIM != null) {
                            JSONObject jsonObject = JsonUtil.getValue(currentIM.getExtJson(), "link", JSONObject.class);
                            String linkStr = jsonObject.toString();
                            FavoriteManager.getInstance().collect(WebViewArticleDetailAct.this.self, currentIM.getAccountId(), 8, linkStr, null, null);
                        } else {
                            JSONObject clientJson = JsonUtil.getValue(buildArticleIM().getExtJson(), "clientJson", JSONObject.class);
                            JSONObject jsonObject = clientJson.optJSONObject("link");
                            String linkStr = jsonObject.toString();
                            FavoriteManager.getInstance().collect(WebViewArticleDetailAct.this.self, BaseApplication.getInstance().getUserId(), 8, linkStr, null, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        dlg.setShareActionListener(new CusShareArticleMenuDialog.ShareActionListener() {
            @Override
            public void onShareAction(int shareType) {
                // Any exception from a share action is printed and shown as "数据异常".
                try {
                    switch (shareType) {
                        case 0: { // 转发
                            transmitArticle();
                            break;
                        }
                        case 1: {
                            // Fetches the current user's own CloudContact. A cache miss shows the
                            // waiting tip until the load finishes. Once loaded, the article
                            // message is staged and the forward dialog opens with that contact as
                            // the target.
                            EntityCacheController.switchAccountCache().fetchModel(CloudContact.class, BaseApplication.getInstance().getUserId(), new EntityCacheController.AbsCacheCallback() {
                                @Override
                                public void onLoaded(AbsModel model, boolean fromCache, JSONObject cacheJO) {
                                    dismissTipDelayed();
                                    IM im = buildArticleIM();
                                    ImMessageManager.getInstance().clearMessages();
                                    ImMessageManager.getInstance().addMessage(im);
                                    ImMessageManager.getInstance().setShowAll(true);
                                    showForwardToModel(model);
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    dismissTipDelayed();
                                    ToastUtil.showToast(errorMsg);
                                }

                                @Override
                                public void onNotCached() {
                                    showWaiting();
                                }
                            });
                            break;
                        }
                        case 2: {
                            // Saves the article as a local record and reports success without
                            // waiting for the insert result.
                            saveAsMyRecord(buildArticleIM());
                            ToastUtil.showToast("发送成功");
                            break;
                        }
                        case 4: { // 浏览器打开
                            // Hands the url to any app that handles ACTION_VIEW, normally a
                            // browser.
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            break;
                        }
                        case 5: {
                            // Cases 5 and 6 differ only in the KEY_MODE given to the group list.
                            // Both stage the message and expect request code 10010 back in
                            // onActivityResult.
                            IM im = buildArticleIM();
                            ImMessageManager.getInstance().clearMessages();
                            ImMessageManager.getInstance().addMessage(im);
                            ImMessageManager.getInstance().setShowAll(true);
                            Intent toTarget = new Intent(self, TalkGroupListAct.class);
                            toTarget.putExtra("KEY_MODE", 3);
                            ActivityNavigator.startForResult(self, toTarget, 10010);
                            break;
                        }
                        case 6: {
                            IM im = buildArticleIM();
                            ImMessageManager.getInstance().clearMessages();
                            ImMessageManager.getInstance().addMessage(im);
                            ImMessageManager.getInstance().setShowAll(true);
                            Intent toTarget = new Intent(self, TalkGroupListAct.class);
                            toTarget.putExtra("KEY_MODE", 2);
                            ActivityNavigator.startForResult(self, toTarget, 10010);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TipHelper.show("数据异常");
                }
            }
        });
        dlg.showMenu();
    }

    /**
     * Runs only while ImMessageManager is in edit mode, and clears that flag first so a repeat
     * call sends nothing. In one-by-one mode it drains the staged queue, sending each visible
     * message and keeping a clone of the last one. That clone is then re-addressed to every extra
     * selected target. leaveMsg is not read.
     */
    private void forwardPendingMessages(String leaveMsg) {
        if (ImMessageManager.getInstance().isEditMode()) {
            ImMessageManager.getInstance().setEditMode(false);
            IM im = null;
            if (ImMessageManager.getInstance().isShowAll()) { // 逐条转发
                IM _im;
                while ((_im = ImMessageManager.getInstance().popFirstMessage()) != null) {
                    try {
                        im = (IM) _im.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (ImMessageManager.getInstance().isVisibleFileType(_im)) {
                        sendForwardIM(_im);
                    }
                }
            }
            if (selectedModels != null && selectedModels.size() > 1) {
                selectedModels.remove(0);
                for (int i = 0; i < selectedModels.size(); i++) {
                    String uid = selectedModels.get(i).getModelUid();
                    // Model uids have the form account_room[_channel]. For example, "0_55" gives
                    // account 0 and room 55, and "42_0_1" gives account 42 and room 0. A uid
                    // without "_" throws here.
                    long _toAccountId = Long.parseLong(uid.split("_")[0]);
                    long _roomId = Long.parseLong(uid.split("_")[1]);
                    im.setWatchRoomIM(false);
                    im.setToAccount(_toAccountId);
                    im.setImGroupId(_roomId);
                    // The thread id is looked up or created for the new target before sending, so
                    // each copy lands in its own conversation.
                    long groupId = ImThreadManager.getOrCreateThreadId(self, im, 0);
                    im.setGroupId(groupId);
                    sendForwardIM(im);
                }
            }
            // The toast and the analytics event fire whenever edit mode was set, even if nothing
            // was sent.
            Toast.makeText(self, "已转发", Toast.LENGTH_SHORT).show();
            Analytics.getInstance().onEvent("clk_home_IM_forwardMsg");
        }
    }

    /**
     * Builds the preview text and type for the confirm dialog from the staged messages. Several
     * messages in one-by-one mode give "[逐条转发]共N条记录" with type 15. A single message uses "[语音]"
     * for file type 3, a file path for types 1 and 2, an image path for 5, the text for 0, and a
     * summary otherwise. Merged mode always gives "[合并转发]共N条记录".
     */
    protected void showForwardToModel(final AbsModel model) {
        int count = ImMessageManager.getInstance().getVisibleMessages().size();
        // When nothing is visible, a tip is shown and no dialog opens.
        if (count == 0 && ImMessageManager.getInstance().getMessages().size() >= 0) {
            TipHelper.show("当前没有可转发的内容");
            return;
        }

        int msgType = 0;
        String content = null;
        String conversationLogo = null;
        if (ImMessageManager.getInstance().isShowAll()) {
            if (count > 1) {
                content = String.format("%s共%d条记录", "[逐条转发]", count);
                msgType = 15;
            } else {
                IM firstMessage = ImMessageManager.getInstance().getVisibleMessages().get(0);
                int mediaType = firstMessage.getFileType();
                if (firstMessage.getFileType() == 3) {
                    content = "[语音]";
                    msgType = 0;
                } else if (mediaType == 1 || mediaType == 2) {
                    conversationLogo = firstMessage.getFilePath();
                    msgType = mediaType;
                } else if (mediaType == 5) {
                    conversationLogo = firstMessage.getFileImagePath();
                    msgType = mediaType;
                } else {
                    if (mediaType == 0) {
                        content = firstMessage.getMsg();
                    } else {
                        content = ImThreadManager.getMessageSummary(firstMessage, false);
                    }
                    msgType = mediaType;
                }
            }
        } else {
            content = String.format("%s共%d条记录", "[合并转发]", count);
            msgType = 15;
        }
        final RecommendDialog dlg = new RecommendDialog(self, msgType, model, content, conversationLogo, true);
        dlg.setConfirmListener(new RecommendDialog.OnOkListener() {
            @Override
            public void onOk(String msg) {
                try {
                    // Parses the target from the uid. privacy stays -1 unless the target is an
                    // AldeRioInfo room with roomId above 0. The flag passed on is true unless
                    // privacy is 0 or 3, so a contact (-1) gives true.
                    String modelUid = model.getModelUid();
                    long toAccountId = Long.parseLong(modelUid.split("_")[0]);
                    long roomId = Long.parseLong(modelUid.split("_")[1]);
                    int talkChannel = 0;
                    if (modelUid.split("_").length > 2)
                        talkChannel = Integer.parseInt(modelUid.split("_")[2]);
                    int privacy = -1;
                    if (roomId > 0 && model instanceof AldeRioInfo) {
                        privacy = ((AldeRioInfo) model).getPrivacy();
                    }
                    if (ImMessageManager.getInstance().isShowAll()) { // 逐条转发
                        // One-by-one mode prepares every staged message for the target. Otherwise
                        // the messages are prepared as a single merged transmission.
                        ImMessageManager.getInstance().prepareAllMessages(self, toAccountId, roomId,
                                privacy != 0 && privacy != 3,
                                talkChannel);
                    } else { // 合并转发
                        ImMessageManager.getInstance().prepareTransmitAll(self, toAccountId, roomId,
                                privacy != 0 && privacy != 3,
                                talkChannel);
                    }
                    // A non-empty note typed in the dialog is sent as a separate text message 500
                    // ms later on this thread's handler, after the forwarding below has been
                    // started.
                    if (StringUtil.isNotEmpty(msg)) { // 留言
                        final String f_msg = msg;
                        final long f_toAccountId = toAccountId;
                        final long f_roomId = roomId;
                        final int f_privacy = privacy;
                        final int f_talkChannel = talkChannel;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImDbHelper.sendTextMessage(self, "", "", f_msg, 0, f_toAccountId, f_roomId,
                                        f_privacy != 0 && f_privacy != 3,
                                        f_talkChannel);
                            }
                        }, 500);
                    }
                    // Edit mode must be set here, because forwardPendingMessages returns at once
                    // without it.
                    ImMessageManager.getInstance().setEditMode(true);
                    Intent intent = new Intent();
                    intent.putExtra("toAccountId", toAccountId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("privacy", privacy);
                    intent.putExtra("talkChannel", talkChannel);
                    intent.putExtra("KEY_LEAVE_MSG", msg);
                    forwardPendingMessages("");
                } catch (Exception e) {
                    e.printStackTrace();
                    TipHelper.showOn(self, "转发数据异常");
                }
            }
        });
        dlg.show();
    }

    public void sendForwardIM(IM forwardIM) {
        // A null message is ignored. The like, comment and cream counters are zeroed so the
        // forwarded copy does not carry the original's counts.
        if (forwardIM == null)
            return;
        forwardIM.setCurLikeFlag(0);
        forwardIM.setCurLikeCount(0);
        forwardIM.setCurCommentCount(0);
        forwardIM.setCreamFlag(0);
        MessageSender.getInstance().send(self, 6, forwardIM);
    }

    /**
     * Stores the IM's ext JSON and text as a type 8 record. Its id and creation time are both read
     * from the clock at save time, and it is inserted under the user id from GroupApplication.
     */
    public void saveAsMyRecord(final IM im) {
        MyRecord myRecord = new MyRecord();
        myRecord.setExtJsonStr(im.getExtJson());
        myRecord.setType(8);
        myRecord.setContent(im.getMsg());
        myRecord.setId(System.currentTimeMillis());
        myRecord.setCreateTime(System.currentTimeMillis());
        RecordManager.getInstance().insertRecord(self, myRecord, GroupApplication.getInstance2().getUserId());
    }

    /**
     * Same preview logic as showForwardToModel. On confirm, only the first model's uid is used for
     * the prepare calls. The remaining targets are reached through selectedModels in
     * forwardPendingMessages, which this is called with.
     */
    protected void showForwardToModels(final List<AbsModel> models) {
        int count = ImMessageManager.getInstance().getVisibleMessages().size();
        if (count == 0 && ImMessageManager.getInstance().getMessages().size() >= 0) {
            TipHelper.show("当前没有可转发的内容");
            return;
        }
        int msgType = 0;
        String content = null;
        String conversationLogo = null;
        if (ImMessageManager.getInstance().isShowAll()) {
            if (count > 1) {
                content = String.format("%s共%d条记录", "[逐条转发]", count);
                msgType = 15;
            } else {
                IM firstMessage = ImMessageManager.getInstance().getVisibleMessages().get(0);
                int mediaType = firstMessage.getFileType();
                if (firstMessage.getFileType() == 3) {
                    content = "[语音]";
                    msgType = 0;
                } else if (mediaType == 1 || mediaType == 2) {
                    conversationLogo = firstMessage.getFilePath();
                    msgType = mediaType;
                } else if (mediaType == 5) {
                    conversationLogo = firstMessage.getFileImagePath();
                    msgType = mediaType;
                } else {
                    if (mediaType == 0) {
                        content = firstMessage.getMsg();
                    } else {
                        content = ImThreadManager.getMessageSummary(firstMessage, false);
                    }
                    msgType = mediaType;
                }
            }
        } else {
            content = String.format("%s共%d条记录", "[合并转发]", count);
            msgType = 15;
        }

        final RecommendDialog dlg = new RecommendDialog(self, msgType, models, content, conversationLogo, true);
        dlg.setConfirmListener(new RecommendDialog.OnOkListener() {
            @Override
            public void onOk(String msg) {
                try {
                    // An empty list throws here, and the catch below shows "转发数据异常".
                    AbsModel firstModel = models.get(0);
                    String modelUid = firstModel.getModelUid();
                    long toAccountId = Long.parseLong(modelUid.split("_")[0]);
                    long roomId = Long.parseLong(modelUid.split("_")[1]);
                    int talkChannel = 0;
                    if (modelUid.split("_").length > 2)
                        talkChannel = Integer.parseInt(modelUid.split("_")[2]);
                    int privacy = -1;
                    if (roomId > 0 && firstModel instanceof AldeRioInfo) {
                        privacy = ((AldeRioInfo) firstModel).getPrivacy();
                    }
                    if (ImMessageManager.getInstance().isShowAll()) {
                        ImMessageManager.getInstance().prepareAllMessages(self, toAccountId, roomId,
                                privacy != 0 && privacy != 3,
                                talkChannel);
                    } else {
                        ImMessageManager.getInstance().prepareTransmitAll(self, toAccountId, roomId,
                                privacy != 0 && privacy != 3,
                                talkChannel);
                    }
                    if (StringUtil.isNotEmpty(msg)) {
                        final String f_msg = msg;
                        final long f_toAccountId = toAccountId;
                        final long f_roomId = roomId;
                        final int f_privacy = privacy;
                        final int f_talkChannel = talkChannel;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImDbHelper.sendTextMessage(self, "", "", f_msg, 0, f_toAccountId, f_roomId,
                                        f_privacy != 0 && f_privacy != 3,
                                        f_talkChannel);
                            }
                        }, 500);
                    }
                    ImMessageManager.getInstance().setEditMode(true);
                    Intent intent = new Intent();
                    intent.putExtra("toAccountId", toAccountId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("privacy", privacy);
                    intent.putExtra("talkChannel", talkChannel);
                    intent.putExtra("KEY_LEAVE_MSG", msg);
                    forwardPendingMessages("");
                } catch (Exception e) {
                    e.printStackTrace();
                    TipHelper.showOn(self, "转发数据异常");
                }
            }
        });
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result does nothing, and the staged messages stay in
        // ImMessageManager.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 1000) {
            String leaveMsg = data.getStringExtra("KEY_LEAVE_MSG");
            // Result of the picker opened by transmitArticle: sends the staged messages.
            forwardPendingMessages(leaveMsg);
        }
        if (requestCode == 10010) {
            Intent intent = new Intent();
            intent.putExtra("RETURN_ROOM_NAME", data.getStringExtra("RETURN_ROOM_NAME"));
            intent.putExtra("RETURN_ROOM_ID", data.getLongExtra("RETURN_ROOM_ID", 0));
            intent.putExtra("RETURN_ROOM_LOGO", data.getStringExtra("RETURN_ROOM_LOGO"));
            intent.putExtra("RETURN_ROOM_PRIVACY", data.getIntExtra("RETURN_ROOM_PRIVACY", 0));
            intent.putExtra("RETURN_ROOM_SELECTLIST", data.getSerializableExtra("RETURN_ROOM_SELECTLIST"));

            // A returned contact takes priority. Its uid becomes account_0_1 for friendFlag 1,
            // else account_0_0. For example, account 42 as a friend gives "42_0_1", which later
            // parses to talkChannel 1.
            CloudContact selectCloudContact = (CloudContact) data.getSerializableExtra("RETURN_CLOUD_CONTACT");
            if (selectCloudContact != null) {
                selectCloudContact.setModelType(0);
                if (selectCloudContact.getFriendFlag() == 1)
                    selectCloudContact.setModelUid(selectCloudContact.getAccountId() + "_" + 0 + "_1");
                else
                    selectCloudContact.setModelUid(selectCloudContact.getAccountId() + "_" + 0 + "_0");
                showForwardToModel(selectCloudContact);
            } else {
                if (data.getSerializableExtra("RETURN_ROOM_SELECTLIST") != null) {
                    // The stored list is replaced only when the result carries one, so an earlier
                    // selection can remain when none is returned.
                    selectedModels = (ArrayList<AbsModel>) data.getSerializableExtra("RETURN_ROOM_SELECTLIST");
                }
                if (selectedModels != null && selectedModels.size() > 0) {
                    showForwardToModels(selectedModels);
                } else {
                    // Single-room fallback: a room id and a non-empty name are both required. The
                    // uid "0_groupId" parses to account 0 and that room. Without them, nothing is
                    // forwarded.
                    long groupId = data.getLongExtra("RETURN_ROOM_ID", 0);
                    String tittle = data.getStringExtra("RETURN_ROOM_NAME");
                    String logo = data.getStringExtra("RETURN_ROOM_LOGO");
                    int privacy = data.getIntExtra("RETURN_ROOM_PRIVACY", 0);
                    if (groupId != 0 && !TextUtils.isEmpty(tittle)) {
                        AldeRioInfo targetRoom = new AldeRioInfo();
                        targetRoom.setModelType(2);
                        targetRoom.setModelUid("0" + "_" + groupId);
                        targetRoom.setId(groupId);
                        targetRoom.setName(tittle);
                        targetRoom.setIcon(logo);
                        targetRoom.setPrivacy(privacy);
                        showForwardToModel(targetRoom);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (webView != null) {
                // Loads empty content, clears history and detaches the view before destroy, so the
                // WebView stops its page and is no longer in the layout. Errors are printed, and
                // super.onDestroy always runs.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history only when the previous entry's URL differs from the
        // recorded url. If the two are equal, or the index is 0, the key goes to the superclass.
        // If the WebView cannot go back, the activity finishes and the superclass is still called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                WebBackForwardList backForwardList = webView.copyBackForwardList();
                int index = backForwardList.getCurrentIndex();
                if (index > 0) {
                    WebHistoryItem previousItem = backForwardList.getItemAtIndex(index - 1);
                    String previousUrl = previousItem.getUrl();
                    if (!previousUrl.equals(url)) {
                        webView.goBack();
                        return true;
                    }
                }
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        // Link mode reads the keys "url", "title", "cotent", "imgstr", "showHeader" and
        // "fromAccountId". IM mode reads the serialized "IM" and takes content, title and img from
        // the top level of its ext JSON. Null args leave every default in place.
        if (args != null) {
            isLink = args.getBoolean("isLink", false);
            if (isLink) {
                url = args.getString("url");
                title = args.getString("title");
                content = args.getString("cotent");
                imageUrl = args.getString("imgstr");
                showHeader = args.getBoolean("showHeader", true);
                args.getBoolean("showMenu", false);
                fromAccountId = args.getLong("fromAccountId", 0);
            } else {
                currentIM = (IM) args.getSerializable("IM");
                content = JsonUtil.getValue(currentIM.getExtJson(), "content", String.class);
                imTitle = JsonUtil.getValue(currentIM.getExtJson(), "title", String.class);
                imImage = JsonUtil.getValue(currentIM.getExtJson(), "img", String.class);
            }
            // An empty description falls back to the url. In IM mode url is still unset at this
            // point, because initViews reads it later.
            if (TextUtils.isEmpty(content)) {
                content = url;
            }
        }
    }
}
