/*
 * Runs a background polling thread that shows queued notifications once their time has passed.
 * SendNotificationService stores the calling activity statically, packs the message into an Intent
 * under the package-name key and starts the service. onStart unpacks it, and PushMsg adds, removes
 * or clears queue entries under a lock. The worker thread started in onCreate calls GetNextMsg
 * every two seconds and passes due messages to showNotification, which uses the stored activity
 * for its context and tap target. onDestroy nulls the queue, which ends the loop and makes pushes
 * and fetches return early.
 */
package com.weltador.game.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationService extends Service implements Runnable {
	private ReentrantLock m_Lock = new ReentrantLock();
	private ArrayList<NotificationMessage> m_Queue = new ArrayList<NotificationMessage>();
	/**
	 * Set by SendNotificationService; showNotification relies on it, so messages must arrive that
	 * way before one is shown.
	 */
	static Activity s_Act;
	static int s_LogCount;
	/**
	 * Bundle key written by SendNotificationService and read back in onStart, so both sides see
	 * the same value.
	 */
	static String s_SerKey;
	static int s_IconID;

	public NotificationService() {
	}

	public NotificationService(Context context) {
	}

	// 定义onBinder方法所返回的对象
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flag, int startId) {
		return super.onStartCommand(intent, flag, startId);
	}

	public void onCreate() {
		super.onCreate();
		new Thread(this).start();
	}

	public void onStart(Intent intent, int id) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			NotificationMessage msg = (NotificationMessage) bundle
					.getSerializable(s_SerKey);
			PushMsg(msg);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		m_Queue = null;
	}

	public void run() {
		while (m_Queue != null) {
			try {
				NotificationMessage msg = GetNextMsg();
				if (msg != null) {
					showNotification(msg);
				}

				// The count starts at zero, so the first pass logs; after that it logs every 50
				// passes, about every 100 seconds at the two-second sleep.
				if (s_LogCount == 0) {
					System.out.println("alive..");
					s_LogCount = 50;
				}
				s_LogCount--;
				Thread.sleep(2000);
			} catch (Exception e) {
				System.out.println("run:" + e.toString());
			}
		}
	}

	public void PushMsg(NotificationMessage msg) {
		if (this.m_Queue == null) {
			return;
		}
		this.m_Lock.lock();
		try {
			if (msg == null) {
				System.out.println("msgNull");
				
			} else if (msg.getSpecialID() == -1) {
				// A special ID of -1 empties the whole queue.
				this.m_Queue.clear();
			} else if (msg.isRemoveOnly()) {
				// A zero-time message removes every queued entry with the same ID; for example, ID
				// 7 drops all pending ID-7 notifications.
				this.m_Queue.removeIf(item -> item.getSpecialID() == msg.getSpecialID());
			} else {
				this.m_Queue.add(msg);
			}
		} catch (Exception e) {
			System.out.println("Err PushMsg:" + e.toString());
		} finally {
			this.m_Lock.unlock();
		}
	}

	/**
	 * Returns the first entry in queue order whose time has already passed and removes it. Entries
	 * not yet due stay queued, and null means nothing is due.
	 */
	public NotificationMessage GetNextMsg() {
		if (this.m_Queue == null) {
			return null;
		}
		NotificationMessage ret = null;
		this.m_Lock.lock();
		try {
			long currentTime = System.currentTimeMillis();
			for (int i = 0; i < this.m_Queue.size(); i++) {
				NotificationMessage item = this.m_Queue.get(i);
				if (item.getTime() < currentTime) {
					if (!item.isRemoveOnly()) {
						ret = item;
					}

					// Removal happens while the lock is still held, so the index stays valid.
					removeMsgSafely(i);
					return ret;
				}
			}
		} catch (Exception e) {
			System.out.println("Err GetNextMsg:" + e.toString());
		} finally {
			this.m_Lock.unlock();
		}
		return ret;
	}

	private void removeMsgSafely(int index) {
		try {
			if (m_Queue == null) {
				return;
			}
			if (index < m_Queue.size()) {
				m_Queue.remove(index);
			}

		} catch (Exception e) {
			System.out.println("err removeMsgSafely" + e.toString());
		}
	}

	public void showNotification(NotificationMessage msg) {
		Intent t = new Intent();
		// Tapping the notification opens the class of the stored activity.
		t.setClass(getApplicationContext(), s_Act.getClass());
		PendingIntent pi = PendingIntent.getActivity(this, 0, t, 0);
		NotificationManager nm = (NotificationManager) s_Act
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti;

		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
			 noti = new NotificationCompat.Builder(s_Act)
			        .setAutoCancel(true)
			        .setContentTitle(msg.getTitle())
			        .setContentText(msg.getMsg())
			        .setContentIntent(pi)
			        .setSmallIcon(msg.getIconID())
			        .setWhen(msg.getTime())
			        .setTicker(msg.getTitle())
			        .build();
			    // Every notification uses the fixed ID 1024, so a new one replaces the one still
			    // shown.
			    nm.notify(1024, noti);
			}
			else
			{
		
		noti = new Notification.Builder(s_Act).setAutoCancel(true)
				.setContentTitle(msg.getTitle())
				.setContentText(msg.getMsg())
				.setContentIntent(pi)
				.setSmallIcon(msg.getIconID()).setWhen(msg.getTime())
				.setTicker(msg.getTitle()).build();
		nm.notify(1024, noti);
			}
		System.out.println("msg:" + msg.getMsg());
	}

	public static void safeStartService(Context context, Intent intent)
	// 启动服务
	{
		try {
			context.startService(intent);
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	public static void SendNotificationService(Activity act,
			NotificationMessage msg) {
		s_Act = act;
		Intent intent = new Intent();
		intent.setClass(act, NotificationService.class);
		try {
			
			// A null message stops the service instead of queueing anything.
			if (msg == null) {
				act.stopService(intent);
				
			} else {
				s_SerKey = ActivityTools.GetPackageName();
				
				Bundle bundle = new Bundle();
				bundle.putSerializable(s_SerKey, msg);
				intent.putExtras(bundle);
				
				safeStartService(act,intent);
			}
		} catch (Exception e) {
			System.out.println("------------- Error: " + e.toString());
		}
	}
}
