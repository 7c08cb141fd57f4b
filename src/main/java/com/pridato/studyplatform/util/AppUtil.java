/*
 * Static helpers for screen shape, app version checks, phone dialing, stream reading, opening a
 * file in another app and time formatting. The only shared state is the two flags that cache the
 * screen-shape result. The methods need no order of calls, and the ones that touch the system take
 * a Context or Activity from the caller.
 */
package com.pridato.studyplatform.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pridato.framework.utilcode.util.ActivityUtils;
import com.pridato.framework.utilcode.util.PhoneUtils;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.studyplatform.tools.FileManage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {


    /**
     * Set on the first isAllScreenDevice call so later calls return the cached answer without
     * measuring the display again; volatile so other threads see the cached pair.
     */
    private static volatile boolean mHasCheckAllScreen;

    private static volatile boolean mIsAllScreenDevice;

    /**
     * 是否为全面屏
     */
    public static boolean isAllScreenDevice(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // The cache is marked before measuring, so the early false return below for old API levels
        // is cached as well.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // 低于 API 21的，都不会是全面屏。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width, height;
            // Ordering the sides as short and long makes the result the same in portrait and
            // landscape.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            // For example, a 1080 by 2160 display gives 2160 / 1080 = 2.0, which counts as
            // all-screen, while 1080 by 1920 gives about 1.78, which does not.
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }


    /**
     * @return true 有新版本 ,false 没有
     */
    public static boolean compareVersion(String version, Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersionName = packageInfo.versionName;
        // Both versions are compared part by part as integers, a missing part counting as 0. For
        // example, "1.2.3" against "1.2.2" gives 3 − 2 = 1, and "1.1" against "1.0.9" gives 1, so
        // the result is true. A part that is not digits makes parseInt throw NumberFormatException.
        String[] remote = version.split("\\."), local = currentVersionName.split("\\.");
        int code = 0;
        for (int i = 0; code == 0 && i < Math.max(remote.length, local.length); i++) {
            code = (i < remote.length ? Integer.parseInt(remote[i]) : 0) - (i < local.length ? Integer.parseInt(local[i]) : 0);
        }
        // Only a strictly newer remote version returns true; equal versions such as "2.0" and
        // "2.0.0" leave code at 0 and return false.
        if (code > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 拨打电话
     **/
    public static void call(String phone, Activity activity) {

        RxPermissions rxPermissions = new RxPermissions(activity);

        // The dialer is reached only after the CALL_PHONE runtime permission is granted; a refusal
        // shows a short toast and does nothing else.
        rxPermissions
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(granted -> {
                    if (granted) {
                        PhoneUtils.dial(phone);
                    } else {
                        ToastUtils.showShort("没有权限");
                    }
                });
    }

    /**
     * InputStream转Byte
     */
    public static byte[] InputStreamToByte(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        int rc = 0;
        // Reads one byte per call until read returns -1 at the end of the stream; inStream is not
        // closed here, so the caller still owns it.
        while ((rc = inStream.read()) != -1) {
            swapStream.write(rc);
        }
        byte[] Databyte = swapStream.toByteArray();
        swapStream.close();
        return Databyte;
    }

    /**
     * 用可以打开该类型文件的应用打开文件
     */
    public static void excludeQQSend(Context context, File file) {
        String mimeType = MyIntent.getMIMEType(file);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        viewIntent.setDataAndType(FileManage.file2Uri(file), mimeType);
        // Asks the package manager which activities can view this URI and type; if there are none,
        // a long toast is shown and nothing is started.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(viewIntent, 0);
        if (resInfo.size() > 0) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo resolveInfo : resInfo) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileManage.file2Uri(file), mimeType);
                intent.setPackage(resolveInfo.activityInfo.packageName);
                targetedShareIntents.add(intent);
            }
            if (targetedShareIntents.size() == 0) {
                Toast.makeText(context, "没有可以打开该类型的程序", Toast.LENGTH_SHORT).show();
            } else {
                ActivityUtils.startActivity(viewIntent);
            }
        } else {
            ToastUtils.showLong("没有响应该类型文件的APP,请前往应用商店下载");
        }
    }

    /**
     * Turns a count of seconds into mm:ss below one hour and hh:mm:ss from one hour on; zero or
     * negative gives "00:00". For example, 75 gives "01:15". 3725 gives 62 minutes, which is 1
     * hour and 2 minutes, and 3725 − 3600 − 120 = 5 seconds, so the result is "01:02:05".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // From 100 hours, that is from 360000 seconds, the text is capped at "99:59:59".
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero; other values, including negatives, are printed as they are,
     * so 7 gives "07" and -5 gives "-5".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
}
