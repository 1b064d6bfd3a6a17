/*
 * Opens WebViewActivity with the about URL and title from string resources, then finishes at once.
 * The back key therefore returns to the screen before it, and this activity never shows content of
 * its own.
 */
package com.app.taxicaredriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.utility.WebViewActivity;

/**
 * Shows the app's about page through WebViewActivity.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", getString(R.string.about_url));
        intent.putExtra("TITLE", getString(R.string.about));
        startActivity(intent);
        finish();
    }
}
