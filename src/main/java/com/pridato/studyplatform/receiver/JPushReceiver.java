/*
 * Receives JPush broadcasts and routes them by action. Registration ids are stored in preferences.
 * Custom messages and received notifications are parsed from their JSON extra into a local
 * notification, and a tapped push notification opens MainActivity. Tapping the local notification
 * sends a broadcast to NotificationClickReceiver carrying the raw JSON. Context and notification
 * manager are cached per instance, while notifyID is a static counter shared by all instances.
 */
package com.pridato.studyplatform.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utils.Convert;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.entity.JPushMessageEnvent;
import com.pridato.studyplatform.util.NotificationTools;
import com.pridato.studyplatform.ui.MainActivity;

public class JPushReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager = null;
    private Context mContext;//上下文
    /**
     * Pre-incremented twice per shown message, once for the PendingIntent request code and once
     * for the notification id. From 901, the first message uses 902 and 903, so ids start above
     * the 901 that DownloadService uses.
     */
    protected static int notifyID = 901;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Kept from the first broadcast this instance sees, then used by HandlerMessage for the
        // system service, the intent and the PendingIntent.
        if (mContext == null) {
            mContext = context;
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The registration id is written only when the preferences helper exists.
            if (AppApplication.getSpUtils() != null) {
                pushId(bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String EXTRA_MESSAGE = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String EXTRA_EXTRA = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtils.e("EXTRA_MESSAGE: " + EXTRA_MESSAGE);
            LogUtils.e("EXTRA_EXTRA: " + EXTRA_EXTRA);
            HandlerMessage(EXTRA_EXTRA);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.e("通知：ID = " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            String EXTRA_MESSAGE = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String EXTRA_EXTRA = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtils.e("RECEIVED+_EXTRA_MESSAGE: " + EXTRA_MESSAGE);
            LogUtils.e("RECEIVED+_EXTRA_EXTRA: " + EXTRA_EXTRA);
            // Received notifications are handled like custom messages, so each one also posts a
            // local notification built from the same JSON extra.
            HandlerMessage(EXTRA_EXTRA);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//用户点击打开了通知
            LogUtils.e("用户点击通知");
            String EXTRA_MESSAGE = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String EXTRA_EXTRA = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtils.e("EXTRA_MESSAGE: " + EXTRA_MESSAGE);
            LogUtils.e("EXTRA_EXTRA: " + EXTRA_EXTRA);
            // The whole push bundle is forwarded. FLAG_ACTIVITY_NEW_TASK is needed because a
            // receiver context is not an Activity, and CLEAR_TOP brings an existing MainActivity
            // forward by clearing activities above it.
            Intent i = new Intent(context, MainActivity.class);  //自定义打开的界面
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.e("富媒体推送CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.e("连接状态改变，当前状态：" + connected);
            // On reconnect the id is re-read from the SDK and stored again; an empty id is
            // skipped.
            if (connected) {
                String regId = JPushInterface.getRegistrationID(context);
                if (!TextUtils.isEmpty(regId)) {
                    pushId(regId);
                    LogUtils.e("极光ID：" + regId);
                }
            }

        } else {
            LogUtils.e("Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 获取信息并显示
     */
    private void HandlerMessage(String EXTRA_EXTRA) {
        // A null or empty extra produces no notification. A parse failure is logged and also
        // yields none, since messageEvent stays null.
        if (TextUtils.isEmpty(EXTRA_EXTRA)) {
            LogUtils.e("message===空");
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        JPushMessageEnvent messageEvent = null;
        try {
            messageEvent = Convert.fromJson(EXTRA_EXTRA, JPushMessageEnvent.class);
        } catch (Exception e) {
            LogUtils.e("messageEnvent---->Exception");
        }
        if (messageEvent == null) {
            return;
        }
        Intent i = new Intent(mContext, NotificationClickReceiver.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("tubaoziNotificationClickReceiver");
        i.putExtra("STUDY_MESSAGEDATA", EXTRA_EXTRA);
        i.putExtra("MessageType", 10);
        // A distinct request code per message keeps FLAG_UPDATE_CURRENT from overwriting the
        // STUDY_MESSAGEDATA extra of an earlier notification that is still shown.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, ++notifyID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        LogUtils.e("HandlerMessage");
        NotificationTools.getInstance(mContext, notificationManager)
                .ShowNotification(messageEvent.getTitle(), messageEvent.getContent(), ++notifyID, contentIntent);
    }

    /**
     * 推送ID
     */
    private void pushId(String regId) {
        // Stores the id under the STUDY_REGID key, replacing any earlier value.
        if (!TextUtils.isEmpty(regId)) {
            LogUtils.e("极光ID：" + regId);
            AppApplication.getSpUtils().put("STUDY_REGID", regId);
        }
    }

}
