package com.zalrato.parents.models;

import java.io.Serializable;

/**
 * Email, password and register code of a new email login, with the token that confirms the email.
 * Passed to DELoginEmailTokenView as the "data" extra.
 */
public final class DELoginEmailToken implements Serializable {

    private String email = "";
    private String password = "";
    private String registerCode = "";
    private String DEToken = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(final String value) {
        email = value;
    }

    public void setPassword(final String value) {
        password = value;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(final String value) {
        this.registerCode = value;
    }

    public String getDEToken() {
        return DEToken;
    }

    public void setDEToken(final String value) {
        this.DEToken = value;
    }
}
