// Stands in for AgentWeb: a WebView container built by a chain, with a main-frame error view.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The builder, the JS interface holder, the web creator, the life cycle and the url loader of
 * the real library are all this one object.
 */
public class AgentWeb {

    public enum SecurityType { STRICT_CHECK }

    private final Activity activity;
    private ViewGroup parent;
    private ViewGroup.LayoutParams params;
    private AgentWebSettingsImpl settings;
    private MiddlewareWebClientBase webClient;
    private MiddlewareWebChromeBase chromeClient;
    private WebView webView;
    private int errorLayout;
    private int errorClickId;
    private View errorView;

    private AgentWeb(Activity activity) {
        this.activity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
        this.parent = parent;
        this.params = params;
        return this;
    }

    // No progress indicator is drawn either way.
    public AgentWeb closeIndicator() {
        return this;
    }

    public AgentWeb useDefaultIndicator() {
        return this;
    }

    public AgentWeb setAgentWebWebSettings(AgentWebSettingsImpl settings) {
        this.settings = settings;
        return this;
    }

    public AgentWeb useMiddlewareWebChrome(MiddlewareWebChromeBase chromeClient) {
        this.chromeClient = chromeClient;
        return this;
    }

    public AgentWeb useMiddlewareWebClient(MiddlewareWebClientBase webClient) {
        this.webClient = webClient;
        return this;
    }

    public AgentWeb setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    public AgentWeb setMainFrameErrorView(int layoutRes, int clickViewId) {
        errorLayout = layoutRes;
        errorClickId = clickViewId;
        return this;
    }

    // Recorded by the real library only; links open inside this WebView.
    public AgentWeb setSecurityType(SecurityType type) {
        return this;
    }

    public AgentWeb setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
        return this;
    }

    public AgentWeb createAgentWeb() {
        if (webView == null) {
            webView = new WebView(activity);
        }
        if (settings != null) {
            settings.apply(webView);
        }
        if (webClient == null) {
            webClient = new MiddlewareWebClientBase();
        }
        webClient.agentWeb = this;
        webView.setWebViewClient(webClient);
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
        parent.addView(webView, params);
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        loadUrl(url);
        return this;
    }

    /** Called by MiddlewareWebClientBase when the main frame fails to load. */
    void showErrorView() {
        if (errorLayout == 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayout, parent, false);
            View click = errorView.findViewById(errorClickId);
            (click != null ? click : errorView).setOnClickListener(v -> reload());
            // A LinearLayout parent cannot stack views, so the error view takes the WebView's place.
            parent.addView(errorView, parent.indexOfChild(webView));
        }
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /** Back steps through the WebView's history while it can. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    public void addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        ViewGroup p = (ViewGroup) webView.getParent();
        if (p != null) {
            p.removeView(webView);
        }
        webView.destroy();
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    /** Loading again puts the WebView back in place of the error view. */
    public void loadUrl(String url) {
        hideErrorView();
        webView.loadUrl(url);
    }

    public void reload() {
        hideErrorView();
        webView.reload();
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
}
