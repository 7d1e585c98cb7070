/*
 * Shows a long "Result received" toast for every broadcast it gets, without reading the intent.
 */
package com.draritro.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class RequestPinShortcutResultReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context,"Result received",Toast.LENGTH_LONG).show();
		
	}
}
