// Stand-in for AgentWeb's WebViewClient (com.just.agentweb; the library is not served).
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
