/*
 * Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here):
 * it lets the project's code run and keeps what it was given.
 */
package com.facebook.internal;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class FacebookDialogBase<CONTENT, RESULT> {
    public static Object lastShown;

    public FacebookDialogBase(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
    }

    public void show(CONTENT content) {
        lastShown = content;
    }
}
