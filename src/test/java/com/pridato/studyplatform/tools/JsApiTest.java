/*
 * Calls MainActivity's page-facing bridge the way the web page would, via
 * TestSupport.callFromPage, and checks the effects. These are started activities, JavaScript
 * callback replies, shared-preference values, wake lock state, toasts and finishing. Each test
 * gets a fresh resumed MainActivity from open() and drives it to destroyed in close(). The page
 * helper returns the last evaluated script, so a method that replies before returning shows its
 * "cb(...)" answer at once. next() pops activities the application started, in start order.
 */
package com.pridato.studyplatform.tools;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.TestSupport;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.entity.TargetEntiy;
import com.pridato.studyplatform.ui.MainActivity;
import com.pridato.studyplatform.ui.VideoActivity;
import com.pridato.studyplatform.ui.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import static com.pridato.studyplatform.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsApiTest extends TestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private WebView web;

    @Before
    public void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        web = webView(main.get());
        // Drains the activity that MainActivity's own launch starts, so next() in the tests sees
        // only activities opened by bridge calls.
        shadowOf(app).getNextStartedActivity();
    }

    @After
    public void close() {
        // Drives the activity through pause, stop and destroy so it does not outlive the test.
        main.pause().stop().destroy();
    }

    private Intent next() {
        // Pops the next started activity, or returns null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private String page(String method, String data) {
        // "cb" is the callback name; the returned script equals the reply only if the method
        // answered synchronously.
        callFromPage(web, method, data, "cb");
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Job 5: the page opens screens, dials, reads and stores values (no location before the permissions), holds the screen on, and closes. */
    @Test
    public void pageCallsNative() {
        // A null callback name is for calls that expect no reply.
        callFromPage(web, "toWebPage", "\"http://127.0.0.1/help\"", null);
        Intent i = next();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://127.0.0.1/help", i.getStringExtra("link"));
        callFromPage(web, "toVideoPage", "\"{}\"", null);
        assertEquals(VideoActivity.class.getName(), next().getComponent().getClassName());

        // For action "video", toNativePage copies each params field into a same-named extra on the
        // VideoActivity intent, and replies with an empty "cb()".
        assertEquals("cb()", page("toNativePage", "{\"action\":\"video\",\"params\":{\"courseId\":\"11\",\"childId\":\"201\",\"parentId\":\"100\",\"childIndex\":\"1\"}}"));
        i = next();
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11 201 100 1", i.getStringExtra("courseId") + " " + i.getStringExtra("childId") + " "
                + i.getStringExtra("parentId") + " " + i.getStringExtra("childIndex"));

        // CALL_PHONE is granted first; the intent checked is still ACTION_DIAL with a tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("cb()", page("nativeCallPhone", "\"10086\""));
        i = next();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", i.getAction() + " " + i.getDataString());

        AppApplication.getSpUtils().put("STUDY_REGID", "reg-77");
        // getDeviceId replies with the STUDY_REGID value stored just above.
        assertEquals("cb(\"reg-77\")", page("getDeviceId", "null"));
        // No location permissions are granted here, so getLocation replies with an empty string.
        assertEquals("cb(\"\")", page("getLocation", "\"\""));
        callFromPage(web, "postSessionId", "\"s-9\"", null);
        assertEquals("s-9", AppApplication.getSpUtils().getString("STUDY_USER_SESSIONID"));

        // "dakai" must hold the latest wake lock and "guanbi" must release it.
        callFromPage(web, "postFlag", "\"dakai\"", null);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        callFromPage(web, "postFlag", "\"guanbi\"", null);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        callFromPage(web, "AndroidBackPage", "null", null);
        assertTrue(main.get().isFinishing());
    }

    /** Job 5: toNativePage with another action opens nothing but still answers. */
    @Test
    public void otherNativeActionOpensNothing() {
        assertEquals("cb()", page("toNativePage", "{\"action\":\"homework\",\"params\":{\"courseId\":\"11\"}}"));
        assertNull(next());
    }

    /** Job 5: BackDesktop exits on a second press within 1.5 s; a later press only hints and starts over. */
    @Test
    public void backDesktopWindow() throws Exception {
        String hint = app.getString(R.string.exit_hint);
        callFromPage(web, "BackDesktop", "null", null);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // Sleeping 1600 ms puts the next press outside the 1.5 s window.
        Thread.sleep(1600);
        callFromPage(web, "BackDesktop", "null", null);
        callFromPage(web, "BackDesktop", "null", null);
        // Three hints so far and still open; only the fourth press closes the activity.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(main.get().isFinishing());
        callFromPage(web, "BackDesktop", "null", null);
        assertTrue(main.get().isFinishing());
    }

    /** Job 5: nativeOnShow on resume; nativeCallPage for a homework-page event only. */
    @Test
    public void pageHandlers() {
        main.pause();
        // Pausing, then evaluating "mark", sets a known last script, so the script read after
        // resume must come from onResume.
        web.evaluateJavascript("mark", null);
        main.resume();
        String call = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("window._handleMessageFromNative({") && call.contains("\"method\":\"nativeOnShow\""));
        String entity = "{\"action\":\"homeworkpage\",\"params\":{\"courseId\":\"11\",\"childId\":\"203\"}}";
        // Posts the entity on the default EventBus; with action homeworkpage the activity sends a
        // nativeCallPage message carrying the child id 203.
        EventBus.getDefault().post(new Gson().fromJson(entity, TargetEntiy.class));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"nativeCallPage\"") && script.contains("203"));
        // Resets the last script so an unchanged "mark" proves the video action evaluated nothing.
        web.evaluateJavascript("mark", null);
        EventBus.getDefault().post(new Gson().fromJson(entity.replace("homeworkpage", "video"), TargetEntiy.class));
        assertEquals("mark", shadowOf(web).getLastEvaluatedJavascript());
    }
}
