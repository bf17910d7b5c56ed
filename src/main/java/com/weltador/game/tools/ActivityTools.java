/*
 * Static helpers that an Android game calls for screen overlays, dialogs, device and package info,
 * network state, file handling and restarting the app. Call init and GetInstance first. Many
 * helpers read the shared static activity and application context, and the static OpenUrl and
 * CloseUrl wrappers post to the UI thread and then call the singleton's instance methods. An
 * in-app web page moves through OpenUrl, openUrl, setWebViewParams, closeUrl and removeWebView.
 * s_WebViewParmsString doubles as a handshake: it becomes "Done" once the view is laid out, and
 * WebState and removeWebView both poll for that value. Several dialog handlers end the process
 * outright.
 */
package com.weltador.game.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActivityTools
{
	/**
	 * Singleton created by GetInstance. OpenUrl and CloseUrl dereference it inside a UI-thread
	 * Runnable, so GetInstance must have run before either is used.
	 */
	public static ActivityTools s_MySelf = null;
	/**
	 * Set by init. Nearly every static helper reads it, so calling them before init throws
	 * NullPointerException.
	 */
	public static Activity s_MainAct = null;
	public static Context s_MainApp = null;

	/**
	 * Replaced with a fresh instance on every init call. ShowNoticeUpdate prepares and shows its
	 * download.
	 */
	public static UpdateManager s_UpdateManager = null;

	public static String s_WebUrl = "";
	/**
	 * Holds the pending layout string until openUrl applies it, then the literal "Done". WebState
	 * and removeWebView treat "Done" as the signal that the view is ready. The initial "" makes
	 * WebState return 0.
	 */
	public static String s_WebViewParmsString = ""; // topMargin,bottomMargin,leftMargin,rightMargin,width,height;

	/**
	 * Container created by setWebLayout. openUrl and removeWebView add and remove the WebView
	 * here, so setWebLayout must run before openUrl.
	 */
	protected FrameLayout m_webLayout = null;
	protected WebView m_webView = null;
	/**
	 * Lets only the first closeUrl after an openUrl do any work. openUrl sets it back to false.
	 */
	boolean m_IsClosing = false;

	/**
	 * Handoff fields that let the UI-thread Runnable in ShowNoticeUpdate read the caller's
	 * arguments.
	 */
	public static String s_StrText;
	public static String s_StrUrl;
	public static String s_StrName;

	/**
	 * Stores the activity and its application context, and creates the update manager. Every other
	 * helper depends on these.
	 */
	public void init(Activity activity)
	{
		s_MainAct = activity;
		s_MainApp = activity.getApplicationContext();
		s_UpdateManager = new UpdateManager();
		// Logs the process id at ASSERT priority with an empty tag, so it shows even when lower
		// log levels are filtered.
		Log.println(Log.ASSERT, "", "" + android.os.Process.myPid());
	}

	/**
	 * Inflates img_layout, paints it white and stacks it full size over the activity's existing
	 * content. Later removal is up to the caller, who holds the returned layout.
	 */
	public static LinearLayout CreateEmptyLayout(Activity act)
	{
		LinearLayout toplayout = (LinearLayout) View.inflate(act, R.layout.img_layout, null);
		toplayout.setBackgroundColor(Color.WHITE);
		act.addContentView(toplayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return toplayout;
	}

	/**
	 * Same as the four-argument form, with no completion callback.
	 */
	public static void CreateSplash(Activity act, int RES_ID, int nWaitTime)
	{
		CreateSplash(act, RES_ID, nWaitTime, null);
	}

	/**
	 * Shared with the delayed Runnable in CreateSplash, so only one splash is tracked at a time.
	 */
	protected static LinearLayout s_imgLayout = null;
	protected static DialogInterface.OnClickListener s_SplashListener = null;

	/**
	 * Shows the RES_ID image inside a white full-screen layout. After nWaitTime milliseconds it
	 * hides the splash and invokes the listener.
	 */
	public static void CreateSplash(Activity act, int RES_ID, int nWaitTime, DialogInterface.OnClickListener listener)
	{
		s_imgLayout = (LinearLayout) View.inflate(act, R.layout.img_layout, null);
		s_imgLayout.setBackgroundColor(Color.WHITE);
		act.addContentView(s_imgLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		ImageView imgview = new ImageView(act);
		imgview.setImageResource(RES_ID);
		imgview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		s_imgLayout.addView(imgview);

		s_SplashListener = listener;

		// new Handler() binds to the calling thread's Looper, so CreateSplash must be called on a
		// thread that has one. The inner runOnUiThread then moves the cleanup onto the UI thread
		// of s_MainAct.
		new android.os.Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				s_MainAct.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The layout is emptied and made transparent rather than detached, so it
						// stays in the activity's view tree.
						s_imgLayout.setBackgroundColor(Color.TRANSPARENT);
						s_imgLayout.removeAllViews();
						s_imgLayout = null;
						// The listener receives a null dialog and which = 0, so it must not use
						// its dialog argument.
						if(s_SplashListener != null)
							s_SplashListener.onClick(null, 0);
					}
				});
			}
		}, nWaitTime);
	}

	// *********************************************************************
	// 外部
	// *********************************************************************

	public static HttpURLConnection SendHttpRequest(String httpRequestMethod, String strHttpURL, String strHttpData) throws Exception
	{
		// The body is encoded with the platform default charset before the method is checked.
		// strHttpData must therefore be non-null even for GET.
		byte[] requestStringBytes = strHttpData.getBytes();

		URL url = new URL(strHttpURL);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// Connect and read each time out after 30 seconds.
		urlConn.setConnectTimeout(30 * 1000);
		urlConn.setReadTimeout(30 * 1000);
		urlConn.setRequestMethod(httpRequestMethod);
		urlConn.setDoOutput(httpRequestMethod.equalsIgnoreCase("POST"));// 设置是否向httpURLConnection输出
		urlConn.setDoInput(true);// 设置是否从httpURLConnection读入，默认情况下是true
		urlConn.setUseCaches(false);// Post方式不能使用缓存
		// Redirects are not followed, so the caller sees any 3xx response code directly.
		urlConn.setInstanceFollowRedirects(false);
		urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		urlConn.connect();// 连接，从url.openConnection()至此的配置必须要在connect之前完成，
		// A body is written only for POST, matched case-insensitively, so "post" also sends one.
		// The connection is returned with its response unread; the caller must read it and
		// disconnect.
		if(httpRequestMethod.equalsIgnoreCase("POST"))
		{
			DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
			dos.write(requestStringBytes);
			dos.flush();
			dos.close();
		}

		return urlConn;
	}

	/**
	 * Builds a query string with keys in sorted order, skipping null or empty values and
	 * URL-encoding each value as UTF-8. Keys are not encoded. For example, {b:"x y", a:"1", c:""}
	 * gives "a=1&b=x+y".
	 */
	public static String BuilderUrlParams(Map<String, String> urlParams)
	{
		Set<String> keySet = urlParams.keySet();
		List<String> keyList = new ArrayList<String>(keySet);
		Collections.sort(keyList);
		StringBuilder sbParamStr = new StringBuilder();
		for(String key : keyList)
		{
			if(IsEmpty(urlParams.get(key)))// 遇空不加入参数
			{
				continue;
			}
			sbParamStr.append(key).append("=");
			try
			{
				sbParamStr.append(URLEncoder.encode(urlParams.get(key), "UTF-8"));// 对参数使用utf-8编码
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			sbParamStr.append("&");
		}
		// Removes the trailing '&'. An empty map, or one whose values are all empty, yields "".
		if(sbParamStr.length() > 0)
			sbParamStr.deleteCharAt(sbParamStr.length() - 1);// 去掉最后一个&
		return sbParamStr.toString();
	}

	public static boolean IsEmpty(String string)
	{
		return null == string || string.length() == 0;
	}

	/**
	 * Only http and https URLs pass isNetworkUrl; anything else is ignored silently. The arguments
	 * go into static fields that the posted Runnable reads, and openUrl then runs on the UI
	 * thread.
	 */
	public static void OpenUrl(String strUrl, String strParams) // strParams => topMargin,bottomMargin,leftMargin,rightMargin,width,height;
	{
		if(URLUtil.isNetworkUrl(strUrl) == false)
			return;

		s_WebUrl = strUrl;
		s_WebViewParmsString = strParams;

		s_MainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				s_MySelf.openUrl(s_WebUrl, s_WebViewParmsString);
			}
		});
	}

	/**
	 * Posts closeUrl to the UI thread. It goes through s_MySelf, so GetInstance must have been
	 * called.
	 */
	public static void CloseUrl()
	{
		s_MainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				s_MySelf.closeUrl();
			}
		});
	}

	/**
	 * Adds a full-screen FrameLayout above the current content to host the WebView. This must run
	 * once before openUrl, or m_webLayout is null.
	 */
	public void setWebLayout(Activity act)
	{
		m_webLayout = new FrameLayout(act);
		act.addContentView(m_webLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds a transparent WebView with a software layer, JavaScript and zoom enabled. It swaps
	 * out and destroys any previous view, applies the margin string, then marks the handshake
	 * "Done".
	 */
	protected void openUrl(String strUrl, String strParams) // strParams => topMargin,bottomMargin,leftMargin,rightMargin,width,height;
	{
		WebView webview = new WebView(s_MainAct);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true); 
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				if (url.indexOf("tel:") < 0) {
					// 只有起始页面在WebView内加载，其它链接交给外部浏览器
					if(url.equals(s_WebUrl))
					{
						view.loadUrl(url);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						view.getContext().startActivity(intent);
					}
				}
				return true;
			}
		});
		// Loading starts before the view is attached. Layout params exist only after addView,
		// which is why setWebViewParams is called afterwards.
		webview.loadUrl(s_WebUrl);

		if(m_webView != null)
		{
			m_webLayout.removeView(m_webView);
			m_webView.destroy();
		}
		m_webLayout.addView(webview);
		m_webView = webview;

		m_IsClosing = false;

		setWebViewParams(s_WebViewParmsString);
		// removeWebView and WebState wait for this marker.
		s_WebViewParmsString = "Done";
	}

	/**
	 * The flag is set before the null check, so a close with no view still blocks further closes
	 * until the next openUrl.
	 */
	public void closeUrl()
	{
		if(m_IsClosing == true)
			return;

		m_IsClosing = true;

		if (m_webView == null)
			return;

		System.out.println("Close Once");

		removeWebView();
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 seconds), for "Done". Once "Done" is seen and
	 * a view exists, it unfocuses, detaches and destroys the view. If "Done" never appears, the
	 * loop ends and the view stays attached.
	 */
	public void removeWebView()
	{
		for(int i = 0; i < 100; i++)
		{
			if (s_WebViewParmsString.equals("Done") && m_webView != null)
			{
				m_webView.setFocusable(false);
				m_webLayout.removeView(m_webView);
				m_webView.destroy();
				m_webView = null;
				System.out.println("Destroy WebView");
				break;
			}
			else
			{
				System.out.println("Waiting Remove ... ");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the first ';'-separated group is used. It must hold six comma-separated integers: top,
	 * bottom, left, right, width, height. For example, "10,20,0,0,-1,600" gives margins 10/20/0/0,
	 * width MATCH_PARENT (-1) and height 600 px. Fewer than six numbers, or a non-number, throws
	 * out of openUrl before "Done" is set.
	 */
	private void setWebViewParams(String strParams) // strParams => topMargin,bottomMargin,leftMargin,rightMargin,width,height;
	{
		if(strParams == null || strParams.length() < 1 || m_webView == null)
			return;

		String[] arrParams = strParams.split(";");
		for (int i = 0; i < arrParams.length; i++)
		{
			String[] arrNums = arrParams[i].split(",");

			switch (i)
			{
				case 0:
				{
					FrameLayout.LayoutParams vl = (FrameLayout.LayoutParams) m_webView.getLayoutParams();
					vl.topMargin = Integer.parseInt(arrNums[0]);
					vl.bottomMargin = Integer.parseInt(arrNums[1]);
					vl.leftMargin = Integer.parseInt(arrNums[2]);
					vl.rightMargin = Integer.parseInt(arrNums[3]);
					vl.width = Integer.parseInt(arrNums[4]);
					vl.height = Integer.parseInt(arrNums[5]);

					if (i == 0)
						m_webView.setLayoutParams(vl);
				}
				break;

				default:
				{
				}
				break;
			}
		}
	}

	/**
	 * Returns 11 after openUrl has finished and 0 otherwise. The value stays 11 until the next
	 * OpenUrl overwrites the string.
	 */
	public static int WebState()
	{
		if (s_WebViewParmsString.equals("Done") == true)
			return 11;

		return 0;
	}

	///////////////////////////////////////////////////////////////////////////////////////

	public static void ShowNoticeUpdate(String strText, String strUrl, String strName)
	{
		// strText is split on commas into title, message, positive label and negative label, for
		// example "Update,New version,OK,Quit". None of those texts may contain a comma, and fewer
		// than four parts throws inside the Runnable.
		s_StrText = strText;
		s_StrUrl = strUrl;
		s_StrName = strName;
		s_MainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The download is prepared before the dialog appears, whichever button is chosen.
				s_UpdateManager.initDownload(s_StrUrl, s_StrName);
				final String[] arr = s_StrText.split(",");

				AlertDialog.Builder builder = new AlertDialog.Builder(s_MainAct);
				builder.setTitle(arr[0]);
				builder.setMessage(arr[1]);
				builder.setPositiveButton(arr[2], new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The positive button opens the update manager's download dialog, titled
						// with the notice_download_game string.
						s_UpdateManager.showDownloadDialog(s_MainApp.getResources().getString(R.string.notice_download_game));
					}
				});
				builder.setNegativeButton(arr[3], new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The negative button ends the process.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

				builder.create().show();
			}
		});
	}

	/**
	 * Reads the first configured locale on API 24 and later, and the older locale field below
	 * that. Returns its language code, such as "en".
	 */
	public static String Getlocalization()
	{
		// 获取系统的语言
		Locale locale = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			locale = s_MainAct.getResources().getConfiguration().getLocales().get(0);
		}else{//版本在7.0以下
			locale = s_MainAct.getResources().getConfiguration().locale;
		}
		String lang = locale.getLanguage();
		System.out.println("GetSysLang: " + lang);
		return lang;
	}

	/**
	 * Same locale lookup as Getlocalization, but returns the country code, such as "US". This can
	 * be "" when the locale has no region.
	 */
	public static String GetCountry()
	{
		// 获取系统的国家
		Locale locale = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			locale = s_MainAct.getResources().getConfiguration().getLocales().get(0);
		}else{//版本在7.0以下
			locale = s_MainAct.getResources().getConfiguration().locale;
		}
		String country = locale.getCountry();
		System.out.println("GetSysCountry: " + country);
		return country;
	}

	/**
	 * Deletes depth-first, removing children before their directory, because a non-empty directory
	 * cannot be deleted. Results of delete are ignored. A missing path is only logged. A null
	 * listFiles result is treated as an empty directory.
	 */
	public static void DeleteForAll(File file)
	{
		if (!file.exists()) {
			System.out.println("DeleteForAll Not Exists :" + file.getAbsolutePath());
			return;
		}
		if (file.isFile()) {
			file.delete();
			System.out.println("DeleteForAll File :" + file.getAbsolutePath());
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				DeleteForAll(childFiles[i]);
			}

			file.delete();
			System.out.println("DeleteForAll Directory :" + file.getAbsolutePath());
		}
	}

	public static Dialog s_WaitingDialog = null;

	/**
	 * Creates one loading dialog lazily and shows it. Showing again reuses the same instance.
	 * Hiding dismisses it and drops the reference, so the next show builds a new dialog.
	 */
	public static void SetWaitingDialog(boolean bIsShow)
	{
		if (bIsShow == true)
		{
			if (s_WaitingDialog == null)
			{
				s_WaitingDialog = CreateLoadingDialog(s_MainAct, "Waiting...");
			}
			s_WaitingDialog.show();
		}
		else
		{
			if (s_WaitingDialog != null)
				s_WaitingDialog.dismiss();

			s_WaitingDialog = null;
		}
	}

	public static void ShowTips(String strMsg)
	{
		Toast.makeText(s_MainAct, strMsg, Toast.LENGTH_LONG).show();
	}

	public static void ShowTips(int resID)
	{
		Toast.makeText(s_MainAct, resID, Toast.LENGTH_LONG).show();
	}

	/**
	 * Inflates the loading layout, starts the spin animation on its image and sets the message.
	 * The content view is the dialog_view LinearLayout found inside the inflated view. The dialog
	 * cannot be dismissed with the back key.
	 */
	public static Dialog CreateLoadingDialog(Context context, String msg)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.seawarlibs_loading_layout, null); // 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view); // 加载布局
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.seawarlibs_loading_anim);
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);// 设置加载信息
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false); // 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;

	}

	// *********************************************************************

	public static void ExitDialog()
	{
		Resources rs = s_MainApp.getResources();
    	String strContent = rs.getString(R.string.notice_exit_content);
    	String strTitle = rs.getString(R.string.notice_exit_title);
    	String strYes = rs.getString(R.string.notice_exit_yes);
    	String strNo = rs.getString(R.string.notice_exit_no);

	    AlertDialog.Builder builder = new AlertDialog.Builder(s_MainAct);
		builder.setMessage(strContent);
		builder.setTitle(strTitle);
		builder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Title and message ids must be valid. A button id of 0 gives an empty label. The builder is
	 * returned unshown, so the caller must call create().show().
	 */
	public static AlertDialog.Builder ShowDialog(Activity act, int resTitle, int resMessage, int resPositive, int resNegative, DialogInterface.OnClickListener listenPositive, DialogInterface.OnClickListener listenNegative)
	{
		Resources res = act.getResources();
		String strTitle = res.getString(resTitle);
		String strMessage = res.getString(resMessage);
		String strPositive = resPositive == 0 ? "" : res.getString(resPositive);
		String strNegative = resNegative == 0 ? "" : res.getString(resNegative);
		return ShowDialog(act, strTitle, strMessage, strPositive, strNegative, listenPositive, listenNegative);
	}

	/**
	 * A null negative listener defaults to dismissing the dialog. The positive button is added
	 * only when its listener is non-null. The negative button is always added, even with an empty
	 * label.
	 */
	public static AlertDialog.Builder ShowDialog(Activity act, String strTitle, String strMessage, String strPositive, String strNegative, DialogInterface.OnClickListener listenPositive, DialogInterface.OnClickListener listenNegative)
	{
		if(listenNegative == null)
		{
			listenNegative = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(strTitle);
		builder.setMessage(strMessage);
		if(listenPositive != null)
			builder.setPositiveButton(strPositive, listenPositive);
		builder.setNegativeButton(strNegative, listenNegative);

		return builder;
	}

	/**
	 * Posts to the UI thread a dialog whose positive button opens this app's store page and whose
	 * negative button ends the process.
	 */
	public static void NoticeOpenStore()
	{
		s_MainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ShowDialog(ActivityTools.s_MainAct, R.string.notice_exit_title, R.string.notice_old_game, R.string.notice_goto_now, R.string.notice_exit_game, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							GoGoogle(ActivityTools.s_MainAct, GetPackageName());
						}
					},
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create().show();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////////////

	public static void OpenGoogle()
	{
		s_MainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GoGoogle(s_MainAct, GetPackageName());
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////////////

	public static String getSecurityRandom() {
		SecureRandom sr;
		byte[] rBytes = new byte[16 * 3];
		try {
			sr = SecureRandom.getInstance("SHA1PRNG");
			sr.nextBytes(rBytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			new SecureRandom().nextBytes(rBytes);
		}

		return new BigInteger(1, rBytes).toString(16);
	}

	///////////////////////////////////////////////////////////////////////////////////////

	public static ActivityTools GetInstance()
	{
		if (s_MySelf == null)
			s_MySelf = new ActivityTools();

		return s_MySelf;
	}

	public static Context GetGameApplication()
	{
		return s_MainApp;
	}

	public static Context GetGameActivity()
	{
		return s_MainAct;
	}

	// *********************************************************************

	public static String s_WritePath = null;

	public static String GetWritePath()
	{
		return s_WritePath;
	}

	public static void SetWritePath(String strPath)
	{
		s_WritePath = strPath;
		System.out.println("WritePath:" + s_WritePath);
	}

	// *********************************************************************

	public static String GetSoName()
	{
		return "libgame" + GetPackageVersionCode() + ".so";
	}

	// *********************************************************************

	public static String GetPackageName()
	{
		try
		{
			PackageInfo info = s_MainAct.getApplication().getPackageManager().getPackageInfo(s_MainAct.getApplication().getPackageName(), 0);
			System.out.println("GetPackageName:" + info.packageName);
			return info.packageName;

		} catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			System.out.println("Error GetPackageName");
		}

		return "";
	}

	public static String GetPackageVersion()
	{
		return GetPackageVersionName();
	}

	public static String GetPackageVersionName()
	{
		return GetPackageVersionName(null);
	}

	/**
	 * A null app falls back to the application of s_MainAct. Returns "" if the lookup fails.
	 */
	public static String GetPackageVersionName(Application app)
	{
		try
		{
			if(app == null)
				app = s_MainAct.getApplication();

			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			System.out.println("GetPackageVersionName:" + info.versionName);
			return info.versionName;

		} catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			System.out.println("Error GetPackageVersionName");
		}

		return "";
	}

	public static int GetPackageVersionCode()
	{
		return GetPackageVersionCode(null);
	}

	/**
	 * Returns -1 if the lookup fails. It reads the int versionCode field.
	 */
	public static int GetPackageVersionCode(Application app)
	{
		try
		{
			if(app == null)
				app = s_MainAct.getApplication();

			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			System.out.println("GetPackageVersionCode:" + info.versionCode);
			return info.versionCode;

		} catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			System.out.println("Error GetPackageVersionCode");
		}

		return -1;
	}

	// *********************************************************************

	public static String GetAndroidID()
	{
		String ret = Settings.System.getString(s_MainAct.getContentResolver(), Settings.Secure.ANDROID_ID);
		System.out.println("GetAndroidID:" + ret);
		return ret;
	}

	// *********************************************************************

	public static String GetDeviceID()
	{
		return GetImei();
	}

	/**
	 * Returns the sentinel "permission err" on API 23 and later without READ_PHONE_STATE, and
	 * "getImei err" when the lookup throws. On API 26 and later it tries the IMEI, then the MEID.
	 * The result can also be null, so callers must tell sentinels apart from real ids.
	 */
	public static String GetImei()
	{
		// 如果是6.0以上 ， 先判断是否有权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(s_MainAct, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				return "permission err";
		}

		String ret = "";
		try
		{
			// 获取deviceId
			TelephonyManager tm = (TelephonyManager) s_MainAct.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				ret = tm.getImei();
				if (ret == null)
					ret = tm.getMeid();
			}
			else
			{
				ret = tm.getDeviceId();
			}

			System.out.println("GetDeviceID:" + ret);
		}
		catch (Exception e)
		{
			System.out.println(e);
			return "getImei err";
		}

		return ret;
	}

	// *********************************************************************

	public static String GetKeyHash()
	{
		String hashKey = "";
		try
		{
			PackageInfo info = s_MainAct.getPackageManager().getPackageInfo(GetPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				hashKey += Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", hashKey);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return hashKey;
	}

	// *********************************************************************

	public static void InstallApk(Context context, String downloadDir, String name)
	{
		File file = new File(downloadDir, name);
		if(!file.exists())
			return;

		//删除过期下载文件夹下的所有文件
		DeleteForAll(new File(s_WritePath + "/downRes"));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// *********************************************************************

	public static boolean IsWifi()
	{
		ConnectivityManager connectivity = (ConnectivityManager) s_MainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			System.out.println("NetWorkTest : Connect Wifi  !!");
			return true;
		}
		else
		{
			System.out.println("NetWorkTest : Connect without Wifi  !!");
			return false;
		}
	}

	/**
	 * Returns the active network's ConnectivityManager type constant (for example, TYPE_MOBILE = 0
	 * and TYPE_WIFI = 1), or -2 when there is no active network.
	 */
	public static int GetNetType()
	{
		ConnectivityManager connectivity = (ConnectivityManager) s_MainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (null != networkInfo)
			return networkInfo.getType();
		else
			return -2;
	}

	/**
	 * Requires both isConnected and the CONNECTED state. A missing ConnectivityManager or active
	 * network yields false.
	 */
	public static boolean IsNetAvailable()
	{
		ConnectivityManager conMan = (ConnectivityManager) s_MainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMan == null)
			return false;

		NetworkInfo info = conMan.getActiveNetworkInfo();
		if(info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
			return true;
		else
			return false;
	}

	public static void GoGoogle(Activity context, String packageName)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			context.startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException e)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}

	/**
	 * Unlike the two-string OpenUrl, this accepts any scheme without checking. It throws
	 * ActivityNotFoundException when no app handles the URI.
	 */
	public static void OpenUrl(Activity context, String strUrl)
	{
		Uri uri = Uri.parse(strUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	// *********************************************************************

	public static byte[] getImageData(Resources res, int resId)
	{
		Bitmap imageBitmap = BitmapFactory.decodeResource(res, resId);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		return out.toByteArray();
	}

	// *********************************************************************
	// *********************************************************************
	// *********************************************************************

	public static void CopyFile(File from, File to)
	{
		try
		{
			System.out.println("Copy From:" + from);
			System.out.println("Copy to:" + to);

			if (!to.exists())
			{
				to.getParentFile().mkdirs();
				to.createNewFile();
			}

			FileInputStream fis = new FileInputStream(from);// 获取原文件的输入流
			FileOutputStream fos = new FileOutputStream(to);// 获取拷贝文件的输出流

			FileChannel src = fis.getChannel();
			FileChannel dst = fos.getChannel();

			dst.transferFrom(src, 0, src.size());

			src.close();
			dst.close();

			fis.close();
			fos.close();

			System.out.println("Copy Done");
		}
		catch (Exception e)
		{
			System.out.println("Copy Error:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for anything that is not a regular file, or on a read error. Otherwise it
	 * streams the file through MD5 in 1 KB chunks.
	 */
	public static String GetFileMD5(File f)
	{
		if (!f.isFile())
		{
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try
		{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		BigInteger bigInt = new BigInteger(1, digest.digest());
		// %032x pads to 32 lowercase hex digits, keeping the leading zeros that BigInteger would
		// otherwise drop.
		return String.format("%032x", bigInt);
	}

	// *********************************************************************

	public static void ZipDecompressing(String zipfilepath, String dir)
	{
		long startTime = System.currentTimeMillis();
		try
		{
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipfilepath));
			BufferedInputStream in = new BufferedInputStream(inZip);

			try
			{
				ZipEntry entry = null;
				// The trailing separator makes the prefix test exact, so a sibling such as "dirX"
				// does not match "dir/".
				String destPath = new File(dir).getCanonicalPath() + File.separator;

				while ((entry = inZip.getNextEntry()) != null)
				{
					if(entry.isDirectory()) // 检查是否是子目录
						continue;

					// An entry such as "../x" resolves outside destPath, so the check below skips
					// it.
					File temp = new File(dir, entry.getName());
					// 跳过解压到目标目录之外的条目
					if (!temp.getCanonicalPath().startsWith(destPath))
						continue;

					if (!temp.exists())
					{
						// Parent directories are created only when the target file does not exist
						// yet.
						new File(temp.getParent()).mkdirs();
					}

					FileOutputStream out = new FileOutputStream(temp);
					BufferedOutputStream outbuff = new BufferedOutputStream(out);

					int b;
					// read returns -1 at the end of the current entry, not the end of the archive,
					// so each pass copies exactly one entry.
					while ((b = in.read()) != -1)
					{
						outbuff.write(b);
					}

					outbuff.close();
					out.close();

					System.out.println(temp + "zip win");
				}

				in.close();
				inZip.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		long endTime = System.currentTimeMillis();
		System.out.println("zip time\uff1a " + (endTime - startTime) + " ms");
	}

	// *********************************************************************

	public static void RestartGame(long delay)
	{
		// 关闭旧的游戏, 开启新的游戏
		if(delay < 200)
			delay = 200;

		System.out.println("restart game in :" + delay);

		Intent restartIntent = s_MainAct.getPackageManager().getLaunchIntentForPackage(GetPackageName());
		// FLAG_IMMUTABLE is required for PendingIntents on newer Android releases.
		PendingIntent intent = PendingIntent.getActivity(s_MainAct, 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager mgr = (AlarmManager) s_MainAct.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);

		// 退出程序
		s_MainAct.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// *********************************************************************

	public static String getObbFilePath()
	{
		return android.os.Environment.getExternalStorageDirectory().getPath()
				+ "/Android/obb/" + ActivityTools.GetPackageName()
				+ File.separator + "main." + ActivityTools.GetPackageVersionCode()
				+ "." + ActivityTools.GetPackageName() + ".obb";
	}

	/**
	 * Returns the same path as getObbFilePath.
	 */
	public static String getVirtualObbFileFullpath()
	{
		return getObbFilePath();
	}
}
