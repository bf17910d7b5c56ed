/*
 * Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here):
 * it lets the project's code run and keeps what it was given.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
