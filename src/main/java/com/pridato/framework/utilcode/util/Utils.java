package com.pridato.framework.utilcode.util;

import android.app.Application;

/** Holds the application for the other utilities; the application calls init first. */
public final class Utils {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
