/*
 * Holds the getApptStatus reply as read-only fields: the outcome (errFlag, errNum, errMsg), the
 * driver's masStatus, the publish settings Radius, speedLimit and PubnubInterval, version info,
 * lastTripTime, carType and the current booking as an AppointmentDetailData.
 */
package com.app.pojo;

/**
 * The getApptStatus reply: the driver's status, the publish settings and the current booking.
 */
public class AppointmentStatusPojo {

    /**
     * No field is assigned in this class. Any field not filled in from outside reads as 0 for the
     * ints and null for the strings and objects.
     */
    private int errFlag;
    private int errNum;
    private String errMsg;
    private String masStatus;
    private String Radius;
    private String speedLimit;
    private String PubnubInterval;
    private Versions versions;
    private String lastTripTime;
    private String carType;
    private AppointmentDetailData data;

    public int getErrFlag() {
        return errFlag;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getMasStatus() {
        return masStatus;
    }

    public String getRadius() {
        return Radius;
    }

    public String getSpeedLimit() {
        return speedLimit;
    }

    public String getPubnubInterval() {
        return PubnubInterval;
    }

    public Versions getVersions() {
        return versions;
    }

    public String getLastTripTime() {
        return lastTripTime;
    }

    public String getCarType() {
        return carType;
    }

    public AppointmentDetailData getData() {
        return data;
    }

    /**
     * The current app versions the server knows, per app.
     */
    public static class Versions {
        private String andDriver;

        public String getAndDriver() {
            return andDriver;
        }
    }
}
