/*
 * Builds Play Store links and opens them through AboutFragment.openUrl: STORE_URL plus a package
 * name, or the fixed MAKER_URL. shareApp offers the store link through a chooser, and onLaunch may
 * open GoogleCommunityInviteActivity. The static methods keep no state of their own. Everything
 * they use comes from the given Activity or from myApplication, so myApplication.currentActivity
 * and myApplication.preferences must be set before the methods that read them run.
 */
package com.draritro.screenlock;

import android.app.Activity;
import android.content.Intent;

/**
 * Store, share and community links. Calls without an activity use myApplication.currentActivity.
 */
public class AppLinks {

    /**
     * The package name is appended as it is, so STORE_URL + "a.b" reads ...details?id=a.b.
     */
    static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    static final String MAKER_URL = "https://play.google.com/store/apps/developer?id=Draritro";

    public static void openStoreListing(String packageName) {
        AboutFragment.openUrl(STORE_URL + packageName, myApplication.currentActivity);
    }

    public static void openRateApp(Activity activity) {
        AboutFragment.openUrl(STORE_URL + activity.getPackageName(), activity);
    }

    public static void openMoreApps(Activity activity) {
        AboutFragment.openUrl(MAKER_URL, activity);
    }

    /**
     * Offers this app's store link to any app that takes plain text.
     */
    public static void shareApp() {
        Activity activity = myApplication.currentActivity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_Sharevia)));
    }

    /**
     * Invites to the community page until its image has been tapped once.
     */
    public static void onLaunch(Activity activity) {
        // The flag defaults to false, so on a fresh install every call opens
        // GoogleCommunityInviteActivity until true is stored under isGPlusclicked.
        if (!myApplication.preferences.getBoolean("isGPlusclicked", false)) {
            activity.startActivity(new Intent(activity, GoogleCommunityInviteActivity.class));
        }
    }
}
