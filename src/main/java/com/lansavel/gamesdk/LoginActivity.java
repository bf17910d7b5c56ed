/*
 * Signs a user in with an account name and password. The sign-in button checks the input locally,
 * then myAsyncTast calls LansavelUtil.backendSignin off the UI thread and handles the reply in
 * onProgressUpdate. On success it stores the ticket and the trimmed account, returns the ticket
 * with RESULT_OK and finishes. The close button and the back key end with RESULT_CANCELED.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends Activity {
	private String TAG = "LoginActivity";
	private Activity thisActivity;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle data = message.getData();
			String result = data.getString("value");
			
			Log.i(TAG, "请求结果:" + result);
		}
	};
	/*
	 * 关闭按钮动作
	 */
	private OnClickListener closeBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");
			Intent intent;
			intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	/*
	 * 登入鈕動作
	 */
	private OnClickListener signinBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			EditText userin = (EditText) findViewById(getResources()
					.getIdentifier("accountField", "id", getPackageName()));
			String account = userin.getText().toString();
			EditText pwdin = (EditText) findViewById(getResources()
					.getIdentifier("passwdField", "id", getPackageName()));
			String password = pwdin.getText().toString();
			boolean accountRight = false;
			boolean passwordRight = false;
			if (account != null) {
				// The trimmed account must be 6 to 14 word characters (letters, digits or
				// underscore). For example "player_01" passes, while "abc" and "a-b-c-d" fail.
				String rex = "\\w{6,14}";
				accountRight = account.trim().matches(rex);

			}
			if (accountRight) {
				// The password is checked only for length (at least six characters) and is not
				// trimmed, so spaces count.
				if (password != null && password.length() > 5) {
					passwordRight = true;
				}
			}
			if (passwordRight && accountRight) {
				// A new task object is created for each attempt because an AsyncTask can be
				// executed only once.
				new myAsyncTast(account, password).execute();
			} else {
				Toast.makeText(
						getApplicationContext(),
						GameResource.getStringResourceByName(
								getApplicationContext(),
								"account_password_verify_fail"),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getResources().getIdentifier("lansavel_signin", "layout",
						getPackageName()));

		/*********    					普通登入          ************/
		Button signinBtn = (Button) findViewById(getResources().getIdentifier(
				"signinBtn", "id", getPackageName()));
		signinBtn.setOnClickListener(signinBtnClickListener);

		/*********    					关闭按钮          ************/
		Button closeBtn = (Button) findViewById(getResources().getIdentifier(
				"CloseBtn", "id", getPackageName()));

		closeBtn.setOnClickListener(closeBtnClickListener);

		thisActivity = this;
		
	}
	
	/**
	 * The default back handling finishes the activity, and a result that was never set stays
	 * RESULT_CANCELED.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");
	}

	/*
	 * 登录到中心点系统进行校验
	 */

	class myAsyncTast extends AsyncTask<Void, Integer, Void> {
		String inputAccount;
		String inputPassword;
		String ticket;

		public myAsyncTast(String account, String password) {
			inputAccount = account;
			inputPassword = password;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the activity field so onProgressUpdate can dismiss it; the
			// user cannot cancel it.
			dialog = ProgressDialog			.show(thisActivity,null,
					GameResource.getStringResourceByName(getApplicationContext(),
									"lansavel_viewstring_signining"), false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The account is trimmed to match the value that was validated; the password is sent
			// as typed.
			ticket = LansavelUtil.backendSignin(thisActivity,
					inputAccount.trim(), inputPassword);
			// The reply is handled in onProgressUpdate, which publishProgress reaches on the UI
			// thread. Value 1 is the only progress step this task sends.
			publishProgress(1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dialog.dismiss();
			if (values[0] == 1) {
				// the ticket itself is a credential and is not written to the log
				Log.i(TAG, "signinBtnClickListener ticket==>"
						+ (ticket != null && ticket.length() > 5 ? "<ticket>" : ticket));
				// As in the tourist flow, more than five characters means a valid ticket. The
				// ticket and the trimmed account are both stored before the result is set and the
				// activity finishes.
				if (ticket != null && ticket.length() > 5) {

					Intent intent;
					intent = new Intent();
					intent.putExtra("ticket", ticket);
					Utils.storageTicket(getApplicationContext(), "ticket",
							ticket);
					Utils.storageTicket(getApplicationContext(), "account",
							inputAccount.trim());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							GameResource.getStringResourceByName(
									getApplicationContext(),
									"account_password_verify_fail"),
							Toast.LENGTH_LONG).show();
				}

			}
		}

	}

}
