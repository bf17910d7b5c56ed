/*
 * Keeps one shared instance that queues tracking messages (start, event, stop) in memory and in a
 * local database, then sends them in batches through a hidden web view. addMessage records each
 * message and, unless the custom policy is set, calls startRequst, which starts a background loop
 * that runs while isBreak holds. The loop waits until no request is pending (isStartRq), a
 * dispatch count or interval allows a send, and a usable connection exists. Each send runs an
 * AsyncTask that may fetch the advertising ID by reflection, then builds a URL from the session
 * fields plus as much of the queue as fits in about 7 KB. The page reports back through
 * NCTrackingCallback, which updates the session, drops the sent messages and clears isStartRq; a
 * 403 writes a marker file that makes later addMessage calls return early.
 */
package cn.sybeno.trackingcode.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

class SybeNoLogic {

	// 0 标识开始的消息
	static final int MSG_TYPE_START = 0;
	// 1 标识渠道事件消息
	static final int MSG_TYPE_EVENT = 1;
	// 2 标识app的结束消息
	static final int MSG_TYPE_STOP = 2;

	// 广告转化Key
	private String mCid;
	// 渠道跟踪ID
	private String mHid;

	// app 应用市场推广激活值
	private int mAas = -1;
	// 策略调度周期
	private int mPolicy;
	// 仅WIFI下发送设置
	private boolean isOnlyWifi;

	private SybeNoWebView mWebView;
	private Context mApplicaContext;
	// 时间戳
	private long mTimetamp;
	// 当前App页面 Session 标识
	private String mSession;
	// 服务器expired时间，单位秒
	private int mExpired;
	// 启动时间记录
	private long mStartTime;
	/**
	 * Time of the last send under an interval policy; the loop compares it with mPolicy seconds.
	 */
	private long mDelayTime;
	/**
	 * Pending dispatch() calls under the custom policy; the loop uses up one for each request it
	 * sends.
	 */
	private final AtomicInteger mDispatchCount = new AtomicInteger();

	// 广告唯一标示
	private String mAid;
	// 此参数标识Android平台取广告跟踪ID的方法
	// 0：表示尚需通过com.google.android.gms.common.GooglePlayServicesUtil类下方法检测;
	// 1: 表示com.google.android.gms.common.GooglePlayServicesUtil检测通过，可用com.google.android.gms.ads.
	// identifier.AdvertisingIdClient获取;
	// -1：表示Google Play服务不可用，不再获取广告跟踪ID;
	private int mTag;

	// 是否发送设备相关信息
	private boolean isSendDeviceInfo;
	// 是否发启动码消息
	private volatile boolean isStartRq;

	// 最大发送位置消息缓存,标识缓存数据
	private int mPosition;


	// 消息缓存
	private Vector<String> mQueue;
	// 数据库操作类
	private DataStorageManager mDatahelper;

	// debug调试模式,用于调试模式
	private boolean isDebug;

	private static SybeNoLogic mSelf;
	private Thread mThread;
	/**
	 * Refreshed from the marker file on every addMessage; once true, dispatch does nothing.
	 */
	private boolean isDestory;
	/**
	 * Keeps the send loop running; startRequst sets it before starting a thread, and
	 * NCTrackingCallback clears it on 400, 401, 403 or a reply with no usable session, which ends
	 * the loop.
	 */
	private volatile boolean isBreak = true;



	private SybeNoLogic() {
	}



	/**
	 * Synchronized so that two first callers cannot create two instances.
	 */
	static synchronized SybeNoLogic getInstance() {
		if (mSelf == null) {
			mSelf = new SybeNoLogic();
		}
		return mSelf;
	}

	void setConversionId(String cid) {
		mCid = cid;
	}

	void setMarketChannel(String hid) {
		mHid = hid;
	}

	void setDispatchPolicy(int policy, boolean wifi) {
		mPolicy = policy;
		isOnlyWifi = wifi;
	}

	void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	/**
	 * Returns before any message has been added, because the context is still unset; otherwise it
	 * only adds to the count the loop consumes, and startRequst starts a loop thread if none
	 * exists.
	 */
	void dispatch() {
		if(mApplicaContext == null)
			return;
		if(isDestory)
			return;

		if (mPolicy == SybeNoTrackingCode.POLICY_CUSTOM) {
			mDispatchCount.incrementAndGet();
			startRequst();
		}
	}

