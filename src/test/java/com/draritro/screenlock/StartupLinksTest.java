/*
 * Checks MainActivity's start-up prompts and the outbound links on its pages. Whether a prompt
 * returns depends only on the flags it writes to myApplication.preferences, so each prompt is
 * driven across repeated launches within one test. Dialogs are picked out of ShadowDialog's shown
 * list, and every click is followed by a looper idle. Links are read back from the activity's
 * queue of started intents, one per click and in click order, and chooser wrappers are unwrapped
 * for share and mail.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupLinksTest {

    /**
     * Prefix of every store link asserted here; the app's own page appends its package name to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Unlike TestPages.launchQuietly, this presets no flags, so all start-up prompts are live.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The shown dialog that holds viewId, or null.
     */
    private static AlertDialog dialogWith(int viewId) {
        // The shown list can still hold dialogs from earlier launches that were dismissed, so
        // isShowing narrows the search to current ones.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The shown dialog with this message, or null.
     */
    private static AlertDialog ratePrompt(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog built around a custom view may have no message view, hence the null check
            // before comparing text.
            TextView text = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle lets the button handler's posted work and the dismissal run before the test
        // goes on.
        idle(100);
    }

    private static String nextUrl(Activity activity) {
        // Each call consumes one intent from the shadow's queue and asserts that it is
        // ACTION_VIEW.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    private static Intent nextChosen(Activity activity) {
        // Share and mail are wrapped in a chooser, so the intent the app built is the EXTRA_INTENT
        // inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void noteDialogShowsUntilItsSkipBoxIsTicked() {
        launch();
        // The first OK, with the box unticked, leaves the note enabled, so the note appears again
        // on the next launch.
        click(dialogWith(R.id.skip), DialogInterface.BUTTON_POSITIVE);

        launch();
        AlertDialog note = dialogWith(R.id.skip);
        ((CheckBox) note.findViewById(R.id.skip)).setChecked(true);
        click(note, DialogInterface.BUTTON_POSITIVE);
        assertFalse(myApplication.preferences.getBoolean("isShowNote", true));

        launch();
        assertNull(dialogWith(R.id.skip));
    }

    @Test
    public void ratePromptShowsUntilTheAppIsRated() {
        // Marks the community invite as done so that only the rate prompt is exercised.
        myApplication.preferences.edit().putBoolean("isGPlusclicked", true).commit();
        String message = app.getString(R.string.txt_rateMessage);
        MainActivity activity = launch();
        // The negative button leaves isRateclicked false, so the prompt returns. The positive
        // button sets the flag and opens the app's store page, after which no prompt appears.
        click(ratePrompt(message), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(myApplication.preferences.getBoolean("isRateclicked", false));

        activity = launch();
        click(ratePrompt(message), DialogInterface.BUTTON_POSITIVE);
        assertTrue(myApplication.preferences.getBoolean("isRateclicked", false));
        assertEquals(STORE + app.getPackageName(), nextUrl(activity));

        launch();
        assertNull(ratePrompt(message));
    }

    @Test
    public void communityInviteShowsUntilItsImageIsTapped() {
        MainActivity main = launch();
        // With fresh preferences the launch starts the invite activity, which is built from that
        // same intent.
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(GoogleCommunityInviteActivity.class.getName(), invite.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(GoogleCommunityInviteActivity.class, invite).setup().get();
        // Tapping the image sets isGPlusclicked and opens a community link; closing only finishes
        // the activity.
        activity.findViewById(R.id.invite_friends_image).performClick();
        assertTrue(myApplication.preferences.getBoolean("isGPlusclicked", false));
        assertTrue(nextUrl(activity).startsWith("https://plus.google.com/communities/"));
        activity.findViewById(R.id.invite_friends_close).performClick();
        assertTrue(activity.isFinishing());

        main = launch();
        // With the flag set, the next launch starts no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsLinksOpenStoreMailAndShare() {
        MainActivity activity = TestPages.openOption(R.id.option_2_house);
        // The rate row sets isRateclicked, just as the prompt's positive button does.
        activity.findViewById(R.id.viewRate).performClick();
        assertEquals(STORE + app.getPackageName(), nextUrl(activity));
        assertTrue(myApplication.preferences.getBoolean("isRateclicked", false));

        activity.findViewById(R.id.viewMoreApps).performClick();
        assertEquals(AppLinks.MAKER_URL, nextUrl(activity));
        // Both the ad row and its image open the same store page.
        activity.findViewById(R.id.viewAd1).performClick();
        assertEquals(STORE + "com.greatapps.appssales", nextUrl(activity));
        activity.findViewById(R.id.imgAd1).performClick();
        assertEquals(STORE + "com.greatapps.appssales", nextUrl(activity));

        activity.findViewById(R.id.viewShare).performClick();
        Intent share = nextChosen(activity);
        assertEquals("text/plain", share.getType());
        assertEquals(STORE + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.viewSuggestions).performClick();
        Intent mail = nextChosen(activity);
        // Mail goes through a chooser with type message/rfc822 and the address as the first
        // EXTRA_EMAIL entry.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void suggestionsWithoutMailAppToast() {
        MainActivity activity = TestPages.openOption(R.id.option_2_house);
        // With checkActivities on, startActivity throws when nothing resolves the intent, which
        // sends suggestions down the no-mail branch that toasts txt_EMailNA.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.viewSuggestions).performClick();
        assertEquals(app.getString(R.string.txt_EMailNA), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipHelpSendsTheIntroStraightToTheOptions() {
        MainActivity activity = TestPages.launchQuietly();
        idle(5000);
        // Without skiphelp, the first options panel is still transparent after the 5 s intro.
        assertEquals(0f, activity.findViewById(R.id.options_1).getAlpha(), 0.01f);

        activity = TestPages.openOption(R.id.option_2_house);
        activity.findViewById(R.id.viewSkipHelp).performClick();
        assertTrue(myApplication.preferences.getBoolean("skiphelp", false));

        activity = TestPages.launchQuietly();
        idle(5000);
        // With skiphelp stored, the splash shows the skipping text and the options are fully
        // visible after the same wait.
        assertEquals("SKIPPING....", ((TextView) activity.findViewById(R.id.splash_next)).getText().toString());
        assertEquals(1f, activity.findViewById(R.id.options_1).getAlpha(), 0.01f);
    }

    @Test
    public void aboutPageShowsVersionAndOpensItsLinks() {
        MainActivity activity = TestPages.openOption(R.id.option_3_house);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());

        activity.findViewById(R.id.imgFB).performClick();
        // Only prefixes are compared, leaving the rest of each share link free.
        assertTrue(nextUrl(activity).startsWith("https://www.facebook.com/sharer/"));
        activity.findViewById(R.id.imgTweeter).performClick();
        assertTrue(nextUrl(activity).startsWith("https://twitter.com/"));
        activity.findViewById(R.id.imgGPlus).performClick();
        assertTrue(nextUrl(activity).startsWith("https://plus.google.com/share"));
        activity.findViewById(R.id.txtCredit).performClick();
        assertEquals("http://www.credits.example", nextUrl(activity));
        activity.findViewById(R.id.btnRateUs).performClick();
        assertEquals(STORE + app.getPackageName(), nextUrl(activity));
        activity.findViewById(R.id.viewAd1).performClick();
        assertEquals(STORE + "com.greatapps.appssales", nextUrl(activity));
        activity.findViewById(R.id.imgAd1).performClick();
        assertEquals(STORE + "com.greatapps.appssales", nextUrl(activity));
        activity.findViewById(R.id.btnShare).performClick();
        assertEquals(STORE + app.getPackageName(), nextChosen(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pullingPastTheTopStretchesTheHeaderThenSpringsBack() {
        MainActivity splash = TestPages.launchQuietly();
        idle(5000);
        // The splash and each option page share the stretch behaviour but use different view ids,
        // so the helper takes all three ids.
        assertBounces(splash, R.id.splash_scroll_view, R.id.splash_scroll_content, R.id.scroll_header);
        int[] houses = {R.id.option_1_house, R.id.option_2_house, R.id.option_3_house};
        for (int house : houses) {
            assertBounces(TestPages.openOption(house), R.id.scroll_view, R.id.content, R.id.header_image_view);
        }
    }

    private static void assertBounces(MainActivity activity, int scrollId, int contentId, int headerId) {
        View scrollView = activity.findViewById(scrollId);
        View content = activity.findViewById(contentId);
        View header = activity.findViewById(headerId);
        assertNotNull(content);
        // The pointer goes down at y 5 and then moves to 105 and 205, a 200 px pull past the top.
        // The content must shift down, and the header must scale above 1.05.
        touch(scrollView, MotionEvent.ACTION_DOWN, 10, 5);
        touch(scrollView, MotionEvent.ACTION_MOVE, 10, 105);
        touch(scrollView, MotionEvent.ACTION_MOVE, 10, 205);
        assertTrue(content.getTranslationY() > 0);
        assertTrue(header.getScaleY() > 1.05f);
        touch(scrollView, MotionEvent.ACTION_UP, 10, 0);
        // After UP, the 1000 ms idle lets the spring-back finish: the translation returns to 0 and
        // the scale to 1 within 0.05.
        idle(1000);
        assertEquals(0f, content.getTranslationY(), 0.01f);
        assertEquals(1f, header.getScaleY(), 0.05f);
    }
}
