/*
 * Shows one web page in an in-app WebView, with the address and header text taken from the intent
 * extras "web_url" and "TITLE". A loading dialog is shown before the load starts. The
 * page-finished callback dismisses it, while a reported load error dismisses it and closes the
 * screen. The header back control and the system back key both finish with the same back
 * animation.
 */
package com.app.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.taxicaredriver.R;

public class WebViewActivity extends Activity {

	private ProgressDialog mDialog;

	private LinearLayout llBackBtn;

	/**
	 * Static, so every instance shares it and each onCreate overwrites it.
	 */
	public static String webUrl = "";

	public static String title = "";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_view);
		
		getActionBar().hide();
		
		
		mDialog = Utility.GetProcessDialog(WebViewActivity.this);
		mDialog.setMessage(getResources().getString(R.string.msg_loading));
		// The user cannot dismiss the dialog, so only onPageFinished or onReceivedError removes
		// it.
		mDialog.setCancelable(false);
		mDialog.show();

		Typeface latoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");

		llBackBtn = findViewById(R.id.ll_id_back);

		llBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				WebViewActivity.this.overridePendingTransition(R.anim.activity_back_in,
						R.anim.activity_back_out);
			}
		});

		Utility.printLog("%%% Web URL %%%" + getIntent().getStringExtra("web_url"));

		// getStringExtra returns null if the caller did not supply the extra.
		webUrl = getIntent().getStringExtra("web_url");
		title = getIntent().getStringExtra("TITLE");

		TextView tv_id_text = findViewById(R.id.tv_id_text);
		tv_id_text.setTypeface(latoRegular);
		tv_id_text.setText(title);

		webView = findViewById(R.id.card_wv_web);
		// The true argument also clears disk-cached files, not only in-memory ones, so each open
		// fetches fresh content.
		webView.clearCache(true);

		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(webViewMainWebClient);
		webView.loadUrl(webUrl);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	}

	WebViewClient webViewMainWebClient = new WebViewClient() {

		// Keeps every navigation inside this WebView
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			Utility.printLog("url for the webview " + url);

			// Returning true tells the WebView that this method handled the navigation itself.
			webview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Utility.printLog("url in finish " + url);

			// onPageFinished can fire again for redirects and later navigations, after the dialog
			// is already gone.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Utility.printLog("error in webviwew " + errorCode + " desc "
					+ description);

			// Any reported load error closes the whole screen, and its loading dialog.
			mDialog.dismiss();
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Called right after finishing, so the back animation replaces the default exit
		// transition.
		WebViewActivity.this.overridePendingTransition(R.anim.activity_back_in,
				R.anim.activity_back_out);
	}
}