	/**
	 * Steps run in order: capture the context the loop needs, check the 403 marker before queueing
	 * anything, expire a stale session before the message is built, and on the first call load
	 * stored messages so unsent ones from earlier runs go out too.
	 */
	synchronized void addMessage(Context context, int type, String key, String value, String pcid, Number amount) {
		if(mApplicaContext == null)
			mApplicaContext = context.getApplicationContext();

		// 服务器返回403后保存的标记文件存在时不再处理
		isDestory = RequstUtils.isExsitDsFile(context);
		if(isDestory) {
			return;
		}

		// 检测sid是否过期
		checkExpired();
		initQueue(context);
		// 消息拼接
		switch (type) {
			case MSG_TYPE_START:
				addStartMsg(context);
				break;
			case MSG_TYPE_EVENT:
				addEventMsg(context, key, value, pcid, amount);
				break;
			case MSG_TYPE_STOP:
				addStopMsg(context);
				break;
		}
		if (mPolicy == SybeNoTrackingCode.POLICY_CUSTOM)
			return;
		// 即使请求数据
		startRequst();
	}

	/**
	 * The cast relies on the public entry points passing only Activities.
	 */
	private void addStartMsg(Context context) {
		mStartTime = System.currentTimeMillis();
		Activity  activity = ((Activity) context);
		Intent intent = activity.getIntent();
		String sid = null;
		boolean isNewSession = false;
		// 非法判断，主要为解析出sid值；
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				sid = uri.getQueryParameter("sid");
				if (sid == null)
					sid = uri.getQueryParameter("SID");
				// Any data URI starts a new session, even without an sid, in which case the
				// session becomes null.
				isNewSession = true;
				if (sid != null) {
					// Clearing the intent data stops the same sid being read again on a later
					// start.
					intent.setData(null);
					((Activity) context).setIntent(null);
				}
			}
		}
		changeSession(sid, isNewSession);

		// 判断获取aas的值
		if (mAas != 0) {
			int active = RequstUtils.getAppActivedState(context);
			switch (active) {
				case 1:
					if (mAas == -1 || mAas == 1 || mAas == 2) {
						mAas = 0;
					}
					break;
				case 0:
					mAas = 1;
					break;
				case 2:
					mAas = 2;
					break;
			}
		}
		// 构建 START 消息
		String msg = RequstUtils.buildLaunchMsg(mSession, mAas);
		mQueue.add(msg);
		writeInLocalStorage(context, msg);
	}


	private void addEventMsg(Context context, String key, String value,
			String pcid, Number amount) {
		String msg = RequstUtils.buildEventMsg(mSession, key, value, pcid, amount);
		mQueue.add(msg);
		writeInLocalStorage(context, msg);
	}


	private void addStopMsg(Context context) {
		// Whole seconds since the last start, e.g. 90500 ms gives 90.
		int duration = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
		String msg = RequstUtils.buildStopMsg(mSession, context.getClass().getName(), duration);
		mQueue.add(msg);
		writeInLocalStorage(context, msg);
		mStartTime = 0;
	}

	void NCTrackingCallback(int statusCode, String sessionId, int expired) {
		RequstUtils.LOG_MSG(isDebug, "statusCode:" + statusCode + " ,sid:" + sessionId + " ,expired:" + expired);
		// The marker file makes every later addMessage return early; restore clears the session
		// and ID state.
		if(statusCode == 403) {
			RequstUtils.saveDsFile(mApplicaContext);
			isBreak = false;
			restore();
			return;
		}

		// Dropping mThread lets the next startRequst create a fresh loop.
		if (statusCode == 400 || statusCode == 401) {
			isBreak = false;
			mThread = null;
			resetRealRequst();
			return;
		}

		// Neither a known session nor a usable new one in the reply, so the loop is stopped as for
		// a client error.
		if(mSession == null && mExpired == 0 && (sessionId == null || expired == 0)) {
			isBreak = false;
			mThread = null;
			resetRealRequst();
			return;
		}


		isSendDeviceInfo = true;
		if (sessionId != null)
			mSession = sessionId;
		if (expired != 0)
			mExpired = expired;
		// The expiry clock is set only here, when it has not started yet; checkExpired keeps it
		// current afterwards.
		if (mTimetamp == 0) {
			mTimetamp = System.currentTimeMillis();
		}
		// Removes the mPosition messages counted by getETMsg for this URL; messages queued
		// meanwhile sit behind them and stay.
		removeMessage();
		isStartRq = false;
	}

	private void restore() {
		isSendDeviceInfo = false;
		mSession = null;
		mTag = 0;
		mAid = null;
		mAas = -1;
		mStartTime = 0;
		mExpired = 0;
		mTimetamp = 0;
	}

	private void changeSession(String sessionId, boolean isNewSession) {
		if (isNewSession) {
			mSession = sessionId;
			isSendDeviceInfo = false;
		}
	}

	/**
	 * The web view also calls this on a load error; clearing isStartRq lets the loop send the same
	 * queue again.
	 */
	void resetRealRequst() {
		isSendDeviceInfo = false;
		isStartRq = false;
	}

	/**
	 * Idle timeout: the session is dropped once the seconds since the last activity reach
	 * mExpired, and otherwise the clock restarts. Example: with mExpired 1800 and 1900 s idle, it
	 * is cleared.
	 */
	private void checkExpired() {
		if (mExpired > 0) {
			int time = (int) ((System.currentTimeMillis() - mTimetamp) / 1000);
			if (time >= mExpired) {
				mSession = null;
				// 清除旧的设备参数，下次操作重新发送。
				isSendDeviceInfo = false;
				mExpired = 0;
				mTimetamp = 0;
			} else {
				mTimetamp = System.currentTimeMillis();
			}
		}
	}

	private synchronized void startRequst() {
		if(mApplicaContext == null)
			return;

		// Only one loop thread exists at a time; later calls just feed it.
		if(mThread == null) {
			isBreak = true;
			mThread = new Thread(){
				@Override
				public void run() {
					super.run();

					ConnectivityManager mConnect = (ConnectivityManager) mApplicaContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					while (isBreak) {
						// 标识当前真实调用完成
						if (!isStartRq) {
							if(mPolicy == SybeNoTrackingCode.POLICY_CUSTOM) {
								if(mDispatchCount.get() > 0) {
									mDispatchCount.decrementAndGet();
								}else {
									continue;
								}
							}else if (mPolicy > 0) {
								// Example: with policy 60, at most one send per 60 s; the first
								// pass sends at once because mDelayTime starts at 0.
								if(System.currentTimeMillis() - mDelayTime < mPolicy * 1000)
									continue;
								mDelayTime = System.currentTimeMillis();
							}else if(mPolicy == 0) {
							}
							int connectType = RequstUtils.connectType(mConnect);

							// A type of -1 means no connection; with isOnlyWifi set, only type 1
							// passes.
							if (connectType == -1 || (isOnlyWifi && connectType != 1) || mQueue == null || mQueue.size() == 0)
								continue;

							checkExpired();
							// Set before posting so the loop posts nothing more until a callback
							// or an error clears it; the task is posted to the main looper, where
							// AsyncTask must be started.
							isStartRq = true;
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									new AdvertisinIDTask().execute(mApplicaContext);
								}
							});
						}
					}
				}
			};
			mThread.start();
		}


	}

	/**
	 * Reflection avoids a compile-time dependency on Play services. mTag caches the availability
	 * check: 0 untested, 1 usable (the check returned 0), -1 given up. The ID is kept only when
	 * limit-ad-tracking reports false.
	 */
	private class AdvertisinIDTask extends AsyncTask<Context, String, String> {
		@SuppressWarnings("rawtypes")
		@Override
		protected String doInBackground(Context... params) {
			// 获取广告跟踪ID
			if (mAid == null && mTag != -1) {
				if (mTag == 0) {
					Object checkResult = null;
					try {
						Class pacm = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
						if (pacm != null) {
							Method method = pacm.getMethod("isGooglePlayServicesAvailable", Context.class);
							checkResult = method.invoke(pacm, params[0]);
						}
					} catch (ClassNotFoundException e) {
					} catch (NoSuchMethodException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
					if (checkResult != null) {
						if (checkResult.toString().trim().equals("0")) {
							mTag = 1;
						} else {
							mTag = -1;
						}
					} else
						mTag = -1;

				}
				if (mTag != -1) {
					Object mInfo = null;
					Class adClazz = null;
					Method method = null;
					try {
						adClazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
						if (adClazz != null) {
							method = adClazz.getMethod("getAdvertisingIdInfo", Context.class);
							if (method != null)
								mInfo = method.invoke(adClazz, params[0]);
						}
					} catch (ClassNotFoundException e) {
					} catch (NoSuchMethodException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}

					if (mInfo != null) {
						Class cla = mInfo.getClass();
						try {
							method = cla.getMethod("isLimitAdTrackingEnabled");
							Object result = method.invoke(mInfo);

							if (result != null) {
								if (result.toString().trim().equals("false")) {
									method = cla.getMethod("getId");
									if (method != null) {
										mAid = (String) method.invoke(mInfo);
									}
								} else {
									// 广告跟踪ID不可用。
								}
							}
						} catch (NoSuchMethodException e) {
						} catch (IllegalArgumentException e) {
						} catch (IllegalAccessException e) {
						} catch (InvocationTargetException e) {
						}
					}
				}
			}

			// Runs off the main thread; onPostExecute then loads the URL in one web view, created
			// lazily with the application context.
			return buildRequstMsg(params[0], isSendDeviceInfo, mAid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mWebView == null) {
				mWebView = new SybeNoWebView(mApplicaContext);
			}
			mWebView.loadUrl(result);
			RequstUtils.LOG_MSG(isDebug, "url:" + result);
		}
	}

	private String buildRequstMsg(Context context, boolean isSendDevice, String advertisinID) {
		String requstUrl = RequstUtils.buildStartRequstUrl(context, !isSendDevice, mSession, isDebug, mCid, advertisinID,
				mHid);
		// The batched messages are appended to the base URL as further query text.
		return requstUrl + "&" + getETMsg(mQueue);
	}

	private void initQueue(Context context) {
		if (mQueue == null) {
			mQueue = new Vector<String>();
			getLocalStorageMsg(context.getApplicationContext(), mQueue);
		}
	}

	/**
	 * Column 1 holds the message text; null rows are skipped.
	 */
	private void getLocalStorageMsg(Context context, Vector<String> queue) {
		if (mDatahelper == null)
			mDatahelper = new DataStorageManager(context);
		Cursor cursor = mDatahelper.queryDatabase();
		int len = cursor.getCount();
		for (int i = 0; i < len; i++) {
			cursor.moveToPosition(i);
			String msg = cursor.getString(1);
			if (msg != null)
				queue.add(msg);
		}
		cursor.close();
	}

	private void writeInLocalStorage(Context context, String msg) {
		if (mDatahelper == null)
			mDatahelper = new DataStorageManager(context);
		mDatahelper.insertDatabase(msg);
	}

	private void deleteInLocalStorage(Context context, String msg) {
		if (mDatahelper == null)
			mDatahelper = new DataStorageManager(context);
		mDatahelper.deleteDatabase(msg);
	}

	/**
	 * Removes the first mPosition entries from both the queue and the database, and returns how
	 * many remain.
	 */
	private int removeMessage() {
		String msg;
		if (mQueue != null) {
			int size = mPosition;
			for (int i = 0; i < size; i++) {
				msg = mQueue.remove(0);
				deleteInLocalStorage(mApplicaContext, msg);
			}
		}
		int size  = 0;
		if(mQueue != null)
			size = mQueue.size();

		return size;
	}

	/**
	 * Packs messages from the front into la, ev and te arrays until more than 7168 characters are
	 * taken; the message that crosses the limit is still packed, marked as the end. Example:
	 * lengths 4000, 3000 and 500 give totals 4000, 7000 and 7500, so the third closes the batch
	 * and mPosition is 3.
	 */
	private String getETMsg(Vector<String> queue) {
		final int TOTAL_LENGTH = 1024 * 7;
		int totalSize = 0;
		int size = queue.size();
		String msg;
		int i = 0;
		boolean isEnd = false;
		boolean isBreak = false;
		// la
		String laMsg = null;
		// te
		String teMsg = null;
		// ev
		String evMsg = null;
		while (totalSize < TOTAL_LENGTH) {
			if (i >= size) {
				isBreak = true;
				break;
			}
			msg = queue.get(i);
			totalSize += msg.length();
			isEnd = totalSize > TOTAL_LENGTH;
			if (RequstUtils.isEvMsg(msg)) {
				evMsg = RequstUtils.buildArrayMsg(evMsg, "ev", msg, isEnd);
			} else if (RequstUtils.isTeMsg(msg)) {
				teMsg = RequstUtils.buildArrayMsg(teMsg, "te", msg, isEnd);
			} else {
				laMsg = RequstUtils.buildArrayMsg(laMsg, "la", msg, isEnd);
			}
			i++;
			mPosition = i;
		}
		// The queue ran out first, so all three arrays are finished with empty entries.
		if (isBreak) {
			laMsg = RequstUtils.buildArrayMsg(laMsg, null, null, true);
			evMsg = RequstUtils.buildArrayMsg(evMsg, null, null, true);
			teMsg = RequstUtils.buildArrayMsg(teMsg, null, null, true);
		}
		return RequstUtils.buildETMsg(laMsg, evMsg, teMsg);
	}
}
