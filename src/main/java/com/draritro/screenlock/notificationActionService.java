/*
 * A service that handles one action from its start intent on a worker thread and then stops
 * itself. On Android O and later it first moves to the foreground with an empty notification on a
 * fixed channel id. The only action handled is the boot-completed key, which refreshes the
 * notification shortcut and restarts the floating service through CreateShortcutFragment. The
 * running flag is shared between the main thread and the worker, and onDestroy clears it so a
 * worker that has not yet begun skips its work. START_NOT_STICKY means the system does not
 * recreate the service after killing it.
 */
package com.draritro.screenlock;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class notificationActionService extends Service {
    public static String bootCompletedKey = "KEY_EXECUTE_BOOT_COMPLETED";
    SharedPreferences preferences;
    /**
     * Set again on each start and cleared in onDestroy. The worker reads it before acting.
     */
    private boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "com.draritro.screenlock.screenlock")
                    .setContentTitle("").setContentText("").build();
            // On O and later, a service started in the background must call startForeground, and
            // this call uses a fixed notification id.
            startForeground(98834, notification);
        }

        running = true;

        new Thread(new ServiceWorker(intent, startId)).start();
        // Assigned after the worker has started, and the worker does not read it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return START_NOT_STICKY;
    }

    private class ServiceWorker implements Runnable {
        Intent intent;
        int startId;

        ServiceWorker(Intent intent, int startId) {
            this.intent = intent;
            this.startId = startId;
        }

        public void handleAction(Context context, Intent intent) {
            String action = intent.getAction();

            // The action is compared to the boot-completed key without regard to case. Any other
            // action does nothing before the service stops.
            if (action.equalsIgnoreCase(bootCompletedKey)) {
                CreateShortcutFragment.updateNotificationShortcut(context);
                CreateShortcutFragment.restartFloatingService(context);
            }
        }

        @Override
        public void run() {
            try {

                // The body runs at most once, and not at all once onDestroy has cleared running.
                while (running) {

                    handleAction(getApplicationContext(), intent);
                    break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Stops the service in every case, including after an exception, unless a newer
                // start is still to be handled.
                stopSelf(startId);
            }
        }
    }
}
