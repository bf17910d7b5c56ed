/*
 * Shows the recharge page full screen: it sets up a layout found by resource name, turns on
 * JavaScript in its WebView and loads the server's pay.do page, whose query carries the stored
 * clientId and Token tickets and the ticket, servercode and gameext extras of the starting Intent.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen recharge page, opened by LansavelUtil.showRecharge, for the ticket, servercode and
 * gameext passed in the starting Intent.
 */
public class PayActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getResources().getIdentifier("nuts_login", "layout", getPackageName()));
		WebView webView = (WebView) findViewById(getResources().getIdentifier("webView", "id", getPackageName()));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to a browser.
		webView.setWebViewClient(new WebViewClient());

		String clientID = Utils.takeTicket(getApplicationContext(), "clientId");
		String token = Utils.takeTicket(getApplicationContext(), "Token");
		// gameext passes through Uri.encode, so "100 gold" goes out as 100%20gold; a missing extra
		// is appended as the text null.
		webView.loadUrl(Utils.baseURL + "/SDK/pay.do?clientID=" + clientID + "&token=" + token
				+ "&ticket=" + getIntent().getStringExtra("ticket")
				+ "&servercode=" + getIntent().getStringExtra("servercode")
				+ "&gameext=" + Uri.encode(getIntent().getStringExtra("gameext")));
	}
}
