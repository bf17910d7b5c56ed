/*
 * Stand-in for LiteHttp's response (the library is not on Maven Central); this
 * project reads nothing from it.
 */
package com.litesuits.http.response;

public class Response<T> {
}
