/*
 * Shows a single web page whose address, title and display flags come from the intent bundle.
 * readIntentArgs stores the url, the title and the showHeader (default true) and showMenu (default
 * false) flags, and bindViews then refreshes GlobalStateManager and calls initViews. initViews
 * clears the WebView cache, configures settings, loads the url and installs clients that drive the
 * progress bar, the top bar title and a confirm dialog for SSL certificate errors. Bottom buttons
 * reload, go forward or close the screen, and onDestroy releases the WebView.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.model.FunItem;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;

import manager.GlobalStateManager;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewAct extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView goBackButton;
    private ImageView refreshButton;
    private ImageView goForwardButton;
    private Topbar topBar;
    private String url;
    private String title;
    private boolean showHeader;
    private boolean showMenu;
    private ArrayList<FunItem> menuItems;

    /**
     * Builds the two menu entries in order: share, then copy link.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<>();
        FunItem forwardLink = new FunItem("分享",new FunItem.ItemClickListener() {
            @Override
            public void onClick() {

            }
        });
        menuItems.add(forwardLink);
        FunItem copyLink = new FunItem("复制链接",new FunItem.ItemClickListener() {
            @Override
            public void onClick() {

            }
        });
        menuItems.add(copyLink);
    }

    private void initViews() {
        initMenuItems();
        webView = (WebView) findView(R.id.webView);

        LinearLayout linearLayout = (LinearLayout) findView(R.id.linearLayout1);
        goBackButton = (ImageView) findView(R.id.goback);
        refreshButton = (ImageView) findView(R.id.refresh);
        goForwardButton = (ImageView) findView(R.id.goforward);
        // The cache is cleared and set to LOAD_NO_CACHE before the first load, so pages come from
        // the network instead of the cache.
        clearWebCache();
        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        ws.setLoadWithOverviewMode(true);//自适应屏幕尺寸显示
        ws.setDomStorageEnabled(true);
        // 开启localStorage
        webView.loadUrl(url);
        enableJavaScript();

        progressBar = (ProgressBar) findView(R.id.progressBar1);
        webView.setWebChromeClient(new WebChromeClient() {
            // Once progress reaches the bar's maximum the bar is hidden, and nothing later in this
            // class shows it again, including after a reload.
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.postInvalidate();
                progressBar.setProgress(progress);
                progressBar.postInvalidate();
                if (progress >= progressBar.getMax()) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title1) {
                // Every page title goes to the top bar; the title field keeps the intent's title,
                // or takes the first received title when the intent gave none.
                topBar.setTitle(title1);
                if(StringUtils.isEmpty(title)){
                    title = title1;
                }
                super.onReceivedTitle(view, title1);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Builds a dialog whose message names the certificate problem; unlisted error
                // codes keep the generic text.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewAct.this);
                int primaryError =  error.getPrimaryError();
                String message = "SSL证书错误!";
                switch (primaryError) {
                    case SslError.SSL_EXPIRED: // The certificate has expired.
                        message = "证书已经过期.";
                        break;
                    case SslError.SSL_IDMISMATCH: // The certificate Hostname mismatch.
                        message = "证书的Hostname不匹配.";
                        break;
                    case SslError.SSL_NOTYETVALID: // The certificate is not yet valid.
                        message = "证书非有效.";
                        break;
                    case SslError.SSL_UNTRUSTED:// The certificate authority is not trusted.
                        message = "证书颁发机构不受信任.";
                        break;
                    default:
                        break;
                }

                // For example, an expired certificate gives "证书已经过期. 你还想继续吗?".
                message += " 你还想继续吗?";

                builder.setTitle("SSL证书错误");
                builder.setMessage(message);
                // Continue lets the WebView load the page despite the certificate error; cancel
                // aborts that load.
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
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // topBar is assigned here, after the clients that read it are installed; their callbacks
        // use the field when they fire.
        topBar = (Topbar) findView(R.id.topbar);
        // showHeader hides or shows the top bar and the progress bar together.
        if (!showHeader) {
            topBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // showMenu only changes the last flag passed to setTitleAndButtons and sets the menu image
        // as the third button image.
        if(showMenu){
            topBar.setTitleAndButtons("网页",true,false,true);
            topBar.setButtonImages(0,0,R.drawable.top_point_menu);

        }else{
            topBar.setTitleAndButtons("网页",true,false,false);
        }
        topBar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onCenterClick(View v) {
            }

        });
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        // This button closes the screen instead of stepping back through page history.
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
    }

    /**
     * Enables JavaScript and lets scripts open windows without a user gesture, and appends a fixed
     * browser tag to the default user agent string. Any exception is printed and ignored.
     */
    private void enableJavaScript() {
        try {
            if (null != webView) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                String agent = webSettings.getUserAgentString() + " lianxi_browser";
                webSettings.setUserAgentString(agent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindViews(View parent) {
        // Global state is refreshed before any view is set up.
        GlobalStateManager.getInstance().refresh();
        initViews();
    }

    /**
     * clearCache(true) also deletes disk files, and the cache mode keeps later loads off the
     * cache.
     */
    public void clearWebCache() {
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onDestroy() {
        // Destroy errors are caught so super.onDestroy still runs.
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {

        // A null bundle leaves url null and both flags false, so the top bar is hidden; a bundle
        // without showHeader yields true instead.
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            String content = bundle.getString("cotent");
            String imgPath = bundle.getString("imgstr");
            showHeader = bundle.getBoolean("showHeader", true);
            showMenu = bundle.getBoolean("showMenu",false);
        }

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.layout_webview;
    }
}
