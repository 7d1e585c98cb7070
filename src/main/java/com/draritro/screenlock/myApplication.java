package com.draritro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draritro.screenlock.admin.DeviceAdminHelper;

/**
 * Keeps process-wide static state: the application context and default shared preferences, both
 * set in onCreate, and currentActivity, which is never assigned here. createAdminHelper wraps
 * whatever currentActivity holds at the moment it is called.
 */
public class myApplication extends Application {
    public static Context appContext;
    public static Activity currentActivity;
    public static SharedPreferences preferences;
    private static myApplication instance;

    public static DeviceAdminHelper createAdminHelper() {
        return new DeviceAdminHelper(currentActivity);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }
}
