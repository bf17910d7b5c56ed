/*
 * Downloads a file over HTTP into the download folder of external storage, resuming from bytes
 * already saved, and installs it when finished. initDownload sets the URL and file name.
 * showDownloadDialog then opens a progress dialog and starts run on a new thread. run reports back
 * only through g_Handler messages, which update the dialog, show an error toast or call the
 * install helper. The handler is built on the thread that creates the object, so dialog updates
 * happen there.
 */
package com.weltador.game.tools;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager implements Runnable {
	public final int EM_NEED_UPDATE = 0;
	public final int EM_ERROR = 1;
	public final int EM_DOWNLOAD_DONE = 2;
	public final int EM_DOWNLOADING = 3;
	public final int EM_USER_CUT = 4;

	public String m_Url = "";
	public String m_SavePath = "";
	public String m_SaveName = "";
	public boolean m_IsCancel = false;
	public ProgressDialog m_ProgressBarDialog = null;

	public void initDownload(String url, String saveName) {
		m_Url = url;
		m_SaveName = saveName;
		g_Handler.sendEmptyMessage(EM_NEED_UPDATE);
	}

	public void showDownloadDialog(String msg) {
		// Expects "title,message" with at least one comma: m[0] becomes the title and m[1] the
		// message.
		String[] m = msg.split(",");
		m_ProgressBarDialog = new ProgressDialog(ActivityTools
				.GetGameActivity());
		m_ProgressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressBarDialog.setTitle(m[0]);
		m_ProgressBarDialog.setMessage(m[1]);
		m_ProgressBarDialog.setProgressNumberFormat(String.format("%1.2fMB / %2.2fMB", 0.0F, 0.0F));
		m_ProgressBarDialog.setCancelable(false);
		// Stays indeterminate until the first progress message supplies real sizes.
		m_ProgressBarDialog.setIndeterminate(true);
		m_ProgressBarDialog.show();
		new Thread(this).start();
	}

	boolean checkPathInfo() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			m_SavePath = Environment.getExternalStorageDirectory() + "/download";
			File path = new File(m_SavePath);
			if (!path.exists()) {
				path.mkdir();
			}
			System.out.println("Download Path:" + m_SavePath);
			return true;
		}
		return false;
	}

	public void run() {
		try {
			if (checkPathInfo()) {
				File file = new File(m_SavePath, m_SaveName);
				int nCurLength = 0;
				// Bytes already on disk from an earlier attempt become the resume offset.
				if (file.exists()) {
					nCurLength = (int) file.length();
				}
				URL url = new URL(m_Url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();

				// If the full remote length equals the local size, the file is treated as complete
				// and nothing is downloaded.
				if (conn.getContentLength() == nCurLength) {
					g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
					return;
				}

				// resume from the bytes already on disk
				HttpURLConnection rangeConn = (HttpURLConnection) url.openConnection();
				rangeConn.setRequestProperty("Range", "bytes=" + nCurLength + "-");
				rangeConn.connect();

				InputStream is = rangeConn.getInputStream();
				int length = rangeConn.getContentLength();
				// a server that ignores the range sends the whole file: write it from the start
				if (rangeConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					nCurLength = 0;
				}
				// Appends when resuming; otherwise the file is truncated.
				FileOutputStream fos = new FileOutputStream(file, nCurLength > 0);
				int count = nCurLength;
				// Turns the remaining length into the expected total. For example, 3 MB on disk
				// plus a 7 MB partial body gives 10 MB, with count starting at 3 MB.
				nCurLength += length;
				byte[] buffer = new byte[2097152];
				int reads = 0;
				long lStart = 0;
				long lCur = 0;
				do {
					reads = is.read(buffer);
					if (reads > 0) {
						fos.write(buffer, 0, reads);
						count += reads;
					}
					lCur = System.currentTimeMillis();
					// Progress is posted at most about every 100 ms, so the handler is not
					// flooded.
					if ((lCur - lStart) > 100) {
						checkDownloading(count, nCurLength);
						lStart = lCur;
					}
					// Stops when the expected total is reached or the stream ends, which read
					// signals by returning -1.
					if (count >= nCurLength || reads < 0) {
						break;
					}
					Thread.sleep(40);
				} while (!m_IsCancel);
				// Falling short means m_IsCancel was set or the stream ended early. Both cases
				// send EM_USER_CUT, which the handler treats like an error.
				if (count < nCurLength) {
					g_Handler.sendEmptyMessage(EM_USER_CUT);
				} else {
					g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
				}

				fos.flush();
				fos.close();
				is.close();
				rangeConn.disconnect();
				conn.disconnect();
			}
		} catch (Exception e) {
			g_Handler.sendEmptyMessage(EM_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Packs the byte counts into arg1 and arg2 for the handler thread.
	 */
	private void checkDownloading(int current, int total) {
		Message msg = new Message();
		msg.what = EM_DOWNLOADING;
		msg.arg1 = current;
		msg.arg2 = total;
		g_Handler.sendMessage(msg);
	}

	public Handler g_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EM_ERROR:
			case EM_USER_CUT:
				// 下载事件被打断
				m_ProgressBarDialog.dismiss();
				System.out.println("Download Exception !!");
				Toast.makeText(
						ActivityTools.GetGameApplication(),
						"下载错误,请检查网络状态并重启游戏!",
						5).show();
				break;
			case EM_NEED_UPDATE:
				break;
			case EM_DOWNLOADING:
				m_ProgressBarDialog.setIndeterminate(false);
				// Integer division gives whole megabytes, so 5500000 bytes shows as 5, while the
				// text line keeps two decimals.
				m_ProgressBarDialog.setProgress(msg.arg1 / 1024 / 1024);
				m_ProgressBarDialog.setMax(msg.arg2 / 1024 / 1024);
				String s = String.format("%1.2fMB / %2.2fMB", (float) msg.arg1
						/ 1024 / 1024, (float) msg.arg2 / 1024 / 1024);
				m_ProgressBarDialog.setProgressNumberFormat(s);
				break;
			// Passes the saved file's folder and name to the install helper.
			case EM_DOWNLOAD_DONE:
				ActivityTools.InstallApk(ActivityTools.GetGameApplication(),
						m_SavePath, m_SaveName);
				break;
			}
		}
	};
}
