/*
 * Shows an incoming ride request that is read from the session store. It wakes and unlocks the
 * screen, loops an alert tone and counts down the request's expiry seconds. onCreate reads the
 * stored booking, fills the views and starts the countdown. If there is no booking or no time
 * left, it instead opens MainActivity and closes at once. Accepting (the button or a tap on the
 * layout) and rejecting both go through updateAptRequest, which posts the answer and then closes.
 * The server reply, a server error and the countdown's end each finish through
 * closeTimerAndActivity, and onDestroy releases the tone, the wake lock and the keyguard lock.
 */
package com.app.utility;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pojo.PubnubResponse;
import com.app.taxicaredriver.MainActivity;
import com.app.taxicaredriver.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupActivity extends AppCompatActivity {


    private TextView timer;
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_bid;
    private TextView et_laterbooking;
    private TextView tvPick_up_address;
    private ImageView iv_map;
    private Button btnAccept;
    private Button btnReject;
    private ProgressBar circularProgressBar;
    private ProgressDialog mDialog;
    private SessionManager sessionManager;
    /**
     * Stays null until startTimer runs. closeTimerAndActivity cancels it and sets it back to null,
     * so a second close skips the cancel.
     */
    private CountDownTimer countDownTimer=null;
    /**
     * The booking read in onCreate, where null means there is nothing to show. updateAptRequest
     * reads its booking id, channel, date and drop coordinates again when it sends the answer.
     */
    private PubnubResponse pubnubResponse;
    /**
     * The tone of the request on screen, set in onResume, so that HomeFrag can stop it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * This request's own tone: created and set to loop in initLayout, started in onResume,
     * stopped in closeTimerAndActivity and released in onDestroy.
     */
    private MediaPlayer ringTone;
    private String bid = "", addr = "";
    private String dt = " ";
    private RelativeLayout entire_view;
    String lat = "", lng = "";
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock keyguardLock;
    private Gson gson;

    /**
     * True from onResume to onPause; being static, it can be read without a reference to this
     * activity.
     */
    public static boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        // Show the request over the lock screen and wake the display
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gson = new Gson();
        initLayout();
        sessionManager = new SessionManager(PopupActivity.this);
        // The three stored route arrays are emptied before a new request is shown, so no route
        // from an earlier trip is left in the session.
        sessionManager.setArrivedRouteArray("");
        sessionManager.setPickUpRouteArray("");
        sessionManager.setRouteArray("");
        mDialog = Utility.GetProcessDialog(PopupActivity.this);
        // closeTimerAndActivity stores null back under this key, so once this request closes the
        // session holds no booking until one is set again.
        pubnubResponse = sessionManager.getBookingDetail();

        Utility.printLog("PopUpActivity  pubnubResponse = " + pubnubResponse);
        if(pubnubResponse!=null)
        {
            addr = pubnubResponse.getAdr2();
            bid = pubnubResponse.getBid();
            dt = pubnubResponse.getDt();
            lat = String.valueOf(pubnubResponse.getLt());
            lng = String.valueOf(pubnubResponse.getLg());

            // Tapping anywhere on the request accepts it
            entire_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utility.isNetworkAvailable(PopupActivity.this)) {
                        updateAptRequest(AppConstants.getAptStatus_OnTheWay.value);
                    }
                }
            });

            // An appointment type of "2" shows the later-booking label, and any other value hides
            // it.
            if (pubnubResponse.getAppt_type().equals("2")) {
                et_laterbooking.setVisibility(View.VISIBLE);
            } else {
                et_laterbooking.setVisibility(View.GONE);
            }
            tvPick_up_address.setText(addr);
            tv_bid.setText(bid);

            // The booking time is parsed as yyyy-MM-dd HH:mm:ss and shown twice: as dd/MM/yyyy in
            // tv_date and as HH:mm in tv_time.
            tv_date.setText(Utility.changeDateTimeFormate(pubnubResponse.getDt(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
            tv_time.setText(Utility.changeDateTimeFormate(pubnubResponse.getDt(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            // The number of seconds the request stays open. Zero or less means it has already
            // expired, so the driver is sent to the main screen instead of being asked.
            long time = pubnubResponse.getExpirySecond();
            if (time > 0) {
                startTimer(time);
            } else {
                Intent ih = new Intent(PopupActivity.this, MainActivity.class);
                startActivity(ih);
                closeTimerAndActivity();
            }
        }else {

            Intent ih = new Intent(PopupActivity.this, MainActivity.class);
            startActivity(ih);
            closeTimerAndActivity();
        }

        // A static map image centred on the booking's lat/lng at zoom 18 and 384x384 pixels.
        // Picasso loads it, passes it through CircleTransformation and places it in iv_map.
        String url = "http://maps.google.com/maps/api/staticmap?" +
                "center=" + lat + "," + lng + "&zoom=18&size=384x384&sensor=true";
        Utility.printLog("pubnub response lat=" + lat + " lng" + lng);
        Picasso.with(PopupActivity.this).load(url).transform(new CircleTransformation()).into(iv_map);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. It is acquired at the
        // end of onCreate.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DRIVERAPP");

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.inKeyguardRestrictedInputMode();
        keyguardLock = km.newKeyguardLock("DRIVERAPP");
        // The keyguard is disabled only when input is currently restricted by it; onDestroy
        // enables it again, and releases the wake lock.
        if (locked) {
            keyguardLock.disableKeyguard();
        }
        wl.acquire();
    }

    private void initLayout() {

        // The tone is created here but not started; onResume starts it. Looping keeps it sounding
        // until closeTimerAndActivity stops it.
        ringTone = MediaPlayer.create(PopupActivity.this,
                R.raw.tone);
        ringTone.setLooping(true);
        timer = findViewById(R.id.tv_timer);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_bid = findViewById(R.id.tv_bid);
        et_laterbooking = findViewById(R.id.tv_laterbooking);
        tvPick_up_address = findViewById(R.id.tv_pic_address);
        iv_map = findViewById(R.id.iv_map);
        btnAccept = findViewById(R.id.en_a_accept);
        entire_view = findViewById(R.id.timer_layout);

        // Accept sends the same OnTheWay status as a tap on the whole layout. Without a network
        // both do nothing, and the popup stays until the countdown ends.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isNetworkAvailable(PopupActivity.this)) {
                    updateAptRequest(AppConstants.getAptStatus_OnTheWay.value);
                }
            }
        });
        btnReject = findViewById(R.id.en_a_reject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isNetworkAvailable(PopupActivity.this)) {
                    updateAptRequest(AppConstants.getAptStatus_Rejected.value);
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The static field is pointed at this activity's tone before it is started.
        mediaPlayer = ringTone;
        mediaPlayer.start();
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        isVisible = true;
    }

    /**
     * Sends the driver's answer, either the OnTheWay or the Rejected status. A cancelable(false)
     * progress dialog is shown during the request, so the back key cannot dismiss it. The JSON
     * body carries the session token, device id, answer, current GMT time and the booking's id,
     * channel and date.
     */
    private void updateAptRequest(final String aptStatus) {
        mDialog.setMessage(getResources().getString(R.string.loading_msg));
        mDialog.setCancelable(false);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_response", aptStatus);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            jsonObject.put("ent_booking_id", pubnubResponse.getBid());
            jsonObject.put("ent_pass_chn", pubnubResponse.getChn());
            jsonObject.put("ent_appnt_dt", pubnubResponse.getDt());
            // The book type is always sent as "1", whatever the appointment type shown above.
            jsonObject.put("ent_book_type", "1");
            // Log the request without the session token
            JSONObject logObject = new JSONObject(jsonObject.toString());
            logObject.remove("ent_sess_token");
            Utility.printLog("PopupActivity respondToAppointment request =  " + logObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/respondToAppointment", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Takes the radius and publish interval from the reply and stores them. The
                    // interval is multiplied by 1000, so "2.5" is stored as 2500.0. A parse
                    // failure or a missing field is caught and ignored, and the reply is still
                    // handled below.
                    radius_interval radius_interval = gson.fromJson(result, radius_interval.class);
                    sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(radius_interval.getRadius()));
                    sessionManager.setPubnubScheduleInterval(Float.parseFloat(radius_interval.getPubnubInterval()) * 1000);
                    // matches with a plain "139" pattern is true only for exactly that text. In
                    // that case the global later-booking flag is set and the server's message is
                    // saved.
                    if(radius_interval.getErrNum().matches("139")) {
                        VariableConstants.NEW_LATER_BOOKING = true;
                        sessionManager.setLaterMsgres(radius_interval.getErrMsg());
                    }
                } catch (Exception e) {

                }

                Utility.printLog("PopupActivity respondToAppointment result =  " + result);
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
                // Only an acceptance records status 6, the drop coordinates (as strings) and the
                // arrived flag. A rejection skips this block.
                if (AppConstants.getAptStatus_OnTheWay.value.equals(aptStatus)) {
                    Utility.printLog("BABY STATUS :6");
                    sessionManager.setAppointmentStatus(6);
                    Utility.printLog("setPickUpRouteArray is cleared");
                    sessionManager.setDropLatPub(String.valueOf(pubnubResponse.getDropLat()));
                    sessionManager.setDropLongPub(String.valueOf(pubnubResponse.getDropLong()));
                    Utility.printLog("aaaaaaaa pub " + pubnubResponse.getDropLat() + " " + pubnubResponse.getDropLong());
                    Utility.printLog("aaaaaaaa  " + Double.parseDouble(sessionManager.getDropLatPub()) + " " + sessionManager.getDropLongPub());

                    sessionManager.setIhavarrived(true);
                }

                // After any successful reply, accepted or rejected, the main screen is opened
                // before this popup closes.
                Intent ih = new Intent(PopupActivity.this, MainActivity.class);
                startActivity(ih);
                closeTimerAndActivity();


            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }

                Utility.printLog("PopupActivity Error" + error);
                // On an error no main screen is opened; the popup only closes.
                closeTimerAndActivity();
            }
        });
    }



    /**
     * This can run from onCreate before any timer or progress bar exists, which is why both are
     * null-checked. The timer text is reset to 00:00 whether or not a countdown ran.
     */
    private void closeTimerAndActivity() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        try {

            if (ringTone.isPlaying()) {
                ringTone.stop();
            }
            // The progress bar only exists once the timer was started
            if (circularProgressBar != null) {
                circularProgressBar.setProgress(0);
            }
            timer.setText("00:00");
            // Clearing the stored booking means this request will not be shown again from the
            // session.
            sessionManager.setBookingDetail(null);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress bar's maximum is the request's total seconds. Each tick sets the bar to the
     * whole seconds left. For example, with 30 seconds the maximum is 30, and a tick at 29500 ms
     * left shows progress 29 and the text "29".
     */
    private void startTimer(long time) {

        circularProgressBar = findViewById(R.id.pb_circleTimer);
        circularProgressBar.setMax(Integer.parseInt(String.valueOf(time)));
        // Ticks come every 1000 ms over time×1000 ms in total. When the time runs out, onFinish
        // closes the popup the same way an answer does.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            public void onTick(long leftTimeInMilliseconds) {

                long seconds = leftTimeInMilliseconds / 1000;
                Log.i("PopUpActivity", "leftTimeInMilliseconds: " + leftTimeInMilliseconds);
                int barValue = (int) seconds;
                circularProgressBar.setProgress(barValue);
                timer.setText(String.format("%02d", seconds % 60));

                Utility.printLog("time is running timer=" + String.format("%02d", seconds % 60) + " seconds= " + seconds + " barvalue=" + barValue);
            }

            public void onFinish() {
                closeTimerAndActivity();

            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so the flag is true only while this popup is in front.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back leaves without closeTimerAndActivity, so the countdown is cancelled here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ringTone.release();
        // The static field is cleared only if it still points to this popup's tone. A later popup
        // that has already set its own tone in onResume keeps it.
        if (mediaPlayer == ringTone) {
            mediaPlayer = null;
        }
        if (wl.isHeld()) {
            wl.release();
        }
        // The keyguard is re-enabled every time, even when onCreate did not disable it.
        keyguardLock.reenableKeyguard();
    }

}
