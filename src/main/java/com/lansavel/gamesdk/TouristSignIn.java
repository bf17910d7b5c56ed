/*
 * Tourist sign-in that uses the device's ANDROID_ID as the oauth id, with source android. onCreate
 * logs telephony identifiers, sets oauthId, and starts a worker thread. That thread calls oauth.do
 * with the stored clientId and Token, then Base64-decodes, URL-decodes and parses the JSON reply.
 * On a non-empty userid it stores the ticket and the account oauthId@android. It then replaces
 * that account with the one from LansavelUtil.innerOauthAccount when that value is non-empty, and
 * returns RESULT_OK with the ticket. Other outcomes show login_fail and finish.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.litesuits.common.assist.Network;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristSignIn extends Activity {
    /**
     * Kept so the worker thread can pass this activity to LansavelUtil.innerOauthAccount.
     */
    private TouristSignIn thisActivity;
    private String TAG = "http";

    private String  oauthId;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String val = data.getString("value");
		}
	};
	
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// With no network the thread returns without finishing, so the screen stays open.
			if (Network.isConnected(getApplicationContext()) == false) {
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
				return;
			}



			// 定义需要使用子线程的操作,如下载等
			Message msg = new Message();
			Bundle data = new Bundle();

            String clientID=Utils.takeTicket(getApplicationContext(), "clientId");
            String token=Utils.takeTicket(getApplicationContext(), "Token");


			String urlString = Utils.baseURL
					+ "/SDK/oauth.do?clientID="+clientID+"&token="+token+"&oauthSource=android&oauthId="
					+ oauthId;

			try {
				String val = Utils.readUrlByURLConnection(urlString);

                val= Utils.decryptBASE64(val);

				String res = URLDecoder.decode(val, "utf-8");

				// 游客登陆判断是否登陆成功！！！！！
				try {
					JSONObject jsonObj = new JSONObject(res);

					if (!"".equals(jsonObj.getString("userid"))) {

						System.out.println("游客登陆成功！");

						Intent intent = new Intent();
						// The tourist_signin_alert message is shown before the ticket is stored.
						Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "tourist_signin_alert"));
						intent.putExtra("ticket", jsonObj.getString("ticket"));

						Utils.storageTicket(getApplicationContext(), "ticket", jsonObj.getString("ticket"));
						Utils.storageTicket(getApplicationContext(), "account", oauthId + "@" + "android");

						// 先暂存 oauthId@android 作为 account，取得内部帐号后用其替换
						String innerAccount= LansavelUtil.innerOauthAccount(thisActivity, oauthId, "android");

						// The inner account replaces the temporary one only when it is neither
						// null nor empty; otherwise oauthId@android remains stored.
						if(innerAccount!=null&&!"".equalsIgnoreCase(innerAccount)){
							Utils.storageTicket(getApplicationContext(), "account", innerAccount);

						}




						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						System.out.println("游客登陆失败");
					}
					
					data.putString("value", "成功！");
				} catch (JSONException e) {
					data.putString("value", e.getMessage().toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed sign-in shows login_fail and closes the screen.
			if (!isFinishing()) {
				// Skipped after success, because finish() above has already set the finishing
				// state.
				Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "login_fail"));
				finish();
			}

			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 

        this.thisActivity=this;
		 
		String tmDevice, tmSerial, androidId; 
		 
		// Concatenating with "" turns a null from getDeviceId into the text "null" instead of
		// throwing.
		tmDevice = "" + tm.getDeviceId(); 
		 
		tmSerial = "" + tm.getSimSerialNumber(); 
		 
		androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// Only androidId feeds the sign-in; tmDevice and tmSerial are used only for logging.
		oauthId=androidId;
		Log.i(TAG, "tmDevice:" + tmDevice); 
		 
		Log.i(TAG, "tmSerial:" + tmSerial); 
		 
		// androidId 即游客登录凭据，不写入日志
		Log.i(TAG, "androidId: <hidden>"); 
		

		// Started after oauthId is set, so run() builds the query with the device id.
		new Thread(runnable).start();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");
	}

}
