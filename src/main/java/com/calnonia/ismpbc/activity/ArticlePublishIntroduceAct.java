/*
 * Shows a help page about publishing in a WebView, under a top bar whose title and optional share
 * menu come from intent extras. The page address is fixed per build environment in the static
 * block and chosen in readIntentArgs by share type. bindViews then sets up the top bar, configures
 * the WebView and loads that address. The two inner clients keep http and https navigation inside
 * the view and hide the progress bar when loading ends.
 */
package com.calnonia.ismpbc.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.config.ServerUrls;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.WidgetUtil;

public class ArticlePublishIntroduceAct extends BaseActivity {
    public static final String COPY_PAGE_URL;
    public static final String SYSTEM_PAGE_URL;

    static {
        COPY_PAGE_URL = ServerUrls.env == 3 ? "http://staging.example/copy/index.html" : (ServerUrls.env == 4 ? "http://preview.example/copy/index.html" : "");
        SYSTEM_PAGE_URL = ServerUrls.env == 3 ? "http://staging.example/system/index.html" : (ServerUrls.env == 4 ? "http://preview.example/system/index.html" : "");
    }

    private WebView webView;
    private ProgressBar progressBar;
    private boolean canShare = false;
    private String title;
    private String shareUrl = COPY_PAGE_URL;
    private int shareType = 0;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_publish_introduce;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // Share type 0 selects the copy page and any other number selects the system page. Without
        // a bundle the fields keep their defaults: sharing stays off, the title stays empty and
        // the copy page is used.
        if (bundle != null) {
            canShare = bundle.getBoolean("BUNDLE_CAN_SHARE", false);
            title = bundle.getString("BUNDLE_TOP_BAR_TITLE", "");
            shareType = bundle.getInt("BUNDLE_SHARE_TYPE", this.shareType);
            shareUrl = (shareType == 0) ? COPY_PAGE_URL : SYSTEM_PAGE_URL;
        }
    }

    @Override
    protected void bindViews(View bindedView) {
        Topbar tb = (Topbar) bindedView.findViewById(R.id.topbar);
        // The menu image is only set when canShare is true. onRightClick checks canShare again
        // before opening the share dialog with the same address and type the page loads.
        tb.setButtonsVisible(true, false, canShare);
        if (canShare) {
            tb.setRightButtonImage(R.drawable.top_point_menu, Topbar.POSITION_RIGHT);
        }
        // An empty or missing title falls back to the default heading text.
        tb.setTitle(TextUtils.isEmpty(title) ? "如何发布首评" : title);
        tb.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                if(canShare ){
                    WidgetUtil.showHelpShareDialog(self,shareUrl,shareType);
                }
            }
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });

        webView = (WebView) bindedView.findViewById(R.id.webView);
        progressBar = (ProgressBar) bindedView.findViewById(R.id.progressBar);

        // Clears what the view showed and its focus before configuring it.
        webView.clearView();
        webView.clearFocus();
        WebSettings webSettings = webView.getSettings();
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= 21) {//android 5.0 以上 http https混合模式支持
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript and DOM storage are on for the page's scripts. File access and the saving of
        // form data and passwords are off.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // Wide viewport together with overview mode lays the page out at its own width, then
        // scales it down to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);// 设置用鼠标激活被选项
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.setWebViewClient(new PageLoadClient());
        webView.setWebChromeClient(new ProgressChromeClient());//进度显示

        // 加载网页
        webView.loadUrl(shareUrl);

    }

    /**
     * Mirrors load progress into the bar and hides it at 100. PageLoadClient.onPageFinished hides
     * it as well, so whichever callback comes first hides it.
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100)
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public class PageLoadClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isWebUrl(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        private boolean isWebUrl(String url) {
            if (url == null) {
                return false;
            }
            String scheme = Uri.parse(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIco) {
            super.onPageStarted(view, url, facIco);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
