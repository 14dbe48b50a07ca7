/*
 * Stand-in for com.google.android.gms.common.api.ApiException (Google Play services base; kept a stand-in with the sign-in one, whose play-services-auth is not served here).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
