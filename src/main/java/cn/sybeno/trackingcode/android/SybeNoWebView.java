/*
 * A web view that loads each tracking URL with JavaScript enabled and exposes itself to the page
 * under the name SybeNoTrackingCode. The page reports status, session and expiry through
 * NCTrackingCallback, and a load error clears the pending-request flag so that the send loop
 * retries.
 */
package cn.sybeno.trackingcode.android;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SybeNoWebView extends WebView {
	
	public SybeNoWebView(Context context) {
		super(context);
		init(context);
	}
	
	
	private void init(Context context) {
		
		setWebViewClient(mClient);
		WebSettings mWebSetting = getSettings();
		mWebSetting.setJavaScriptEnabled(true);
		mWebSetting.setBuiltInZoomControls(false);
		// 添加js回调实例
		addJavascriptInterface(SybeNoWebView.this, "SybeNoTrackingCode");
	}
	
	
	
	public WebViewClient mClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			SybeNoLogic.getInstance().resetRealRequst();
		}
	};
	
	/**
	 * WebView calls JavaScript interface methods on a background thread, not the UI thread.
	 */
	@JavascriptInterface
	public void NCTrackingCallback(int success, String sId, int expired) {
		SybeNoLogic.getInstance().NCTrackingCallback(success, sId, expired);
	}
	
}
