/*
 * Registration screen. onCreate inflates the lansavel_signup layout, found by name through
 * getIdentifier, and wires a close button that returns RESULT_CANCELED and a sign-up button that
 * validates the input. Valid input starts myAsyncTast. The task shows a modal progress dialog,
 * calls LansavelUtil.backendSignup off the main thread, and then, back on the main thread,
 * dismisses the dialog and inspects the returned string. A 32-character value is taken as the
 * ticket: it is stored along with the trimmed account, an AppsFlyer registration event is sent,
 * and the activity returns RESULT_OK with the ticket. Any other value selects an error toast.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

public class RegActivity extends Activity {

    private String TAG="RegActivity";

    private Activity thisActivity;
    /**
     * Holds the most recent task; each valid sign-up click replaces it with a new one.
     */
    private myAsyncTast tast;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            String val = data.getString("value");
        }
    };
    /**
     * Shared by the task: onPreExecute shows it and onProgressUpdate dismisses it.
     */
    private ProgressDialog dialog=null;

    /**
     * 关闭 键监听
     */
    private View.OnClickListener closeBtnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();

        }
    };


    /**
     * 注册 键监听
     */
    private View.OnClickListener signupBtnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Views are found by resource name at run time, so the layout must define the ids
            // accountField, passwdField and repeatPasswdField.
            EditText accountEditor=(EditText)(RegActivity.this.findViewById(getResources().getIdentifier("accountField", "id", getPackageName())));
            EditText passwdEditor=(EditText)(RegActivity.this.findViewById(getResources().getIdentifier("passwdField", "id", getPackageName())));
            EditText repeatPasswdEditor=(EditText)(RegActivity.this.findViewById(getResources().getIdentifier("repeatPasswdField", "id", getPackageName())));

            String account =accountEditor.getText().toString();
            String passwd = passwdEditor.getText().toString();
            String repeatPasswd=repeatPasswdEditor.getText().toString();

            // After trimming, both account and password must be 6 to 14 word characters (letters,
            // digits, underscore). "abc_123" passes; "abc" and "abc-123" fail and show a toast.
            if(account==null||!(account.trim().matches("\\w{6,14}"))){
                Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"status_account_format_invalid"), Toast.LENGTH_LONG).show();
                return;
            }
            if(passwd==null||!(passwd.trim().matches("\\w{6,14}"))){
                Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"status_passwd_format_invalid"), Toast.LENGTH_LONG).show();
                return;
            }
            // The repeat field is compared with the untrimmed password, so a trailing space in
            // only one of the two fields fails here even though the format check trimmed it.
            if((!repeatPasswd.equals(passwd))){
               Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"password_verify_fail"), Toast.LENGTH_LONG).show();
            }else {
                // The account is trimmed later in doInBackground; the password is sent exactly as
                // typed.
                tast = new myAsyncTast(account,passwd);
                tast.execute();
            }

        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getResources().getIdentifier("lansavel_signup", "layout", getPackageName()));
        Button closeBtn = (Button)(findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName())));
        closeBtn.setOnClickListener(closeBtnClickListener);

        Button signupBtn = (Button)(findViewById(getResources().getIdentifier("signupBtn", "id", getPackageName())));
        signupBtn.setOnClickListener(signupBtnClickListener);


        // The task uses thisActivity as the context for both the progress dialog and the backend
        // call.
        thisActivity=this;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("MainActivity 按下了back键   onBackPressed()");
    }






    class myAsyncTast extends AsyncTask<Void,Integer,Void>{
        String inputAccount;
        String inputPassword;

        String ticket;

        public myAsyncTast(String account,String password) {
            this.inputAccount=account;
            this.inputPassword=password;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The last argument, false, makes the dialog non-cancelable, so the user cannot
            // dismiss it while the request runs.
            dialog= ProgressDialog.show(RegActivity.this.thisActivity,null, GameResource.getStringResourceByName(getApplicationContext(),"lansavel_viewstring_signuping"),false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            ticket=LansavelUtil.backendSignup(RegActivity.this.thisActivity, inputAccount.trim(), inputPassword);

            // Publishing progress 1 moves result handling onto the main thread, because
            // onPostExecute is not overridden.
            publishProgress(1);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();

            if (values[0] == 1) {

                // Only a non-null result of exactly 32 characters counts as a ticket. Short codes
                // such as "-1" fall through to the error branch.
                if(ticket!=null&&ticket.length()==32){
                    Intent intent = new Intent();
                    intent.putExtra("ticket", ticket);

                    Utils.storageTicket(getApplicationContext(), "ticket", ticket);
                    Utils.storageTicket(getApplicationContext(), "account", inputAccount.trim());
                    HashMap<String, Object> eventValue = new HashMap<String, Object>();
                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_complete_registration", eventValue);

                    RegActivity.this.setResult(Activity.RESULT_OK, intent);
                    Utils.showToastWithoutHandler(getApplicationContext(), "signup_success");
                    RegActivity.this.finish();
                }else {
                    // Known codes map to toasts: -14 for account format, -16 for password format,
                    // -1 for an existing account. Null or any other value shows singup_fail.
                    if(ticket!=null&&"-14".equalsIgnoreCase(ticket)){
                        Utils.showToastWithoutHandler(getApplicationContext(), "status_account_format_invalid");
                    }else if(ticket!=null&&"-16".equalsIgnoreCase(ticket)){
                        Utils.showToastWithoutHandler(getApplicationContext(), "status_passwd_format_invalid");
                    }else if(ticket!=null&&"-1".equalsIgnoreCase(ticket)){
                        Utils.showToastWithoutHandler(getApplicationContext(), "status_account_exist");

                    }else Utils.showToastWithoutHandler(getApplicationContext(), "singup_fail");
                }

            }


        }

    }
}
