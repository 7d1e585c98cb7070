/*
 * A settings screen for lock-screen shortcuts: the user picks a label and an icon, then adds a
 * launcher shortcut, an ongoing notification or a floating icon run by FloatingScreenLockService,
 * and can grant device admin. Each choice is written at once with commit into the shared
 * myApplication.preferences. The static helpers read the same keys, so the notification and
 * service can be rebuilt from any Context without this fragment. onCreateView binds views,
 * restores switches and previews from those keys, then applies them; clicks route through onClick,
 * and results from the overlay-permission and device-admin screens return through
 * onActivityResult. The floating options run in a loop: a switch or seek-bar change saves a key,
 * then updateFloatingOptions re-initializes both bars and restarts the service.
 */
package com.draritro.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draritro.screenlock.icons.IconAdapter;
import com.draritro.screenlock.icons.IconItem;
import com.draritro.screenlock.admin.DeviceAdminHelper;
import com.draritro.screenlock.admin.myadmin;
import com.draritro.screenlock.floating.FloatingScreenLockService;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so one onClick handles every row, switch and preview registered
 * in onCreateView.
 */
public class CreateShortcutFragment extends Fragment implements View.OnClickListener {

    LinearLayout createShortcutRow;
    LinearLayout labelRow;
    LinearLayout selectIconRow;
    LinearLayout deviceAdminRow;
    LinearLayout floatingSizeRow;
    LinearLayout floatingAlphaRow;
    DeviceAdminHelper deviceAdmin;
    TextView previewLabel;
    ImageView previewIcon;
    /**
     * Resource id of the currently chosen icon; set in onCreateView from the saved name and in the
     * icon picker, and read when a launcher shortcut is built.
     */
    int iconResId;
    /**
     * The choices offered by the icon picker, filled by loadIconList in onCreateView; grid
     * positions index straight into it.
     */
    ArrayList<IconItem> iconList;
    TextView shortcutLabelText;
    RelativeLayout floatingRow,notificationRow;
    SeekBar alphaSeekBar, sizeSeekBar;
    SwitchCompat floatingSwitch,notificationSwitch;
    ImageView floatingPreview;
    private ScrollView scrollView;
    private View headerImage;

    /**
     * Kept in a field because the grid's item listener, created before the dialog exists, must
     * dismiss it after a pick.
     */
    android.support.v7.app.AlertDialog iconDialog = null;

