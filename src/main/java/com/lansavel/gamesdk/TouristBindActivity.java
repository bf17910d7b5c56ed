/*
 * Binds the current tourist session to an account and password that the user chooses. onCreate
 * inflates lansavel_touristbind, wires the close and bind buttons, and shows the locally stored
 * account from LansavelUtil.getLocalAccount on loginedAccountBtn. The bind button checks field
 * lengths and the repeated password before starting myAsyncTast. The task shows a progress dialog,
 * calls LansavelUtil.backendTouristBind in the background, and maps the trimmed reply on the main
 * thread. "1" stores the account and returns RESULT_OK; -1 and -8 show specific toasts; anything
 * else shows bind_fail.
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

public class TouristBindActivity extends Activity {

    private String TAG="TouristBindActivity";

    private Activity thisActivity;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            String val = data.getString("value");
        }
    };
    /**
     * Set in onPreExecute and dismissed in onProgressUpdate of the same task.
     */
    private ProgressDialog dialog=null;

    /**
     * 关闭 键监听
     */
    private View.OnClickListener closeBtnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            System.out.println("TouristBindActivity 按下了关闭键   onBackPressed()");

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    };


    /**
     * 绑定 键监听
     */
    private View.OnClickListener bindBtnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            EditText accountEditor=(EditText)(TouristBindActivity.this.findViewById(getResources().getIdentifier("accountField", "id", getPackageName())));
            EditText passwdEditor=(EditText)(TouristBindActivity.this.findViewById(getResources().getIdentifier("passwdField", "id", getPackageName())));
            EditText repeatPasswdEditor=(EditText)(TouristBindActivity.this.findViewById(getResources().getIdentifier("repeatPasswdField", "id", getPackageName())));

            String account =accountEditor.getText().toString();
            String passwd = passwdEditor.getText().toString();
            // Only the repeat field is trimmed here; below it is compared with passwd.trim().
            String repeatPasswd=repeatPasswdEditor.getText().toString().trim();
            if(account==null){
                Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"account_password_verify_fail"), Toast.LENGTH_LONG).show();
                return;
            }
            if(passwd==null){
                Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"account_password_verify_fail"), Toast.LENGTH_LONG).show();
                return;
            }

            // Both fields must be longer than 5 characters, counted before trimming, so "  abc "
            // (6 characters) passes. Unlike sign-up, there is no upper limit and no character
            // check.
            if(passwd.length()>5&&account.length()>5){
                // The trimmed repeat must equal the trimmed password. On a match, the task
                // receives the trimmed account and the password as typed.
                if(!repeatPasswd.equals(passwd.trim())) {
                    Toast.makeText(getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "password_verify_fail"), Toast.LENGTH_LONG).show();
                }else new myAsyncTast(account.trim(),passwd).execute();
            }else Toast.makeText(getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"account_password_verify_fail"), Toast.LENGTH_LONG).show();

        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getResources().getIdentifier("lansavel_touristbind", "layout", getPackageName()));
        Button closeBtn = (Button)(findViewById(getResources().getIdentifier("CloseBtn", "id", getPackageName())));
        closeBtn.setOnClickListener(closeBtnClickListener);

        // In this layout the bind button reuses the id signupBtn.
        Button bindBtn = (Button)(findViewById(getResources().getIdentifier("signupBtn", "id", getPackageName())));
        bindBtn.setOnClickListener(bindBtnClickListener);


        thisActivity=this;

        // Shows which account is being bound; the layout must define loginedAccountBtn.
        Button loginedAccountBtn=(Button) findViewById(getResources().getIdentifier("loginedAccountBtn", "id", getPackageName()));
        String account = LansavelUtil.getLocalAccount(thisActivity);
        loginedAccountBtn.setText(account);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("MainActivity 按下了back键   onBackPressed()");
    }






    class myAsyncTast extends AsyncTask<Void,Integer,Void>{
        String inputAccount;
        String inputPassword;

        String bindResult;

        public myAsyncTast(String account,String password) {
            this.inputAccount=account;
            this.inputPassword=password;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog whose text is the action_in_porcessing string.
            dialog= ProgressDialog.show(TouristBindActivity.this.thisActivity,null, GameResource.getStringResourceByName(getApplicationContext(),"action_in_porcessing"),false);

        }

        @Override
        protected Void doInBackground(Void... params) {


            // Runs on a worker thread; the reply is read only after publishProgress hands control
            // to the main thread.
            bindResult=LansavelUtil.backendTouristBind(TouristBindActivity.this.thisActivity, inputAccount, inputPassword);

            publishProgress(1);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();

            if (values[0] == 1) {

                // Success is the reply "1" after trimming. The stored account is replaced by the
                // bound one, and no ticket is put in the result intent.
                if(bindResult!=null&& "1".equalsIgnoreCase(bindResult.trim())){
                    Intent intent = new Intent();

                    Utils.storageTicket(getApplicationContext(), "account", inputAccount);

                    TouristBindActivity.this.setResult(Activity.RESULT_OK, intent);
                    Utils.showToastWithoutHandler(getApplicationContext(), "bind_success");
                    TouristBindActivity.this.finish();
                }else {
                    // -1 shows account_been_used and -8 shows tourist_been_bound; null and every
                    // other reply show bind_fail.
                    if(bindResult!=null&&"-1".equalsIgnoreCase(bindResult.trim())){
                        Utils.showToastWithoutHandler(getApplicationContext(), "account_been_used");
                    }else if(bindResult!=null&&"-8".equalsIgnoreCase(bindResult.trim())){
                        Utils.showToastWithoutHandler(getApplicationContext(), "tourist_been_bound");
                    }else Utils.showToastWithoutHandler(getApplicationContext(), "bind_fail");
                }

            }


        }

    }
}
