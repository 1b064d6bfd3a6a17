package com.app.taxicaredriver;

import android.app.Activity;

/**
 * The trip screen: shows its title; the speed-timer state is reset by HomeFrag.
 */
public class ArrivedActivity extends Activity {

    public static int timerspeedcheck = 0;
    public static boolean runSpeedTimer = false;
}
