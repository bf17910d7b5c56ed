/*
 * Shows a server page in a full-screen WebView for a player who is already signed in. onCreate
 * sets up the WebView and reads the "ticket" and "servercode" extras from the launching intent. It
 * then posts a runnable that checks the network and builds the page URL from those extras plus the
 * stored client id and token. Without a ticket the activity finishes with RESULT_CANCELED. Without
 * a network it only shows a message and stays open.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.litesuits.common.assist.Network;

public class CSPageActivity extends Activity {
	private WebView mWebView;		
	private String ticket;											//玩家登入时的ticket
	private String servercode;										//当前服务器的servercode
	private String TAG = "http";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, or Android throws. The
		// layout and view id are looked up by name at run time, so resources with these exact
		// names must exist in the app.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setContentView(getResources().getIdentifier("nuts_login", "layout", getPackageName()));
		mWebView=(WebView)findViewById(getResources().getIdentifier("webView", "id", getPackageName()));	
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new HelloWebViewClient());
		
		// Each progress update asks for focus again, so the WebView keeps input focus while the
		// page loads.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// 获取焦点：
				view.requestFocus();
			}
		});
		
		ticket=getIntent().getStringExtra("ticket");
		servercode=getIntent().getStringExtra("servercode");
		// The ticket and servercode fields must be set before this point because the runnable
		// reads them. Posting to the view queues the runnable on the UI thread instead of running
		// it inside onCreate.
		mWebView.post(runnable);
	}
		
	public class HelloWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    System.out.println("按下了back键   onBackPressed()");	           
	}
	
	
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle data = message.getData();
            String value = data.getString("value");
        }
    };
	
	
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	if(Network.isConnected(getApplicationContext())){
        		Message message	= new Message();
                Bundle bundle = new Bundle();
                String url="";
                if(ticket != null && !"".equalsIgnoreCase(ticket)){ 
                	
                	final String clientID		=	Utils.takeTicket(getApplicationContext(), "clientId");
                	final String token			=	Utils.takeTicket(getApplicationContext(), "Token");
					// The address is Utils.baseURL plus /SDK/csPage.do with four query parameters.
					// clientID and token come from Utils.takeTicket under the keys "clientId" and
					// "Token"; ticket and servercode come from the intent.
					url = Utils.baseURL +"/SDK/csPage.do?clientID="+clientID+"&token="+token+"&ticket="+ticket+"&servercode="+servercode;
                	
                	try {  
                        mWebView.getSettings().setUseWideViewPort(true);
                        // Wide viewport mode together with an initial scale of 50 percent opens
                        // the page zoomed out to half size.
                        mWebView.setInitialScale(50);
                        mWebView.loadUrl(url);
                        try {
                            bundle.putString("value", "成功！");
                        } catch (Exception e) {
                            bundle.putString("value", e.getMessage().toString());
                        }
                    } catch (Exception e) {  
                        e.printStackTrace();  
                    } 
                	
                	message.setData(bundle);
                    handler.sendMessage(message);                       

                }else{
                	// Without a ticket the player is told to log in first, and the activity closes
                	// with RESULT_CANCELED. The two extras it returns carry their own key names as
                	// values.
                	Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "login_at_first"));
                	Intent intent;
            		intent 			=	new Intent();
                    intent.putExtra("Token", "Token");
                    intent.putExtra("clientID", "clientID");
            		setResult(RESULT_CANCELED, intent);
            		finish();
                }
        	}else{
        		// With no connection the message is shown but finish is not called, so the
        		// activity stays on screen until the user presses back.
        		Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
        	}
        }
    };
	
}
