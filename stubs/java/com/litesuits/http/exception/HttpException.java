/*
 * Stand-in for LiteHttp's exception (the library is not on Maven Central).
 */
package com.litesuits.http.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
