/*
 * Wraps the getMasterProfile reply: errFlag, errNum and errMsg report the outcome and getData
 * gives the ProfileDetailsData, all read-only and unassigned here.
 */
package com.app.pojo;

/**
 * The getMasterProfile reply.
 */
public class ProfileData {

    private int errFlag;
    private int errNum;
    private String errMsg;
    private ProfileDetailsData data;

    public int getErrFlag() {
        return errFlag;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ProfileDetailsData getData() {
        return data;
    }
}
