/*
 * Shows a title-less invite screen with a close control and a tappable image. Closing only
 * finishes the activity. Tapping the image stores a flag in myApplication.preferences and opens a
 * community page through AboutFragment.openUrl.
 */
package com.draritro.screenlock;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class GoogleCommunityInviteActivity extends android.support.v7.app.AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView adds
		// content, so this call must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_google_community);
		setTitle("");
		findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();

			}
		});
		findViewById(R.id.invite_friends_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// commit writes the flag synchronously before the browser is opened.
				myApplication.preferences.edit().putBoolean("isGPlusclicked", true).commit();
				
				String url = "https://plus.google.com/communities/000000000000000000000";

				AboutFragment.openUrl(url, GoogleCommunityInviteActivity.this);

			}
		});
	}

}
