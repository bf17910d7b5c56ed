/*
 * Stand-in for LiteHttp's Gson convertor (the library is not on Maven Central):
 * this project only hands it to the settings; string requests need no convertor.
 */
package com.litesuits.http.data;

public class GsonImpl {
}
