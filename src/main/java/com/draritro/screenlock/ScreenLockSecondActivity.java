/*
 * Shows a layout for about 1.2 seconds and then locks the device through DeviceAdminHelper, or
 * requests admin rights if they are missing. ScreenLockActivity starts it after its transition,
 * and an intent action of "PREVIEW" makes it finish without locking.
 */
package com.draritro.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.draritro.screenlock.admin.DeviceAdminHelper;

public class ScreenLockSecondActivity extends Activity {

	DeviceAdminHelper adminManager;
	
	String action = "";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// As in ScreenLockActivity, only RESULT_OK counts as enabled, and this request code is
		// consumed here without calling super.
		if (requestCode == DeviceAdminHelper.REQUEST_ENABLE) {

			Toast.makeText(this, getString(resultCode == RESULT_OK ? R.string.txt_adminenable : R.string.txt_adminfailed), Toast.LENGTH_SHORT).show();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenlock_second_layout);

		if(getIntent() != null && getIntent().getAction() != null){
			if(getIntent().getAction().equalsIgnoreCase("PREVIEW")){
				action = "PREVIEW";
			}
			}

		
		
		// The 1210 ms delay keeps the layout visible before the lock; the helper is created inside
		// the runnable, so it only exists after the delay.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				adminManager = new DeviceAdminHelper(ScreenLockSecondActivity.this);

				if (adminManager.isAdminActive())
					{// admin mode enabled
					if(!action.equalsIgnoreCase("PREVIEW")){
						adminManager.lockScreen();// Lock screen with admin manager
						}
					// The activity finishes only when admin is active; otherwise it stays open for
					// the admin request result.
					finish();
					}
				else
					adminManager.requestAdminPermission(ScreenLockSecondActivity.this);// ask for admin rights


			}
		}, 1210);
	}

	@Override
	public void onResume() {
		super.onResume();
		 
	}
}
