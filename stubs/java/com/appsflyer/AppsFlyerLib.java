/*
 * Stand-in for the AppsFlyer SDK (ad attribution, not rebuilt here): it lets the
 * project's code run and keeps the events it was given, as "name" or "name{values}".
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<String> events = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
    }

    public void trackAppLaunch(Context context, String devKey) {
        events.add("launch");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName + eventValues);
    }
}
