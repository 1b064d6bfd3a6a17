/*
 * Keeps the driver's session, the trip in progress and server-sent settings in the private
 * preferences file taxicaredriver_session. Each setter writes one fixed key through the shared
 * editor and apply(), and each getter reads that key with a default for when it is missing. Whole
 * objects are stored as Gson JSON strings. Several instances can coexist because they all open the
 * same named file, and the tests read appointment_status straight from it.
 */
package com.app.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.pojo.AppointmentDetailData;
import com.app.pojo.PubnubResponse;
import com.app.taxicaredriver.R;
import com.google.gson.Gson;

/**
 * The driver's session and the app's settings, kept in SharedPreferences.
 */
public class SessionManager {

    /**
     * Tests open this file by the same name, so renaming it breaks their direct reads and leaves
     * earlier data behind.
     */
    private static final String PREF_NAME = "taxicaredriver_session";
    private final Context context;
    private final SharedPreferences pref;
    /**
     * One editor is reused for every write. apply() updates the in-memory values at once and
     * writes to disk later, so a get right after a set sees the new value.
     */
    private final SharedPreferences.Editor editor;
    private final Gson gson = new Gson();

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    private void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /**
     * Removes every key, settings included, so afterwards each getter returns its default, for
     * example 5000 for the publish interval.
     */
    public void clearSharedPrefs() {
        editor.clear().apply();
    }

    public void setSessionToken(String token) {
        putString("session_token", token);
    }

    public String getSessionToken() {
        return pref.getString("session_token", "");
    }

    public void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public String getDeviceId() {
        return pref.getString("device_id", "");
    }

    public void setIsUserLogdIn(boolean loggedIn) {
        putBoolean("is_user_logged_in", loggedIn);
    }

    public boolean isUserLogdIn() {
        return pref.getBoolean("is_user_logged_in", false);
    }

    public void setTypeImage(String url) {
        putString("type_image", url);
    }

    public String getTypeImage() {
        return pref.getString("type_image", "");
    }

    /** The registration page, a setting in the resources. */
    public String getRegURL() {
        // Not stored: read from the string resources on each call.
        return context.getString(R.string.reg_url);
    }

    public void setLang(int lang) {
        editor.putInt("lang", lang).apply();
    }

    public int getLang() {
        return pref.getInt("lang", 0);
    }

    public void setDriverCurrentLat(String lat) {
        putString("driver_current_lat", lat);
    }

    public double getDriverCurrentLat() {
        // Stored as text and parsed on each read; before any fix the default "0.0" gives 0.0, and
        // a stored "24.6" gives 24.6.
        return Double.parseDouble(pref.getString("driver_current_lat", "0.0"));
    }

    public void setDriverCurrentLng(String lng) {
        putString("driver_current_lng", lng);
    }

    public double getDriverCurrentLng() {
        return Double.parseDouble(pref.getString("driver_current_lng", "0.0"));
    }

    public void setDropLatPub(String lat) {
        putString("drop_lat_pub", lat);
    }

    public String getDropLatPub() {
        return pref.getString("drop_lat_pub", "");
    }

    public void setDropLongPub(String lng) {
        putString("drop_long_pub", lng);
    }

    public String getDropLongPub() {
        return pref.getString("drop_long_pub", "");
    }

    /**
     * Minimum move in metres before the position is published again; accepting an offer stores 75
     * when the server's Radius setting is "75".
     */
    public void setMinRadiusForPubnubPublish(long metres) {
        editor.putLong("min_radius_pubnub", metres).apply();
    }

    public long getMinRadiusForPubnubPublish() {
        return pref.getLong("min_radius_pubnub", 0);
    }

    public void setPubnubScheduleInterval(float millis) {
        editor.putFloat("pubnub_interval", millis).apply();
    }

    public float getPubnubScheduleInterval() {
        // Milliseconds, 5000 when unset; a server PubnubInterval of "2.5" seconds is stored as
        // 2500.
        return pref.getFloat("pubnub_interval", 5000);
    }

    public void setspeedLimit(float limit) {
        editor.putFloat("speed_limit", limit).apply();
    }

    public float getspeedLimit() {
        return pref.getFloat("speed_limit", 0);
    }

    public void setNotificationMessage(String message) {
        putString("notification_message", message);
    }

    public String getNotificationMessage() {
        return pref.getString("notification_message", "");
    }

    public void setLaterMsgres(String message) {
        putString("later_msg", message);
    }

    public String getLaterMsgres() {
        return pref.getString("later_msg", "");
    }

    /** The booking on offer; null removes it. */
    public void setBookingDetail(PubnubResponse booking) {
        // Stores the Gson text of the booking, or null, which removes the key so that
        // getBookingDetail returns null again.
        putString("booking_detail", booking == null ? null : gson.toJson(booking));
    }

    public PubnubResponse getBookingDetail() {
        // Gson turns the missing key's null into a null booking rather than an empty one.
        return gson.fromJson(pref.getString("booking_detail", null), PubnubResponse.class);
    }

    public void setmGetBookingApiLastBid(long bid) {
        editor.putLong("last_booking_bid", bid).apply();
    }

    public long getmGetBookingApiLastBid() {
        // Bid of the last booking fetched, 0 before any; the tests wait on this value to know that
        // a fetch has finished.
        return pref.getLong("last_booking_bid", 0);
    }

    public void setBookingDetails(AppointmentDetailData booking) {
        putString("booking_details", gson.toJson(booking));
    }

    public void setInvoice(AppointmentDetailData.Invoice invoice) {
        putString("invoice", gson.toJson(invoice));
    }

    public void setAppointmentStatus(int status) {
        // There is no getter here: tests read appointment_status from the file and see 4 after a
        // cancel push, 6 after an accepted offer, and -1 when it was never set.
        editor.putInt("appointment_status", status).apply();
    }

    public void setArrivedRouteArray(String route) {
        putString("arrived_route", route);
    }

    public void setPickUpRouteArray(String route) {
        putString("pickup_route", route);
    }

    public void setRouteArray(String route) {
        putString("route", route);
    }

    public void setDistance(String distance) {
        putString("distance", distance);
    }

    public void setDistanceInDouble(String distance) {
        putString("distance_double", distance);
    }

    public void setIhavarrived(boolean arrived) {
        putBoolean("i_have_arrived", arrived);
    }

    public void setIsDriverOnJob(boolean onJob) {
        putBoolean("is_driver_on_job", onJob);
    }

    public void setIsHomeFragmentisOpened(boolean opened) {
        putBoolean("is_home_open", opened);
    }

    public void setIsOrderStarted(boolean started) {
        putBoolean("is_order_started", started);
    }

    public void setPassengerChannel(String channel) {
        putString("passenger_channel", channel);
    }

    public void setjobId(String jobId) {
        putString("job_id", jobId);
    }

    public void setBid1(String bid) {
        putString("bid1", bid);
    }

    public void setBid(String bid) {
        putString("bid", bid);
    }

    public void setChn(String chn) {
        putString("chn", chn);
    }

    public void setDt(String dt) {
        putString("dt", dt);
    }

    public void setSID(String sid) {
        putString("sid", sid);
    }

    public void setCurrencySymbol(String symbol) {
        putString("currency_symbol", symbol);
    }

    public void setCurrencyType(String type) {
        putString("currency_type", type);
    }

    public void setDistanceType(String type) {
        putString("distance_type", type);
    }

    public void setDistanceDivider(String divider) {
        putString("distance_divider", divider);
    }

    public void setSpeedTimer(boolean running) {
        putBoolean("speed_timer", running);
    }

    public void setSpeedTime(String time) {
        putString("speed_time", time);
    }
}
