/*
 * Entry screen that locks the device, either at once or after a chosen transition animation. The
 * "lockanimation" preference picks the path: 0 locks through DeviceAdminHelper in this activity,
 * and any other value shows a layout and then hands off to ScreenLockSecondActivity, which does
 * the locking. An intent action of "PREVIEW", matched without regard to case, is carried through
 * either path so the flow runs without actually locking. If device admin is not active, admin
 * rights are requested instead and the result only produces a toast.
 */
package com.draritro.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.draritro.screenlock.admin.DeviceAdminHelper;

public class ScreenLockActivity extends Activity {

	/**
	 * Created only on the style-0 path; the delayed path never uses it here.
	 */
	DeviceAdminHelper adminManager;
	int animationStyle = 0;
	/**
	 * Stays empty unless the incoming action is "PREVIEW", so equalsIgnoreCase calls on it never
	 * see null.
	 */
	String action = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The admin request is handled here without calling super. Only RESULT_OK counts as enabled.
		if (requestCode == DeviceAdminHelper.REQUEST_ENABLE) {

			// Any result other than RESULT_OK, including the user backing out, is reported as a
			// failure; the activity is not finished here.
			Toast.makeText(this, getString(resultCode == RESULT_OK ? R.string.txt_adminenable : R.string.txt_adminfailed), Toast.LENGTH_SHORT).show();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both null checks are needed because the launching intent may carry no action.
		if(getIntent() != null && getIntent().getAction() != null){
		if(getIntent().getAction().equalsIgnoreCase("PREVIEW")){
			action = "PREVIEW";
		}
		}

		// The feedback plays before the path is chosen, so it happens on every launch, including
		// previews.
		UiHelper.playFeedback(getApplicationContext());
		animationStyle = myApplication.preferences.getInt("lockanimation", 0);

		if (animationStyle == 0) {
			adminManager = new DeviceAdminHelper(this);
			
			if (adminManager.isAdminActive())
				{// admin mode enabled
				// In preview mode the lock is skipped but the activity still finishes, so the user
				// sees the flow end without the screen turning off.
				if(!action.equalsIgnoreCase("PREVIEW")){
				adminManager.lockScreen();// Lock screen with admin manager
				}
				finish();
				}
			else
				adminManager.requestAdminPermission(this);// ask for admin rights

		} else {
			// Non-zero styles show this layout as the outgoing screen for the transition.
			setContentView(R.layout.screenlock_layout);

			// The 10 ms delay lets the layout reach the screen before the next activity starts.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {

					Intent intent = new Intent(ScreenLockActivity.this,ScreenLockSecondActivity.class);
					// The preview action is passed on so the second activity can also skip
					// locking.
					intent.setAction(action);
					startActivity(intent);
					
					
					// Each style from 1 to 25 picks an enter and exit animation pair;
					// overridePendingTransition has to follow startActivity directly to apply to
					// that launch. Any other stored value falls to default and the system
					// transition is used.
					switch (animationStyle) {
					case 1:
						overridePendingTransition(R.anim.lock_right_in,
								R.anim.lock_left_out);
						break;
					case 2:
						overridePendingTransition(R.anim.lock_push_right_in,
								R.anim.lock_push_right_out);
						break;
					case 3:
						overridePendingTransition(R.anim.lock_bottom_in,
								R.anim.lock_top_out);
						break;
					case 4:
						overridePendingTransition(R.anim.lock_push_down_in,
								R.anim.lock_push_down_out);
						break;
					case 5:
						overridePendingTransition(R.anim.lock_3d_enter,
								R.anim.lock_3d_exit);

						break;
					case 6:
						overridePendingTransition(R.anim.lock_fadein,
								R.anim.lock_fadeout);
						break;
					case 7:
						overridePendingTransition(R.anim.lock_rotation_in,
								R.anim.lock_rotation_out);
						break;
					case 8:
						overridePendingTransition(R.anim.lock_fadeout,
								R.anim.lock_spin);
						break;
					case 9:
						overridePendingTransition(R.anim.lock_fadein_back,
								R.anim.lock_fadeout);
						break;
					case 10:
						overridePendingTransition(
								R.anim.lock_scale_from_cornor_topleft,
								R.anim.lock_scale_to_corner_topleft);
						break;
					case 11:
						overridePendingTransition(
								R.anim.lock_scale_to_corner_bottomright,
								R.anim.lock_scale_from_cornor_bottomright);
						break;
					case 12:
						overridePendingTransition(R.anim.lock_fadeout,
								R.anim.lock_shrink_rotate);
						break;
					case 13:
						overridePendingTransition(
								R.anim.lock_grow_from_middle,
								R.anim.lock_shrink_to_middle);
						break;
					case 14:
						overridePendingTransition(R.anim.lock_blink_end,
								R.anim.lock_blink);
						break;
					case 15:
						overridePendingTransition(R.anim.lock_bounce,
								R.anim.lock_bounce);
						break;
					case 16:
						overridePendingTransition(R.anim.lock_fadein,
								R.anim.anim_scale_down_funny);
						break;
					case 17:
						overridePendingTransition(R.anim.lock_fadein,
								R.anim.anim_crt_tv_vertical);
						break;
					case 18:
						overridePendingTransition(R.anim.lock_fadein,
								R.anim.anim_crt_tv);
						break;
					case 19:
						overridePendingTransition(R.anim.anim_fade_in,
								R.anim.anim_fade_out);
						break;
					case 20:
						overridePendingTransition(R.anim.anim_flip_horizontal_in,
								R.anim.anim_flip_horizontal_out);
						break;
					case 21:
						overridePendingTransition(R.anim.anim_flip_vertical_in,
								R.anim.anim_flip_vertical_out);
						break;
					case 22:
						overridePendingTransition(R.anim.anim_unzoom_in,
								R.anim.anim_unzoom_out);
						break;
					
					case 23:
						overridePendingTransition(R.anim.anim_pull_in_right,
								R.anim.anim_push_out_left);
						break;
					case 24:
						overridePendingTransition(R.anim.anim_flip_horizontal_in,
								R.anim.anim_flip_vertical_out);
						break;
					case 25:
						overridePendingTransition(R.anim.anim_appear_top_left_in,
								R.anim.anim_disappear_bottom_right_out);
						break;
						
					default:
						break;
					}
					
					// Finishing removes this screen from the back stack so it is not shown again
					// once the device is unlocked.
					finish();
				}
			}, 10);
		}

	}
}
