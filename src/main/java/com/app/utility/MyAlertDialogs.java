package com.app.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.app.taxicaredriver.MainActivity;
import com.app.taxicaredriver.R;

/**
 * The alerts that notifications and errors show.
 */
public class MyAlertDialogs {

    /** An alert with an OK button; a cancelable one also closes on back or a tap outside. */
    public void adNotificationAlert(Activity activity, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
    }

    /** Shows a message the server pushed to the driver. */
    public void mShowNotification(String message, Activity activity) {
        adNotificationAlert(activity, activity.getString(R.string.app_name), message, false);
    }

    /** An alert whose OK opens MainActivity as a new task; a finishFlag of 1 also finishes the calling activity. */
    public void adMoveToMainActivity(final Activity activity, String title, String message, final int finishFlag) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        if (finishFlag == 1) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
