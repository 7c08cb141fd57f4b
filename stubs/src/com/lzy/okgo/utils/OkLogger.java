// Stands in for OkGo's logger.
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    public static void w(String msg) {
        Log.w("OkGo", msg);
    }
}
