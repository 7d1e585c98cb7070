/*
 * Holds the DevicePolicyManager and the myadmin ComponentName for a context. lockNow throws a
 * SecurityException unless isAdminActive is true, and the user grants that on the system screen
 * that requestAdminPermission opens; the result comes back to the caller's onActivityResult under
 * REQUEST_ENABLE.
 */
package com.draritro.screenlock.admin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Wraps DevicePolicyManager for the myadmin component: checks, asks for, uses and gives up the
 * right to lock the screen.
 */
public class DeviceAdminHelper {

    /**
     * The request code of the admin prompt, which the onActivityResult methods check.
     */
    public static final int REQUEST_ENABLE = 1;

    private final DevicePolicyManager policyManager;
    private final ComponentName adminComponent;

    public DeviceAdminHelper(Context context) {
        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, myadmin.class);
    }

    public boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }

    public void lockScreen() {
        policyManager.lockNow();
    }

    public void requestAdminPermission(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        // The user's choice arrives later, so callers check isAdminActive or the result in
        // onActivityResult, not right after this call.
        activity.startActivityForResult(intent, REQUEST_ENABLE);
    }

    public void removeAdmin(Activity activity) {
        policyManager.removeActiveAdmin(adminComponent);
    }
}
