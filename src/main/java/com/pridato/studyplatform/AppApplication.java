/*
 * Sets up the process-wide services once per process. onCreate hands the application to Utils
 * before anything else, because SPUtils, ServerApi and the toast helpers reach the application
 * through it; then it starts the LitePal database, the OkGo HTTP client, the Glide-based loader
 * for the Boxing picker and a location service built on the application context.
 */
package com.pridato.studyplatform;

import android.app.Application;

import com.bilibili.boxing.BoxingMediaLoader;
import com.lzy.okgo.OkGo;
import com.pridato.framework.utilcode.util.SPUtils;
import com.pridato.framework.utilcode.util.Utils;
import com.pridato.studyplatform.service.LocationService;
import com.pridato.studyplatform.util.BoxingGlideLoader;

import org.litepal.LitePal;

public class AppApplication extends Application {
    /**
     * Set by the guide and splash screens: the app was opened by the user, so MainActivity may
     * ask for permissions.
     */
    private static boolean realLaunch;
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        LitePal.initialize(this);
        OkGo.getInstance().init(this);
        BoxingMediaLoader.getInstance().init(new BoxingGlideLoader());
        locationService = new LocationService(getApplicationContext());
    }

    public static SPUtils getSpUtils() {
        return SPUtils.getInstance();
    }

    /**
     * Static, so it returns to false whenever the process restarts.
     */
    public static void setRealLaunch(boolean realLaunch) {
        AppApplication.realLaunch = realLaunch;
    }

    public static boolean isRealLaunch() {
        return realLaunch;
    }
}
