/*
 * Hosts the Cocos2d-x game activity and bridges native game code to Android login, billing,
 * notification and tracking services. The public static_ methods work through static fields
 * (s_Game, s_AppContext, the login ticket and flags) that onCreate sets, so onCreate must run
 * before any static_ method that uses them. Results go back to native code through the J2C native
 * methods, which are queued onto the GL thread with Cocos2dxGLSurfaceView.queueEvent. Login runs
 * through LansavelUtil screens and onActivityResult. Payment goes through SdkGoogleTools, whose
 * product table static_SetupPayment fills before starting billing.
 */
package com.weltador.slg01.pen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.sybeno.trackingcode.android.SybeNoTrackingCode;

import com.weltador.game.tools.ActivityTools;
import com.weltador.game.tools.NotificationMessage;
import com.weltador.game.tools.NotificationService;
import com.litesuits.common.assist.Network;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MainGame extends Cocos2dxActivity
{
	/**
	 * This request code is passed to requestPermissions and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_READ_PHONE_STATE = 1;

	/**
	 * These are implemented in the loaded native library, and every call in this class runs them
	 * from runnables queued on the GL thread.
	 */
	public static native String J2CGetStringByType(int type,String s);
	public static native void J2CLoginBack(String uid);//gameUID
	public static native void J2CPayBack(String s_PayData);//验证PayData Buff
	
    /**
     * Receives the replies that Utils.showMessage sends from the offline branches of login, logout
     * and bind, and only logs the "value" string from the message bundle.
     */
    static Handler handler = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {  
            super.handleMessage(msg); 
            
            Bundle data = msg.getData();
            String val = data.getString("value");
            
            System.out.println("Sdk Request Back:" + val);
        }  
        
    }; 
	
    /**
     * This state passes from static_DoSomething to its UI-thread task: the type and parameter of
     * the pending call, a flag that rejects new calls while one is queued, and the time of the
     * last accepted type 0 or 1 call.
     */
    public static int s_SomethingType = -1;
    public static String s_SomethingParam = null;
    public static boolean s_SomethingLock = false;
    public static long s_SomethingTime = 0;
        
	/**
	 * Set once a login ticket is accepted and cleared on logout; static_SdkGetString and
	 * static_SdkLogin branch on it.
	 */
	public static boolean s_IsLoginWin = false;
	public static MainGame s_Game;
	
	public static Context s_AppContext;
	public static String s_GameSDKUID = "";
	public static String s_GameSessionID = "";
	
	public static SdkGoogleTools s_SdkGoogleTools;
		
	/**
	 * Holds the pay result between J2CPayBackJava and its GL-thread runnable, which reads the
	 * field when it runs rather than when it is queued.
	 */
	public static String s_PayBackString = null;
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() 
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5-6-5 RGB with no alpha channel, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
    @Override
	protected void onCreate (Bundle savedInstanceState)
	{
	    super.onCreate (savedInstanceState);
	    		
	    // The static references are set first because the static_ bridge methods and
	    // SdkGoogleTools reach the activity and its context through them.
	    s_Game = this;
	    s_AppContext = getApplicationContext();
	    
	    Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 屏幕常亮
	    
	    // 创建Activity tools
	 	ActivityTools.GetInstance().init(this);	
	 	ActivityTools.GetInstance().setWebLayout(this);
	 		 	
	 	// 创建SD卡路径
	 	ActivityTools.SetWritePath(Cocos2dxHelper.getCocos2dxWritablePath());
	 	
	 	// The tools object is created without connecting; the billing connection starts only when
	 	// static_SetupPayment calls init.
	 	s_SdkGoogleTools = new SdkGoogleTools();

		// On API 23 and up, the phone-state permission is requested at run time. onCreate then
		// returns early, and PermissionDone runs from onRequestPermissionsResult instead, whether
		// the permission was granted or denied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Check Permission
			int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(MainGame.this,Manifest.permission.READ_PHONE_STATE);
			if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(MainGame.this,new String[] {Manifest.permission.READ_PHONE_STATE},REQUEST_READ_PHONE_STATE);
				return;
			}
		}

		// Reached directly below API 23, or when the permission is already granted.
		PermissionDone();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_READ_PHONE_STATE:
				PermissionDone();
				break;
		}
	}

	private void PermissionDone()
	{
		// The SDK and tracking setup runs once per onCreate, through one of the two paths above.
		LansavelUtil.init(this, "YOUR_APP_ID", "YOUR_APP_KEY");

		SybeNoTrackingCode.setConversionId("conversionId");
		SybeNoTrackingCode.setMarketChannel("GooglePlay-En");
		SybeNoTrackingCode.setDispatchPolicy(0, true);
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
	    
	    // The tracking session starts here on resume and is stopped in onPause, matching the time
	    // the activity is in the foreground.
	    SybeNoTrackingCode.onStart(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
    protected void onPause() 
	{
        super.onPause();
        
        SybeNoTrackingCode.onStop(this);
    }
	
    @Override
    protected void onDestroy() 
	{
        super.onDestroy();        
    	// Releases the billing connection, then ends the process, so the next launch starts with
    	// fresh static and native state.
    	s_SdkGoogleTools.destroyGoogle();
    	
    	// 强制结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {  
       // Releasing the back key without a repeat opens the exit dialog and consumes the event;
       // other keys fall through to the default handling.
       if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  
       { 
    	   ActivityTools.ExitDialog();
  		   return true;
       }  
       return super.onKeyUp(keyCode, event);  
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	System.out.println("OnActivityRes: " + requestCode + "," + resultCode + "," + data);
    	switch (requestCode)
		{
			// A successful login result carries a ticket, which becomes s_GameSDKUID and is
			// reported to native code.
			case Utils.REQUEST_CODE_LOGIN: // login
				if (resultCode == RESULT_OK)
				{
					String ticket = data.getStringExtra("ticket");
					System.out.println("LoginWin Token: " + ticket);
					
					s_GameSDKUID = ticket;
					s_IsLoginWin = true;
					
					// 汇报登录
					gameLogin();
				}
				break;
			// When the "showLogin" extra is "true", the login state is cleared and native code is
			// told on the GL thread; any other value is handled as a fresh login.
			case Utils.REQUEST_CODE_SHOW: // logout
				if (resultCode == RESULT_OK)
				{
					String type = data.getStringExtra("showLogin");
					if ("true".equals(type))
					{
						s_GameSDKUID = "";
						s_GameSessionID = "";
						s_IsLoginWin = false;

						Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
						glSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run()
							{
								J2CGetStringByType(1919, null);
							}
						});

					}
					else
					{
						String ticket = data.getStringExtra("ticket");
						// Falls back to the ticket that LansavelUtil stored locally when the
						// result carries none.
						if (ticket == null)
							ticket = LansavelUtil.getLocalTicket(this);
						s_GameSDKUID = ticket;
						s_IsLoginWin = true;

						// 汇报登录
						gameLogin();
					}
				}
				break;
		}
    	
        
        // The superclass still receives every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Native code runs on the GL thread, so the report is queued there, and s_GameSDKUID is read
	 * when the runnable runs, not when it is queued.
	 */
	private void gameLogin()
	{
		Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		glSurfaceView.queueEvent(new Runnable() 
		{
			@Override
			public void run()
			{
				J2CLoginBack(s_GameSDKUID);
			}
		}); 
	}

    /**
     * Restores a stored session on the UI thread. A non-empty local ticket shows the account name
     * as a toast, becomes s_GameSDKUID and is reported to native code. s_IsLoginWin is set only
     * after J2CLoginBack has run on the GL thread.
     */
    public static void static_AndroidInit()
    {        	
    	s_Game.runOnUiThread(new Runnable() 
		{  
		   public void run()
		   {
			   String ticket = LansavelUtil.getLocalTicket(s_Game);
			   
			   if (ticket.length() > 0)
			   {
				   String userName = LansavelUtil.getLocalAccount(s_Game);
				   
				   Toast.makeText(s_AppContext, userName, Toast.LENGTH_SHORT).show();
				   
				   s_GameSDKUID = ticket;
				   Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
				   glSurfaceView.queueEvent(new Runnable() 
				   {
					   @Override
					   public void run()
					   {
						   J2CLoginBack(s_GameSDKUID);
						   s_IsLoginWin = true;
					   }
				   }); 
			   }
		   }  
		});
    }

    public static byte[] static_GetSomething(int type,String s)
    {
    	return null;
    }
    
    /**
     * Parses a "|"-separated list of "name#price" entries into parallel arrays by position. For
     * example, "gold_1#0.99|gold_2#4.99" gives STR_PAYNAMES {gold_1, gold_2} and STR_GOOGLE_PRICE
     * {0.99, 4.99}. It then starts billing.
     */
    public static void static_SetupPayment(String data)
    {
    	String[] StrSp = data.split("\\|");	
		int nLength = StrSp.length;
		// Zero entries occur only when data holds nothing but separators, such as "|"; an empty
		// string still yields one empty entry.
		if( 0 == nLength )
		{
			return;
		}
		SdkGoogleTools.STR_PAYNAMES = new String[nLength];
		SdkGoogleTools.STR_GOOGLE_PRICE = new String[nLength];
		for (int i = 0; i < nLength; i++)
		{
			String[] temp = StrSp[i].split("#");
			// An entry without a "#" leaves both array slots at that index null.
			if( temp.length >= 2 )
			{
				SdkGoogleTools.STR_PAYNAMES[i] = temp[0];
				SdkGoogleTools.STR_GOOGLE_PRICE[i] = temp[1];
			}
		}
		// Billing connects only after the table is filled, because purchases found on connection
		// are priced from these arrays.
		s_SdkGoogleTools.init();
	
    
    }
       
    /**
     * Strings go back to native code as bytes in the platform default charset; the two methods
     * below do the same.
     */
    public static byte[] static_GetPackageName()
    {
    	return ActivityTools.GetPackageName().getBytes();
    }
    
    public static byte[] static_GetVersionName()
    {
    	return ActivityTools.GetPackageVersionName().getBytes();
    }
    
    public static byte[] static_GetVersionCode()
    {
    	return (ActivityTools.GetPackageVersionCode()+"").getBytes();
    }
    
    public static void static_DeleteForAll(String filePath)
    {
    	ActivityTools.DeleteForAll(new File(filePath));
    }
    
    public static void static_InstallApk(String filePath,String packageName)
    {
    	ActivityTools.InstallApk(s_Game,filePath,packageName);
    }
    
    public static boolean static_IsWifi()
    {
    	return ActivityTools.IsWifi();
    }
    
    public static void static_ShowNoticeUpdate(String url_apk,String push_title,String push_text)
    {
    	ActivityTools.ShowNoticeUpdate(url_apk, push_title, push_text);
    }
    
    /**
     * The title is the app name. The delay is milliseconds from now, so a delay of 60000 schedules
     * the notification one minute after the call.
     */
    public static void static_NotifyAdd(int id,String title,String text,long delay)
    {
    	String push_title = s_AppContext.getResources().getString(R.string.app_name);
    	long time = delay + System.currentTimeMillis();
    	
    	NotificationMessage m_NotificationMessage = new NotificationMessage(id, push_title, text, time, R.drawable.icon);
    	NotificationService.SendNotificationService(s_Game, m_NotificationMessage);
    }
    
    public static void static_NotifyRemove(int id)
    {
    	// An id of -1 sends a null message to the notification service; any other id sends a
    	// message that carries only that id.
    	if( -1 == id )
    	{
    		NotificationService.SendNotificationService(s_Game, null);
    	}
    	else
    	{
    		NotificationMessage m_NotificationMessage = new NotificationMessage(id);
    		NotificationService.SendNotificationService(s_Game, m_NotificationMessage);
    	}
    }
    
    public static void static_CloseUrl()
    {
    	ActivityTools.CloseUrl();
    }

     
    
    public static void static_OpenUrl(String key,String url)
    {
    	ActivityTools.OpenUrl(key,url);
    }
    
    public static int static_IsOpenWebDone()
    {
    	return ActivityTools.WebState();
    }
      
      
    /**
     * Returns "ticket|session" as bytes while logged in, and an empty array otherwise.
     */
    public static byte[] static_SdkGetString()
    {
    	String out = "";
    	if (s_IsLoginWin)
    	{
    		out = s_GameSDKUID + "|" + s_GameSessionID;
    	}
    	
    	return out.getBytes();
    }

    public static void static_SdkLoginXM()
    {
    }

    /**
     * StrParam has the form "index,payback". The index selects a product set up by
     * static_SetupPayment, and the text after the comma is sent back with the purchase result.
     */
    public static void static_SdkPayXM(String  StrParam)
    {
		s_SdkGoogleTools.PayItem( StrParam );
    }
    /**
     * When offline, Utils.showMessage gets the static handler and a tag. When online, an existing
     * ticket is reported again; otherwise the login screen opens.
     */
    public static void static_SdkLogin()
    {       
    	if (Network.isConnected(s_AppContext))
    	{    		
        	if (s_IsLoginWin)
    		{
        		s_Game.gameLogin();
    		}
    		else
    		{
    			LansavelUtil.showLogin(s_Game);
    		}
    	}
    	else
    	{
    		Utils.showMessage(handler, s_AppContext,"SdkLogin");
    	}
    }
    /**
     * Logout and bind both open the same login screen that static_SdkLogin uses.
     */
    public static void static_SdkLogout()
    {
    	if (Network.isConnected(s_AppContext))
    	{
    		LansavelUtil.showLogin(s_Game);
    	}
    	else
    	{
    		Utils.showMessage(handler, s_AppContext,"SdkLogout");
    	}
    }
    
    public static void static_SdkBind()
    {
    	if (Network.isConnected(s_AppContext))
    	{
    		LansavelUtil.showLogin(s_Game);
    	}
    	else
    	{
    		Utils.showMessage(handler, s_AppContext,"SdkBinding");
    	}
    } 
    
    public static void static_SdkRecharge(String name,String price)
    {    	
    	
    }
    
    public static void static_SdkPayment(String name,String price)
    {
    }
    /**
     * Only a first field of "0" is acted on: the second field is sent to the tracking SDK as a
     * register event.
     */
    public static void static_SdkPayItemXM(String mstring) {
		String[] StrSp = mstring.split(",");
		int nLength = StrSp.length;
		if( 0 < nLength )
		{
			if(StrSp[0].equals("0")){
				SybeNoTrackingCode.onEvent(getContext(), StrSp[1], "register");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_customer_user_id", StrSp[1]);

			}

		}
    }

    public static void static_OpenStore()
    {
    	ActivityTools.NoticeOpenStore();
    }

    public static void static_DoSomething(int type,String s)
    {
    	// types 0 and 1 are throttled to one call per 500 ms
    	if (type == 0 || type == 1)
    	{
    		long time = System.currentTimeMillis();
        	long elapsed = time - s_SomethingTime;
        	// The timestamp moves only on an accepted call. Calls at 0, 300 and 600 ms therefore
        	// pass, fail, then pass, because 600 − 0 > 500.
        	if (elapsed > 500)
        	{
        		s_SomethingTime = time;
        	}
        	else
        	{
        		System.out.println("Key Wait");
        		return;	
        	}
    	}
    	
    	
    	
    	// The lock rejects new calls until the UI-thread task below has run and cleared it.
    	if (s_SomethingLock)
    	{
    		System.out.println("Waiting for Something Lock !");
    		return;
    	}
    	
    	s_SomethingLock = true;
    	
    	s_SomethingType = type;
    	s_SomethingParam = s;
     	s_Game.runOnUiThread(new Runnable() 
		{
			   public void run()
			   {			   				   
				   int type = s_SomethingType;

				   s_SomethingLock = false;
			   }  
			});
    }
    
    
    /**
     * SdkGoogleTools calls this after a purchase is consumed; the string is stored, then forwarded
     * to native code on the GL thread.
     */
    public static void J2CPayBackJava(String str)
    {
    	s_PayBackString = str;
    	Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
    	 glSurfaceView.queueEvent(new Runnable() {
 			@Override
 			public void run()
 			{
 				J2CPayBack(s_PayBackString);
 			}
 		});
     }

}
