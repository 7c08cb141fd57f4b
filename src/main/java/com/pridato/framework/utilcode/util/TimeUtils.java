/*
 * Returns the current wall-clock time in milliseconds since the epoch.
 */
package com.pridato.framework.utilcode.util;

public final class TimeUtils {
    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
