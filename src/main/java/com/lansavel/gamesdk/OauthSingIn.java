/*
 * Signs in through an external identity with no layout of its own. onCreate reads oauthId and
 * oauthSource from the launching intent and starts a worker thread. That thread builds an oauth.do
 * query from those values plus the stored clientId and Token, fetches the reply, Base64-decodes
 * and then URL-decodes it, and parses it as JSON. A non-empty userid stores the returned ticket
 * and the account oauthId@oauthSource, then returns RESULT_OK with the ticket and finishes. Any
 * other outcome shows login_fail and finishes.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.litesuits.common.assist.Network;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthSingIn extends Activity {
	private String TAG = "http";

	/**
	 * Both are set from intent extras in onCreate before the worker thread starts, so run() can
	 * read them.
	 */
	private String oauthSource, oauthId;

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
			// Without a connection the thread returns before any finish() call, so the activity
			// stays open with no result set.
			if (Network.isConnected(getApplicationContext()) == false) {
				Utils.showMessage(handler, getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext() , "no_networking"));
				return;
			}
			String clientID=Utils.takeTicket(getApplicationContext(), "clientId");
			String token=Utils.takeTicket(getApplicationContext(), "Token");
			// 定义需要使用子线程的操作,如下载等
			Message msg = new Message();
			Bundle data = new Bundle();
			// With oauthSource "src" and oauthId "42", the query ends in
			// &oauthSource=src&oauthId=42.
			String urlString=Utils.baseURL + "/SDK/oauth.do?clientID="+clientID+"&token="+token+"&oauthSource="	+ oauthSource + "&oauthId=" + oauthId;

			try {
				String val = Utils.readUrlByURLConnection(urlString);
                // The order matters: the body is Base64-decoded first, then URL-decoded as UTF-8,
                // and only then parsed as JSON.
                val= Utils.decryptBASE64(val);

				String res = URLDecoder.decode(val, "utf-8");

				// 判断是否登陆成功
				try {
					JSONObject jsonObj = new JSONObject(res);

					// getString throws JSONException when userid is absent; that lands in the
					// catch, finish() is never called, and the login_fail path below runs.
					if (!"".equals(jsonObj.getString("userid"))) {

						System.out.println(oauthSource+ "登陆成功！");
						Intent intent = new Intent();
						intent.putExtra("ticket", jsonObj.getString("ticket"));
						Utils.storageTicket(getApplicationContext(), "ticket",jsonObj.getString("ticket"));
						// The account is stored as oauthId@oauthSource, for example 42@src.
						Utils.storageTicket(getApplicationContext(), "account", oauthId + "@" + oauthSource);

						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						System.out.println(oauthSource +"游客登陆失败");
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

		oauthId = getIntent().getStringExtra("oauthId");
		oauthSource = getIntent().getStringExtra("oauthSource");

		new Thread(runnable).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");
	}

}
