/*
 * Holds one scheduled booking's bid, apntTime, fname, addrLine1 and dropLine1 as strings with
 * getters only; none is assigned here, so any not filled in from outside reads as null.
 */
package com.app.pojo;

/**
 * One scheduled booking row.
 */
public class PendingApptsAppoinments {

    private String bid;
    private String apntTime;
    private String fname;
    private String addrLine1;
    private String dropLine1;

    public String getBid() {
        return bid;
    }

    public String getApntTime() {
        return apntTime;
    }

    public String getFname() {
        return fname;
    }

    public String getAddrLine1() {
        return addrLine1;
    }

    public String getDropLine1() {
        return dropLine1;
    }
}
