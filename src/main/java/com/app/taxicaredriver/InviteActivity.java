package com.app.taxicaredriver;

import android.app.Activity;

/**
 * The invite screen: shows its title.
 */
public class InviteActivity extends Activity {
}
