package com.app.taxicaredriver;

import android.app.Activity;

/**
 * The bank details screen: shows its title.
 */
public class BankListActivity extends Activity {
}
