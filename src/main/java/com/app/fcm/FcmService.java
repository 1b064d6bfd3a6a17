/*
 * Receives Firebase data messages for the driver app and branches on the "action" value, reacting
 * to the codes 7, 420, 506, 111, 10 and 22; any other value is only logged. Before any branch
 * runs, it works out once whether the app is in the foreground. Several branches then either
 * restart MainActivity, or SplashActivity, as a fresh task when the app is in the background, or
 * send a broadcast to the running UI carrying the action and payload. Some branches also leave
 * values in static VariableConstants fields or in SessionManager for the restarted activity to
 * read. Notification payloads are only logged.
 */
package com.app.fcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.taxicaredriver.MainActivity;
import com.app.taxicaredriver.SplashActivity;
import com.app.utility.ForegroundService;
import com.app.utility.GetBookingHelper;
import com.app.utility.LocationPublishHelper;
import com.app.utility.SessionManager;
import com.app.utility.Utility;
import com.app.utility.VariableConstants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Class to handle notification coming from firebase
 */

public class FcmService extends FirebaseMessagingService
{
    /**
     * Set from each data message; a message without "action" or "payload" leaves them null.
     */
    private String action,message;
    /**
     * Recomputed for each data message, so it reflects the state at the time that message arrived.
     */
    private boolean isAppInBackground;
    private SessionManager sessionManager;
    /**
     * Carries the action and payload for each message; for actions 10 and 22 in the background, it
     * is also parked in VariableConstants.bundle for MainActivity.
     */
    private Bundle bundle;
    private LocationPublishHelper helper;

    public FcmService()
    {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Log.d("MyFirebaseMsgService", "Messagedata: " + remoteMessage.getData());
            Map<String, String> map = remoteMessage.getData();
            action = message = null;
            if(map.containsKey("action"))
            {
                action = map.get("action");
            }
            if(map.containsKey("payload"))
            {
                message = map.get("payload");
            }

            // Evaluated once, before any branch, so every branch of the same message sees the same
            // foreground or background decision.
            isAppInBackground = isApplicationSentToBackground(this);

            sessionManager = new SessionManager(this);

            bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("payload", message);

            // Action 7 sets TIP_FLAG, fetches that booking through GetBookingHelper with the
            // PingId value, and brings MainActivity up if the app is in the background.
            if("7".equals(action))
            {
                VariableConstants.TIP_FLAG = true;
                String bid = "";
                if (map.containsKey("bid")) {
                    bid = map.get("bid");
                }
                // A push for the same bid as the one stored in the session is ignored. If "bid" is
                // missing, bid stays empty and Long.parseLong throws NumberFormatException.
                if (sessionManager.getmGetBookingApiLastBid() != Long.parseLong(bid))
                {
                    Utility.printLog("aaa Message data 11");
                    GetBookingHelper getBookingHelper=new GetBookingHelper(this);
                    getBookingHelper.mGetBooking(Long.parseLong(bid), map.get("PingId"));
                    Utility.printLog("aaa Messagedata 12");

                    if (isAppInBackground)
                    {
                        Utility.printLog("aaa Message data 13");
                        Intent intent = new Intent(this, MainActivity.class);
                        // NEW_TASK is required when starting an activity from a service context,
                        // and CLEAR_TASK drops the existing activities in the task so MainActivity
                        // starts fresh.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);
                    }

                }
            }

            // Action 420 stores the payload in the session first, so whichever screen opens can
            // show it. A logged-in driver is sent to MainActivity, a logged-out one to
            // SplashActivity, and a foreground app gets the com.driver.push broadcast instead.
            if("420".equals(action))
            {
                sessionManager.setNotificationMessage(message);

                if(isAppInBackground && sessionManager.isUserLogdIn())
                {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else if(isAppInBackground) {
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else
                {
                    Intent home_intent = new Intent("com.driver.push");
                    home_intent.putExtras(bundle);
                    sendBroadcast(home_intent);
                }
            }

            // Action 506 publishes the last stored driver coordinates immediately, whether the app
            // is in the foreground or not. It then starts ForegroundService with ACTION_START, but
            // only if the service is not already running.
            if("506".equals(action))
            {
                helper=new LocationPublishHelper(this);
                helper.publishLocation(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());
                if(!Utility.isMyServiceRunning(ForegroundService.class, this))
                {
                    Intent startIntent = new Intent(this, ForegroundService.class);
                    startIntent.setAction(ForegroundService.ACTION_START);
                    startService(startIntent);
                }
            }

            // Action 111 does no state changes of its own: it either restarts MainActivity when
            // backgrounded or broadcasts com.driver.push with the bundle.
            if("111".equals(action))
            {
                if(isAppInBackground)
                {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else
                {
                    Intent home_intent = new Intent("com.driver.push");
                    home_intent.putExtras(bundle);
                    sendBroadcast(home_intent);
                }
            }

            // Action 10 sets appointment status 4 in the session before routing. In the
            // background, the PassengerCanceled flag, the message and the bundle go into
            // VariableConstants for the restarted MainActivity; in the foreground, a
            // PUBNUB_MESSAGE1 broadcast is sent instead.
            if("10".equals(action))
            {
                sessionManager.setAppointmentStatus(4);

                if(isAppInBackground)
                {
                    VariableConstants.PassengerCanceled = true;
                    VariableConstants.PassengerCanceledMSG = message;
                    Intent intent = new Intent(this, MainActivity.class);
                    VariableConstants.bundle = bundle;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else
                {
                    Utility.printLog("LocationServiceeeeeeee11112221133");
                    Intent home_intent = new Intent("com.driver.intent.action.PUBNUB_MESSAGE1");
                    home_intent.putExtras(bundle);
                    sendBroadcast(home_intent);
                }
            }

            // Action 22 stores the adr value in VariableConstants.address on both paths. The ltg
            // value goes into VariableConstants.ltng when backgrounded, or into an ltg extra on
            // the broadcast when in the foreground.
            if("22".equals(action))
            {
                VariableConstants.address = map.get("adr");
                if(isAppInBackground)
                {
                    VariableConstants.booleanLocationUpdated = true;
                    Intent intent = new Intent(this, MainActivity.class);
                    VariableConstants.bundle = bundle;
                    VariableConstants.ltng = map.get("ltg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else
                {
                    Utility.printLog("LocationServiceeeeeeee11112221133");
                    Intent home_intent = new Intent("com.driver.intent.action.PUBNUB_MESSAGE1");
                    home_intent.putExtras(bundle);
                    // message is reused here, so after this branch it holds the ltg value rather
                    // than the payload; the bundle was already filled with the payload earlier.
                    message = map.get("ltg");
                    home_intent.putExtra("ltg", message);
                    sendBroadcast(home_intent);
                }
            }


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Messagedata Notification Body: " + remoteMessage.getNotification().getBody());

        }
    }
    /**
     * Returns true unless this app's process is in the foreground, that is showing one of its
     * screens to the driver.
     */
    public static boolean isApplicationSentToBackground(final Context context){
        ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills appProcess with this process's state. Only exactly
        // IMPORTANCE_FOREGROUND counts as foreground, so visible-only and foreground-service
        // states are treated as background.
        ActivityManager.getMyMemoryState(appProcess);
        return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
