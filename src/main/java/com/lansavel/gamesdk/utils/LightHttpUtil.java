package com.lansavel.gamesdk.utils;

import android.content.Context;

import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;
import com.lansavel.gamesdk.Utils;

public class LightHttpUtil {
	public static LiteHttp liteHttp;

	public static LiteHttp initLiteHttp(Context context) {
		if (liteHttp == null) {
			liteHttp = LiteHttp.build(context)
					// prepare Http Client.
					.setHttpClient(new HttpUrlClient())
					// prepare Json Convertor.
					.setJsonConvertor(new GsonImpl()).setBaseUrl(Utils.baseURL)
					.setDebugged(true) // set whether print logs.
					.setDoStatistics(false) // set whether analysis speed, status
											// and output logs after
											// performHttp.
					.setDetectNetwork(true) // set network detection before
											// performHttp
					.setUserAgent("Mozilla/5.0 (Lansavel Global SDK v1)")

					// socket timeout in milliseconds
					.setSocketTimeout(10000)
					// connection timeout in milliseconds
					.setConnectTimeout(10000)

					.create();

		} else {
			// Every call after the first sets both timeouts to 5000 ms on the shared instance, so
			// the 10000 ms values only hold until the second call.
			liteHttp.getConfig().setSocketTimeout(5000).setConnectTimeout(5000);
		}

		return liteHttp;
	}

}
