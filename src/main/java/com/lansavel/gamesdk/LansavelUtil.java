/*
 * Static entry points of a game SDK built on LiteHttp, AppsFlyer and the Facebook SDK. init stores
 * the client id, creates the shared liteHttp client and caches the backend access token under
 * "Token", which every later request URL reads back from storage. Account calls (sign-in, sign-up,
 * bind, password change) each build a URL into temp_action, then backendService sends it and
 * blocks the caller until the async listener writes a result into temp_ticket. Guest and OAuth
 * sign-in store "ticket" and "account", which the show* methods read to choose and launch SDK
 * screens. init must run before the other calls, because liteHttp and sourceActivity are set
 * there.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.litesuits.common.assist.Base64;
import com.litesuits.common.assist.Network;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowManager;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowService;
import com.lansavel.gamesdk.utils.DateTime;
import com.lansavel.gamesdk.utils.LightHttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LansavelUtil extends Activity {
    private static String TAG = "LansavelUtil";
    /**
     * Set only by the four-argument init when the float window is requested; the menu click
     * listener uses it to hide the windows.
     */
    private static FloatWindowManager floatWindowManager;
    public static ImageView backgroundImage;
    public static String image_url;
    public static LiteHttp liteHttp;
    /**
     * Secret from init, used only to sign the init request.
     */
    private static String secretKey;
    /**
     * Result slot shared by the blocking calls: set to "" before a request, then written by the
     * listener thread with a ticket, an error code or "0" while the caller polls it. It is
     * volatile so the polling thread sees that write.
     */
    private static volatile String temp_ticket;
    /**
     * Holds the account of the last sign-in, sign-up or bind, and in innerOauthAccount it is the
     * result slot, where null means the request is still pending.
     */
    private static volatile String temp_account;
    /**
     * Request URL built by the backend* methods and sent by backendService, so each builder must
     * set it immediately before calling backendService.
     */
    private static String temp_action;
    /**
     * SHA-1 hash of the password; the plain password is never put in a URL.
     */
    private static String temp_passwd; 
    private static String temp_accessToken;
    /**
     * Replaced by init, backendOauthSignup and touristSignin; showLogin, showRecharge,
     * showCustomService and the float menu read storage through it.
     */
    private static Activity sourceActivity;

    /**
     * Init SDK
     * @param basectivity
     * @param clientId
     * @param Skey
     * @return always true
     */
    public static boolean init(Activity basectivity,String clientId, String Skey) {
        AppsFlyerLib.getInstance().startTracking(basectivity.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        // Later requests read the client id back from storage rather than from this parameter.
        Utils.storageTicket(basectivity.getApplicationContext(), "clientId", clientId);
        secretKey = Skey;
        sourceActivity = basectivity;
        temp_accessToken = "";
        // The single client that backendService, innerOauthAccount and touristSignin send through.
        liteHttp = LightHttpUtil.initLiteHttp(sourceActivity);
       
        // When offline, no init request is sent and any previously stored Token stays in use, but
        // the method still returns true.
        if (Network.isConnected(basectivity.getApplicationContext())) {
            long currentTime = System.currentTimeMillis();
            // The request is signed by hashing clientId, time and secret joined with no separator;
            // for example clientId "abc", time 1000 and secret "k" give the MD5 of "abc1000k".
            String mac = Utils.getMD5(clientId+currentTime+secretKey);
            String actionURL = Utils.baseURL+"/SDK/init.do?clientID="+clientId+"&time="+currentTime+"&mac="+mac+"&device="+Utils.device;
            Log.i("init",actionURL);
            StringRequest request = new StringRequest(actionURL);
            request.setHttpListener(new HttpListener<String>() {
                @Override
                public void onSuccess(String s, Response<String> response) {
                    Log.i(TAG, "liteHttp sdk init onSuccess  result==>" + s);
                    try {
                        // The body is Base64 over URL-encoded JSON, so it is Base64-decoded first
                        // and URL-decoded second; the decoded JSON is kept in Utils.initCache.
                        Utils.initCache = URLDecoder.decode(Utils.decryptBASE64(s),"utf-8");
                        if(Utils.initCache != null && !"".equalsIgnoreCase(Utils.initCache)){
                            try {
                                // A missing accessToken throws before facebookAppId is read, so in
                                // that case neither value is updated, and the exception is dropped
                                // silently.
                                JSONObject jsonInitObject = new JSONObject(Utils.initCache);
                                Utils.storageTicket(sourceActivity.getApplicationContext(),"Token", jsonInitObject.getString("accessToken"));
                                Utils.FacebookAppID = jsonInitObject.getString("facebookAppId");
                            } catch (JSONException e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<String> response) {
                    Log.i(TAG, "liteHttp sdk init  onFailure  message==>" + e.getMessage());
                }
            });
            liteHttp.executeAsync(request);
            
            // Log the key hash of each signing certificate
            try {
                PackageInfo info = sourceActivity.getPackageManager().getPackageInfo(
                        sourceActivity.getPackageName(), 
                        PackageManager.GET_SIGNATURES);
                // Logs a Base64 SHA-1 hash of each signing certificate, the key-hash form used
                // when registering an app with Facebook.
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {
                 e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                 e.printStackTrace();
            }
        }
        // Runs whether or not the device was online.
        AppsFlyerLib.getInstance().trackAppLaunch(basectivity.getApplicationContext(), "YOUR_APPSFLYER_DEV_KEY");
        return true;
    }

    /**
     * 初始化SDK
     * 
     * @basectivity 
     *            应用程序主Activity
     * @clientId 调用游戏CLIENT_ID
     * @Skey 调用游戏SecretKey
     * @param show_float
     *            悬浮窗开关，true：显示悬浮窗，false：不显示
     */
    public static boolean init(Activity basectivity,String clientId, String Skey,boolean show_float) {
        // The float window is only set up after the plain init has run.
        init(basectivity,clientId,Skey);
        if(show_float){
            floatWindowManager = FloatWindowManager.getInstance(basectivity);
            
            basectivity.startService(new Intent(basectivity.getApplicationContext(), FloatWindowService.class));
            // Clicks on the float menu are routed to OnMenuButtonClick, which can hide the windows
            // or open the account screen.
            floatWindowManager.setOnClickListener(new OnMenuButtonClick(basectivity.getApplicationContext()));
        }
        
        return true;
    }
    
    // Facebook oauth2 signup
    public static Thread backendOauthSignup(final Activity basectivity,String oauthId,final String oauthSource) {
    	// Taken before the request; the server's account creation time is compared with it to tell
    	// a login from a new registration.
    	final long httpStartTime= System.currentTimeMillis();
    	sourceActivity = basectivity;
    	liteHttp = LightHttpUtil.initLiteHttp(basectivity);
    	String clientId =Utils.takeTicket(sourceActivity.getApplicationContext(), "clientId");
		String baseURL=Utils.baseURL;
		String token =Utils.takeTicket(sourceActivity.getApplicationContext(), "Token");
		String device = Utils.device;
        // Offline, no request is made and null is returned; otherwise the started thread is
        // returned so the caller can join it.
        if (Network.isConnected(sourceActivity.getApplicationContext())) {
            //需要网络
            Thread thread = new Thread(){  
                public void run(){
                	String clientId =Utils.takeTicket(sourceActivity.getApplicationContext(), "clientId");
                	// The URL is fetched on the worker thread with a plain connection, not through
                	// liteHttp.
                	String url = Utils.baseURL+"/SDK/oauth.do?clientID="+clientId+"&token="+Utils.takeTicket(sourceActivity.getApplicationContext(), "Token")+"&oauthSource="+oauthSource+"&oauthId="+oauthId+"&device="+Utils.device;
                    try {
                    	String temp_result = Utils.readUrlByURLConnection(url);
                    	// Same Base64-then-URL decoding as the init response.
                    	temp_result = Utils.decryptBASE64(temp_result);
                    	temp_result = URLDecoder.decode(temp_result,"utf-8");
                    	try {
							JSONObject jsonObject = new JSONObject(temp_result);
							// A missing userid throws JSONException and shows login_fail; an empty
							// userid ends the thread with nothing stored and no message.
							String userid = jsonObject.getString("userid");
							if (!"".equals(userid)){
                				//登录成功
								
								Utils.storageTicket(
										sourceActivity.getApplicationContext(),
										"ticket", jsonObject.getString("ticket"));
								// Stored as "oauthId@oauthSource"; isFacebookSignin only matches
								// the suffixes "@facebook" or "@FACEBOOK", so the source's case
								// matters.
								Utils.storageTicket(sourceActivity.getApplicationContext(),
										"account", oauthId + "@" + oauthSource);
								// Toasts need the UI thread, and this code runs on the worker
								// thread.
								sourceActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												sourceActivity.getApplicationContext(),
												GameResource
														.getStringResourceByName(
																sourceActivity
																		.getApplicationContext(),
																"facebook_login_success"),
												Toast.LENGTH_LONG).show();
									}
								});
								
								try {
									long ptimeLong = DateTime.getLongTime(jsonObject
											.getString("ptimeString"));
									HashMap<String, Object> eventValue = new HashMap<String, Object>();
									// an account created before this request counts as a login
									if (ptimeLong < httpStartTime) {
										AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_login",
												eventValue);
										AppEventsLogger logger = AppEventsLogger.newLogger(sourceActivity);
										logger.logEvent("LOGIN");
									}else{
										AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_complete_registration",
												eventValue);
										AppEventsLogger logger = AppEventsLogger.newLogger(sourceActivity);
										logger.logEvent("fb_mobile_complete_registration");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
                				
                			}
						} catch (JSONException e1) {
							// Unparseable JSON reports login_fail through a handler on the main
							// looper, since this code runs off the UI thread.
							Utils.showMessage(new Handler(Looper.getMainLooper()), sourceActivity.getApplicationContext(),
									GameResource.getStringResourceByName(sourceActivity.getApplicationContext(), "login_fail"));
						}

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showMessage(new Handler(Looper.getMainLooper()), sourceActivity.getApplicationContext(),
                                GameResource.getStringResourceByName(sourceActivity.getApplicationContext(), "login_fail"));
                    }
                }
                
            };
            thread.start();
            return thread;
        }
        return null;
    }
    
    /**
     * 显示登录界面并返回登录信息
     * 
     * @basectivity 
     *            游戏Activity
     */
    public static void showLogin(Activity basectivity) {
        Intent i = new Intent();
        // The ticket is read through sourceActivity, so init must have run. A stored ticket opens
        // the signed-in screen with REQUEST_CODE_SHOW; none opens the login screen with
        // REQUEST_CODE_LOGIN.
        String ticket = Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket");
        if(ticket != null && !"".equalsIgnoreCase(ticket)){
            i.setClassName(basectivity.getApplication(), Utils.NUTSPLAYSHOWMAINACTIVITY_PATH);
            basectivity.startActivityForResult(i, Utils.REQUEST_CODE_SHOW);
        }else{
            i.setClassName(basectivity.getApplication(), Utils.GAMEMAINACTIVITY_PATH);
            basectivity.startActivityForResult(i, Utils.REQUEST_CODE_LOGIN);
        }
        
    }
    
    
    /**
     * Turns a missing stored ticket into "", so callers only need to check for the empty string.
     */
    public static  String getLocalTicket(Activity sourceActivity) {

		String dataFromStorage = Utils.takeTicket(
				sourceActivity.getApplicationContext(), "ticket");
		String ticket = "";
		if (dataFromStorage == null || "".equalsIgnoreCase(dataFromStorage)) {
			ticket = "";
		} else {
			ticket = dataFromStorage;
		}

		return ticket;
	}
    
    public static  String getLocalAccount(Activity sourceActivity) {

		String dataFromStorage = Utils.takeTicket(
				sourceActivity.getApplicationContext(), "account");
		String account = "";
		if (dataFromStorage == null || "".equalsIgnoreCase(dataFromStorage)) {
			account = "";
		} else {
			account = dataFromStorage;
		}
		// Guest accounts are stored as "<device id>@android" and are shown as the localized
		// tourist label plus "@" plus the first 8 characters. Because "@android" alone has 8
		// characters, substring(0,8) cannot run past the end.
		if (account.endsWith("@android")){
			account = GameResource.getStringResourceByName(
	                    sourceActivity.getApplicationContext(), "lansavel_viewstring_touristaccount")+"@"+account.substring(0,8);
		}
		return account;
	}
    
    /**
     * Returns the ticket on success, a server error code, or "0" on failure or an unreadable
     * reply; the account is URI-encoded and the password goes as its SHA-1 hash.
     */
    public static String backendSignin(Activity basectivity, String account,String passwd) {
    	Utils.basectivity = basectivity;
    	temp_account = account;
    	temp_passwd = Utils.getSHA1(passwd);
    	temp_action = Utils.baseURL+"/SDK/backendSignin.do?clientID="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "clientId")+"&token="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "Token")+"&account="+Uri.encode(temp_account)+"&second="+temp_passwd+"&device="+Utils.device;
		return backendService();
    }
    
    public static String backendTouristBind(Activity basectivity, String account,String passwd) {
    	Utils.basectivity = basectivity;
    	getLocalTicket(basectivity);
    	temp_account = account;
    	temp_passwd = Utils.getSHA1(passwd);
    	// Binds this device's ANDROID_ID to the given account; concatenating with "" turns a null
    	// id into the text "null".
    	String oauthId = "" + Settings.Secure.getString(basectivity.getContentResolver(),Settings.Secure.ANDROID_ID);
    	temp_action = Utils.baseURL+"/SDK/bind.do?clientID="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "clientId")+"&token="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "Token")+"&account="+Uri.encode(temp_account)+"&passwd="+temp_passwd+"&oauthSource=android&oauthId="+oauthId+"&time="+System.currentTimeMillis()+"&device="+Utils.device;
		return backendService();
    }

    public static String backendModifyPassword(Activity basectivity, String originPwd, String newPwd) {
    	Utils.basectivity = basectivity;
    	String ticket = getLocalTicket(basectivity);
    	if(ticket == null || "".equalsIgnoreCase(ticket)){
    		// With no local ticket the method returns "-7" and sends no request.
    		return "-7";
    	}
    	
    	temp_action = Utils.baseURL+"/SDK/modifypassword.do?clientID="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "clientId")+"&token="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "Token")+"&origin="+Utils.getSHA1(originPwd)+"&secound="+Utils.getSHA1(newPwd)+"&ticket="+ticket+"&device="+Utils.device+"&time="+System.currentTimeMillis();
    	return backendService();
    }
    
    
    /**
     * Same URL shape and return values as backendSignin, sent to the sign-up endpoint.
     */
    public static String backendSignup(Activity basectivity, String account,String passwd) {
    	Utils.basectivity = basectivity;
    	temp_account = account;
    	temp_passwd = Utils.getSHA1(passwd);
    	temp_action = Utils.baseURL+"/SDK/backendSignup.do?clientID="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "clientId")+"&token="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "Token")+"&account="+Uri.encode(temp_account)+"&second="+temp_passwd+"&device="+Utils.device;
		return backendService();
    }
    
    
    /**
     * Sends temp_action and blocks until a ticket or error code has arrived.
     */
    private static String backendService() {
    	// The empty string marks the request as pending for the polling loop below.
    	temp_ticket = "";
    	
        StringRequest request = new StringRequest(temp_action);
        request.setHttpListener(new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                try {
                	// A reply "code:payload" with code "1" carries a ticket in Base64, URL-encoded
                	// JSON; any other code, for example "3:xyz", returns "3"; a reply without a
                	// colon is returned whole.
                	if(s.contains(":")){
                		String errorCode = s.split(":")[0];
                		String errorDesc = s.split(":")[1];
                		if ("1".equalsIgnoreCase(errorCode)){
                			errorDesc = URLDecoder.decode(Utils.decryptBASE64(errorDesc),"utf-8");
                			// A code-1 payload that is not a JSON object leaves the slot empty, so
                			// the result becomes "0".
                			if(errorDesc.startsWith("{")){
                            	JSONObject jsonObject = new JSONObject(errorDesc);
                            	temp_ticket = jsonObject.getString("ticket");
                			}
                		}else{
                			//其他业务抛错
                			temp_ticket = errorCode;
                		}
                	}else{
                		temp_ticket = s;
                	}
                	
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception, such as a body of "1:" where split yields one element, also ends
                // here as "0", so the polling loop always stops once a callback has run.
                if ("".equals(temp_ticket)) {
                	temp_ticket = "0";
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                Log.i(TAG, "liteHttp backendService onFailure  message==>" + e.getMessage());
                temp_ticket = "0";
            }
        });
        liteHttp.executeAsync(request);
         // Polls every 20 ms, blocking the calling thread until the listener has written a
         // non-empty value.
         while (temp_ticket == null || "".equalsIgnoreCase(temp_ticket)) {
             try {
                 Thread.sleep(20L);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             }
         }
         return temp_ticket;
    }

    /* 
     * 内部账号转换
     */
    public static String innerOauthAccount(Activity basectivity, String oauthId,String oauthSource) {
        Utils.basectivity = basectivity;
        temp_action = Utils.baseURL+"/SDK/oauthAccount.do?clientID="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "clientId")+"&token="+Utils.takeTicket(Utils.basectivity.getApplicationContext(), "Token")+"&oauthSource="+oauthSource+"&oauthId="+oauthId+"&device="+Utils.device;
        // null marks the request as pending; the listener always replaces it with the account or
        // "".
        temp_account = null;
        StringRequest request = new StringRequest(temp_action);
        request.setHttpListener(new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                try {
                    
                	String temp_result = URLDecoder.decode(Utils.decryptBASE64(s),"utf-8");
                	// A reply that is not a JSON object leaves null, which is turned into ""
                	// below, meaning no mapped account.
                	if(temp_result.startsWith("{")){
                		JSONObject jsonObject = new JSONObject(temp_result);
                		temp_account =jsonObject.getString("account");
                	}
                	
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (temp_account == null) {
                    temp_account = "";
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                Log.i(TAG, "liteHttp innerOauthAccount onFailure  message==>" + e.getMessage());
                temp_account = "";
            }
        });
        liteHttp.executeAsync(request);
         while (temp_account == null) {
             try {
                 Thread.sleep(20L);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             }
         }
         return temp_account;
    }
    
    public static void showBind(Activity basectivity) {
    	//只有游客账号需要绑定
    	if(!isTouristSignin(basectivity)){
    		Toast.makeText(basectivity.getApplicationContext(), 
                    GameResource.getStringResourceByName(basectivity.getApplicationContext(), "only_tourist_need_bind"),
                    Toast.LENGTH_LONG).show();
    		return;
    	}
        Intent i = new Intent();
        i.setClassName(basectivity.getApplication(), Utils.BINDACTIVITY_PATH);
        basectivity.startActivityForResult(i, Utils.REQUEST_CODE_BIND);
    }
    
    public static boolean isTouristSignin(Activity basectivity){
    	boolean result = false;
    	String account = getLocalAccount(basectivity);
    	// Compares against the display form from getLocalAccount, so a guest is recognized by the
    	// localized label prefix, not by the stored "@android" suffix.
    	String touristTitle = GameResource.getStringResourceByName(
                basectivity.getApplicationContext(), "lansavel_viewstring_touristaccount")+"@";
    	if (account.startsWith(touristTitle)){
    		result = true;
    	}
    	return result;
    }
    
    public static boolean isFacebookSignin(Activity basectivity){
    	Log.d(TAG, "LansavelUtil.getLocalAccount(basectivity)====>"+LansavelUtil.getLocalAccount(basectivity));
    	// Only these two casings of the suffix count.
    	if (LansavelUtil.getLocalAccount(basectivity).endsWith("@FACEBOOK") || LansavelUtil.getLocalAccount(basectivity).endsWith("@facebook")){
    		return true;
    	}
    	return false;
    }
    
    
    public static void markLogout(Activity basectivity) {
    	 // Clearing the ticket makes the next showLogin open the login screen; the stored account
    	 // is left in place.
    	 Utils.storageTicket(basectivity, "ticket", "");
    	 LoginManager.getInstance().logOut();
    }
    
    /**
     * 完成支付
     * 
     * @basectivity 
     *            游戏Activity
     * @param serverCode 
     *            游戏服务器ID
     *            （需游戏提供接口）
     * @param gameext 
     *            充值说明（可选）
     */
    public static void showRecharge(Activity basectivity, String serverCode, String gameext) {
        Intent i = new Intent();
        i.putExtra("servercode", serverCode);
        i.putExtra("gameext", gameext);
        // The ticket is read through sourceActivity, which init must have set.
        String ticket = Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket");
        i.putExtra("ticket", ticket);
        
        i.setClassName(basectivity.getApplication(), Utils.PAYACTIVITY_PATH);
        basectivity.startActivityForResult(i, Utils.REQUEST_CODE_PAY);
        
    }
    
    /*
     * Facebook Share
     * @param activity
     * @param title
     * @param contentUrl url
     * @param quote
     * @param imageUrl 
     */
    public static void showFacebookShareWithCallBack(Activity activity,String title,String contentUrl,String quote,String imageUrl,CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback){
        Log.d(TAG,  "showFacebookShareWithCallBack  in ");
        // Only contentUrl goes into the shared content.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
        .setContentUrl(Uri.parse(contentUrl))
        .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // The callback is registered only when both the manager and the callback are non-null;
        // otherwise the dialog is shown with no result delivery.
        if (callbackManager != null && callback != null){
            shareDialog.registerCallback(callbackManager, callback);
        }
        shareDialog.show(shareLinkContent);

    }
    /*
     * Facebook 邀请朋友
     * @param activity
     * @param message
     */
    public static void showFacebookRequestWithCallBack(Activity activity,String message,CallbackManager callbackManager, FacebookCallback<GameRequestDialog.Result> callback){
        GameRequestContent content = new GameRequestContent.Builder()
        .setMessage(message)
        .build();
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        // Unlike the share dialog, the callback is registered without a null check.
        requestDialog.registerCallback(callbackManager,callback);
        requestDialog.show(content);
    }
    
    /*
     * Open the customer service page
     * @param activity
     *  
     */
    public static void showCustomService(Activity basectivity) {
        Intent i = new Intent();
        // The stored ticket is passed to the customer service screen, which is started for a
        // result.
        String ticket = Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket");
        i.putExtra("ticket", ticket);
        i.setClassName(basectivity.getApplication(), Utils.CUSTOMSERVICEACTIVITY_PATH);
        basectivity.startActivityForResult(i, Utils.REQUEST_CODE_CUSTOMSERVICE);
    }
    
    
	//游客登入
	public static String touristSignin(Activity basectivity) {
		sourceActivity = basectivity;
		// Guest sign-in: like backendOauthSignup but with source "android" and the device
		// ANDROID_ID, and it blocks until it returns a ticket or "0".
		final long httpStartTime= System.currentTimeMillis();
		// A null ANDROID_ID becomes the text "null" here.
		String oauthId= "" + Settings.Secure.getString(basectivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String clientId =Utils.takeTicket(sourceActivity.getApplicationContext(), "clientId");
        String url = Utils.baseURL+"/SDK/oauth.do?clientID="+clientId+"&token="+Utils.takeTicket(sourceActivity.getApplicationContext(), "Token")+"&oauthSource=android&oauthId="+oauthId+"&device="+Utils.device;
		temp_ticket = "";
		StringRequest request = new StringRequest(url);
		request.setHttpListener(new HttpListener<String>() {
			@Override
			public void onSuccess(String s, Response<String> response) {
				try {
					String temp_result = Utils.decryptBASE64(s);
					temp_result = URLDecoder.decode(temp_result, "utf-8");
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(temp_result);
						String userid = jsonObject.getString("userid");
						if (!"".equals(userid)) {
							// 登录成功
							Intent i = new Intent();
							i.putExtra("ticket", jsonObject.getString("ticket"));
							Utils.storageTicket(
									sourceActivity.getApplicationContext(),
									"ticket", jsonObject.getString("ticket"));
							Utils.storageTicket(sourceActivity.getApplicationContext(),
									"account", oauthId + "@android");
							// If userid is not an integer, getInt throws after ticket and account
							// are already stored, so the method returns "0".
							Utils.storageTicket(sourceActivity.getApplicationContext(),
									"userid", "" + jsonObject.getInt("userid"));
							temp_ticket = jsonObject.getString("ticket");
							
							try {
								long ptimeLong = DateTime.getLongTime(jsonObject
										.getString("ptimeString"));
								HashMap<String, Object> eventValue = new HashMap<String, Object>();
								// For example, ptime 1000 ms with a request start of 2000 ms
								// counts as a login; a later ptime counts as a registration.
								if (ptimeLong < httpStartTime) {
									AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_login",
											eventValue);
									AppEventsLogger logger = AppEventsLogger.newLogger(sourceActivity);
									logger.logEvent("LOGIN");
								}else{
									AppsFlyerLib.getInstance().trackEvent(sourceActivity.getApplicationContext(), "af_complete_registration",
											eventValue);
									AppEventsLogger logger = AppEventsLogger.newLogger(sourceActivity);
									logger.logEvent("fb_mobile_complete_registration");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// An empty userid or a parse failure leaves the slot empty, and "0" stops the
				// polling loop.
				if ("".equals(temp_ticket)) {
					temp_ticket = "0";
				}
			}
			
			@Override
			public void onFailure(HttpException e, Response<String> response) {
				Log.i(TAG, "liteHttp innerOauthAccount onFailure  message==>"
						+ e.getMessage());
				temp_ticket = "0";
			}
		});
		liteHttp.executeAsync(request);
		// the listener sets the ticket, or "0" when the sign-in fails; wait until it has
		while (temp_ticket == null || "".equalsIgnoreCase(temp_ticket)) {
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "final  return  temp_ticket==>"+temp_ticket);
		return temp_ticket;
	}
    
	/**
	 * Float menu click handler that matches the clicked view by resource ids looked up by name in
	 * the app's package.
	 */
	public static class OnMenuButtonClick implements View.OnClickListener {
        private final Context _context;
        public OnMenuButtonClick(Context context) {
            _context = context;
        }
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The hide button removes all float windows through floatWindowManager, which only the
            // four-argument init sets.
            if (id == _context.getResources().getIdentifier("ibHideR", "id", _context.getPackageName())){
                 floatWindowManager.removeAll();
            }else if (id == _context.getResources().getIdentifier("ibUserCenterR", "id", _context.getPackageName())){
                // The user-center button opens the account screen for sourceActivity, not for the
                // context held here.
                LansavelUtil.showLogin(sourceActivity);
            }
        }
    }
}
