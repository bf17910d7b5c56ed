/*
 * A service whose timer, after a 2 s delay, ticks every 100 ms on a worker thread. While the
 * static begin/end switch allows counting, each tick bumps a shared counter, and at 30 ticks posts
 * work to the main-thread handler that replaces the shown menu window with a logo window at the
 * same place. Each tick also posts creation of a logo window whenever no floating window is
 * showing. onDestroy removes all windows, clears the manager and cancels the timer.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FloatWindowService extends Service {

	/**
	 * Volatile because callers write it while the timer thread reads it.
	 */
	private static volatile boolean allowCount;
	private static final AtomicInteger count = new AtomicInteger();
	private Context context;
	private Timer timer;
	private Handler handler = new Handler();
	private String TAG = "FloatWindowService";
	private final int ScheduleTime = 100; // 100 milliseconds
	private final int ScheduleCount = 30; // 100 milliseconds * 30 = 3 seconds

	public static void beginTimeCount() {
		allowCount = true;
	}

	public static void endTimeCount() {
		allowCount = false;
		// Zeroing here makes the next begin wait the full 30 ticks again.
		resetTimeCount();
	}

	public static void resetTimeCount() {
		count.set(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "float window service start");
		context = getApplicationContext();
		// 开启定时器，2秒后每隔0.1秒刷新一次
		if (timer == null) {
			// Only created when null, so repeated start commands share one timer.
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 2000, ScheduleTime);

		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "float window service onDestroy");
		super.onDestroy();

		FloatWindowManager.getInstance(context).removeAll();
		FloatWindowManager.clearManager();
		// Posted runnables check this and return once the service is destroyed.
		context = null;

		// 定时器销毁
		timer.cancel();
		timer = null;
	}

	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			 if (allowCount) {
				// 计时满后收起菜单窗口，改为显示logo窗口
				 if (count.incrementAndGet() >= ScheduleCount) {
					 // Count is not reset here, so every later tick posts again until
					 // resetTimeCount runs.
					 handler.post(new Runnable() {
					 @Override
					 public void run() {
					 if(context==null){ return; }
					 FloatWindowManager manager = 
					 FloatWindowManager.getInstance(context);
					 if(manager==null){ return; }
					 if (manager.isMenuWindowShowing()) {
					 // Read before removal so the logo takes the menu's former position.
					 Point point = manager.getMenuWindowLocation();
					 manager.removeMenuWindow();
					
					 FloatWindowLogoView logoView =
					 manager.createLogoWindow(context, point);
					 if (logoView != null) {
					 logoView.stopScreenEdge();
					 }
					
					 }
					 }
					 });
					
				 }
			 }
			// 没有任何悬浮窗显示时重新创建logo窗口
			if (context != null && !FloatWindowManager.getInstance(context).isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(context!=null){
						FloatWindowLogoView logoView = FloatWindowManager.getInstance(context)
								.createLogoWindow(context);
						if (logoView != null) {
							logoView.stopScreenEdge();
						}
						}
					}
				});
			}

		}

	}
}