    public static CreateShortcutFragment newInstance() {
        CreateShortcutFragment fragment = new CreateShortcutFragment();
        // An empty argument bundle; nothing here reads it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads a seek bar's range and position from preferences, syncs floatingPreview to the saved
     * value, then attaches a listener that saves each change. Only the alpha and size bars are
     * handled; any other id gets just the listener.
     */
    private void initSeekBar(SeekBar bar) {
        switch (bar.getId()) {
            case R.id.seekbarAlpha: {
                // Alpha maps onto steps 0..10: a saved 0.7 gives progress round(7.0) = 7, and
                // toAlpha turns 7 back into 0.7. The default 1f shows the preview fully opaque at
                // progress 10.
                float alpha = myApplication.preferences.getFloat("floatingalpha", 1f);
                bar.setMax(10);
                bar.setProgress(Math.round(10 * alpha));
                floatingPreview.setAlpha(alpha);
            }
            break;
            case R.id.seekbarSize: {
                // Size is in pixels and defaults to the launcher's large icon size; the bar allows
                // up to 200 px more. With a launcher size of 144 the bar runs 0..344 and starts at
                // 144 until a size is saved.
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                int launcherIconSize = am.getLauncherLargeIconSize();
                int defaultsize = myApplication.preferences.getInt("floatingsize", launcherIconSize);
                floatingPreview.getLayoutParams().height = defaultsize;
                floatingPreview.getLayoutParams().width = defaultsize;
                // requestLayout is needed because changing the LayoutParams fields in place does
                // not by itself re-measure the view.
                floatingPreview.requestLayout();
                bar.setMax(launcherIconSize + 200);
                bar.setProgress(myApplication.preferences.getInt("floatingsize", defaultsize));
            }
            break;
        }
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                SharedPreferences.Editor editor;
                switch (bar.getId()) {
                    case R.id.seekbarAlpha: {
                        floatingPreview.setAlpha(toAlpha(progress));
                        editor = myApplication.preferences.edit().putFloat("floatingalpha",
                                toAlpha(progress));
                        editor.commit();
                    }
                    break;
                    case R.id.seekbarSize: {
                        floatingPreview.getLayoutParams().height = progress;
                        floatingPreview.getLayoutParams().width = progress;
                        floatingPreview.requestLayout();
                        editor = myApplication.preferences.edit().putInt("floatingsize", progress);
                        editor.commit();
                    }
                    break;
                }
                // This re-runs initSeekBar on both bars and restarts FloatingScreenLockService, so
                // the floating icon takes the new size or alpha on every step of a drag.
                updateFloatingOptions(getActivity().getApplicationContext());
            }
        });
    }

    /**
     * A small OK/Cancel dialog; the title argument is shown as the message body.
     */
    private void showConfirmDialog(final String title, final DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setMessage(title)
                .setPositiveButton("OK", yesListener)
                .setNegativeButton("Cancel", noListener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Static so it can be called from any Context. The service is always stopped first and started
     * again only when "enableFloatingShortcut" is true, so this serves as both the restart and the
     * stop path.
     */
    @SuppressLint("NewApi")
    public static void restartFloatingService(Context c) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Without the overlay permission it only shows a toast and returns before stopping
            // anything, so a service already running keeps its old settings.
            if (!Settings.canDrawOverlays(c)) {
                Toast.makeText(c, "You need to allow access to System window to draw floating icon over screen.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final Intent intent = new Intent(c, FloatingScreenLockService.class);
        c.stopService(intent);
        if (myApplication.preferences.getBoolean("enableFloatingShortcut", false)) {
            // From API 26 a start that may come from the background must use
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= 26) {
                c.startForegroundService(intent);
            } else {
                c.startService(intent);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void updateNotificationShortcut(Context context) {
        NotificationManager notificationmanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (!myApplication.preferences.getBoolean("enablenotificationshortcut", false)) {
            notificationmanager.cancel(6003);
        } else {

            // Title and large icon come from the same preference helpers the preview uses, so
            // label and icon edits show here once this method is called again.
            int iconResourceId = shortcutIconResId(context);

            String shortcutLabel = shortcutLabel(context);


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    context).setContentTitle(shortcutLabel)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResourceId))
                    .setContentText("");

            // Ongoing and not auto-cancelled, so a tap or a swipe leaves it in place; minimum
            // priority keeps it low in the shade.
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            notificationBuilder.setSmallIcon(R.drawable.icn_not_small);


            // Tapping the notification opens the lock screen activity.
            Intent intent = new Intent(context, ScreenLockActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a ScreenLockActivity already on top instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with the same intent on every call, so each update yields a matching
            // PendingIntent.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);

            notificationBuilder.setContentIntent(notifyPendingIntent);
            notificationmanager.notify(6003, notificationBuilder.build());
        }
    }

    /**
     * Clears first so a second call does not duplicate entries. The order here is the grid order:
     * 32 icons, four per row in showIconPicker. Each IconItem is given the same drawable for both
     * of its ids.
     */
    private void loadIconList() {
        iconList.clear();

        iconList.add(new IconItem(R.drawable.icn_lock_1, R.drawable.icn_lock_1));
        iconList.add(new IconItem(R.drawable.icn_lock_2, R.drawable.icn_lock_2));
        iconList.add(new IconItem(R.drawable.icn_lock_3, R.drawable.icn_lock_3));
        iconList.add(new IconItem(R.drawable.icn_lock_4, R.drawable.icn_lock_4));
        iconList.add(new IconItem(R.drawable.icn_lock_5, R.drawable.icn_lock_5));
        iconList.add(new IconItem(R.drawable.icn_lock_7, R.drawable.icn_lock_7));
        iconList.add(new IconItem(R.drawable.icn_lock_8, R.drawable.icn_lock_8));
        iconList.add(new IconItem(R.drawable.icn_lock_9, R.drawable.icn_lock_9));
        iconList.add(new IconItem(R.drawable.icn_lock_10, R.drawable.icn_lock_10));
        iconList.add(new IconItem(R.drawable.icn_lock_11, R.drawable.icn_lock_11));
        iconList.add(new IconItem(R.drawable.icn_lock_12, R.drawable.icn_lock_12));
        iconList.add(new IconItem(R.drawable.icn_lock_13, R.drawable.icn_lock_13));
        iconList.add(new IconItem(R.drawable.icn_lock_14, R.drawable.icn_lock_14));
        iconList.add(new IconItem(R.drawable.icn_lock_15, R.drawable.icn_lock_15));
        iconList.add(new IconItem(R.drawable.icn_lock_16, R.drawable.icn_lock_16));
        iconList.add(new IconItem(R.drawable.icn_lock_17, R.drawable.icn_lock_17));
        iconList.add(new IconItem(R.drawable.icn_lock_18, R.drawable.icn_lock_18));
        iconList.add(new IconItem(R.drawable.icn_lock_19, R.drawable.icn_lock_19));
        iconList.add(new IconItem(R.drawable.icn_lock_20, R.drawable.icn_lock_20));
        iconList.add(new IconItem(R.drawable.icn_lock_21, R.drawable.icn_lock_21));
        iconList.add(new IconItem(R.drawable.icn_lock_22, R.drawable.icn_lock_22));
        iconList.add(new IconItem(R.drawable.icn_lock_23, R.drawable.icn_lock_23));
        iconList.add(new IconItem(R.drawable.icn_lock_24, R.drawable.icn_lock_24));
        iconList.add(new IconItem(R.drawable.icn_lock_25, R.drawable.icn_lock_25));
        iconList.add(new IconItem(R.drawable.icn_lock_26, R.drawable.icn_lock_26));
        iconList.add(new IconItem(R.drawable.icn_lock_27, R.drawable.icn_lock_27));
        iconList.add(new IconItem(R.drawable.icn_lock_28, R.drawable.icn_lock_28));
        iconList.add(new IconItem(R.drawable.icn_lock_29, R.drawable.icn_lock_29));
        iconList.add(new IconItem(R.drawable.icn_lock_30, R.drawable.icn_lock_30));
        iconList.add(new IconItem(R.drawable.icn_lock_31, R.drawable.icn_lock_31));
        iconList.add(new IconItem(R.drawable.icn_lock_32, R.drawable.icn_lock_32));
        iconList.add(new IconItem(R.drawable.icn_lock_33, R.drawable.icn_lock_33));
    }

    /**
     * The picked shortcut icon. It is saved by resource entry name rather than numeric id, because
     * resource ids can change between builds. getIdentifier turns the name back into an id and
     * returns 0 when the name is not found. Falls back to the launcher icon's entry name when no
     * icon has been picked yet.
     */
    public static int shortcutIconResId(Context context) {
        String iconResourceName = myApplication.preferences.getString("shortcuticon",
                context.getResources().getResourceEntryName(R.drawable.ic_launcher));
        return context.getResources().getIdentifier(iconResourceName, "drawable", context.getPackageName());
    }

    /**
     * The saved shortcut label, or the default one while none has been saved.
     */
    public static String shortcutLabel(Context context) {
        return myApplication.preferences.getString("shortcutlabel", context.getString(R.string.txt_shortcutDefaultLabel));
    }

    /**
     * Needs API 25 or later, which createShortcut checks. The label comes from previewLabel and
     * the icon from iconResId, so it pins what the preview shows.
     */
    private void createPinnedShortcut(Context context) {
        // Each shortcut gets the next id, so a new one is pinned beside the earlier ones.
        int id = myApplication.preferences.getInt("shortcutid", 1);
        // The counter has a stored default of 1 and is raised before use, so the first shortcut is
        // "shortcut2" and the next "shortcut3". It is committed before the request, so a request
        // the user declines still uses up its id.
        id += 1;
        myApplication.preferences.edit().putInt("shortcutid", id).commit();

        Intent intent = new Intent(context, ScreenLockActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        android.support.v4.content.pm.ShortcutInfoCompat shortcutInfo =
                new android.support.v4.content.pm.ShortcutInfoCompat.Builder(context, "shortcut" + id)
                        .setIntent(intent)
                        .setShortLabel(previewLabel.getText()).setIcon(android.support.v4.graphics.drawable.IconCompat.createWithResource(context, iconResId))
                        .build();

        // The launcher's answer comes back to RequestPinShortcutResultReceiver.
        PendingIntent callback = PendingIntent.getBroadcast(context, 0,
                new Intent(context, RequestPinShortcutResultReceiver.class), 0);
        android.support.v4.content.pm.ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, callback.getIntentSender());
    }

    /**
     * Converts an alpha seek-bar step to opacity: 0 gives 0.0, 5 gives 0.5, 10 gives 1.0.
     */
    public float toAlpha(int progress) {
        return (float) progress / 10;
    }

    /**
     * Applies "enableFloatingShortcut" to the screen and to the service. When enabled it asks for
     * the overlay permission if needed, shows the size and alpha rows, reloads both bars and
     * restarts the service; when disabled it hides them and stops the service. Every view it
     * touches must be bound before it runs, which onCreateView arranges.
     */
    public void updateFloatingOptions(Context context) {
        if (myApplication.preferences.getBoolean("enableFloatingShortcut", false)) {
            // The permission dialog does not block, so the rows are shown and the restart
            // attempted right away; lacking the permission, restartFloatingService only shows its
            // toast.
            requestOverlayPermission();
            floatingSizeRow.setVisibility(View.VISIBLE);
            floatingAlphaRow.setVisibility(View.VISIBLE);
            floatingPreview.setVisibility(View.VISIBLE);
            initSeekBar(alphaSeekBar);
            initSeekBar(sizeSeekBar);

            restartFloatingService(context);
        } else {
            floatingSizeRow.setVisibility(View.GONE);
            floatingAlphaRow.setVisibility(View.GONE);
            floatingPreview.setVisibility(View.GONE);
            final Intent intent = new Intent(context, FloatingScreenLockService.class);
            context.stopService(intent);
        }
    }

    /**
     * Edits the label in a dialog. OK saves it to "shortcutlabel" and refreshes the notification
     * so its title follows; Cancel leaves both unchanged. The next launcher shortcut reads the
     * label from previewLabel.
     */
    public void showLabelDialog() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.txt_shortcutLabel));

        // Use an EditText view to get user input.
        final EditText editText = new EditText(getActivity());
        editText.setText(previewLabel.getText());

        builder.setView(editText);

        builder.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                previewLabel.setText(editText.getText().toString());

                myApplication.preferences.edit().putString("shortcutlabel", previewLabel.getText().toString()).commit();
                updateNotificationShortcut(getActivity().getApplicationContext());
            }
        });

        builder.setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final android.support.v7.app.AlertDialog dialog = builder.create();
        // Asks for the soft keyboard as soon as the field gains focus, so it opens along with the
        // dialog rather than after a tap.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Selecting all the text first means typing replaces the old label instead of appending to
        // it.
        editText.selectAll();
        editText.requestFocus();
        dialog.show();
    }

    /**
     * Builds a four-column grid over iconList. A pick updates both previews and iconResId, saves
     * the icon by entry name, then refreshes the notification and floating options before closing
     * the dialog.
     */
    public void showIconPicker() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        GridView gv = new GridView(getActivity());
        gv.setAdapter(new IconAdapter(getActivity(), iconList));
        gv.setNumColumns(4);

        gv.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                previewIcon.setImageResource(iconList.get(position).getIconResId());
                floatingPreview.setImageResource(iconList.get(position).getIconResId());
                iconResId = iconList.get(position).getIconResId();
                // The entry name, not the numeric id, is stored; shortcutIconResId turns it back
                // into an id.
                String iconResName = getResources().getResourceEntryName(iconResId);
                myApplication.preferences.edit().putString("shortcuticon", iconResName).commit();


                updateNotificationShortcut(getActivity().getApplicationContext());
                // This also restarts the floating service, so its icon changes at once while the
                // floating shortcut is on.
                updateFloatingOptions(getActivity()
                        .getApplicationContext());
                iconDialog.dismiss();
            }
        });
        builder.setView(gv);
        iconDialog = builder.create();
        iconDialog.show();
    }

    /**
     * On API 25 and up it goes through the support pinning API; below that it sends the launcher's
     * INSTALL_SHORTCUT broadcast. Both paths use previewLabel and iconResId and open
     * ScreenLockActivity.
     */
    public void createShortcut(Context context) {
        if (Build.VERSION.SDK_INT >= 25) {
            createPinnedShortcut(getActivity().getApplicationContext());
        } else {

            Intent homeScreenIntent = new Intent(getActivity()
                    .getApplicationContext(), ScreenLockActivity.class);

            homeScreenIntent.setAction(Intent.ACTION_MAIN);
            homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, homeScreenIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, previewLabel.getText());
            // "duplicate" set to true lets a launcher that reads it add another copy even when a
            // shortcut with the same name exists.
            shortcutIntent.putExtra("duplicate", true);

            shortcutIntent.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            getActivity(), iconResId));
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getActivity().sendBroadcast(shortcutIntent);
        }
        // The toast follows the request immediately and does not wait for the launcher's answer.
        Toast.makeText(getActivity(),
                getString(R.string.txt_shortcutcreated),
                Toast.LENGTH_LONG).show();
    }

    @SuppressLint("NewApi")
    public void requestOverlayPermission() {
        if (!floatingSwitch.isChecked()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getActivity())) {
                showConfirmDialog(
                        "You need to allow access to System window to draw floating icon over screen.",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:"
                                                + getActivity()
                                                .getPackageName()));
                                // 1234 must match the case in onActivityResult that reads the
                                // outcome.
                                startActivityForResult(intent, 1234);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel undoes the enable: it unchecks the switch, saves false
                                // and hides the floating rows and preview.
                                floatingSwitch.setChecked(false);
                                myApplication.preferences
                                        .edit()
                                        .putBoolean(
                                                "enableFloatingShortcut",
                                                floatingSwitch.isChecked())
                                        .commit();
                                floatingSizeRow.setVisibility(View.GONE);
                                floatingAlphaRow.setVisibility(View.GONE);
                                floatingPreview.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (deviceAdmin.isAdminActive()) {
            deviceAdminRow.setVisibility(android.view.View.GONE);
        }
        switch (requestCode) {
            // REQUEST_ENABLE (1) and the overlay request code 1234 must stay distinct. Handled
            // codes return before calling super.
            case DeviceAdminHelper.REQUEST_ENABLE: {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), getString(R.string.txt_adminenable),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.txt_adminfailed),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1234: {
                // The outcome is read from canDrawOverlays, not from resultCode. This case only
                // follows a request this fragment starts inside its API 23 branch, so no version
                // check is made here.
                if (Settings.canDrawOverlays(getActivity())) {

                    Toast.makeText(getActivity(), "Permisson Granted", Toast.LENGTH_SHORT).show();
                    // On grant the switch and key are both set true and updateFloatingOptions
                    // shows the rows and starts the service; on denial they are set false and the
                    // rows hidden, as in the Cancel path of requestOverlayPermission.
                    floatingSwitch.setChecked(true);
                    myApplication.preferences
                            .edit()
                            .putBoolean(
                                    "enableFloatingShortcut",
                                    floatingSwitch.isChecked())
                            .commit();
                    updateFloatingOptions(getActivity()
                            .getApplicationContext());
                    Log.d("permission", "granted");
                } else {

                    floatingSwitch.setChecked(false);
                    myApplication.preferences
                            .edit()
                            .putBoolean(
                                    "enableFloatingShortcut",
                                    floatingSwitch.isChecked())
                            .commit();
                    floatingSizeRow.setVisibility(View.GONE);
                    floatingAlphaRow.setVisibility(View.GONE);
                    floatingPreview.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Permisson Denied, You must enable this permisson to Floating option work.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Stores the answer to the hide-from-lockscreen question: Yes saves true and No saves false
     * under "hidenotificationfromlockscreen"; any other button leaves it unchanged.
     */
    DialogInterface.OnClickListener hideOnLockListener =
            new DialogInterface.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor;
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:

                            editor = myApplication.preferences
                                    .edit();
                            editor.putBoolean("hidenotificationfromlockscreen", true)
                                    .commit();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            editor = myApplication.preferences
                                    .edit();
                            editor.putBoolean("hidenotificationfromlockscreen", false)
                                    .commit();
                            break;
                    }
                }
            };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.viewEnableNotification:
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
            case R.id.chkEnableNotification:
                myApplication.preferences
                        .edit()
                        .putBoolean(
                                "enablenotificationshortcut",
                                notificationSwitch.isChecked())
                        .commit();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder
                        .setMessage("Hide app shortcut on lockscreen ?")
                        .setPositiveButton("Yes", hideOnLockListener)
                        .setNegativeButton("No", hideOnLockListener);
                if (notificationSwitch.isChecked()) {
                }
                // Posts or cancels the notification to match the value just saved.
                updateNotificationShortcut(getActivity().getApplicationContext());
                break;
            case R.id.viewEnableFloatingButton:
                floatingSwitch.setChecked(!floatingSwitch.isChecked());
            case R.id.chkEnableFloatingButton:

                myApplication.preferences
                        .edit()
                        .putBoolean("enableFloatingShortcut",
                                floatingSwitch.isChecked()).commit();

                updateFloatingOptions(getActivity().getApplicationContext());
                break;
            case R.id.txtPreviewLabel:
            case R.id.viewLabel:
                showLabelDialog();
                break;

            case R.id.imgPreviewIcon:
            case R.id.viewSelectIcon:
                showIconPicker();
                break;

            case R.id.viewCreateShortcut:
                // Requests device admin when it is missing but still creates the shortcut straight
                // away, without waiting for the answer.
                if (!deviceAdmin.isAdminActive()) {
                    deviceAdmin.requestAdminPermission(getActivity());
                }
                createShortcut(getActivity().getApplicationContext());
                break;
            case R.id.viewDeviceAdmin:
                if (!deviceAdmin.isAdminActive()) {
                    // Opens the system add-device-admin screen for myadmin; its result comes back
                    // under REQUEST_ENABLE.
                    ComponentName mDeviceAdmin = new ComponentName(
                            getActivity(), myadmin.class);
                    Intent intent = new Intent(
                            DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                            mDeviceAdmin);
                    startActivityForResult(intent,
                            DeviceAdminHelper.REQUEST_ENABLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = layoutInflater.inflate(R.layout.fragment_create_shortcut, container, false);

        headerImage = v.findViewById(R.id.header_image_view);

        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        final com.solranex.scroll.BounceTouchListener bounceTouchListener = new com.solranex.scroll.BounceTouchListener(scrollView, R.id.content);
        // Stretch the header image while the scroll view is pulled past its top.
        bounceTouchListener.setOverscrollListener(new com.solranex.scroll.BounceTouchListener.OverscrollListener() {
            @Override
            public void onOverscroll(float pxValue) {
                if (pxValue > 0) {
                    // The scale grows with twice the overscroll relative to the header height:
                    // with a 300 px header, a 150 px pull gives 2 × 150 / 300 + 1 = 2.0. Values at
                    // or below zero are ignored here.
                    float scale = 2f * pxValue / headerImage.getMeasuredHeight() + 1;

                    headerImage.setScaleX(scale);
                    headerImage.setScaleY(scale);
                }
            }
        });
        scrollView.setOnTouchListener(bounceTouchListener);

        floatingAlphaRow = (LinearLayout) v
                .findViewById(R.id.viewFloatingAlpha);

        floatingSizeRow = (LinearLayout) v
                .findViewById(R.id.viewFloatingSize);


        alphaSeekBar = (SeekBar) v.findViewById(R.id.seekbarAlpha);
        sizeSeekBar = (SeekBar) v.findViewById(R.id.seekbarSize);

        floatingPreview = (ImageView) v
                .findViewById(R.id.imgFloatingPreview);

        floatingRow = (RelativeLayout) v
                .findViewById(R.id.viewEnableFloatingButton);
        notificationRow = (RelativeLayout) v
                .findViewById(R.id.viewEnableNotification);

        notificationRow.setOnClickListener(this);

        floatingRow.setOnClickListener(this);

        floatingSwitch = (SwitchCompat) v
                .findViewById(R.id.chkEnableFloatingButton);
        notificationSwitch = (SwitchCompat) v
                .findViewById(R.id.chkEnableNotification);

        notificationSwitch.setOnClickListener(this);
        floatingSwitch.setOnClickListener(this);
        // setChecked does not fire the OnClickListener, so restoring the switches saves nothing;
        // the two calls below then apply the restored values to the notification and service.
        floatingSwitch.setChecked(myApplication.preferences.getBoolean("enableFloatingShortcut", false));
        notificationSwitch.setChecked(myApplication.preferences.getBoolean("enablenotificationshortcut", false));
        // Must come after every view these calls read is bound: floatingSwitch, both rows, both
        // bars and floatingPreview are all found above.
        updateNotificationShortcut(getActivity().getApplicationContext());
        updateFloatingOptions(getActivity().getApplicationContext());

        previewLabel = (TextView) v.findViewById(R.id.txtPreviewLabel);
        previewLabel.setOnClickListener(this);
        previewIcon = (ImageView) v.findViewById(R.id.imgPreviewIcon);
        previewIcon.setOnClickListener(this);

        shortcutLabelText = (TextView) v.findViewById(R.id.txtShortcutLabel);

        createShortcutRow = (LinearLayout) v.findViewById(R.id.viewCreateShortcut);
        deviceAdminRow = (LinearLayout) v.findViewById(R.id.viewDeviceAdmin);
        labelRow = (LinearLayout) v.findViewById(R.id.viewLabel);
        selectIconRow = (LinearLayout) v.findViewById(R.id.viewSelectIcon);

        createShortcutRow.setOnClickListener(this);
        deviceAdminRow.setOnClickListener(this);
        labelRow.setOnClickListener(this);
        selectIconRow.setOnClickListener(this);

        // Created after the first updateFloatingOptions call; nothing in that call reads
        // deviceAdmin.
        deviceAdmin = myApplication.createAdminHelper();
        if (deviceAdmin.isAdminActive()) {
            deviceAdminRow.setVisibility(android.view.View.GONE);
        }

        // Filled here, before any click can open the icon picker.
        iconList = new ArrayList<>();
        loadIconList();

        // The preview starts with the saved "shortcutlabel", the same label the notification shows.
        previewLabel.setText(shortcutLabel(getActivity()));

        // The saved icon name becomes an id again and seeds both previews and iconResId, so a
        // shortcut made without a new pick uses the saved icon.
        int iconResourceId = shortcutIconResId(getActivity());
        previewIcon.setImageResource(iconResourceId);
        floatingPreview.setImageResource(iconResourceId);
        iconResId = iconResourceId;

        return v;
    }

}
