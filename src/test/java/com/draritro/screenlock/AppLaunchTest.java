/*
 * Resolves the package's launch intent to its activity under Robolectric and runs it through
 * setup. It then clicks through the splash, each option card and back, checking which fragment is
 * in fragment_container and what the title reads after each step. TestPages.idle is called between
 * steps before each check.
 */
package com.draritro.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.draritro.screenlock.TestPages.idle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way the launcher does and walks through every page: this is how the app runs
 * here (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launcherIntentStartsAppAndOpensEveryPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fails unless the application class is myApplication, whose statics the app code reads.
        assertTrue(context instanceof myApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The activity class comes from the launch intent's component rather than being named
        // here, so the launcher entry is checked as well; the cast below then requires it to be
        // MainActivity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        MainActivity activity = (MainActivity) controller.get();
        // Setup must leave myApplication.currentActivity pointing at this activity, which AppLinks
        // relies on.
        assertSame(activity, myApplication.currentActivity);

        idle(5000);
        activity.findViewById(R.id.splash_next_bg).performClick();
        idle(2000);
        // An alpha of 1 on options_1 shows that the options screen is fully visible after the
        // splash button.
        assertEquals(1f, activity.findViewById(R.id.options_1).getAlpha(), 0.01f);

        // The three arrays are parallel: card i must open pages[i] with titles[i] as the title.
        // The fourth card is tested separately because it ends the activity.
        int[] houses = {R.id.option_1_house, R.id.option_2_house, R.id.option_3_house};
        Class<?>[] pages = {CreateShortcutFragment.class, SettingsFragment.class, AboutFragment.class};
        String[] titles = {"Create shortcut", "Settings", "About"};
        for (int i = 0; i < houses.length; i++) {
            activity.findViewById(houses[i]).performClick();
            idle(2000);
            Fragment page = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(pages[i].isInstance(page));
            assertNotNull(page.getView());
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.title)).getText().toString());
            activity.findViewById(R.id.back).performClick();
            idle(2000);
            // Back must remove the page from fragment_container, not just hide it.
            assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_container));
        }

        // Leaving the app while the card shrinks: the page is still attached, and shown on return.
        activity.findViewById(R.id.option_1_house).performClick();
        controller.pause().stop().saveInstanceState(new Bundle());
        idle(2000);
        controller.start().resume();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CreateShortcutFragment);
        activity.findViewById(R.id.back).performClick();
        idle(2000);

        activity.findViewById(R.id.option_4_house).performClick();
        idle(1000);
        // ByeFragment is showing after 1000 ms. Its own 1500 ms timer then finishes the activity,
        // and the next 2000 ms wait covers that.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ByeFragment);
        idle(2000);
        assertTrue(activity.isFinishing());
    }
}
