/*
 * Exercises three web-backed screens and a test screen through Robolectric shadows. These are
 * OtherWebActivity's homework address, error handling and file chooser wired to the Boxing image
 * picker; WebActivity's link check; and TestActivity's request button. The chooser's answer is
 * caught in the chosen field by the callback passed to onShowFileChooser. Each chooser opening
 * must therefore be followed by a receiveResult on the same activity before chosen is read.
 */
package com.pridato.studyplatform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.pridato.studyplatform.ui.OtherWebActivity;
import com.pridato.studyplatform.ui.TestActivity;
import com.pridato.studyplatform.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import studyserver.StudyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends TestSupport {
    /**
     * Whatever the page's file chooser callback last received; null is a real answer (cancel), so
     * the cancel test seeds it with an empty array first.
     */
    private Uri[] chosen;

    private OtherWebActivity homework() {
        // The action plus course and child ids are what the screen builds its page address from,
        // checked as 11/201 below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OtherWebActivity.class)
                .putExtra("action", "homeworkpage").putExtra("courseId", "11").putExtra("childId", "201");
        return Robolectric.buildActivity(OtherWebActivity.class, i).setup().get();
    }

    private ShadowActivity.IntentForResult openChooser(OtherWebActivity page) {
        WebView web = TestSupport.webView(page);
        // Calls the WebChromeClient the activity installed, passing a lambda as the ValueCallback
        // that stores the chosen Uris.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen = uris, null);
        // Consumes the started-for-result intent, so a later opening sees its own picker intent
        // rather than this one.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BoxingActivity.class.getName(), picker.intent.getComponent().getClassName());
        // 901 must match, since receiveResult routes the picker's answer back to the activity by
        // this request code.
        assertEquals(901, picker.requestCode);
        return picker;
    }

    /** Job 15: the homework page's address, no error page for a failed sub-resource, and its file
     * chooser answered by the picker's user. */
    @Test
    public void homeworkPageChoosesImages() {
        OtherWebActivity page = homework();
        WebView web = TestSupport.webView(page);
        shadowOf(web).getWebViewClient().onReceivedError(web, TestSupport.request(false), null);
        ArrayList<View> errorPages = new ArrayList<>();
        // Searches the whole decor view for the retry text; zero matches means no error page was
        // shown for this error.
        page.getWindow().getDecorView().findViewsWithText(errorPages, "加载失败，点击重试", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, errorPages.size());
        assertTrue(shadowOf(TestSupport.webView(page)).getLastLoadedUrl()
                .matches("https://portal\\.example/app/#/homeworkpage/11/201\\?t=\\d+"));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Two rounds with different names show each chooser opening gets its own answer.
        for (String name : new String[]{"sheet1.jpg", "sheet2.png"}) {
            ShadowActivity.IntentForResult picker = openChooser(page);
            ArrayList<BaseMedia> picked = new ArrayList<>(Arrays.asList(new ImageMedia(new File(dir, name).getPath())));
            // The picker returns its selection as a BaseMedia list under Boxing.EXTRA_RESULT; the
            // activity must turn each path into a file Uri.
            shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, picked));
            assertArrayEquals(new Uri[]{Uri.fromFile(new File(dir, name))}, chosen);
        }
    }

    /** Job 15: a "CURL" setting wins; a cancelled picker answers the chooser with null. */
    @Test
    public void savedAddressAndCancelledPicker() {
        // A saved "CURL" value replaces the homework address entirely: the loaded URL is that
        // value plus ?t= and digits.
        AppApplication.getSpUtils().put("CURL", "http://127.0.0.1:1/dev/");
        OtherWebActivity page = homework();
        assertTrue(shadowOf(TestSupport.webView(page)).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:1/dev/\\?t=\\d+"));
        // Seeding a non-null array lets assertNull prove the cancel path called back with null
        // rather than not calling at all.
        chosen = new Uri[0];
        shadowOf(page).receiveResult(openChooser(page).intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen);
    }

    /** Job 16: the viewer loads its link; an empty link toasts and closes. */
    @Test
    public void webViewerLoadsLinkOrRejectsEmpty() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("link", "http://127.0.0.1:1/notice.html");
        WebActivity viewer = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        assertEquals("http://127.0.0.1:1/notice.html", shadowOf(TestSupport.webView(viewer)).getLastLoadedUrl());
        // Only create() is run because the activity finishes during onCreate for an empty link.
        WebActivity empty = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("link", "")).create().get();
        assertEquals("该链接非法", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    /** Job 17: the test screen's second button sends the test request. */
    @Test
    public void testButtonSendsRequest() {
        StudyServer server = TestSupport.server();
        int before = server.requests().getOrDefault("test", 0);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.btn2).performClick();
        // The click's request completes off the test thread, so the counter is polled.
        TestSupport.waitFor(() -> server.requests().getOrDefault("test", 0) == before + 1);
    }
}
