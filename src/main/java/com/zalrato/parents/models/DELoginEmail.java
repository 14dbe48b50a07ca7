package com.zalrato.parents.models;

/**
 * Email and password of an email login, with the register code sent along with them.
 */
public final class DELoginEmail {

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

    public void setRegisterCode(final String value) {
        this.registerCode = value;
    }
}
