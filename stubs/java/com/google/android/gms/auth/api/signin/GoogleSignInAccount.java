/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google sign-in, not served
 * here). The stand-in never signs anyone in, so no account is ever made.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public String getIdToken() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
