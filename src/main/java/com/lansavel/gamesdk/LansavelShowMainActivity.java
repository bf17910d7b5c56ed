/*
 * Shows the signed-in account screen: it displays the stored account and offers entering the game,
 * binding a tourist or Facebook sign-in, changing the password, or logging out. Each choice ends
 * the activity through setResult, and the "showLogin" extra tells the caller whether to show the
 * login screen again. Views, layout and theme are found by name at runtime in the running package.
 * Password changes open a child activity, and its OK result is passed straight back to this
 * screen's caller.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.login.LoginManager;

public class LansavelShowMainActivity extends Activity {

	private String TAG = "LansavelShowMainActivity";
	private LansavelShowMainActivity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The theme is set before setContentView so that the layout is inflated with it.
		setTheme(getResources().getIdentifier("Transparent", "style",
				getPackageName()));
		setContentView(getResources().getIdentifier("lansavel_show_main",
				"layout", getPackageName()));
		thisActivity = this;

		Button buttonDisplayTourstAccount = (Button) findViewById(getResources()
				.getIdentifier("touristBtn", "id", getPackageName()));
		buttonDisplayTourstAccount.setText(LansavelUtil.getLocalAccount(thisActivity));

		Button btnEnterGame = (Button) findViewById(getResources()
				.getIdentifier("EnterGameBtn", "id", getPackageName()));
		btnEnterGame.setOnClickListener(enterGameBtnClickListener);

		// 游客绑定
		Button tourstBindBtn = (Button) findViewById(getResources()
				.getIdentifier("TouristBindBtn", "id", getPackageName()));
		tourstBindBtn.setOnClickListener(tourstBindBtnClickListener);


		// 修改密码
		Button modifyPasswordBtn = (Button) findViewById(getResources()
				.getIdentifier("ModifyPasswordBtn", "id", getPackageName()));
		// Only one of bind or modify-password stays visible. Bind is hidden unless the user signed
		// in as a tourist or through Facebook, and modify-password is hidden otherwise. INVISIBLE
		// keeps each button's layout space.
		modifyPasswordBtn
				.setOnClickListener(modifyPasswordBtnClickListener);

		// 判断游客、facebook登录
		if (!LansavelUtil.isTouristSignin(thisActivity)
				&& !LansavelUtil.isFacebookSignin(thisActivity))
			tourstBindBtn.setVisibility(View.INVISIBLE);
		else
			modifyPasswordBtn.setVisibility(View.INVISIBLE);

		// 登出
		Button logoutBtn = (Button) findViewById(getResources().getIdentifier(
				"LogoutBtn", "id", getPackageName()));
		logoutBtn.setOnClickListener(logoutBtnClickListener);

	}

	// 自定义的handler
	Handler handler = new Handler() {
		// 重写handleMessage()方法，此方法在UI线程运行
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getData returns an empty Bundle when none was set, so a missing "value" yields null
			// here.
			Bundle bd = msg.getData();
			String value = bd.getString("value");// 接收msg传递过来的参数

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This receives the result from ModifyPasswordActivity, which is started with request code
		// 0. Only RESULT_OK closes this screen, forwarding the child's intent unchanged; any other
		// result leaves it open.
		if (resultCode == RESULT_OK) {


			setResult(RESULT_OK, data);
			this.finish();
		}
	}

	// 点击返回按钮时事件
	@Override
	public void onBackPressed() {
		// Skipping super means the back key never finishes this activity, so the user must leave
		// through one of the buttons.
		return;
	}

	// 注销
	private View.OnClickListener logoutBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Clears the Facebook session and stores an empty ticket, so no saved sign-in survives
			// the logout.
			LoginManager.getInstance().logOut();
			Utils.storageTicket(thisActivity,
					"ticket", "");

			// 结束本页面，并返回结果
			Intent intent = new Intent();
			// "true" asks the caller to show login again, while entering the game sends "false"
			// together with the ticket.
			intent.putExtra("showLogin", "true");
			setResult(RESULT_OK, intent);
			thisActivity.finish();// 关闭Activity
		}
	};

	// 进入游戏
	private View.OnClickListener enterGameBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Log.d(TAG, "enterGameBtnClickListener  in ");
			Intent intent = new Intent();
			intent.putExtra("ticket", LansavelUtil.getLocalTicket(thisActivity));

			intent.putExtra("showLogin", "false");
			setResult(RESULT_OK, intent);
			finish();

		}
	};

	// 游客绑定
	private View.OnClickListener tourstBindBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			LansavelUtil.showBind(thisActivity);
		}
	};

	private View.OnClickListener modifyPasswordBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tourist account is recognised when it starts with the localized tourist label
			// followed by "@". For example, with a label of Guest, "Guest@42" gets the toast
			// instead of the password screen.
			if ( LansavelUtil.getLocalAccount(thisActivity)
					.startsWith(
							GameResource.getStringResourceByName(
									thisActivity.getApplicationContext(),
									"lansavel_viewstring_touristaccount")
									+ "@")) 
			{
				Toast.makeText(
						thisActivity.getApplicationContext(),
						GameResource
								.getStringResourceByName(thisActivity.getApplicationContext(),
										"only_register_account_can_modify_password"),
						Toast.LENGTH_LONG).show();

			} else {
				Intent intent = new Intent(getApplication(),
						ModifyPasswordActivity.class);
				intent.putExtra("ticket", Utils.takeTicket(
						thisActivity.getApplicationContext(),
						"ticket"));
				startActivityForResult(intent, 0);
			}

		}
	};
		
	
	// buttonClose的Event
	@SuppressWarnings("unused")
	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("GameMainActivity 按下了关闭键"
					+ "   onBackPressed()");
			// The canceled result carries no "showLogin" or ticket extras.
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

}
