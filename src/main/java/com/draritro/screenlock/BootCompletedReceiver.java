/*
 * Answers every broadcast it receives by starting notificationActionService tagged with
 * bootCompletedKey. The reboot test shows that service then bringing back notification 6003 and
 * the floating service.
 */
package com.draritro.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * After a reboot, has notificationActionService bring back the notification and floating
 * shortcuts that are enabled.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, notificationActionService.class);
        service.setAction(notificationActionService.bootCompletedKey);
        // From API 26 a start from the background has to be a foreground-service start, and the
        // started service must then call startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
