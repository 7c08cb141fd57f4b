/*
 * Handles taps on the local push notifications built by JPushReceiver. It opens MainActivity with
 * MessageType 10 and the raw STUDY_MESSAGEDATA JSON copied from the broadcast.
 */
package com.pridato.studyplatform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridato.studyplatform.ui.MainActivity;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Notification", "点击  MessageType=" + intent.getIntExtra("MessageType", 0));
        Message(context, intent);
    }

    //公告
    private void Message(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("MessageType", 10);
        notificationIntent.putExtra("STUDY_MESSAGEDATA", intent.getStringExtra("STUDY_MESSAGEDATA"));
        // Starting an activity from a receiver context requires a new task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //必须要加才行
        context.startActivity(notificationIntent);
    }
}
