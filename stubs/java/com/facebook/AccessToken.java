/*
 * Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here):
 * it lets the project's code run and keeps what it was given.
 */
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
