/*
 * Shows the registration page in a WebView, loading the URL held by SessionManager. A blocking
 * progress dialog stays up until the page finishes loading, and the back button closes the screen.
 */
package com.app.taxicaredriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.app.utility.SessionManager;
import com.app.utility.Utility;

public class RegisterActWithWebView extends Activity {

	/**
	 * Shown in onCreate and dismissed by the WebViewClient when a page finishes.
	 */
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.registration_page_with_webview);
		
		
		mDialog = Utility.GetProcessDialog(this);
		// The dialog is non-cancelable, so only onPageFinished removes it.
		mDialog.setMessage(getResources().getString(R.string.processing));
		mDialog.setCancelable(false);
		mDialog.show();
		// The action bar is hidden only when the theme provides one.
		if(getActionBar()!=null) {
			getActionBar().hide();
		}

		LinearLayout llBackBtn = findViewById(R.id.ll_back_btn);
		llBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});

		WebView webView = findViewById(R.id.webView1);
		
		// With a WebViewClient set, links inside the page load in this WebView. Its onPageFinished
		// closes the loading dialog.
		webView.setWebViewClient(new WebViewClient(){           
			@Override
            public void onPageFinished(WebView view, String url) { 
				if(mDialog != null){
					mDialog.dismiss();
					mDialog.cancel();
				}
        	}
		});
		SessionManager sessionManager = new SessionManager(RegisterActWithWebView.this);
		
		// The page address comes from the session, not from this class.
		webView.loadUrl(sessionManager.getRegURL());
		
		// JavaScript is turned on for the page loaded above; it gets no access to local files.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
		
	}
}
