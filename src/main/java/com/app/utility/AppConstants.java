/*
 * Maps each named status to the string code sent to the backend; getOnTheJob and
 * getAptStatus_Rejected both carry "3".
 */
package com.app.utility;

/**
 * Status codes the backend expects.
 */
public enum AppConstants {

    getOnTheJob("3"),
    getOffTheJob("4"),
    getUserType("1"),
    getAptStatus_OnTheWay("6"),
    getAptStatus_Rejected("3");

    public final String value;

    AppConstants(String value) {
        this.value = value;
    }
}
