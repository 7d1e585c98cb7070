/*
 * Builds the settings screen and stores each choice in the shared preferences held by
 * myApplication. onCreateView inflates the layout, restores the stored animation index, switch
 * states, admin state and tone, and stretches the header image while the list is pulled past its
 * top. Every row and switch sends its taps to onClick. Turning on device admin and picking a tone
 * open system screens whose results come back through onActivityResult. onCreateView must run
 * before either of these, because it sets adminHelper, the views and soundPath, which both of them
 * use.
 */
package com.draritro.screenlock;

import android.app.Activity;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draritro.screenlock.admin.DeviceAdminHelper;
import com.draritro.screenlock.admin.myadmin;
import com.solranex.scroll.BounceTouchListener;

@SuppressWarnings({"deprecation", "unused", "PrivateMemberAccessBetweenOuterAndInnerClass", "WeakerAccess"})
public class SettingsFragment extends Fragment implements
        View.OnClickListener {

    private static String[] labels;

    Spinner animationSpinner;
    LinearLayout suggestionsLayout;
    LinearLayout rateLayout;
    LinearLayout shareLayout;
    LinearLayout moreAppsLayout;
    RelativeLayout playSoundLayout;
    RelativeLayout vibrateLayout;
    RelativeLayout skipHelpLayout;
    SwitchCompat playSoundSwitch;
    SwitchCompat vibrateSwitch;
    SwitchCompat skipHelpSwitch;
    LinearLayout deviceAdminLayout;
    LinearLayout soundPathLayout;
    TextView soundPathText;
    TextView deviceAdminText;
    ImageView previewImage;
    // Created in onCreateView from myApplication.createAdminHelper. onClick and onActivityResult
    // both read it, so neither can run before the view has been created.
    DeviceAdminHelper adminHelper;
    TextView deviceAdminDescText;
    // The tone URI as a string, or empty when there is none. onCreateView sets it, a picker result
    // replaces it, and onClick passes it back to the picker as the current choice.
    String soundPath;
    private View headerImage;
    private ScrollView scrollView;
    private ImageView ad1Image;
    private LinearLayout ad1Layout;

    public SettingsFragment() {

    }

    // The attached Bundle is empty, and nothing in this class reads arguments from it.
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Builds a send intent with the message/rfc822 type, so the chooser offers apps that handle
    // email, and fills in the recipient, subject and body from resources. When no app can take the
    // intent, it shows a toast on myApplication.currentActivity instead of throwing.
    private void sendFeedbackEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_EmailSubject));
        // The body ends with a colon and spaces so the user's text follows the prompt.
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_EmailBody) + ":  ");

        try {
            startActivity(Intent.createChooser(i, getString(R.string.txt_SendMail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(myApplication.currentActivity, getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, not only the tone picker, so the admin labels match the real
        // admin state after the system activation screen returns. When admin is active, this path
        // adds the "To UNINSTALL APP: " prefix, which onCreateView does not add.
        if (adminHelper.isAdminActive()) {
            deviceAdminText.setText("To UNINSTALL APP: " + getString(R.string.txt_deactivatemessage));
            deviceAdminDescText.setText(getString(R.string.txt_deactivatemessagedesc));
        } else {
            deviceAdminText.setText(getString(R.string.txt_activatemessage));
            deviceAdminDescText.setText(getString(R.string.txt_activatemessagedesc));
        }

        // 9606 is the request code that onClick passes when it opens the tone picker, so the two
        // values must stay equal. A cancelled pick fails the RESULT_OK test and leaves both
        // soundPath and the stored preference as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 9606) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns a null URI when the user picks silence. An empty path is then
            // stored, the label goes back to its layout text, and on the next onCreateView an
            // empty path falls back to the default notification tone.
            if (uri != null) {
                soundPath = uri.toString();

                // Looks up the tone so the label shows its title rather than the raw URI string.
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(soundPath));
                String toneName = ringtone.getTitle(getActivity());
                soundPathText.setText(toneName);

            } else {
                soundPath = "";
                soundPathText.setText(R.string.txt_selecttone);
            }
            // commit writes the preference synchronously before returning.
            myApplication.preferences.edit().putString("soundpath", soundPath).commit();

        }

    }

    @Override
    public void onClick(View view) {

        // Each settings row and its switch share a case. A tap on the row flips the switch and
        // falls through, and a tap on the switch arrives already flipped. Both paths therefore
        // store the same checked state.
        switch (view.getId()) {
            case R.id.viewDeviceAdmin:
                if (adminHelper.isAdminActive()) {
                    // Removal gives no activity result, so the labels are reset right here.
                    adminHelper.removeAdmin(getActivity());
                    deviceAdminText.setText(getString(R.string.txt_activatemessage));
                    deviceAdminDescText.setText(getString(R.string.txt_activatemessagedesc));
                } else {
                    ComponentName deviceAdmin = new ComponentName(getActivity(), myadmin.class);
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
                    // The request code is not checked in onActivityResult, which updates the labels
                    // for any result.
                    startActivityForResult(intent, DeviceAdminHelper.REQUEST_ENABLE);
                }
                break;

            case R.id.viewSoundPath:
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.txt_selecttone));
                // Passing the current tone preselects it in the picker. An empty path passes null,
                // so nothing is preselected.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (soundPath.length() == 0 ? null : Uri.parse(soundPath)));
                startActivityForResult(intent, 9606);
                break;

            // the row toggles its switch, then saves like a tap on the switch itself
            case R.id.viewVibrate:
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
            case R.id.chkVibrate:
                myApplication.preferences.edit().putBoolean("vibrate", vibrateSwitch.isChecked()).commit();

                break;
            case R.id.viewSkipHelp:
                skipHelpSwitch.setChecked(!skipHelpSwitch.isChecked());
            case R.id.chkSkipHelp:
                myApplication.preferences.edit().putBoolean("skiphelp", skipHelpSwitch.isChecked()).commit();
                break;

            case R.id.viewPlaySound:
                playSoundSwitch.setChecked(!playSoundSwitch.isChecked());
            case R.id.chkPlaySound:
                myApplication.preferences.edit().putBoolean("playsound", playSoundSwitch.isChecked()).commit();
                // The tone row shows only while sound is on, the same rule onCreateView applies
                // when the screen is built.
                if (playSoundSwitch.isChecked()) {
                    soundPathLayout.setVisibility(View.VISIBLE);
                } else {
                    soundPathLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.viewRate:
                AppLinks.openRateApp(getActivity());
                // The flag is set to true and nothing in this class clears it.
                myApplication.preferences.edit().putBoolean("isRateclicked", true).commit();
                break;
            case R.id.viewSuggestions:
                sendFeedbackEmail();
                break;
            case R.id.viewMoreApps:
                AppLinks.openMoreApps(getActivity());
                break;
            case R.id.viewShare:
                AppLinks.shareApp();
                break;
            case R.id.imgPreview:
                Intent i = new Intent(getActivity(), ScreenLockActivity.class);
                // The preview image is visible only while a non-zero animation index is selected,
                // so this opens the lock screen activity with the PREVIEW action for that
                // animation.
                i.setAction("PREVIEW");
                getActivity().startActivity(i);
                break;
            case R.id.viewAd1:
            case R.id.imgAd1:
                // Both the ad row and its image open the same store listing.
                AppLinks.openStoreListing("com.greatapps.appssales");
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        headerImage = view.findViewById(R.id.header_image_view);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        BounceTouchListener listener = new BounceTouchListener(scrollView, R.id.content);

        // stretch the header image while the list is pulled past its top
        listener.setOverscrollListener(new BounceTouchListener.OverscrollListener() {
            @Override
            public void onOverscroll(float amount) {
                if (amount > 0) {
                    // The overscroll distance is doubled and divided by the header height, then
                    // added to 1. Example: amount 100 with a measured height of 400 gives 200 /
                    // 400 = 0.5, so the header scales to 1.5. Amounts of zero or less are ignored.
                    float scale = (amount * 2) / headerImage.getMeasuredHeight();
                    float newScale = 1 + scale;
                    headerImage.setScaleX(newScale);
                    headerImage.setScaleY(newScale);
                }
            }
        });
        scrollView.setOnTouchListener(listener);

        previewImage = (ImageView) view.findViewById(R.id.imgPreview);
        previewImage.setOnClickListener(this);

        ad1Image = (ImageView) view.findViewById(R.id.imgAd1);
        ad1Image.setOnClickListener(this);
        ad1Image.setImageResource(R.drawable.app_giveaway);

        ad1Layout = (LinearLayout) view.findViewById(R.id.viewAd1);
        ad1Layout.setOnClickListener(this);

        animationSpinner = (Spinner) view.findViewById(R.id.spinnerAnimation);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.arrayAnimations, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        animationSpinner.setAdapter(adapter);

        animationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the spinner position as an index into arrayAnimations. Index 0 hides the
                // preview and any other index shows it.
                myApplication.preferences.edit().putInt("lockanimation", position).commit();
                previewImage.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the stored index, default 0, and sets the preview visibility from it directly
        // rather than waiting on the listener.
        int position = myApplication.preferences.getInt("lockanimation", 0);
        animationSpinner.setSelection(position);
        previewImage.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

        moreAppsLayout = (LinearLayout) view.findViewById(R.id.viewMoreApps);
        moreAppsLayout.setOnClickListener(this);

        playSoundLayout = (RelativeLayout) view.findViewById(R.id.viewPlaySound);
        playSoundLayout.setOnClickListener(this);

        playSoundSwitch = (SwitchCompat) view.findViewById(R.id.chkPlaySound);
        playSoundSwitch.setOnClickListener(this);

        vibrateLayout = (RelativeLayout) view.findViewById(R.id.viewVibrate);
        vibrateLayout.setOnClickListener(this);

        vibrateSwitch = (SwitchCompat) view.findViewById(R.id.chkVibrate);
        vibrateSwitch.setOnClickListener(this);

        skipHelpLayout = (RelativeLayout) view.findViewById(R.id.viewSkipHelp);
        skipHelpLayout.setOnClickListener(this);

        skipHelpSwitch = (SwitchCompat) view.findViewById(R.id.chkSkipHelp);
        skipHelpSwitch.setOnClickListener(this);

        soundPathLayout = (LinearLayout) view.findViewById(R.id.viewSoundPath);
        soundPathLayout.setOnClickListener(this);

        deviceAdminLayout = (LinearLayout) view.findViewById(R.id.viewDeviceAdmin);
        deviceAdminLayout.setOnClickListener(this);

        deviceAdminText = (TextView) view.findViewById(R.id.txtDeviceAdmin);

        deviceAdminDescText = (TextView) view.findViewById(R.id.txtDeviceAdminDesc);

        soundPathText = (TextView) view.findViewById(R.id.txtSoundPath);

        rateLayout = (LinearLayout) view.findViewById(R.id.viewRate);
        rateLayout.setOnClickListener(this);

        shareLayout = (LinearLayout) view.findViewById(R.id.viewShare);
        shareLayout.setOnClickListener(this);

        suggestionsLayout = (LinearLayout) view.findViewById(R.id.viewSuggestions);
        suggestionsLayout.setOnClickListener(this);

        // setChecked does not call the click listeners, so restoring these states writes nothing
        // back to preferences.
        skipHelpSwitch.setChecked(myApplication.preferences.getBoolean("skiphelp", false));
        vibrateSwitch.setChecked(myApplication.preferences.getBoolean("vibrate", false));

        // The helper is built from myApplication.currentActivity, not from this fragment's own
        // activity.
        adminHelper = myApplication.createAdminHelper();
        if (adminHelper.isAdminActive()) {
            deviceAdminText.setText(getString(R.string.txt_deactivatemessage));
            deviceAdminDescText.setText(getString(R.string.txt_deactivatemessagedesc));
        } else {
            deviceAdminText.setText(getString(R.string.txt_activatemessage));
            deviceAdminDescText.setText(getString(R.string.txt_activatemessagedesc));
        }

        if (myApplication.preferences.getBoolean("playsound", false)) {
            playSoundSwitch.setChecked(true);
            soundPathLayout.setVisibility(View.VISIBLE);
        } else {
            playSoundSwitch.setChecked(false);
            soundPathLayout.setVisibility(View.GONE);
        }

        // Defaults to an empty string when no tone has been saved.
        soundPath = myApplication.preferences.getString("soundpath", "");
        // no usable stored tone: fall back to the system notification sound
        if (soundPath.length() <= 3) {
            // Example: an unset preference gives "" of length 0, so this branch asks the system
            // for the default notification tone instead.
            Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);

            // When the device has no default notification tone, the method returns early. The
            // label keeps its layout text, and the picker later opens with nothing preselected.
            if (defaultRingtone == null) {
                soundPath = "";
                return view;
            } else {
                // The default URI is used only for display and for preselection in the picker. It
                // is not written to preferences here.
                soundPath = defaultRingtone.toString();
            }
        }

        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(soundPath));
        String toneName = ringtone.getTitle(getActivity());
        soundPathText.setText(toneName);

        return view;
    }

}
