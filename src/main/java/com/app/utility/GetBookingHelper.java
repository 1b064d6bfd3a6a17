/*
 * Sends the booking id and ping id, with the session token and device id, to the
 * appointment-details service. On an errFlag of 0 it turns the reply's data object into a
 * PubnubResponse with Gson, stores it and the booking id in SessionManager and starts
 * PopupActivity. Replies with errFlag 1 go to Utility.apiErrorResponseHandler; request errors and
 * parse failures are only logged.
 */
package com.app.utility;

import android.content.Context;
import android.content.Intent;

import com.app.pojo.PubnubResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a booking offered by push, stores it in the session and opens PopupActivity.
 */
public class GetBookingHelper {

    private final Context context;
    private final SessionManager sessionManager;

    public GetBookingHelper(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    /**
     * bid is final so the callback can pass it to getBookingHandler, which records it through
     * setmGetBookingApiLastBid.
     */
    public void mGetBooking(final long bid, String pingId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_booking_id", bid);
            jsonObject.put("ent_ping_id", pingId);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            Utility.printLog("GetBookingHelper Request bid = " + bid);
            OkHttp3Connection.doOkHttp3Connection("https://api.ridebackend.example/services.php/getAppointmentDetails", OkHttp3Connection.Request_type.POST,
                    jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Utility.printLog("GetBookingHelper Response = " + result);
                            getBookingHandler(result, bid);
                        }

                        @Override
                        public void onError(String error) {
                            Utility.printLog("GetBookingHelper Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBookingHandler(String rcvdJsonResponse, long bid) {
        try {
            JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
            int errFlag = jsnResponse.getInt("errFlag");
            // The booking is stored before PopupActivity starts, so it is already in the session
            // when the popup opens.
            if (errFlag == 0) {
                PubnubResponse booking = new Gson().fromJson(jsnResponse.getJSONObject("data").toString(), PubnubResponse.class);
                sessionManager.setBookingDetail(booking);
                sessionManager.setmGetBookingApiLastBid(bid);
                Intent intent = new Intent(context, PopupActivity.class);
                // context may not be an Activity. Starting an activity from a service or
                // application context needs the new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (errFlag == 1) {
                Utility.apiErrorResponseHandler(context, jsnResponse.getInt("errNum"), jsnResponse.getString("errMsg"));
            }
        } catch (Exception e) {
            Utility.printLog("GetBookingHelper getBookingHandler exception : " + e);
        }
    }
}
