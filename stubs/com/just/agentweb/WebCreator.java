// Stand-in for AgentWeb's WebCreator (the library is not served): gives the WebView and the frame
// around it.
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebCreator {
    private final WebView webView;
    private final FrameLayout webParentLayout;

    WebCreator(WebView webView, FrameLayout webParentLayout) {
        this.webView = webView;
        this.webParentLayout = webParentLayout;
    }

    /** The frame around the WebView, the view put into the given parent. */
    public FrameLayout getWebParentLayout() {
        return webParentLayout;
    }

    public WebView getWebView() {
        return webView;
    }
}
