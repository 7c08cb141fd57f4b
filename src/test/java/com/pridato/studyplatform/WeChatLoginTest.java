/*
 * Drives the WeChat login path end to end under Robolectric. The page asks MainActivity for an
 * openid, a WXEntryActivity receives a simulated SendAuth answer, and the test watches two things:
 * the JavaScript evaluated back into the WebView and the study server's request counter. openApp
 * builds a fresh MainActivity before each test, and the helpers need it, because every page call
 * goes through that activity's WebView.
 */
package com.pridato.studyplatform;

import android.webkit.WebView;

import com.pridato.studyplatform.ui.MainActivity;
import com.pridato.studyplatform.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import studyserver.StudyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends TestSupport {
    /**
     * Shared study server whose per-path request counts show whether the activity asked for an
     * openid.
     */
    private StudyServer server;
    private WebView web;

    @Before
    public void openApp() throws Exception {
        server = TestSupport.server();
        // setup() runs the activity to resumed so its WebView exists; TestSupport.webView pulls it
        // out for page calls and shadow checks.
        web = TestSupport.webView(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private int openIdRequests() {
        // Defaults to 0 so before-and-after comparisons work even when the server has not yet seen
        // the "openId" path.
        return server.requests().getOrDefault("openId", 0);
    }

    private WXEntryActivity wechatAnswers(String code) {
        // The page call comes first so MainActivity holds a pending "cb" callback for the entry
        // screen's answer to complete.
        TestSupport.callFromPage(web, "getOpenId", "\"\"", "cb");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // An empty code is used for a cancelled login and gets errCode -2; any real code gets 0.
        resp.errCode = code.isEmpty() ? -2 : 0;
        entry.onResp(resp);
        return entry;
    }

    /** Job 7: WeChat's code reaches MainActivity, which gets the openid from the server for the page. */
    @Test
    public void codeBecomesOpenIdForThePage() throws IOException {
        for (String code : new String[]{"wx-code-1", "wx-code-2"}) {
            // Asks the server directly for the expected openid and pulls it out of the JSON line
            // with a regex. This request also bumps the counter, which is why before is read only
            // after it.
            String openid = new Scanner(new URL(server.baseUrl() + "openId?code=" + code).openStream()).nextLine().replaceAll(".*\"openid\":\"(\\w+)\".*", "$1");
            int before = openIdRequests();
            WXEntryActivity entry = wechatAnswers(code);
            assertTrue(entry.isFinishing());
            // The reply arrives after a server round trip, so the test polls until the callback
            // script carries the openid.
            TestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(openid));
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("cb("));
            // Exactly one more request means the activity asked the server once for this code.
            assertEquals(before + 1, openIdRequests());
        }
    }

    /** Job 7: a cancelled login answers the page with "" at once and asks the server nothing; a
     * share's answer also ends the WeChat screen. */
    @Test
    public void cancelledLoginAnswersEmpty() {
        int before = openIdRequests();
        WXEntryActivity entry = wechatAnswers("");
        TestSupport.waitFor(() -> "cb(\"\")".equals(shadowOf(web).getLastEvaluatedJavascript()));
        assertTrue(entry.isFinishing());
        assertEquals(before, openIdRequests());
        // A second entry screen gets a share response, not a SendAuth one, to check that it also
        // finishes.
        entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(new SendMessageToWX.Resp());
        assertTrue(entry.isFinishing());
    }
}
