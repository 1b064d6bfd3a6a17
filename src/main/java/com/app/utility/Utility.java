package com.app.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.app.taxicaredriver.R;
import com.app.taxicaredriver.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: dialogs, logging, network and date handling.
 */
public class Utility {

    /** errNum the backend sends when the session token is no longer valid. */
    private static final int SESSION_EXPIRED = 96;

    public static ProgressDialog GetProcessDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        return dialog;
    }

    public static void printLog(String msg) {
        Log.d("TaxiCareDriver", msg);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The current time in GMT as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentGmtTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /** Rewrites a date from one format to another; a value that does not parse gives "". */
    public static String changeDateTimeFormate(String value, String inFormat, String outFormat) {
        try {
            Date date = new SimpleDateFormat(inFormat, Locale.US).parse(value);
            return new SimpleDateFormat(outFormat, Locale.US).format(date);
        } catch (Exception e) {
            printLog("changeDateTimeFormate " + e);
            return "";
        }
    }

    public static void showAlertDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    /** Tells the driver the location permission is needed and offers the app's settings. */
    public static void aDialogOnPermissionDenied(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permission_denied))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Shows the server's message; when the session has expired the driver is signed out and sent
     * to the sign-in screen.
     */
    public static void apiErrorResponseHandler(Context context, int errNum, String errMsg) {
        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
        if (errNum == SESSION_EXPIRED) {
            new SessionManager(context).clearSharedPrefs();
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /** The app's versionName from the manifest. */
    public static String currentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares two dotted versions part by part: numbers as numbers, so "1.10" is after "1.9",
     * other parts as text ignoring case; a missing part counts as "0".
     */
    public static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            String a = i < firstParts.length ? firstParts[i] : "0";
            String b = i < secondParts.length ? secondParts[i] : "0";
            int result = a.matches("\\d{1,18}") && b.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareToIgnoreCase(b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** A dialog with a title, a message and one button (title_tv, dialog_msg_tv, btnSingle_tv). */
    public static Dialog showPopupWithOneButton(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_with_one_button);
        return dialog;
    }
}
