/*
 * Hosts one fragment at a time in fl_container: Home on a fresh start, then whichever tab the
 * driver taps. Each tap builds a new fragment and replaces the old one, so a tab's fragment state
 * is not kept between switches.
 */
package com.app.taxicaredriver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.fragments.HomeFrag;
import com.app.fragments.MoreFrag;

/**
 * The signed-in driver's screen: the Home and More tabs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment it held, and replacing it here would swap it for a new Home.
        if (savedInstanceState == null) {
            showFragment(new HomeFrag());
        }
        findViewById(R.id.tv_tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new HomeFrag());
            }
        });
        findViewById(R.id.tv_tab_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new MoreFrag());
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // With no addToBackStack, back leaves the activity instead of returning to the previous
        // tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }
}
