/*
 * Checks the page's getLocation bridge call from end to end. With permissions granted and GPS
 * enabled on the shadow LocationManager, a real-launch MainActivity is built and fixes are
 * simulated. The page's answer is compared with each fix and with the copy saved under "LOCATION".
 * pageAsks plays the page: it calls the bridge and unwraps the argument of the loc(...) callback
 * script.
 */
package com.pridato.studyplatform;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.pridato.studyplatform.ui.MainActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends TestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager device;
    private WebView web;

    @Before
    public void realLaunchWithPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        device = shadowOf(app.getSystemService(LocationManager.class));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This is set after TestSupport.newProcess cleared the flag and before the activity is
        // built, so this launch takes the real-launch path.
        AppApplication.setRealLaunch(true);
        web = TestSupport.webView(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private String pageAsks() {
        TestSupport.callFromPage(web, "getLocation", "\"\"", "loc");
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The last evaluated script reads loc(answer). Cutting off "loc(" and the final ")" leaves
        // the answer's JSON text, which is "" when there is no fix.
        return script.substring("loc(".length(), script.length() - 1);
    }

    /** Job 8: the page gets the device's newest fix, which is also kept in "LOCATION". */
    @Test
    public void pageGetsTheFix() throws Exception {
        // There are two different fixes, so the second check shows that the answer follows the
        // newest fix rather than the first.
        double[][] fixes = {{31.2304, 121.4737}, {39.9042, 116.4074}};
        for (double[] fix : fixes) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(fix[0]);
            l.setLongitude(fix[1]);
            l.setTime(System.currentTimeMillis());
            device.simulateLocation(l);
            // nextValue takes the answer whether it is an object or a string holding one. Its text
            // is what gets parsed and compared with the saved copy.
            String json = new JSONTokener(pageAsks()).nextValue().toString();
            JSONObject answer = new JSONObject(json);
            assertEquals(fix[0], answer.getDouble("lat"), 1e-9);
            assertEquals(fix[1], answer.getDouble("lng"), 1e-9);
            assertEquals(json, AppApplication.getSpUtils().getString("LOCATION"));
        }
    }

    /** Job 8: without location permission the page gets "" (loc type 167). */
    @Test
    public void noPermissionAnswersEmpty() {
        // The permission is withdrawn after the activity was built, so it is the request itself
        // that finds it missing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("\"\"", pageAsks());
        // No fix is saved, and the stored LOCATION reads as empty.
        assertEquals("", AppApplication.getSpUtils().getString("LOCATION"));
    }
}
