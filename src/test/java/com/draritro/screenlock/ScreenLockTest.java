/*
 * Drives ScreenLockActivity, ScreenLockSecondActivity and two MainActivity option pages under
 * Robolectric. Device-admin state is set through the DevicePolicyManager shadow, and locking is
 * read back from KeyguardManager.isDeviceLocked. Each lock test first stores an animation index in
 * myApplication.preferences and then starts the lock activity. TestPages.idle advances the paused
 * main looper so that delayed hand-offs and lock calls actually run. Every no-admin path must end
 * in the same request, which assertAsksForAdmin checks.
 */
package com.draritro.screenlock;

import static com.draritro.screenlock.TestPages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritro.screenlock.admin.myadmin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {

    /**
     * These are rebuilt from the test application before every test, so no admin is active unless
     * a test sets one on the policy manager shadow.
     */
    private Context context;
    private ComponentName admin;
    private DevicePolicyManager policyManager;
    private KeyguardManager keyguard;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This must equal the component the activities put in EXTRA_DEVICE_ADMIN;
        // assertAsksForAdmin compares against it and the settings test passes it to isAdminActive.
        admin = new ComponentName(context, myadmin.class);
        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * The commit writes synchronously, so onCreate reads the new index. setup() runs create, start
     * and resume, so the activity's start-up lock decision has already been made when this
     * returns.
     */
    private Activity startLock(int animation, String action) {
        myApplication.preferences.edit().putInt("lockanimation", animation).commit();
        return Robolectric.buildActivity(ScreenLockActivity.class, new Intent(action)).setup().get();
    }

    /**
     * Checks the no-admin outcome: an ACTION_ADD_DEVICE_ADMIN request for result with code 1, the
     * device still unlocked, and the activity left open so the result can be delivered to it.
     */
    private void assertAsksForAdmin(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(1, request.requestCode);
        assertFalse(keyguard.isDeviceLocked());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shortcutLocksAtOnceWithAdmin() {
        // The admin is made active before the activity is built, so index 0, with no animation,
        // locks and finishes during setup.
        shadowOf(policyManager).setActiveAdmin(admin);
        Activity activity = startLock(0, Intent.ACTION_MAIN);
        assertTrue(keyguard.isDeviceLocked());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAdminItAsksAndToastsTheResult() {
        Activity activity = startLock(0, Intent.ACTION_MAIN);
        assertAsksForAdmin(activity);
        Intent request = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // receiveResult delivers straight to onActivityResult. The same request is reused so that
        // the OK and CANCELED toasts are each checked against the latest toast in turn.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(context.getString(R.string.txt_adminenable), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.txt_adminfailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void animationPlaysThenSecondActivityLocks() {
        shadowOf(policyManager).setActiveAdmin(admin);
        // With a non-zero index there is a hand-off. After 20 ms the first activity has started
        // ScreenLockSecondActivity with the rotation enter transition and is finishing.
        Activity first = startLock(7, Intent.ACTION_MAIN);
        idle(20);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ScreenLockSecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.lock_rotation_in, shadowOf(first).getPendingTransitionEnterAnimationResourceId());
        assertTrue(first.isFinishing());

        // The lock in the second activity is delayed: the device is still unlocked at 1000 ms and
        // is locked, with the activity finishing, by 1300 ms.
        Activity second = Robolectric.buildActivity(ScreenLockSecondActivity.class, next).setup().get();
        idle(1000);
        assertFalse(keyguard.isDeviceLocked());
        idle(300);
        assertTrue(keyguard.isDeviceLocked());
        assertTrue(second.isFinishing());
    }

    @Test
    public void secondActivityAsksForAdminWhenOff() {
        // This starts with no intent and no active admin. After the same delay, the activity must
        // ask for admin instead of locking.
        Activity second = Robolectric.buildActivity(ScreenLockSecondActivity.class).setup().get();
        idle(1300);
        assertAsksForAdmin(second);
    }

    @Test
    public void previewRunsBothPathsWithoutLocking() {
        shadowOf(policyManager).setActiveAdmin(admin);
        // A PREVIEW action with index 0 finishes straight away, even though an admin is active.
        assertTrue(startLock(0, "PREVIEW").isFinishing());

        Activity first = startLock(3, "PREVIEW");
        idle(20);
        Intent next = shadowOf(first).getNextStartedActivity();
        // The PREVIEW action has to be carried over to the second activity.
        assertEquals("PREVIEW", next.getAction());
        Activity second = Robolectric.buildActivity(ScreenLockSecondActivity.class, next).setup().get();
        idle(1300);
        assertTrue(second.isFinishing());
        // This single check after both runs covers the immediate preview and the delayed one,
        // because neither may lock.
        assertFalse(keyguard.isDeviceLocked());
    }

    @Test
    public void settingsFeedbackMakesEachLockVibrateAndPlayTheChosenTone() {
        shadowOf(policyManager).setActiveAdmin(admin);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // addMediaInfo registers this URI with a 500 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play it rather than fail on an unknown source.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player shadow the app creates, so the most recent one can be inspected
        // after the second lock.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        // Baseline: with the default settings a lock neither vibrates nor creates a player.
        startLock(0, Intent.ACTION_MAIN);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(players.isEmpty());

        // Vibration and sound are switched on in the settings page. The sound-path row only
        // becomes visible once sound is on, and clicking it opens the system ringtone picker.
        MainActivity activity = TestPages.openOption(R.id.option_2_house);
        activity.findViewById(R.id.viewVibrate).performClick();
        activity.findViewById(R.id.viewPlaySound).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewSoundPath).getVisibility());
        activity.findViewById(R.id.viewSoundPath).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(9606, picker.requestCode);
        // Returning the tone as EXTRA_RINGTONE_PICKED_URI must store its string form under
        // soundpath.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), myApplication.preferences.getString("soundpath", null));

        startLock(0, Intent.ACTION_MAIN);
        // The next lock vibrates for 100 ms, and the newest player has the stored tone as its
        // source and is playing.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        ShadowMediaPlayer played = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(context, tone), played.getDataSource());
        assertTrue(played.isReallyPlaying());
    }

    @Test
    public void createShortcutPageAsksForAdminAndHidesRowOnceOn() {
        // The create-shortcut page shows the admin row while no admin is active, and a click on it
        // requests admin with code 1.
        MainActivity activity = TestPages.openOption(R.id.option_1_house);
        View row = activity.findViewById(R.id.viewDeviceAdmin);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(1, request.requestCode);

        // The shadow admin is activated before the result arrives, so the page sees an active
        // admin when it handles the result: it hides the row and shows the enable toast.
        shadowOf(policyManager).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(context.getString(R.string.txt_adminenable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsPageActivatesAndDeactivatesAdmin() {
        MainActivity activity = TestPages.openOption(R.id.option_2_house);
        // This text toggles between the activate message and a text ending in the deactivate
        // message.
        TextView adminText = (TextView) activity.findViewById(R.id.txtDeviceAdmin);
        assertEquals(context.getString(R.string.txt_activatemessage), adminText.getText().toString());
        activity.findViewById(R.id.viewDeviceAdmin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());

        shadowOf(policyManager).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(adminText.getText().toString().endsWith(context.getString(R.string.txt_deactivatemessage)));

        // Once an admin is active, the same row removes it directly without a new request and
        // restores the activate text.
        activity.findViewById(R.id.viewDeviceAdmin).performClick();
        assertFalse(policyManager.isAdminActive(admin));
        assertEquals(context.getString(R.string.txt_activatemessage), adminText.getText().toString());
    }

    @Test
    public void animationSpinnerStoresChoiceAndShowsPreview() {
        MainActivity activity = TestPages.openOption(R.id.option_2_house);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerAnimation);
        View preview = activity.findViewById(R.id.imgPreview);
        // With 26 entries, index 0 means no animation: the preview stays hidden until a non-zero
        // choice is made.
        assertEquals(26, spinner.getCount());
        assertEquals(View.GONE, preview.getVisibility());

        spinner.setSelection(12);
        // The idle gives the spinner's selection callback time to run before the preference and
        // the preview are read.
        idle(100);
        assertEquals(12, myApplication.preferences.getInt("lockanimation", 0));
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview image starts ScreenLockActivity with the PREVIEW action, which
        // previewRunsBothPathsWithoutLocking drives end to end.
        preview.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("PREVIEW", started.getAction());

        spinner.setSelection(0);
        idle(100);
        // The fallback here is -1, so a result of 0 proves that 0 was actually written and not
        // just returned as the default.
        assertEquals(0, myApplication.preferences.getInt("lockanimation", -1));
        assertEquals(View.GONE, preview.getVisibility());
    }
}
