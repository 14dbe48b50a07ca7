package com.zalrato.parents.models;

import java.io.Serializable;

/**
 * Email, password and register code of a registration whose email already logs in at another
 * school, so the register code is joined to that login. Passed to DELoginEmailJoinView as the
 * "data" extra.
 */
public final class DELoginEmailJoin implements Serializable {

    private String email = "";
    private String password = "";
    private String registerCode = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(final String value) {
        email = value;
    }

    public String getPassword() {
        return password;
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
}
