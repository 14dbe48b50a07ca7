/*
 * Handles email login and sign-up for the parents app. It builds the request body for the
 * responsible/login call from a register code, optional Google credentials and push tokens. It
 * also runs a loginEmail service call with email and password; on success that call stores the
 * register code and feature flags, posts the confirmation and opens the screen the confirmation
 * selects. A third call registers a new email user and then opens the main menu. The three model
 * fields are shared state: callers fill them through the getters or setter before starting a call,
 * and the success handlers write results back into login.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DELoginEmail;
import com.zalrato.parents.models.DELoginEmailRegister;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DEStudentView;

import org.json.JSONException;
import org.json.JSONObject;

public class DELoginEmailValidate extends DEServiceCaller {

    /**
     * Holds the register code, Google credentials, last service response and confirmation; read by
     * getInputServiceParameter and written by both success handlers.
     */
    private final DELogin login = new DELogin();
    private final DELoginEmail loginEmail = new DELoginEmail();
    /**
     * Not final so setLoginEmailRegister can replace it; registerNewLogin reads whatever instance
     * is set when parameters are filled.
     */
    private DELoginEmailRegister loginEmailRegister = new DELoginEmailRegister();
    private final Activity activity;

    public DELoginEmailValidate(Activity activity) {
        super(activity, "responsible", "login");
        this.activity = activity;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject object = new JSONObject();

        // When the login has no register code, the one from the base caller is copied in, so it is
        // also sent on later calls.
        if(login.getRegisterCode().isEmpty()){
            login.setRegisterCode(getRegisterCode());
        }

        // Empty values are omitted from the body rather than sent as empty strings; with no code
        // from either source, registerCode is absent.
        if (!login.getRegisterCode().isEmpty()) {
            object.put("registerCode", login.getRegisterCode());
        }
        if (!login.getGoogleToken().isEmpty()) {
            object.put("googleToken", login.getGoogleToken());
        }
        if (!login.getGoogleEmail().isEmpty()) {
            object.put("googleEmail", login.getGoogleEmail());
        }

        // Sent on every request, unlike the optional fields above.
        object.put("pushDeviceType", DELogin.getDeviceType());

        // removes the old token if it exists on the user preferences
        String oldMessagingToken = DEUserPreferences.getOldMessagingToken(activity);
        // The old push token is sent for removal only when it is non-null, non-empty and differs
        // from the current messaging token, so the token in use is never asked to be removed.
        if ((oldMessagingToken != null) && (!oldMessagingToken.equals("")) && (!oldMessagingToken.equals(DEUserPreferences.getMessagingToken(activity)))) {
            object.put("removeOldDeviceToken", oldMessagingToken);
        }

        // The current token is always sent, even when an old one was queued for removal; with old
        // "A" and current "B" the body carries removeOldDeviceToken "A" and pushDeviceToken "B".
        object.put("pushDeviceToken", DEUserPreferences.getMessagingToken(activity));
        return object;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject fullServiceReturn) throws Exception{
        login.setServiceResponse(serviceResponse);
        // The response is recorded in every case, but the flags and confirmation are parsed only
        // for an OK response, so an error leaves the earlier confirmation in place.
        if(serviceResponse.isResponseOk()){
            JSONSafe root = new JSONSafe(fullServiceReturn.getJSONObject("data"));

            if(root.has("registerCode")){
                login.setRegisterCode(root.getString("registerCode"));
            }
            DELogin.setSplashTextEnabled(activity, root.getBoolean("isSplashTextEnabled"));
            DELogin.setTimelineEnabled(activity, root.getBoolean("isTimelineEnabled"));
            DELogin.setArrivingEnabled(activity, root.getBoolean("isArrivingAtSchoolEnabled"));
            DELogin.setFinancialMuralFeed(activity, root.getBoolean("financialMuralFeed"));
            login.setConfirmation(new DEConfirmation(root));
            // The confirmation is posted here without navigating, unlike the email login flow,
            // which also changes screen.
            login.getConfirmation().doPost(activity);
        }
    }



    public DELogin getLogin() {
        return login;
    }

    public DELoginEmail getLoginEmail() {
        return loginEmail;
    }

    public void doExecuteLoginEmail(){
        // fillServiceParameters supplies the endpoint and body, the two response callbacks handle
        // the outcome, and doExecute below starts the call.
        DEServiceGenericParents defaultService = new DEServiceGenericParents(activity) {
            @Override
            public void onResponseOk(JSONObject fullServiceReturn) throws Exception {
                JSONSafe root = new JSONSafe(fullServiceReturn.getJSONObject("data"));
                if(root.has("registerCode")){
                    login.setRegisterCode(root.getString("registerCode"));
                }
                setRegisterCode(login.getRegisterCode());

                // The code is persisted after being read from the data object, so a code returned
                // by the server takes precedence over the one already held.
                DEUserPreferences.setRegisterCode(activity, login.getRegisterCode());
                // The no-commit preference is derived from whether the register code belongs to a
                // test user.
                DEUserPreferences.setNoCommit(activity, DELogin.isTestUser(login.getRegisterCode()));
                DELogin.setSplashTextEnabled(activity, root.getBoolean("isSplashTextEnabled"));
                DELogin.setTimelineEnabled(activity, root.getBoolean("isTimelineEnabled"));
                DELogin.setArrivingEnabled(activity, root.getBoolean("isArrivingAtSchoolEnabled"));
                DELogin.setFinancialMuralFeed(activity, root.getBoolean("financialMuralFeed"));
                login.setConfirmation(new DEConfirmation(root));
                login.getConfirmation().doPost(activity);

                // Navigation runs last, after the confirmation has been built and posted, because
                // the next screen is chosen from its flags.
                doCallNextScreen(activity);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://loginservice.example/services/loginEmail/loginEmailService";
                serviceClassName = "loginEmailService";
                serviceMethodName = "login";
                // Email and password are read when the call fills its parameters, so getLoginEmail
                // must be populated before doExecuteLoginEmail runs.
                serviceParameters.put("email", loginEmail.getEmail());
                serviceParameters.put("password", loginEmail.getPassword());
                // A fixed code is sent here instead of the stored one; the registerCode in the
                // response is what gets stored.
                serviceParameters.put("registerCode", "AAA0000");
                serviceParameters.put("reuseDeviceJWT", true);
            }

            @Override
            public void onResponseError(DEServiceError deServiceError) {
                super.onResponseError(deServiceError);
                // Every failure shows the same invalid-register-code message after the base
                // handling.
                Toast.makeText(activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();
            }
        };
        defaultService.doExecute();
    }

    /**
     * Does nothing without a confirmation. The flags are checked in a fixed order: enrollment,
     * then responsible, then student, otherwise the main menu. If both enrollment and student are
     * set, only the enrollment view opens.
     */
    private void doCallNextScreen(Activity activity) throws Exception {
        DELogin login = getLogin();
        if (login != null) {
            DEConfirmation confirmation = login.getConfirmation();
            if (confirmation != null) {
                Intent intent = new Intent();
                // The school name is stored only when it is non-empty, so an empty value keeps the
                // previously saved name.
                if (confirmation.getSchoolName() != null && ! confirmation.getSchoolName().equals("")) {
                    DEUserPreferences.setSchoolName(activity, confirmation.getSchoolName());
                }

                if (confirmation.isConfirmEnrollment()) {
                    intent.setClass(activity, DEEnrollmentDisplayView.class);
                    intent.putExtra("TAG_ENROLLMENT_ACCEPT_ID", true);
                } else if (confirmation.isConfirmResponsible()) {
                    intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
                    intent.setClass(activity, DEResponsibleView.class);
                } else if (confirmation.isConfirmStudent()) {
                    intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
                    intent.setClass(activity, DEStudentView.class);
                } else {
                    intent.setClass(activity, DEMainMenu.class);
                }

                // finish removes the login screen, so back does not return to it; the connected
                // toast is shown after the switch.
                activity.startActivity(intent);
                activity.finish();
                Toast.makeText(activity, R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Always goes to the main menu, with no confirmation flags and no toast.
     */
    private void doCallTokenScreen(Activity activity) throws Exception {
        DELogin login = getLogin();
        if (login != null) {
                Intent intent = new Intent();
                intent.setClass(activity, DEMainMenu.class);

                activity.startActivity(intent);
                activity.finish();
        }
    }

    public DELoginEmailRegister getLoginEmailRegister() {
        return loginEmailRegister;
    }

    public void setLoginEmailRegister(DELoginEmailRegister loginEmailRegister) {
        this.loginEmailRegister = loginEmailRegister;
    }

    public void registerNewLogin() {
        DEServiceGenericParents defaultServiceTest = new DEServiceGenericParents(activity) {
            @Override
            public void onResponseOk(JSONObject fullServiceReturn) throws Exception {
                new JSONSafe(fullServiceReturn.getJSONObject("data"));

                doCallTokenScreen(activity);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress =  "https://loginservice.example/services/loginEmail/loginEmailService";
                serviceClassName = "loginEmailService";
                serviceMethodName = "registerNewUser";
                // The register model's email and password are read at fill time, so
                // setLoginEmailRegister or the getter must be used before registerNewLogin.
                serviceParameters.put("email", loginEmailRegister.getEmail());
                serviceParameters.put("password", loginEmailRegister.getPassword());
            }

            @Override
            public void onResponseError(DEServiceError deServiceError) {
                super.onResponseError(deServiceError);
                // The same invalid-register-code message is reused for any sign-up failure.
                Toast.makeText(activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();
            }
        };
        defaultServiceTest.doExecute();
    }
}
