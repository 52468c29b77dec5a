// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb; the library is not served).
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
