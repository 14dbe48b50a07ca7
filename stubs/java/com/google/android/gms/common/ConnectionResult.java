/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base; kept a stand-in with the sign-in one, whose play-services-auth is not served here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
