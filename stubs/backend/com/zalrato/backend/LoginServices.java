/*
 * Part of the stand-in for the school's backend (see Backend): the login services.
 * An account of the store's "users" is one responsible at one school (registerCode, schemaName);
 * its e-mail login is its email and password. One e-mail may log in to accounts at several
 * schools (a multiple login). Tokens that the school would send by e-mail are printed instead.
 */
package com.zalrato.backend;

import com.zalrato.backend.Backend.BackendError;
import com.zalrato.backend.Backend.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class LoginServices {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend backend) throws JSONException {
        backend.register("loginEmailService", "responsibleToJWT", LoginServices::responsibleToJWT);
        backend.register("responsible", "login", LoginServices::responsibleToJWT);
        backend.register("loginEmailService", "login", LoginServices::login);
        backend.register("loginEmailService", "registerNewUser", LoginServices::registerNewUser);
        backend.register("loginEmailService", "forgotPassword", LoginServices::forgotPassword);
        backend.register("loginEmailService", "validateToken", LoginServices::validateToken);
        backend.register("loginEmailService", "isLoginEmailEnabled", LoginServices::isLoginEmailEnabled);
        backend.register("loginEmailService", "joinLogin", LoginServices::joinLogin);
        backend.register("loginEmailService", "switchSchool", LoginServices::switchSchool);
        backend.register("loginEmailService", "logout", LoginServices::logout);
    }

    /** Logs in with the session's account or a register code (with a Google token, links it). */
    static Object responsibleToJWT(Call call) throws Exception {
        String registerCode = call.parameters.optString("registerCode");
        String googleToken = call.parameters.optString("googleToken");
        JSONObject user = call.user;
        if (user == null && !googleToken.isEmpty()) {
            user = Backend.find(call.list("users"), "googleToken", googleToken);
            if (user == null && registerCode.isEmpty()) {
                throw new BackendError("ER80", "No register code is linked to this Google account");
            }
        }
        if (user == null && !registerCode.isEmpty() && !registerCode.equals("deprecated")) {
            throw new BackendError("ER05", "Invalid register code");
        }
        if (user == null) {
            user = call.user();
        }
        if (!googleToken.isEmpty()) {
            user.put("googleToken", googleToken);
        }
        return grant(call, user);
    }

    /** Logs in with an e-mail and its password. */
    static Object login(Call call) throws Exception {
        List<JSONObject> accounts = accounts(call, call.parameters.optString("email"));
        if (accounts.isEmpty() || !accounts.get(0).optString("password").equals(call.parameters.optString("password"))) {
            throw new BackendError("ER07", "Invalid e-mail or password");
        }
        return grant(call, accounts.get(0));
    }

    /** Registers an e-mail login for the account of a register code. */
    static Object registerNewUser(Call call) throws Exception {
        String email = call.parameters.optString("email");
        JSONObject account = Backend.find(call.list("users"), "registerCode", call.parameters.optString("registerCode"));
        String result;
        if (account == null) {
            result = "notRegisterCode";
        } else if (!account.optString("email").isEmpty()) {
            result = "existEmail";
        } else {
            result = "ok";
            for (JSONObject other : accounts(call, email)) {
                // the e-mail logs in at this school already, or at another one it can be joined to
                result = other.optString("schemaName").equals(account.optString("schemaName")) ? "sameSchoolRegisterCode" : "joinLogin";
                if (result.equals("sameSchoolRegisterCode")) {
                    break;
                }
            }
            if (result.equals("ok")) {
                account.put("email", email);
                account.put("password", call.parameters.optString("password"));
                account.put("emailConfirmed", false);
                account.put("emailToken", mail(email, "e-mail confirmation"));
            }
        }
        return new JSONObject().put("return", result);
    }

    /** Sends (prints) a token with which the password of an e-mail login is changed. */
    static Object forgotPassword(Call call) throws Exception {
        String email = call.parameters.optString("email");
        List<JSONObject> accounts = accounts(call, email);
        if (accounts.isEmpty()) {
            return new JSONObject().put("return", "notFound");
        }
        accounts.get(0).put("passwordToken", mail(email, "password change"));
        return new JSONObject().put("return", "ok").put("registerCode", accounts.get(0).optString("registerCode"));
    }

    /** Checks an e-mail's token: with newPassword the password-change token, else the confirmation one. */
    static Object validateToken(Call call) throws Exception {
        String email = call.parameters.optString("email");
        String token = call.parameters.optString("token");
        List<JSONObject> accounts = accounts(call, email);
        boolean changePassword = call.parameters.has("newPassword");
        String key = changePassword ? "passwordToken" : "emailToken";
        JSONObject account = null;
        for (JSONObject candidate : accounts) {
            if (!token.isEmpty() && token.equals(candidate.optString(key))) {
                account = candidate;
            }
        }
        if (account != null) {
            account.remove(key);
            if (changePassword) {
                for (JSONObject same : accounts) {
                    same.put("password", call.parameters.optString("newPassword"));
                }
            } else {
                account.put("emailConfirmed", true);
            }
        }
        return new JSONObject().put("isValidToken", String.valueOf(account != null));
    }

    static Object isLoginEmailEnabled(Call call) throws Exception {
        JSONObject account = Backend.find(call.list("users"), "registerCode", call.parameters.optString("registerCode"));
        if (account == null) {
            throw new BackendError("ER05", "Invalid register code");
        }
        return new JSONObject().put("isEnabled", String.valueOf(account.optBoolean("isLoginEmailEnabled")));
    }

    /** Joins the account of a register code to the e-mail login it already has at another school. */
    static Object joinLogin(Call call) throws Exception {
        String email = call.parameters.optString("email");
        String password = call.parameters.optString("password");
        JSONObject account = Backend.find(call.list("users"), "registerCode", call.parameters.optString("registerCode"));
        if (account == null) {
            throw new BackendError("ER05", "Invalid register code");
        }
        List<JSONObject> accounts = accounts(call, email);
        if (accounts.isEmpty() || !accounts.get(0).optString("password").equals(password)) {
            return new JSONObject().put("return", "invalidLogin");
        }
        account.put("email", email);
        account.put("password", password);
        account.put("emailConfirmed", true);
        return new JSONObject().put("return", "ok");
    }

    /** Moves the session to the account of the same e-mail login at another school. */
    static Object switchSchool(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject target = null;
        for (JSONObject account : accounts(call, user.optString("email"))) {
            if (account.optString("schemaName").equals(call.parameters.optString("schemaName"))) {
                target = account;
            }
        }
        if (target == null) {
            throw new BackendError("ER05", "No login at the school " + call.parameters.optString("schemaName"));
        }
        return grant(call, target);
    }

    /** Ends the sessions of the account and drops the device's push token. */
    static Object logout(Call call) throws Exception {
        JSONObject user = call.user();
        removeToken(user, call.parameters.optString("pushDeviceToken"));
        call.backend.sessions.values().removeIf(account -> account == user);
        return new JSONObject();
    }

    /** Grants a session to the account, keeps the device's push token and answers the login data. */
    private static JSONObject grant(Call call, JSONObject user) throws JSONException {
        call.grantJWT(user);
        String token = call.parameters.optString("pushDeviceToken");
        removeToken(user, call.parameters.optString("removeOldDeviceToken"));
        if (!token.isEmpty()) {
            removeToken(user, token);
            Backend.list(user, "pushDeviceTokens").put(token);
        }
        boolean multipleLogin = !user.optString("email").isEmpty() && accounts(call, user.optString("email")).size() > 1;
        return new JSONObject()
                .put("registerCode", user.optString("registerCode"))
                .put("isSplashTextEnabled", user.optBoolean("isSplashTextEnabled"))
                .put("isTimelineEnabled", user.optBoolean("isTimelineEnabled"))
                .put("isArrivingAtSchoolEnabled", user.optBoolean("isArrivingAtSchoolEnabled"))
                .put("financialMuralFeed", user.optBoolean("financialMuralFeed"))
                .put("isMultipleLogin", multipleLogin)
                .put("schemaName", user.optString("schemaName"))
                .put("idSchema", user.optInt("idSchema"))
                .put("layoutTheme", user.optString("layoutTheme", "default"))
                .put("confirmContract", user.optBoolean("confirmContract"))
                .put("confirmResponsible", user.optBoolean("confirmResponsible"))
                .put("confirmStudents", user.optBoolean("confirmStudents"))
                .put("idSchoolName", user.optString("schoolName"));
    }

    private static void removeToken(JSONObject user, String token) throws JSONException {
        JSONArray tokens = Backend.list(user, "pushDeviceTokens");
        for (int i = tokens.length() - 1; i >= 0; i--) {
            if (tokens.optString(i).equals(token)) {
                tokens.remove(i);
            }
        }
    }

    /** The accounts an e-mail logs in to. */
    private static List<JSONObject> accounts(Call call, String email) throws JSONException {
        List<JSONObject> accounts = new ArrayList<>();
        JSONArray users = call.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!email.isEmpty() && email.equalsIgnoreCase(user.optString("email"))) {
                accounts.add(user);
            }
        }
        return accounts;
    }

    /** Makes a token and prints it, as the school's e-mail would carry it. */
    private static String mail(String email, String subject) {
        String token = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("Backend stand-in: mail to " + email + ": " + subject + " token " + token);
        return token;
    }
}
