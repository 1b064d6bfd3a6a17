/*
 * Shows the driver's More menu. Five text rows each open another screen with the same slide-in
 * animation, and the Logout row starts a sequence of confirm, request and clean-up. The confirm
 * dialog checks connectivity first. logoutRequest then posts the session token, device id, user
 * type and current GMT time while a non-cancelable progress dialog is shown, and
 * logoutResponseHandler reads errFlag and errNum from the reply. Only errFlag 0 together with
 * errNum 29 leads to clearSharedPrefAndStartSplashAct, which stops the services, wipes the session
 * and restarts at SplashActivity in a cleared task.
 */
package com.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.taxicaredriver.AboutActivity;
import com.app.taxicaredriver.BankListActivity;
import com.app.taxicaredriver.InviteActivity;
import com.app.taxicaredriver.ProfileActivity;
import com.app.taxicaredriver.R;
import com.app.taxicaredriver.ScheduledBooking;
import com.app.taxicaredriver.SplashActivity;
import com.app.utility.AppConstants;
import com.app.utility.ApplicationController;
import com.app.utility.ForegroundService;
import com.app.utility.OkHttp3Connection;
import com.app.utility.SessionManager;
import com.app.utility.Utility;
import com.app.utility.VariableConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to perform various option like about, profile, bank detail, invite, scheduled bookings and logout.
 */

public class MoreFrag extends Fragment
{
    /**
     * Created in onCreate; it supplies the session token and device id for the logout body and is
     * cleared when logout completes.
     */
    private SessionManager sessionMgr;
    /**
     * A single progress dialog created in onCreate and reused: logoutRequest shows it, and both
     * request callbacks dismiss it.
     */
    private ProgressDialog mDialog;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sessionMgr = new SessionManager(getActivity());
        mDialog = Utility.GetProcessDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_more, null);
        initialization(view);
        return view;
    }

    /**
     * Wires a click listener on each row: the profile, bank, about, invite and scheduled-booking
     * rows start their activities, and the logout row opens the confirm dialog.
     */
    private void initialization(View view)
    {
        TextView tv_profile= view.findViewById(R.id.tv_profile);
        tv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent1);
                // overridePendingTransition has to follow startActivity directly to replace the
                // default animation with the slide-left pair.
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        TextView tv_bankdetails= view.findViewById(R.id.tv_bankdetails);
        tv_bankdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(getActivity(), BankListActivity.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        TextView tv_about= view.findViewById(R.id.tv_about);
        tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(getActivity(), AboutActivity.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        TextView tv_invite= view.findViewById(R.id.tv_invite);
        tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(getActivity(), InviteActivity.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        TextView tv_logout= view.findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aD_LogoutUser(getResources().getString(R.string.Logout), getResources().getString(R.string.DoYouWantLogout));

            }
        });
        TextView tv_scheduled_book= view.findViewById(R.id.tv_scheduled_book);
        tv_scheduled_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(getActivity(), ScheduledBooking.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

            }
        });
    }

    /**
     * Builds the logout confirmation. Logout is bound to the negative button and cancel to the
     * positive one, and only Logout leads to a network call.
     */
    private void aD_LogoutUser(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.Logout), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // When offline, the dialog stays open and only a toast is shown, so the driver can
                // tap Logout again once connected.
                if (Utility.isNetworkAvailable(getActivity()))
                {
                    dialog.dismiss();
                    logoutRequest();
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        // Back presses and outside taps do not dismiss it; only the two buttons close it.
        alert.setCancelable(false);
        alert.show();
    }

    private void logoutRequest()
    {
        // Non-cancelable, so the driver cannot leave the progress state while the request is in
        // flight; the two callbacks below are what dismiss it.
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.loggingOut));
        mDialog.show();
        String dateTime = Utility.getCurrentGmtTime();
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("ent_sess_token", sessionMgr.getSessionToken());
            jsonObj.put("ent_dev_id", sessionMgr.getDeviceId());
            jsonObj.put("ent_user_type", AppConstants.getUserType.value);
            jsonObj.put("ent_date_time",  dateTime);

            // POSTs the JSON body. onSuccess passes the raw text to logoutResponseHandler, while
            // onError only shows the error text and leaves the session untouched.
            OkHttp3Connection.doOkHttp3Connection("https://api.rides.example/services.php/logout", OkHttp3Connection.Request_type.POST, jsonObj, new OkHttp3Connection.OkHttp3RequestCallback()
            {
                @Override
                public void onSuccess(String result) {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("ProfileFragment Response = "+result);
                    logoutResponseHandler(result);
                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("ProfileFragment Error"+error);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            });

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void logoutResponseHandler(String rcvdJsonResponse)
    {
        Utility.printLog("ProfileFragment logoutResponseHandler: "+rcvdJsonResponse);
        // A null or empty body is only logged, and the driver stays logged in.
        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse))
        {
            try
            {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errNum = jsnResponse.getInt("errNum");
                String errMsg = jsnResponse.getString("errMsg");
                int errFlag = jsnResponse.getInt("errFlag");

                // There are three outcomes. errFlag 0 with errNum 29 shows errMsg and logs out
                // locally. errFlag 1 goes to Utility.apiErrorResponseHandler with the code and
                // message. Anything else, for example errFlag 0 with errNum 30, only shows errMsg
                // as a toast.
                if ( (errFlag == 0) && (errNum == 29) )
                {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                    VariableConstants.isLogout = true;
                    clearSharedPrefAndStartSplashAct();
                }
                else if (errFlag == 1)
                {
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                }
                else
                {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
            Utility.printLog("ProfileFragment logoutResponseHandler rcvdJsonResponse == null or empty");
    }

    /**
     * Runs in a fixed order: stop ForegroundService through ACTION_STOP if it is running, clear
     * the session, stop the location service, then open SplashActivity and finish this activity.
     */
    private void clearSharedPrefAndStartSplashAct()
    {
        if(Utility.isMyServiceRunning(ForegroundService.class, getActivity()))
        {
            Intent stopIntent = new Intent(getActivity(), ForegroundService.class);
            stopIntent.setAction(ForegroundService.ACTION_STOP);
            getActivity().startService(stopIntent);
        }
        sessionMgr.clearSharedPrefs();
        // Stops the location service using the intent that ApplicationController keeps for it.
        getActivity().stopService(ApplicationController.getLocationServiceIntent());
        Intent LoginIntent = new Intent(getActivity(),SplashActivity.class);
        // NEW_TASK and CLEAR_TASK drop the whole back stack, so pressing back from SplashActivity
        // cannot return to a logged-in screen.
        LoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(LoginIntent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }
}
