package com.draritro.screenlock.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component. Its policies (res/xml/device_admin.xml) hold force-lock alone, which
 * DevicePolicyManager.lockNow needs.
 */
public class myadmin extends DeviceAdminReceiver {
}
