/*
 * Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here):
 * it lets the project's code run and keeps what it was given.
 */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> LOGGED = new ArrayList<String>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED.add(eventName);
    }
}
