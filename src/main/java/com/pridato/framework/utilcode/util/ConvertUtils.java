/*
 * Converts sizes for display: dp to pixels by the system display density, and byte counts to a
 * two-decimal string with a binary unit.
 */
package com.pridato.framework.utilcode.util;

import android.content.res.Resources;

import java.util.Locale;

public final class ConvertUtils {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** e.g. 1536 -> "1.50KB". */
    public static String byte2FitMemorySize(long byteNum) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = byteNum;
        int i = 0;
        // Division stops at GB, so 5 TB prints as 5120.00GB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[i]);
    }
}
