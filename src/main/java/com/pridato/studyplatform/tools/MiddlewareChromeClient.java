package com.pridato.studyplatform.tools;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.just.agentweb.MiddlewareWebChromeBase;

public class MiddlewareChromeClient extends MiddlewareWebChromeBase {
    /**
     * The file chooser of WebViews before Lollipop. Unless overridden, the choice is cancelled.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
