/*
 * Exposes native actions to web pages through the dsbridge JavaScript bridge; each method gets the
 * page's argument as modifyDate. Methods that take a CompletionHandler answer the page through it,
 * either at once or later inside MainActivity. Many methods cast context to Activity or
 * MainActivity, so they work only when the bridge is built with such a context. Pages are opened
 * for result with request code 111, and session data and the registration id are kept in the app's
 * shared preferences.
 */
package com.pridato.studyplatform.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pridato.framework.subutil.util.GsonUtils;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.entity.TargetEntiy;
import com.pridato.studyplatform.ui.MainActivity;
import com.pridato.studyplatform.ui.VideoActivity;
import com.pridato.studyplatform.ui.WebActivity;
import com.pridato.studyplatform.util.AppUtil;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    /**
     * 0 means no back press is pending; otherwise it holds the time of the first press in
     * milliseconds.
     */
    private long timeDValue = 0;


    protected static int notifyID = 1201;
    private Context context;
    private NotificationManager notificationManager = null;

    public JsApi(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void BackDesktop(Object modifyDate) {
        // Double press to exit: after a hint at time t, a press 800 ms later gives 800 < 1500 and
        // finishes the activity; a press 2000 ms later shows the hint again and resets to 0, so
        // the next press starts over.
        if (timeDValue==0){
            ToastUtils.showShort(context.getResources().getString(R.string.exit_hint));
            timeDValue=System.currentTimeMillis();
        }else{
            timeDValue = System.currentTimeMillis() - timeDValue;
            if (timeDValue >= 1500) {
                ToastUtils.showShort(context.getResources().getString(R.string.exit_hint));
                timeDValue = 0;
            } else {
                ((MainActivity) context).finish();
            }
        }

    }
    @JavascriptInterface
    public void AndroidBackPage(Object modifyDate) {
        ((Activity) context).finish();
    }

    @JavascriptInterface
    public void setLoaded(Object modifyDate) {
        ((MainActivity) context).dismissXProgerssDialog();
        ((MainActivity) context).setLoaded(true);
    }

    @JavascriptInterface
    public void toWebPage(Object modifyDate) {
        // The argument must be a String, or the cast throws ClassCastException.
        String webUrl = (String) modifyDate;
        LogUtils.e(webUrl);
        Intent intent = new Intent(context, WebActivity.class);
        // The page URL goes to WebActivity under "link". The result comes back with request code
        // 111.
        intent.putExtra("link", webUrl);
        ((Activity) context).startActivityForResult(intent, 111);
    }

    @JavascriptInterface
    public void toVideoPage(Object modifyDate) {
        // The course info is only logged; the intent carries no extras.
        String courseInfo = (String) modifyDate;
        LogUtils.e(courseInfo);
        Intent intent = new Intent(context, VideoActivity.class);
        ((Activity) context).startActivityForResult(intent, 111);
    }

    @JavascriptInterface
    public void nativeCallPhone(Object modifyDate, CompletionHandler<String> handler) {
        String phone = (String) modifyDate;
        LogUtils.e(phone);
        AppUtil.call(phone, (Activity) context);
        // Completes with no value just after starting the call action.
        handler.complete();
    }

    @JavascriptInterface
    public void toNativePage(Object modifyDate, CompletionHandler<String> handler) {
        String targetInfo = (String) modifyDate;
        LogUtils.e(targetInfo);
        TargetEntiy targetItem = GsonUtils.fromJson(targetInfo, TargetEntiy.class);
        // Actions other than "video" open nothing, but the page is still answered.
        if (targetItem.getAction().equals("video")) {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("courseId", targetItem.getParams().getCourseId());
            intent.putExtra("childId", targetItem.getParams().getChildId());
            intent.putExtra("parentId", targetItem.getParams().getParentId());
            intent.putExtra("childIndex", targetItem.getParams().getChildIndex());
            ((Activity) context).startActivityForResult(intent, 111);
        }
        handler.complete();
    }

    @JavascriptInterface
    public void getLocation(Object modifyDate, CompletionHandler<String> handler) {
        LogUtils.e("getLocation1111");
        ((MainActivity) context).getLocation(handler);
    }

    @JavascriptInterface
    public void getDeviceId(Object modifyDate, CompletionHandler<String> handler) {
        LogUtils.e(AppApplication.getSpUtils().getString("STUDY_REGID"));
        // Answers with the stored registration id read from shared preferences.
        handler.complete(AppApplication.getSpUtils().getString("STUDY_REGID"));
    }

    @JavascriptInterface
    public void getOpenId(Object modifyDate, CompletionHandler<String> handler) {
        ((MainActivity) context).WxLogin(handler);
    }

    @JavascriptInterface
    public void postSessionId(Object modifyDate, CompletionHandler<String> handler) {
        // Stores the page's session id so native code can read it later.
        AppApplication.getSpUtils().put("STUDY_USER_SESSIONID",(String) modifyDate);
        handler.complete();
    }

    @JavascriptInterface
    public void postFlag(Object modifyDate, CompletionHandler<String> handler) {
        String flag = (String) modifyDate;
        LogUtils.e(flag);
        ((MainActivity) context).setScreenEnable(flag);
        handler.complete();
    }
}
