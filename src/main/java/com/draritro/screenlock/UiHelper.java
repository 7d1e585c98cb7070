/*
 * Static helpers for screen size, a note dialog that can be switched off, action feedback by
 * vibration and sound, and elevation on API levels that support it. The dialog and feedback
 * helpers read keys that the settings screen writes (isShowNote, vibrate, playsound, soundpath)
 * through myApplication.preferences. myApplication.onCreate must have set that field before any of
 * these helpers are called.
 */
package com.draritro.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class UiHelper {
    /**
     * Returns the default display's size in pixels, as reported by Display.getSize.
     */
    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Does nothing once isShowNote has been set to false. The skip checkbox appears only when
     * isAfterInstall is true, so a call with false shows the note but offers no way to turn it
     * off.
     */
    public static void showNoteDialog(Activity activity, boolean isAfterInstall) {

        boolean isShow = myApplication.preferences.getBoolean("isShowNote", true);
        if (!isShow) {
            return;
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View promptsView = layoutInflater.inflate(R.layout.note_dialog_layout, null);

        final CheckBox skipCheckBox = (CheckBox) promptsView.findViewById(R.id.skip);

        TextView txtnotes = (TextView) promptsView.findViewById(R.id.txtNotes);
        // The note text is an HTML-formatted string resource.
        txtnotes.setText(Html.fromHtml(activity.getString(R.string.message_note)));

        if (!isAfterInstall) {
            skipCheckBox.setVisibility(View.GONE);
        }
        builder.setView(promptsView);
        builder.setTitle(activity.getString(R.string.txt_attentionNote));
        builder.setPositiveButton(activity.getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The note is switched off only when the box is ticked at the moment OK is
                // pressed. Any other dismissal leaves it showing next time.
                if (skipCheckBox.isChecked()) {
                    myApplication.preferences.edit().putBoolean("isShowNote", false).commit();
                }
            }
        });
        builder.show();
    }

    public static void playFeedback(Context context) {
        if (myApplication.preferences.getBoolean("vibrate", false)) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A fixed 100 ms vibration.
            v.vibrate(100);
        }

        if (myApplication.preferences.getBoolean("playsound", false)) {
            try {
                Uri uri = RingtoneManager
                        .getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                // The default notification tone is only the fallback for a soundpath key that was
                // never saved. A saved value is used as it stands.
                uri = Uri.parse(myApplication.preferences.getString("soundpath", uri == null ? "" : uri.toString()));
                Ringtone r = RingtoneManager.getRingtone(context, uri);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("NewApi")
    public static void setElevationCompat(View view, float elevation) {
        // View.setElevation exists from Lollipop onward. On earlier versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevation);
        }
    }
}
