/*
 * Shows a rate dialog unless isRateclicked is already true. Only the positive button opens the
 * store page and stores the flag, so choosing later, or dismissing the dialog, brings the dialog
 * back on the next call.
 */
package com.draritro.screenlock;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Asks for a rating at start until the user has gone to rate the app.
 */
public class RateAppPrompt {

    public static void maybeShowPrompt(final Activity activity) {
        if (myApplication.preferences.getBoolean("isRateclicked", false)) {
            return;
        }
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.txt_rateTitle))
                .setMessage(activity.getString(R.string.txt_rateMessage))
                .setPositiveButton(activity.getString(R.string.txt_rateNow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLinks.openRateApp(activity);
                        // commit writes synchronously. The flag is stored as soon as the store
                        // page is opened, whether or not a rating follows.
                        myApplication.preferences.edit().putBoolean("isRateclicked", true).commit();
                    }
                })
                .setNegativeButton(activity.getString(R.string.txt_later), null)
                .show();
    }
}
