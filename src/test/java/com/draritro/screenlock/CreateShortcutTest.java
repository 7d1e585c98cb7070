/*
 * Robolectric tests of the create-shortcut page, opened through TestPages.openOption with
 * option_1_house. They cover pinning a launcher shortcut, the install broadcast on older systems,
 * the label dialog, the icon picker and the ongoing notification shortcut. Results are read from
 * the shadows of ShortcutManager, NotificationManager, the toast and the latest dialog, and from
 * preferences, not from the page's fields. Where a test needs a starting state, preferences are
 * written before openPage.
 */
package com.draritro.screenlock;

import static com.draritro.screenlock.TestPages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateShortcutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity openPage() {
        return TestPages.openOption(R.id.option_1_house);
    }

    /**
     * A depth-first search that returns root if it matches, else the first match among the
     * children in order, or null when there is none. It reaches views inside dialogs without
     * needing their ids.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog latestDialog() {
        // ShadowDialog records the last dialog shown, and the cast fails if that dialog is not a
        // support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Notification shortcutNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The tests expect the notification shortcut under id 6003; null means it is not posted.
        return shadowOf(manager).getNotification(6003);
    }

    @Test
    public void createShortcutPinsLauncherShortcutThatLocks() {
        MainActivity activity = openPage();
        activity.findViewById(R.id.viewCreateShortcut).performClick();
        assertEquals(app.getString(R.string.txt_shortcutcreated), ShadowToast.getTextOfLatestToast());

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Screen Lock", pinned.get(0).getShortLabel().toString());
        assertEquals(ScreenLockActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        // With no icon chosen, the pinned shortcut uses ic_launcher.
        assertEquals(R.drawable.ic_launcher, pinned.get(0).getIcon().getResId());
        // The "Result received" toast is checked only after idle(100), so it may come from a later
        // step than the click itself.
        idle(100);
        assertTrue(ShadowToast.showedToast("Result received"));

        activity.findViewById(R.id.viewCreateShortcut).performClick();
        // A second click pins another shortcut instead of reusing the first, so two clicks give
        // two pinned shortcuts.
        assertEquals(2, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void olderLaunchersGetTheInstallShortcutBroadcast() {
        MainActivity activity = openPage();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 24 so the page takes its pre-API-26 path. The finally block
        // restores the real value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            activity.findViewById(R.id.viewCreateShortcut).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals("Screen Lock", broadcast.getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME).toString());
        Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ScreenLockActivity.class.getName(), target.getComponent().getClassName());
        // On that path nothing is pinned through ShortcutManager, yet the same success toast is
        // shown.
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
        assertEquals(app.getString(R.string.txt_shortcutcreated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labelDialogOkSavesAndReposts_CancelKeeps() {
        // With the notification shortcut on, saving a label must also repost notification 6003
        // with the new title.
        myApplication.preferences.edit().putBoolean("enablenotificationshortcut", true).commit();
        MainActivity activity = openPage();
        TextView label = (TextView) activity.findViewById(R.id.txtPreviewLabel);

        activity.findViewById(R.id.viewLabel).performClick();
        EditText field = find(latestDialog().getWindow().getDecorView(), EditText.class);
        // The field opens with the whole default label selected, from 0 to 11 for "Screen Lock",
        // so typing replaces it.
        assertEquals(0, field.getSelectionStart());
        assertEquals("Screen Lock".length(), field.getSelectionEnd());
        field.setText("Night");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Night", label.getText().toString());
        assertEquals("Night", myApplication.preferences.getString("shortcutlabel", null));
        assertEquals("Night", shortcutNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The label text view opens the same dialog as the viewLabel row.
        label.performClick();
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("Day");
        // Cancel must leave both the label view and the stored label at "Night".
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals("Night", label.getText().toString());
        assertEquals("Night", myApplication.preferences.getString("shortcutlabel", null));
    }

    @Test
    public void iconPickerShowsEveryIconAndSavesThePick() {
        MainActivity activity = openPage();
        activity.findViewById(R.id.viewSelectIcon).performClick();
        idle(100);
        AlertDialog dialog = latestDialog();
        GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
        // 32 icons in 4 columns make 8 rows.
        assertEquals(32, grid.getAdapter().getCount());
        assertEquals(4, grid.getNumColumns());
        // getView is called directly with a null convertView, so a fresh cell is built, and
        // position 5 must map to icn_lock_7.
        ImageView cell = (ImageView) grid.getAdapter().getView(5, null, grid);
        assertEquals(R.drawable.icn_lock_7, shadowOf(cell.getDrawable()).getCreatedFromResId());

        // A cell click must store the drawable's resource name rather than its id, update both
        // previews and close the dialog.
        grid.performItemClick(cell, 5, 5);
        ImageView preview = (ImageView) activity.findViewById(R.id.imgPreviewIcon);
        ImageView floatingPreview = (ImageView) activity.findViewById(R.id.imgFloatingPreview);
        assertEquals(R.drawable.icn_lock_7, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icn_lock_7, shadowOf(floatingPreview.getDrawable()).getCreatedFromResId());
        assertEquals("icn_lock_7", myApplication.preferences.getString("shortcuticon", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationShortcutTurnsOnAndOffAndIsRestored() {
        // The label is stored before the page opens, and the posted notification must carry it as
        // its title.
        myApplication.preferences.edit().putString("shortcutlabel", "Lock now").commit();
        MainActivity activity = openPage();
        SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.chkEnableNotification);
        // Clicking the row, not the switch itself, must toggle the switch.
        activity.findViewById(R.id.viewEnableNotification).performClick();
        assertTrue(toggle.isChecked());
        Notification notification = shortcutNotification();
        assertEquals("Lock now", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // getSavedIntent returns the intent inside the PendingIntent, which must open
        // ScreenLockActivity when the notification is tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScreenLockActivity.class.getName(), tap.getComponent().getClassName());

        // A second openPage builds a new page, and that page must read the switch state back from
        // preferences.
        SwitchCompat restored = (SwitchCompat) openPage().findViewById(R.id.chkEnableNotification);
        assertTrue(restored.isChecked());

        restored.performClick();
        // The read defaults to true, so only a stored false passes.
        assertFalse(myApplication.preferences.getBoolean("enablenotificationshortcut", true));
        assertNull(shortcutNotification());
    }
}
