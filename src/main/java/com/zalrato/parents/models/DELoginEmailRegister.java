/*
 * Carries the email, password and register code typed for a new email login. Each field starts as
 * an empty string and changes only through its setter.
 */
package com.zalrato.parents.models;

/**
 * Email, password and register code of a new email login being registered.
 */
public final class DELoginEmailRegister {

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
