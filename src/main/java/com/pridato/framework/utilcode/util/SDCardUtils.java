/*
 * Checks whether external storage is mounted and, only then, gives its absolute root path.
 */
package com.pridato.framework.utilcode.util;

import android.os.Environment;

public final class SDCardUtils {
    public static boolean isSDCardEnableByEnvironment() {
        // Any other state, read-only included, counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The external storage root, "" when it is not mounted. */
    public static String getSDCardPathByEnvironment() {
        return isSDCardEnableByEnvironment() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
    }
}
