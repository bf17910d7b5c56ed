/*
 * Presents the sign-in choices (tourist sign-in, account login, registration and Facebook login)
 * and hands the resulting ticket back to its caller. Account login and registration run as child
 * activities; onActivityResult passes their RESULT_OK intent straight through. Tourist sign-in
 * runs background tasks, and Facebook login waits for a backend signup to store a ticket. Each
 * successful path sets RESULT_OK with the ticket and finishes, and the back key is ignored.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.litesuits.common.assist.Network;

public class GameMainActivity extends Activity {
	private GameMainActivity	thisActivity;
	private String TAG="GameMainActivity";
	private boolean turistSignActionProcessing			=	false;
	/**
	 * Set while a tourist sign-in task is running, so a second tap only shows a toast.
	 * TouristSigninTast.onPostExecute clears it on both success and failure.
	 */
	private boolean touristSigninActionProcessing		=	false;
	private CallbackManager callbackManager;
	/*
	 * 游客登入動作
	 */
	
	private OnClickListener touristBtnClickListener = new OnClickListener(){
		public void onClick(View v){
			// Taps in quick succession are dropped by Utils.isFastDoubleClick before the network
			// check.
			if (Utils.isFastDoubleClick()) {
		        return;
		    }
			if(Network.isConnected(getApplicationContext())){
				if(!touristSigninActionProcessing){
					touristSigninActionProcessing		=	true;
					// Both tasks go to AsyncTask's default executor. The processing flag tracks
					// only the sign-in task, not the account-binding one.
					new TouristSigninTast().execute();
					new TouristBindAccountTast().execute();
				}else{
					Utils.showToastWithoutHandler(getApplicationContext(), "action_in_porcessing");
				}
			}else{
				Utils.showToastWithoutHandler(getApplicationContext(), "no_networking");
			}
		}
	};
	
	/**
	 * Progress dialog shared by the tourist sign-in task, so onPostExecute can dismiss the dialog
	 * that onPreExecute opened.
	 */
	private		ProgressDialog 			dialog 			= 		null;
	
	/*
	 * 登入動作
	 */
	
	private OnClickListener loginBtnClickListener = new OnClickListener(){ 
		public void onClick(View v){
			
			/*
			 * 跳到signin页面
			 */
			Intent intent;
			intent 				= 	new Intent(getApplication(), LoginActivity.class);
			// Request code 0 is used for both child activities. onActivityResult does not tell
			// them apart and only looks at the result code.
			startActivityForResult(intent, 0);

		}
	};
	
	
	/*
	 * 註冊動作
	 */
	private OnClickListener regBtnClickListener = new OnClickListener(){ 
		public void onClick(View v){
				
			/*
			 * 跳到注册页面
			 */
			Intent intent;
			intent 				= 	new Intent(getApplication(), RegActivity.class);
			startActivityForResult(intent, 0);

		}
	};
	
	/*
	 * 关闭按钮动作
	 */
	
	private OnClickListener closeBtnClickListener = new OnClickListener(){
		public void onClick(View v){
			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");
			Intent intent;
			intent	=	new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle data = message.getData();
            String value = data.getString("value");
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity			= this; 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(getResources().getIdentifier("Transparent", "style", getPackageName()));
        setContentView(getResources().getIdentifier("lansavel_login_main", "layout", getPackageName()));
        
		/*********    					游客登入          ************/
        Button touristbtn=(Button)findViewById(getResources().getIdentifier("touristBtn", "id", getPackageName()));
        
		touristbtn.setOnClickListener(touristBtnClickListener);
		
		/*********    					普通登入          ************/
		Button loginBtn=(Button)findViewById(getResources().getIdentifier("LoginBtn", "id", getPackageName()));
        
		loginBtn.setOnClickListener(loginBtnClickListener);
		
		/*********    					普通註冊          ************/
		Button regBtn=(Button)findViewById(getResources().getIdentifier("RegBtn", "id", getPackageName()));
        
		regBtn.setOnClickListener(regBtnClickListener);
		
		/*********         脸书登入          ************/
		LoginButton loginbutton 		= (LoginButton)findViewById(getResources().getIdentifier("facebook_login_button", "id", getPackageName()));
		// The callback manager must exist before the button registers with it. onActivityResult
		// later forwards the Facebook login result to it.
		callbackManager 				= CallbackManager.Factory.create();
		loginbutton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override 
			public void onSuccess(LoginResult loginResult) {
				Log.v("facebook - profile",loginResult.getAccessToken().getUserId());
				// The user id goes into the static Utils.facebookUserID, and dealFacebook reads it
				// from there rather than from a parameter.
				Utils.facebookUserID		=	loginResult.getAccessToken().getUserId();
				dealFacebook();
			}

			@Override 
			public void onCancel() {
				// Cancelling the Facebook login closes this whole screen with RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override 
			public void onError(FacebookException exception) {
			}
		});
	}
	/**
	 * Starts an OAuth signup for the Facebook user id, then blocks the calling thread until a
	 * ticket appears in storage or the signup thread ends. A ticket found this way is returned
	 * with RESULT_OK; otherwise the screen stays open.
	 */
	private void dealFacebook(){
		
		if(Utils.facebookUserID != null && !"".equalsIgnoreCase(Utils.facebookUserID)){
			Thread signup													    =	LansavelUtil.backendOauthSignup(thisActivity,Utils.facebookUserID, "facebook");
			// This is read once before polling. If backendOauthSignup returned null, the loop is
			// skipped and only this read counts.
			String ticket													    =	Utils.takeTicket(getApplicationContext(), "ticket");
			// Checks the stored ticket every 20 ms until backendOauthSignup has stored a non-empty
			// one or its request has ended without one; then the check below fails.
			while((ticket == null || "".equalsIgnoreCase(ticket)) && signup != null){
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A finished thread is replaced by null before the ticket is read again. That way
				// a ticket stored just before the thread ended is still picked up on the final
				// pass.
				signup														=	signup.isAlive() ? signup : null;
				ticket														=	Utils.takeTicket(getApplicationContext(), "ticket");
			}
			if(ticket != null && !"".equalsIgnoreCase(ticket)){
				Intent intent;
				intent 																=	new Intent();
				intent.putExtra("ticket", ticket);
				setResult(RESULT_OK, intent);
				finish();
		
			}
	
		}
	}
	/*
	 * 接收登錄界面返回的委託信息
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		turistSignActionProcessing			=	false;
		// Results with this request code belong to the Facebook login button. They go to
		// callbackManager, which invokes the callback registered in onCreate.
		if( requestCode == 64206) {
			 super.onActivityResult(requestCode, resultCode, data);
			 callbackManager.onActivityResult(requestCode, resultCode, data);
		} else {
			// From LoginActivity or RegActivity, RESULT_OK passes the child's intent, with its
			// ticket, on as this activity's result. Any other result code leaves this screen open.
			if(resultCode	==	Activity.RESULT_OK){
				setResult(RESULT_OK, data);
		    	finish();
			}
		}
	}
	
	/**
	 * The back key is ignored. This screen closes only through a sign-in result, a Facebook cancel
	 * or an explicit finish.
	 */
	@Override
	public void onBackPressed() { 
	}
	
	/*
	 * 登录到中心点系统进行校验
	 */	

	class TouristSigninTast extends AsyncTask<Void, Integer, Void> {
		String ticket ;
		
		/**
		 * Runs on the UI thread before the background call and shows a progress dialog the user
		 * cannot cancel.
		 */
		protected void onPreExecute() {
			super.onPreExecute();		
			dialog 	= ProgressDialog.show(thisActivity,null,GameResource.getStringResourceByName(getApplicationContext(), "lansavel_viewstring_signining"),false);
		}
	 
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread. The ticket is kept in a field so onPostExecute can read it
			// on the UI thread.
			ticket =  LansavelUtil.touristSignin(thisActivity);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null){
				 dialog.dismiss();
			}
			// A ticket longer than five characters counts as success. Null or anything shorter is
			// treated as a failed sign-in.
			if(ticket != null&& ticket.length()>5){
				if(LansavelUtil.isTouristSignin(thisActivity))
					Utils.showToastWithoutHandler(getApplicationContext(), "tourist_signin_alert");
				Intent intent;
				intent 				= 	new Intent();
				intent.putExtra("ticket", ticket);
				setResult(RESULT_OK, intent);
				touristSigninActionProcessing		=	false;
				Utils.LoginMainShown				=	false;
				finish();
			}else{
				Utils.showToastWithoutHandler(thisActivity.getApplicationContext(),"login_fail");
				touristSigninActionProcessing		=	false;
			}
		}
	}
	
	/*
	 * 游客登入
	 */

	class TouristBindAccountTast extends AsyncTask<Void, Integer, Void> {
		protected void onPreExecute() {
			super.onPreExecute();		
		}
	 
		@Override
		protected Void doInBackground(Void... arg0) {
			// Appending "" turns a null ANDROID_ID into the text "null" instead of passing null
			// on.
			String android_id													=		Settings.Secure.getString(thisActivity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID)+"";
			String account														=		LansavelUtil.innerOauthAccount(thisActivity,android_id,"android");
			// Only a non-empty account is stored under the "account" key; otherwise the stored
			// value is left as it was.
			if(account != null && !"".equalsIgnoreCase(account)){
				Utils.storageTicket(thisActivity.getApplicationContext(), "account",account);
			}
			return null;
		}
	}
	
}
