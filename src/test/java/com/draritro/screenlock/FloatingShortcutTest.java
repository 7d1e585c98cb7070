/*
 * Robolectric tests of the floating shortcut. They cover the switch on the create-shortcut page,
 * the overlay permission round trip, the size and alpha bars, FloatingScreenLockService itself,
 * and the restore after a boot broadcast. ShadowSettings.setCanDrawOverlays sets the permission
 * the code sees, and started and stopped services are read from the application shadow.
 * floatingServiceStarted scans every recorded start, so tests clear the record first when they
 * need to see a new start.
 */
package com.draritro.screenlock;

import static com.draritro.screenlock.TestPages.idle;
import static com.draritro.screenlock.TestPages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.draritro.screenlock.floating.FloatingScreenLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingShortcutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity openPage() {
        return TestPages.openOption(R.id.option_1_house);
    }

    /**
     * The size row, the alpha row and the preview must share the given visibility.
     */
    private static void assertRows(MainActivity activity, int visibility) {
        assertEquals(visibility, activity.findViewById(R.id.viewFloatingSize).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.viewFloatingAlpha).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.imgFloatingPreview).getVisibility());
    }

    /**
     * Returns true if any recorded start names FloatingScreenLockService since the last
     * clearStartedServices.
     */
    private boolean floatingServiceStarted() {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (FloatingScreenLockService.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutOverlayPermissionTheSwitchAsksFirst() {
        // Without the permission, the switch shows a dialog first. On OK it must open the overlay
        // settings screen for this package with request code 1234.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = openPage();
        SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.chkEnableFloatingButton);

        activity.findViewById(R.id.viewEnableFloatingButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        assertEquals(1234, request.requestCode);
        // Nothing may start before the permission result comes back.
        assertFalse(floatingServiceStarted());

        ShadowSettings.setCanDrawOverlays(true);
        // RESULT_OK with the permission granted must turn the switch on, show the rows, start the
        // service and show the toast.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(toggle.isChecked());
        assertEquals("Permisson Granted", ShadowToast.getTextOfLatestToast());
        assertRows(activity, View.VISIBLE);
        assertTrue(floatingServiceStarted());

        ShadowSettings.setCanDrawOverlays(false);
        // A cancel with the permission gone must turn the switch off, store false and hide the
        // rows.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        assertFalse(myApplication.preferences.getBoolean("enableFloatingShortcut", true));
        assertRows(activity, View.GONE);

        // The negative button in the ask dialog must leave everything off.
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(toggle.isChecked());
        assertFalse(myApplication.preferences.getBoolean("enableFloatingShortcut", true));
        assertRows(activity, View.GONE);
    }

    @Test
    public void withPermissionTheSwitchStartsAndStopsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = openPage();
        assertRows(activity, View.GONE);
        activity.findViewById(R.id.chkEnableFloatingButton).performClick();
        assertRows(activity, View.VISIBLE);
        assertTrue(floatingServiceStarted());
        // With the permission already granted no dialog is shown, so getLatestDialog stays null.
        assertNull(ShadowDialog.getLatestDialog());

        // The record is cleared so the check after the second click sees only starts from that
        // click.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.viewEnableFloatingButton).performClick();
        assertRows(activity, View.GONE);
        // Turning the switch off must stop the service by intent, with no new start.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatingScreenLockService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(floatingServiceStarted());
    }

    @Test
    public void sizeAndAlphaBarsSaveAndRestartTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        myApplication.preferences.edit().putBoolean("enableFloatingShortcut", true).commit();
        MainActivity activity = openPage();
        ImageView preview = (ImageView) activity.findViewById(R.id.imgFloatingPreview);
        // The record is cleared after openPage so any start seen below comes from the seek bar
        // change.
        shadowOf(app).clearStartedServices();

        ((SeekBar) activity.findViewById(R.id.seekbarSize)).setProgress(100);
        // Size progress is used as pixels: progress 100 must store floatingsize 100, give a
        // 100-wide preview and start the service again.
        assertEquals(100, myApplication.preferences.getInt("floatingsize", 0));
        assertEquals(100, preview.getLayoutParams().width);
        assertTrue(floatingServiceStarted());

        shadowOf(app).clearStartedServices();
        ((SeekBar) activity.findViewById(R.id.seekbarAlpha)).setProgress(4);
        // Alpha progress is in tenths, so progress 4 must store 0.4 and set the preview's alpha to
        // 0.4.
        assertEquals(0.4f, myApplication.preferences.getFloat("floatingalpha", 1f), 0.001f);
        assertEquals(0.4f, preview.getAlpha(), 0.001f);
        assertTrue(floatingServiceStarted());
    }

    @Test
    public void serviceShowsDragsTapsAndRemovesTheIcon() {
        // The values are stored before the service is built because onCreate reads them.
        myApplication.preferences.edit().putString("shortcuticon", "icn_lock_9")
                .putInt("floatingsize", 120).putFloat("floatingalpha", 0.5f).commit();
        ServiceController<FloatingScreenLockService> controller =
                Robolectric.buildService(FloatingScreenLockService.class).create().startCommand(0, 1);
        FloatingScreenLockService service = controller.get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindowManager = Shadow.extract(windowManager);
        List<View> views = shadowWindowManager.getViews();
        assertEquals(1, views.size());
        ImageView icon = (ImageView) views.get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(R.drawable.icn_lock_9, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0.5f, icon.getAlpha(), 0.001f);
        assertEquals(120, params.width);
        // TYPE_APPLICATION_OVERLAY here means the test runs at API 26 or higher.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The press at (10,10) and move to (60,90) put the window at 50 and 80. The release is 50
        // and 80 pixels from the press, past TAP_SLOP, so no activity may start.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 60, 90);
        touch(icon, MotionEvent.ACTION_UP, 60, 90);
        params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(80, params.y);
        assertNull(shadowOf(app).getNextStartedActivity());

        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        // The release is 2 and 1 pixels from the press, under 10 on both axes, so it counts as a
        // tap.
        touch(icon, MotionEvent.ACTION_UP, 22, 21);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());

        // Destroying the service must remove its only overlay view.
        controller.destroy();
        assertTrue(shadowWindowManager.getViews().isEmpty());
    }

    @Test
    public void afterRebootEnabledShortcutsComeBack() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        myApplication.preferences.edit().putBoolean("enablenotificationshortcut", true)
                .putBoolean("enableFloatingShortcut", true).commit();
        // The broadcast must start notificationActionService with bootCompletedKey as its action.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(notificationActionService.class.getName(), boot.getComponent().getClassName());
        assertEquals(notificationActionService.bootCompletedKey, boot.getAction());

        // The service is driven by hand with the recorded boot intent, and its effects are then
        // awaited.
        Robolectric.buildService(notificationActionService.class, boot).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The test polls with real sleeps, up to 50 times 100 ms, so the restore may finish after
        // startCommand returns.
        for (int i = 0; i < 50 && shadowOf(manager).getNotification(6003) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(manager).getNotification(6003));
        for (int i = 0; i < 50 && !floatingServiceStarted(); i++) {
            Thread.sleep(100);
        }
        assertTrue(floatingServiceStarted());
    }
}
