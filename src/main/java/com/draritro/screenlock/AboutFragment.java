/*
 * Builds the about screen, which shows the app version, opens share, rating and credit links, and
 * enlarges a header image while the content is pulled past its top. onCreateView inflates the
 * layout and routes every clickable view to the fragment's own onClick, which maps each view id to
 * a URL or an AppLinks action. A BounceTouchListener on the scroll view moves the content child
 * and reports its offset back, and that offset drives the header scale. openUrl is static so other
 * screens can open links the same way.
 */
package com.draritro.screenlock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solranex.scroll.BounceTouchListener;

public class AboutFragment extends Fragment implements View.OnClickListener {

	CardView adCard;
	ImageView adImage;
	Button rateButton, shareButton;
	TextView creditText;
	ImageView facebookIcon, twitterIcon, plusIcon;
	/**
	 * Share pages for three social services; onClick passes each one to openUrl when its icon is
	 * tapped.
	 */
	String gplusUrl = "https://plus.google.com/share?url=https://play.google.com/store/apps/details?id=com.sample.screenoff";
	String twitterUrl = "https://twitter.com/home?status=https://play.google.com/store/apps/details?id=com.sample.screenoff";
	String facebookUrl ="https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=com.sample.screenoff";

	private View headerImage;
	private ScrollView scrollView;

	public AboutFragment() {
		/* Required empty public constructor */
	}

	/**
	 * Attaches an empty arguments bundle, so getArguments() returns a bundle rather than null even
	 * though nothing is stored in it.
	 */
	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Hands the parsed URI to whatever activity handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if no installed app can open it.
	 */
	public static void openUrl(String url,Activity activity)
	{
		Uri uri = Uri.parse(url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	@Override
	public void onClick(View v) {

		// The card and its image share one action, so tapping either opens the same store listing;
		// ids with no case are ignored.
		switch (v.getId()) {
		case R.id.viewAd1:
		case R.id.imgAd1:
			AppLinks.openStoreListing("com.greatapps.appssales");
			break;
		case R.id.imgFB:
			openUrl(facebookUrl,getActivity());
			break;
		case R.id.imgTweeter:
			openUrl(twitterUrl,getActivity());
			break;
		case R.id.imgGPlus:
			openUrl(gplusUrl,getActivity());
			break;
			
		case R.id.txtCredit:
			openUrl("http://www.credits.example",getActivity());
			break;
		case R.id.btnRateUs:
			AppLinks.openRateApp(getActivity());
			break;
		case R.id.btnShare:
			AppLinks.shareApp();
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		headerImage = view.findViewById(R.id.header_image_view);

		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
		
		
		// R.id.content is the child inside the scroll view that the listener translates; the
		// header is scaled separately through the overscroll callback below.
		BounceTouchListener touchListener = new BounceTouchListener(scrollView, R.id.content);
		touchListener.setOverscrollListener(new BounceTouchListener.OverscrollListener() {
			@Override
			public void onOverscroll(float displacement) {

				// enlarge the header while the content is pulled down
				if (displacement > 0) {
					// Scale grows by twice the offset relative to the header height, so pulling
					// 100 px on a 400 px header gives 200 / 400 + 1 = 1.5.
					float scale = (displacement * 2) / headerImage.getMeasuredHeight()+ 1.0f;
					headerImage.setScaleX(scale);
					headerImage.setScaleY(scale);
				}
			}
		});

		// The listener replaces the scroll view's own touch handling and forwards ordinary events
		// to it itself.
		scrollView.setOnTouchListener(touchListener);

		adImage = (ImageView) view.findViewById(R.id.imgAd1);
		adImage.setOnClickListener(this);
		adImage.setImageResource(R.drawable.app_giveaway);

		adCard = (CardView) view.findViewById(R.id.viewAd1);
		adCard.setOnClickListener(this);

		rateButton = (Button) view.findViewById(R.id.btnRateUs);
		rateButton.setOnClickListener(this);

		shareButton = (Button) view.findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);

		creditText = (TextView) view.findViewById(R.id.txtCredit);
		creditText.setOnClickListener(this);

		facebookIcon = (ImageView) view.findViewById(R.id.imgFB);
		facebookIcon.setOnClickListener(this);
		twitterIcon = (ImageView) view.findViewById(R.id.imgTweeter);
		twitterIcon.setOnClickListener(this);
		plusIcon = (ImageView) view.findViewById(R.id.imgGPlus);
		plusIcon.setOnClickListener(this);

		TextView appVersionText = (TextView) view.findViewById(R.id.txtVersion);

		// The version name comes from the package manager for this app's own package and is
		// appended to the localized label.
		try {
			String packageName = getActivity().getApplicationContext().getPackageName();
			appVersionText.setText(getActivity().getString(R.string.txt_Version) + getActivity().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the label is shown with a question mark instead of a
			// version.
			appVersionText.setText(getActivity().getString(R.string.txt_Version) + "?");
		}

		return view;
	}

}
