/*
 * Holds one offered booking as GetBookingHelper reads it from the reply's data object with Gson;
 * SessionManager stores it as the booking detail before PopupActivity starts.
 */
package com.app.pojo;

/**
 * A booking offered to the driver, as the booking-details request returns it.
 */
public class PubnubResponse {

    private String bid;
    private String adr2;
    private String dt;
    /**
     * The pickup position is numeric (lt, lg), while the drop position stays as the strings
     * dropLat and dropLong.
     */
    private double lt;
    private double lg;
    private String chn;
    private String appt_type;
    private long expirySecond;
    private String dropLat;
    private String dropLong;

    public String getBid() {
        return bid;
    }

    public String getAdr2() {
        return adr2;
    }

    public String getDt() {
        return dt;
    }

    public double getLt() {
        return lt;
    }

    public double getLg() {
        return lg;
    }

    public String getChn() {
        return chn;
    }

    public String getAppt_type() {
        return appt_type;
    }

    public long getExpirySecond() {
        return expirySecond;
    }

    public String getDropLat() {
        return dropLat;
    }

    public String getDropLong() {
        return dropLong;
    }
}
