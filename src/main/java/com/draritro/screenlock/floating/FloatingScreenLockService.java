/*
 * A started service that adds one ImageView as an overlay window in onCreate and removes it in
 * onDestroy, so the icon lives exactly as long as the service. The icon, size and alpha are read
 * once in onCreate, so a changed setting shows only after the service is created again. The touch
 * listener keeps its own press position and moves the window by the finger's raw offset from it. A
 * release near the press point starts ScreenLockActivity in a new task.
 */
package com.draritro.screenlock.floating;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.draritro.screenlock.CreateShortcutFragment;
import com.draritro.screenlock.ScreenLockActivity;
import com.draritro.screenlock.myApplication;

/**
 * Shows the chosen shortcut icon over other apps while it runs, at the saved "floatingsize" and
 * "floatingalpha". Dragging moves the icon; a tap locks the screen through ScreenLockActivity.
 */
public class FloatingScreenLockService extends Service {

    /**
     * A move shorter than this, in pixels, still counts as a tap.
     */
    private static final int TAP_SLOP = 10;

    private WindowManager windowManager;
    private ImageView floatingIcon;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The same defaults as the create-shortcut page: launcher icon, launcher icon size, opaque.
        int iconResourceId = CreateShortcutFragment.shortcutIconResId(this);
        // getLauncherLargeIconSize is in pixels, so by default the window matches a launcher icon
        // on this screen.
        int launcherIconSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        int size = myApplication.preferences.getInt("floatingsize", launcherIconSize);

        floatingIcon = new ImageView(this);
        floatingIcon.setImageResource(iconResourceId);
        floatingIcon.setAlpha(myApplication.preferences.getFloat("floatingalpha", 1f));

        // The window is size by size pixels. TYPE_APPLICATION_OVERLAY is required for overlays
        // from API 26 and TYPE_PHONE is used below that. FLAG_NOT_FOCUSABLE leaves key input to
        // the app underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left of the
        // screen, which the drag code sets directly.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        floatingIcon.setOnTouchListener(new View.OnTouchListener() {
            // These hold the window position and the raw finger position at ACTION_DOWN. Every
            // move is measured from them, not from the previous move event, so rounding never
            // builds up.
            private int startX, startY;
            private float touchX, touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: pressed at raw (10,10) with the window at (0,0), then moved to
                        // (60,90), gives x = 0 + 50 = 50 and y = 0 + 80 = 80.
                        params.x = startX + (int) (event.getRawX() - touchX);
                        params.y = startY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(floatingIcon, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only the offset from the press point is checked, so a drag that ends
                        // within 10 pixels of where it began also counts as a tap. For example, a
                        // press at (20,20) and a release at (22,21) give offsets of 2 and 1, both
                        // under TAP_SLOP, and the screen locks.
                        if (Math.abs(event.getRawX() - touchX) < TAP_SLOP && Math.abs(event.getRawY() - touchY) < TAP_SLOP) {
                            Intent intent = new Intent(FloatingScreenLockService.this, ScreenLockActivity.class);
                            // A service has no task of its own, so starting an activity from it
                            // needs FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed, and the window keeps the
                // last position set by a move.
                return false;
            }
        });
        windowManager.addView(floatingIcon, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from API 26, so it has to enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "com.draritro.screenlock.screenlock")
                    .setContentTitle("").setContentText("").build();
            startForeground(98835, notification);
        }
        // START_STICKY asks the system to create the service again after it is killed, and
        // onCreate then puts the icon back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without removeView, the overlay window would stay on screen after the service ends.
        windowManager.removeView(floatingIcon);
        super.onDestroy();
    }
}
