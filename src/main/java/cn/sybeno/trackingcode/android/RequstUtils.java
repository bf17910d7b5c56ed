package cn.sybeno.trackingcode.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the tracking messages and the request URL, and keeps the small state files. A message is
 * a JSON object whose first member, "type", is "la" (launch), "ev" (event) or "te" (stop). The
 * request carries them URL-encoded as the JSON arrays la, ev and te.
 */
public class RequstUtils {

	/** The tracking server's address; the request's parameters follow it. */
	public static String baseURL = "https://track.sybeno.example/tc";

	private static final String DS_FILE = "sybeno.ds";
	private static final String ARRAY_END = Uri.encode("]");

	static boolean isExsitDsFile(Context context) {
		return new File(context.getFilesDir(), DS_FILE).exists();
	}

	static void saveDsFile(Context context) {
		try {
			new File(context.getFilesDir(), DS_FILE).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 on the first launch, 1 when the version is the one of the last launch, 2 for a new version.
	 */
	static int getAppActivedState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sybeno_tracking", Context.MODE_PRIVATE);
		int saved = sp.getInt("versionCode", -1);
		int now = versionCode(context);
		sp.edit().putInt("versionCode", now).commit();
		if (saved == -1)
			return 0;
		return saved == now ? 1 : 2;
	}

	private static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	static String buildLaunchMsg(String session, int aas) {
		return buildMsg("la", session, "aas", aas);
	}

	static String buildEventMsg(String session, String key, String value, String pcid, Number amount) {
		return buildMsg("ev", session, "key", key, "value", value, "pcid", pcid, "amount", amount);
	}

	static String buildStopMsg(String session, String page, int duration) {
		return buildMsg("te", session, "page", page, "duration", duration);
	}

	private static String buildMsg(String type, String session, Object... members) {
		try {
			JSONObject msg = new JSONObject().put("type", type).put("sid", session).put("time", System.currentTimeMillis());
			for (int i = 0; i < members.length; i += 2)
				msg.put((String) members[i], members[i + 1]);
			return msg.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static boolean isEvMsg(String msg) {
		return msg.startsWith("{\"type\":\"ev\"");
	}

	static boolean isTeMsg(String msg) {
		return msg.startsWith("{\"type\":\"te\"");
	}

	/**
	 * Adds msg, when there is one, to the array parameter named name, opening it when array is
	 * null; isEnd closes it.
	 */
	static String buildArrayMsg(String array, String name, String msg, boolean isEnd) {
		if (msg != null)
			array = (array == null ? name + "=" + Uri.encode("[") : array + Uri.encode(",")) + Uri.encode(msg);
		if (isEnd && array != null && !array.endsWith(ARRAY_END))
			array += ARRAY_END;
		return array;
	}

	/**
	 * Joins the arrays that have messages, closing any still open.
	 */
	static String buildETMsg(String laMsg, String evMsg, String teMsg) {
		StringBuilder sb = new StringBuilder();
		for (String array : new String[] {laMsg, evMsg, teMsg}) {
			array = buildArrayMsg(array, null, null, true);
			if (array != null)
				sb.append(sb.length() == 0 ? "" : "&").append(array);
		}
		return sb.toString();
	}

	static String buildStartRequstUrl(Context context, boolean sendDevice, String session, boolean debug, String cid,
			String aid, String hid) {
		StringBuilder url = new StringBuilder(baseURL).append("?cid=").append(Uri.encode(cid)).append("&hid=")
				.append(Uri.encode(hid));
		if (session != null)
			url.append("&sid=").append(Uri.encode(session));
		if (aid != null)
			url.append("&aid=").append(Uri.encode(aid));
		if (debug)
			url.append("&debug=1");
		if (sendDevice)
			url.append("&pkg=").append(context.getPackageName()).append("&vc=").append(versionCode(context))
					.append("&model=").append(Uri.encode(Build.MODEL)).append("&os=")
					.append(Uri.encode(Build.VERSION.RELEASE));
		return url.toString();
	}

	/**
	 * -1 with no connection, 1 on wifi, 0 on any other network.
	 */
	static int connectType(ConnectivityManager connect) {
		NetworkInfo info = connect.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return -1;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	static void LOG_MSG(boolean debug, String msg) {
		if (debug)
			Log.d("SybeNoTrackingCode", msg);
	}
}
