package com.pridato.studyplatform;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lzy.okserver.OkDownload;
import com.pridato.studyplatform.util.NotificationTools;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import studyserver.StudyServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the study server on loopback, a guard that keeps every
 * connection on this machine (Bugly's upgrade check would otherwise leave it), and a fresh process
 * for each test (tests extend this class). */
public class TestSupport {
    private static StudyServer server;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkConnect(String host, int port) {
                if (!host.equals("localhost") && !host.startsWith("127.") && !host.equals("::1")) {
                    throw new SecurityException("only this machine may be reached: " + host);
                }
            }

            @Override
            public void checkConnect(String host, int port, Object context) {
                checkConnect(host, port);
            }
        });
    }

    /** Each test runs as a new process on a phone with its SD card mounted: Robolectric keeps the
     * app's static state between tests (EventBus subscribers, the notification helper's manager,
     * the download tasks, FileProvider's storage roots, the real-launch flag). */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        field(EventBus.class, "defaultInstance").set(null, null);
        field(NotificationTools.class, "instance").set(null, null);
        field(OkDownload.class, "instance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        AppApplication.setRealLaunch(false);
    }

    protected static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the study server once and points the app's server setting and session at it. */
    public static StudyServer server() {
        if (server == null) {
            server = StudyServer.start();
        }
        AppApplication.getSpUtils().put("SERVER_URL", server.baseUrl());
        AppApplication.getSpUtils().put("STUDY_USER_SESSIONID", "demo-session");
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The DWebView an activity put into its web_layout. */
    public static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_layout)).getChildAt(0);
    }

    /** The page's side of the bridge: calls a JsApi method by name, with its JSON argument and the
     * name of the page's callback, as the page's script would. */
    /** A request the web client hears of: for the page itself (mainFrame), or for one of its parts. */
    public static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getReturnType() == boolean.class ? mainFrame : null);
    }

    public static void callFromPage(WebView web, String method, String data, String callback) {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        String args = "{\"data\":" + data + (callback == null ? "" : ",\"_dscbstub\":\"" + callback + "\"") + "}";
        try {
            bridge.getClass().getMethod("call", String.class, String.class).invoke(bridge, method, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
