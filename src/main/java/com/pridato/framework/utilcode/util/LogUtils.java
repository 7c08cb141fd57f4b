/*
 * Joins any number of values with single spaces and logs them as one error line under the tag
 * LogUtils.
 */
package com.pridato.framework.utilcode.util;

import android.util.Log;

public final class LogUtils {
    public static void e(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object o : contents) sb.append(sb.length() == 0 ? "" : " ").append(o);
        Log.e("LogUtils", sb.toString());
    }
}
