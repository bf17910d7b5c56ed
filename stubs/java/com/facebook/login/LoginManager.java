/*
 * Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here):
 * it lets the project's code run and keeps what it was given.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
