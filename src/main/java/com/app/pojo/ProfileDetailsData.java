/*
 * Holds the driver's name, contact and vehicle fields as plain strings, read through getters only.
 * Nothing here assigns them, so any not filled in from outside reads as null. seatCapacity is a
 * string too, so any numeric use needs parsing by the caller.
 */
package com.app.pojo;

/**
 * The driver's profile and vehicle.
 */
public class ProfileDetailsData {

    private String fName;
    private String lName;
    private String email;
    private String mobile;
    private String vehMake;
    private String licPlateNum;
    private String vehicleInsuranceNum;
    private String vehicleType;
    private String seatCapacity;
    private String pPic;

    /**
     * The getters keep the field's lower-case first letter (getfName, getlName, getpPic), so
     * callers must use these exact spellings.
     */
    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getVehMake() {
        return vehMake;
    }

    public String getLicPlateNum() {
        return licPlateNum;
    }

    public String getVehicleInsuranceNum() {
        return vehicleInsuranceNum;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getSeatCapacity() {
        return seatCapacity;
    }

    public String getpPic() {
        return pPic;
    }
}
