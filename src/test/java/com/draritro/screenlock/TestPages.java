/*
 * Shared Robolectric helpers: silence the start-up prompts, walk through the intro to an option
 * page, fetch the page fragment, dispatch single-pointer touches and advance the paused main
 * looper.
 */
package com.draritro.screenlock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts MainActivity as the launcher does and opens one of its option pages, with the start-up
 * dialogs already answered.
 */
final class TestPages {

    private TestPages() {
    }

    static MainActivity launchQuietly() {
        // These three flags keep the note, rate and invite prompts from appearing, so taps reach
        // the pages themselves.
        myApplication.preferences.edit().putBoolean("isShowNote", false).putBoolean("isRateclicked", true)
                .putBoolean("isGPlusclicked", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Plays the intro, taps NEXT, then the option row houseId; returns with its page shown.
     */
    static MainActivity openOption(int houseId) {
        MainActivity activity = launchQuietly();
        // Each wait lets the intro or page transition finish before the next tap.
        idle(5000);
        activity.findViewById(R.id.splash_next_bg).performClick();
        idle(2000);
        activity.findViewById(houseId).performClick();
        idle(2000);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T> T page(MainActivity activity) {
        return (T) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both the current uptime, with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs every task due by then; every delayed step in
        // these tests fires through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
