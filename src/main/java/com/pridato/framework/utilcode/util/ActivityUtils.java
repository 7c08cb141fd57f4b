package com.pridato.framework.utilcode.util;

import android.content.Intent;

public final class ActivityUtils {
    /** Starts it from the application, in a new task. */
    public static void startActivity(Intent intent) {
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
