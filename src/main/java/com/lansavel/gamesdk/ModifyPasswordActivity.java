/*
 * Lets a signed-in user change their password. onCreate shows the local account name, and the
 * modify button checks the old password, the new password and its repeat, in that order.
 * myAsyncTast then calls LansavelUtil.backendModifyPassword off the UI thread and reads the reply
 * in onProgressUpdate. A 32-character reply is taken as the new ticket, stored and returned with
 * RESULT_OK. "-3", "-7" and other replies each show their own message and leave the screen open.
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

public class ModifyPasswordActivity extends Activity {
	private String TAG="RegActivity";
	private Activity		thisActivity;
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle data = message.getData();
            String result = data.getString("value");
        }
    };
    /*
	 * 关闭按钮动作
	 */
	
	private OnClickListener closeBtnClickListener = new OnClickListener(){
		public void onClick(View v){
			System.out.println("TouristBindActivity 按下了关闭键   onBackPressed()");
			Intent intent;
			intent	=	new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	/*
	 * 修改密码按钮动作
	 */
	private OnClickListener modifyPasswordBtnClickListener = new OnClickListener(){
	       public void onClick(View v){
				EditText userin	= (EditText) findViewById(getResources().getIdentifier("OriginPasswordField", "id",getPackageName()));
				String originPassword =userin.getText().toString();
				userin	= (EditText) findViewById(getResources().getIdentifier("passwdField", "id", getPackageName()));
				String password =userin.getText().toString();
				userin	= (EditText) findViewById(getResources().getIdentifier("repeatPasswdField", "id", getPackageName()));
				String rp_password =userin.getText().toString().trim();
				boolean originPwdRight		=	false;
				boolean passwordRight		=	false;
				boolean rppasswordRight		=	false;
				if(originPassword != null){
					String rex="\\w{6,14}";
					// The trimmed old password must be 6 to 14 word characters, and the new one
					// below uses the same rule. For example "abc123" passes, while "abc" and
					// "abc-123" fail.
					originPwdRight			=				originPassword.trim().matches(rex);
					}
				
				if(originPwdRight){
					if(password != null){
						String rex="\\w{6,14}";
						passwordRight			=				password.trim().matches(rex);
					}
				}else{
					Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "status_origin_password_format_invalid"), Toast.LENGTH_LONG).show();
				}
				// Each check runs only if the one before it passed, so at most one toast appears.
				// The format message for the new password is shown only when the old password was
				// valid.
				if(passwordRight ){
					// The repeat field was trimmed when it was read, so it is compared with the
					// trimmed new password.
					if(rp_password.equals(password.trim())){
						rppasswordRight	=	true;
					}else{
						Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "password_verify_fail"), Toast.LENGTH_LONG).show();
					}
				}else if(originPwdRight){
					Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "status_passwd_format_invalid"), Toast.LENGTH_LONG).show();
				}
				if(rppasswordRight ){

					// The old password is sent trimmed; the new one is sent exactly as typed.
					new myAsyncTast(originPassword.trim(),password).execute();
				}
					
	       }
	    };
	private	 ProgressDialog	dialog 	= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setContentView(getResources().getIdentifier("lansavel_modifypassword", "layout",getPackageName()));
		
		/*********    					关闭按钮          ************/
		Button closeBtn=(Button)findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName()));
        
        closeBtn.setOnClickListener(closeBtnClickListener);
		/*********   				修改密码按钮          ************/
        Button modifyPasswordBtn=(Button)findViewById(getResources().getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
        
        modifyPasswordBtn.setOnClickListener(modifyPasswordBtnClickListener);
		
		thisActivity					= this;
		
		//	设置账号名
		Button loginedAccountBtn		= (Button)findViewById(getResources().getIdentifier("loginedAccountBtn", "id", getPackageName()));
		// The account label is filled from the locally stored account name.
		loginedAccountBtn.setText(LansavelUtil.getLocalAccount(this));
	}

	
	public void onBackPressed() { 
	    super.onBackPressed();
	    System.out.println("MainActivity 按下了back键   onBackPressed()");	
	}
	/*
	 * 提交密码修改请求
	 */	
	class myAsyncTast extends AsyncTask<Void, Integer, Void> {


		String modifyPasswordResult ;
		String originPassword;
		String	inputPassword;
		
		public myAsyncTast(String originPwd,String pwd){
			originPassword		=		originPwd;
			inputPassword		=		pwd;
		}
		protected void onPreExecute() {
			super.onPreExecute();		
			// Shows a progress dialog the user cannot cancel; onProgressUpdate dismisses it.
			dialog 	=  ProgressDialog.show(thisActivity, null, GameResource.getStringResourceByName(getApplicationContext(), "action_in_porcessing"), false); 
		}
	 
		@Override
		protected Void doInBackground(Void... arg0) {
			modifyPasswordResult =  LansavelUtil.backendModifyPassword(thisActivity,originPassword,inputPassword);
			// Publishing 1 moves handling of the reply onto the UI thread, where onProgressUpdate
			// checks it.
			publishProgress(1);			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dialog.dismiss();
			if(values[0] == 1){
				// a 32-character result is the new ticket and is not written to the log
				Log.d(TAG,"modifyPasswordBtnClickListener modifyPasswordResult==>"+(modifyPasswordResult != null && modifyPasswordResult.length() == 32 ? "<ticket>" : modifyPasswordResult)+"<==");
				// Only a reply of exactly 32 characters counts as success. It replaces the stored
				// ticket and is handed back to the caller.
				if(modifyPasswordResult != null && modifyPasswordResult.length() == 32 ){
					final Intent intent 		= new Intent();
					Utils.storageTicket(getApplicationContext(), "ticket",modifyPasswordResult);
					Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_success");
					intent.putExtra("ticket", modifyPasswordResult);
					setResult(RESULT_OK, intent);
					finish();
					
				}else if("-3".equalsIgnoreCase(modifyPasswordResult.trim())){
					Utils.showToastWithoutHandler(getApplicationContext(), "status_origin_password_invalid");
				}else if("-7".equalsIgnoreCase(modifyPasswordResult.trim())){
					Utils.showToastWithoutHandler(getApplicationContext(), "status_login_with_account");
				}else{
					Utils.showToastWithoutHandler(getApplicationContext(), "status_modify_password_fail");

				}
			}
		}	
	}
}
