package com.app.pojo;

import java.util.ArrayList;

/**
 * The getPendingAppts reply: the driver's scheduled bookings.
 */
public class PendingApptsPojo {

    private ArrayList<PendingApptsAppoinments> appointments;

    public ArrayList<PendingApptsAppoinments> getAppointments() {
        return appointments;
    }
}
