/*
 * Covers MainActivity's start-up, permissions, error pages and push deep links under Robolectric.
 * Start-up includes the started service, the web app address, WeChat registration, the guide on
 * first launch and the splash afterwards, and the steps that follow the guide. Push payloads
 * arrive as the STUDY_MESSAGEDATA extra. Each test builds main itself and close() destroys it
 * afterwards, so every test must assign main. url() reads the WebView's last loaded address, which
 * the push tests compare before and after newIntent.
 */
package com.pridato.studyplatform.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static android.Manifest.permission.*;
import static com.pridato.studyplatform.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    /**
     * The start test grants these four; deniedPermissionFinishes passes them back with one
     * refused.
     */
    private static final String[] PERMS = {ACCESS_FINE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        main.pause().stop().destroy();
    }

    private String url() {
        return shadowOf(webView(main.get())).getLastLoadedUrl();
    }

    /** Job 1: service, web app, WeChat, guide (later splash); after the guide: upgrade check, location, video folder. */
    @Test
    public void start() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Reads the SDK's expected signature by reflection and installs a com.tencent.mm package
        // signed with it, so the SDK sees WeChat as installed and sends its register broadcast.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        shadowOf(app).grantPermissions(PERMS);
        File videos = new File(Environment.getExternalStorageDirectory(), "sizheng/video");
        // The folder must be absent before launch, since creating it is one of the post-guide
        // steps checked later.
        assertFalse(videos.exists());

        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first started service must be the download service.
        assertEquals("com.pridato.studyplatform.service.DownloadService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(url(), url().matches("https://www\\.campus\\.example/app/\\?t=\\d+"));
        assertTrue(shadowOf(webView(main.get())).getLastEvaluatedJavascript().contains("nativeOnShow"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "weixin://registerapp?appid=WX_APP_ID_PLACEHOLDER".equals(i.getStringExtra("_mmessage_content"))));
        // A first launch starts the guide, and the video folder is still absent afterwards, so the
        // post-guide steps wait for the guide.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(videos.exists());

        Robolectric.buildActivity(GuideActivity.class, guide).setup();
        // Running the guide and then pausing and resuming main triggers the post-guide steps.
        main.pause().resume();
        assertTrue(videos.isDirectory());
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled("gps", true);
        Location fix = new Location("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        // Feeds a fix at 30.5, 114.3 to the shadow LocationManager; the location request that
        // follows should store a LOCATION value containing 30.5.
        shadowOf(lm).simulateLocation(fix);
        ((AppApplication) app).locationService.requestLocation();
        waitFor(() -> AppApplication.getSpUtils().getString("LOCATION").contains("30.5"));
        assertFalse(main.get().isFinishing());

        // Once the guide has been seen, a second MainActivity starts LaunchActivity instead.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        second.pause().stop().destroy();
    }

    /** Job 1: a permission the user denies on a real launch closes the app. */
    @Test
    public void deniedPermissionFinishes() {
        // With real launch on, setup makes a permission request whose result is fed back below.
        AppApplication.setRealLaunch(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(main.get().isFinishing());
        // Reads the request code of the permission request made during setup so the result matches
        // it.
        int code = shadowOf(main.get()).getLastRequestedPermission().requestCode;
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED; refusing only READ_PHONE_STATE,
        // the second entry, is enough to finish.
        main.get().onRequestPermissionsResult(code, PERMS, new int[]{0, -1, 0, 0});
        assertTrue(main.get().isFinishing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "sizheng/video").exists());
    }

    private Intent push(String type, String tag) {
        // A null type makes the extra the raw tag string, used for a non-JSON payload; otherwise a
        // JSON message carries type and tag_value.
        return new Intent(app, MainActivity.class).putExtra("STUDY_MESSAGEDATA", type == null ? tag
                : "{\"title\":\"t\",\"content\":\"c\",\"type\":\"" + type + "\",\"tag_value\":\"" + tag + "\"}");
    }

    /** Job 1: a page that fails to load shows the error pages; a tap on the screen's reloads under the dialog. */
    @Test
    public void errorPageReloads() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = webView(main.get());
        // Dismisses the dialog shown at launch so the later check sees it shown again by the
        // reload.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        ArrayList<View> pages = new ArrayList<>();
        main.get().getWindow().getDecorView().findViewsWithText(pages, "加载失败，点击重试", View.FIND_VIEWS_WITH_TEXT);
        // Two views carry the retry text; the screen's own page is whichever one is not
        // tv_load_more.
        assertEquals(2, pages.size());
        assertFalse(web.isShown());
        View screenPage = pages.get(0).getId() == R.id.tv_load_more ? pages.get(1) : pages.get(0);
        screenPage.performClick();
        assertFalse(screenPage.isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(web.isShown());
    }

    /** Job 2: a push opens its page at start, and on re-use once the page is loaded; before that a toast. */
    @Test
    public void pushDeepLink() {
        AppApplication.getSpUtils().put("CURL", "http://127.0.0.1:9/web/");
        main = Robolectric.buildActivity(MainActivity.class, push("notice", "42")).setup();
        // The push's type and tag follow #/main as tag_type and tag_value, after the CURL address
        // and its ?t= digits.
        assertTrue(url(), url().matches("http://127\\.0\\.0\\.1:9/web/\\?t=\\d+#/main\\?tag_type=notice&tag_value=42"));
        String first = url();

        main.newIntent(push("course", "7"));
        // Before the page calls setLoaded, a new push only toasts and the URL stays unchanged.
        assertEquals("app初始化中", ShadowToast.getTextOfLatestToast());
        assertEquals(first, url());

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // setLoaded from the page hides the loading dialog and lets later pushes load.
        callFromPage(webView(main.get()), "setLoaded", "null", null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.newIntent(push("course", "7"));
        assertTrue(url(), url().matches("http://127\\.0\\.0\\.1:9/web/\\?t=\\d+#/main\\?tag_type=course&tag_value=7"));
    }

    /** Job 2: a payload that is not JSON loads nothing. */
    @Test
    public void badPushPayloadLoadsNothing() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        callFromPage(webView(main.get()), "setLoaded", "null", null);
        String before = url();
        // A raw string that is not JSON must leave the last loaded URL unchanged.
        main.newIntent(push(null, "not json"));
        assertEquals(before, url());
    }
}
