package com.app.taxicaredriver;

import android.app.Activity;

/**
 * The invoice screen: shows its title.
 */
public class InvoiceActivity1 extends Activity {
}
