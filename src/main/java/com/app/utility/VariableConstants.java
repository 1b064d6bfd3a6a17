/*
 * Process-wide mutable statics that the push handling and the screens read and write with no
 * locking. Values last until reassigned, which is why the test base resets PassengerCanceled,
 * NEW_LATER_BOOKING and TIPA before each test.
 */
package com.app.utility;

import android.os.Bundle;

/**
 * State handed between the push service and the screens.
 */
public class VariableConstants {

    public static boolean TIP_FLAG = false;
    public static String TIP_MESSAGE = "";
    public static String TIPA = "";
    public static boolean PassengerCanceled = false;
    public static String PassengerCanceledMSG = "";
    public static boolean NEW_LATER_BOOKING = false;
    public static String DRIVER_STATUS = "";
    public static boolean isLogout = false;
    public static Bundle bundle;
    public static String address = "";
    public static String ltng = "";
    public static boolean booleanLocationUpdated = false;
}
