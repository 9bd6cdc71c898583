package com.dalvevan.beluga.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvevan.beluga.service.ShowPushNotificationTask;

/**
 * Receives the alarm that ShowPushNotificationTask.showNotification arms, and runs the push task
 * again.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ShowPushNotificationTask.restart(context);
    }
}
