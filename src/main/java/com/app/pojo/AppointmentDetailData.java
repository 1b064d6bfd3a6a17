package com.app.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One booking as getApptStatus sends it; passed to ArrivedActivity as the APPOINTMENT extra.
 */
public class AppointmentDetailData implements Serializable {

    private String bid;
    private String status;
    private String chn;
    private String dt;
    private String sid;
    private String dropLat;
    private String dropLong;
    private String currencySymbol;
    private String currencyType;
    private String distanceParameter;
    private String distanceMatrix;
    private ArrayList<Invoice> invoice;

    public String getBid() {
        return bid;
    }

    public String getStatus() {
        return status;
    }

    public String getChn() {
        return chn;
    }

    public String getDt() {
        return dt;
    }

    public String getSid() {
        return sid;
    }

    public String getDropLat() {
        return dropLat;
    }

    public String getDropLong() {
        return dropLong;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getDistanceParameter() {
        return distanceParameter;
    }

    public String getDistanceMatrix() {
        return distanceMatrix;
    }

    public ArrayList<Invoice> getInvoice() {
        return invoice;
    }

    /**
     * One invoice entry of a finished booking, stored whole in the session for the invoice screen.
     */
    public static class Invoice implements Serializable {
    }
}
