// Stands in for AgentWeb's MiddlewareWebChromeBase: the WebChromeClient set on the WebView.
package com.just.agentweb;

import android.webkit.WebChromeClient;

public class MiddlewareWebChromeBase extends WebChromeClient {
}
