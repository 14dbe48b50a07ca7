/*
 * Drives a parent's sign-in against a remote login service and then routes the user to the right
 * screen. The class's own service call (built by getInputServiceParameter, answered in
 * onServiceFinished) signs in with a register code or Google credentials plus push-device data.
 * Each other public action runs a one-off DEServiceGenericParents call whose fillServiceParameters
 * picks a service method and whose onResponseOk or onResponseError reacts to the reply. These
 * cover email login, token validation, registration, join, password reset and the email-login
 * check. All of them share the model objects held in this instance's fields, so a screen must fill
 * the matching model before starting the action that reads it.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.models.PushMessage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DELoginEmail;
import com.zalrato.parents.models.DELoginEmailForgotPassword;
import com.zalrato.parents.models.DELoginEmailJoin;
import com.zalrato.parents.models.DELoginEmailRegister;
import com.zalrato.parents.models.DELoginEmailToken;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DELoginEmailForgotPasswordView;
import com.zalrato.parents.views.DELoginEmailJoinView;
import com.zalrato.parents.views.DELoginEmailRegisterView;
import com.zalrato.parents.views.DELoginEmailTokenView;
import com.zalrato.parents.views.DELoginEmailView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DEStudentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DELoginValidate extends DEServiceCaller {

	/**
	 * Shared model for the main login: its register code, Google fields, last service response and
	 * the confirmation built from a successful reply all live here.
	 */
	private final DELogin login = new DELogin();
	/**
	 * Credentials sent by doExecuteLoginEmail; registerToLogin and joinToLogin overwrite its email
	 * and password before each email login.
	 */
	private final DELoginEmail loginEmail = new DELoginEmail();
	/**
	 * Data typed on the registration screen; registerNewLogin sends it, and registerToLogin,
	 * doCallTokenScreen and doCallJoinScreen copy its values onward.
	 */
	private DELoginEmailRegister loginEmailRegister = new DELoginEmailRegister();
	private DELoginEmailToken loginEmailToken = new DELoginEmailToken();
	/**
	 * Carries the email, token, new password and register code across the forgot-password flow;
	 * forgotPassword fills its register code and saveNewPassword sends all four.
	 */
	private DELoginEmailForgotPassword loginEmailForgotPassword = new DELoginEmailForgotPassword();
	private DELoginEmailJoin loginEmailJoin = new DELoginEmailJoin();
    private List<String> schools = new ArrayList<String>();

	/**
	 * When true, onServiceFinished opens the main menu and the push message's target screen after
	 * a successful login; doExecuteLoginEmail does not read it.
	 */
	private boolean isChangeLogin = false;
	/**
	 * Default push target: empty strings for the first two arguments, DEMainMenu's class name as
	 * the command, and channel 0.
	 */
	private PushMessage pushMessage = new PushMessage("", "", DEMainMenu.class.getName(), 0);

	private final Activity activity;

	/**
	 * The activity is kept both here and by the superclass; every dialog, toast, preference and
	 * navigation call in this class uses it as the context.
	 */
	public DELoginValidate(final Activity activity) {
		super(activity, "loginEmailService", "responsibleToJWT");
		this.activity = activity;
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		final JSONObject result = new JSONObject();
		// An empty register code on the model is filled from the inherited getRegisterCode before
		// it is tested; if both are empty, no registerCode key is sent.
		if (login.getRegisterCode().isEmpty()) {
			login.setRegisterCode(getRegisterCode());
		}
		if (!login.getRegisterCode().isEmpty()) {
			result.put("registerCode", login.getRegisterCode());
		}
		if (!login.getGoogleToken().isEmpty()) {
			result.put("googleToken", login.getGoogleToken());
		}
		if (!login.getGoogleEmail().isEmpty()) {
			result.put("googleEmail", login.getGoogleEmail());
		}
        // Both of these keys are sent on every call, whatever login fields are present.
        result.put("reuseDeviceJWT", true);
        result.put("pushDeviceType", DELogin.getDeviceType());

        String oldToken = DEUserPreferences.getOldMessagingToken(activity);
        String token = DEUserPreferences.getMessagingToken(activity);

        // Asks the service to drop the previous device token only when one is stored and it
        // differs from the current one. For example, old "a" and current "b" sends
        // removeOldDeviceToken "a"; old equal to current, null or empty sends nothing.
        if (oldToken != null && !oldToken.isEmpty() && !oldToken.equals(token)) {
            result.put("removeOldDeviceToken", oldToken);
        }

        result.put("pushDeviceToken", token);
		return result;
	}

	@Override
	protected String getServiceAddress() {
		return "https://login-service.example/services/loginEmail/loginEmailService.php";
	}

	@Override
	public void onServiceFinished(final DEServiceResponse response,
			final JSONObject serviceResponse) throws Exception {
		login.setServiceResponse(response);

		if (response.isResponseOk()) {
			final JSONSafe data = new JSONSafe(serviceResponse
					.getJSONObject("data"));

			// A register code returned by the service replaces the model's; without it the model
			// keeps the one it was sent with.
			if (data.has("registerCode")) {
				login.setRegisterCode(data.getString("registerCode"));
			}

			// After a successful login the inherited register code and the stored preference are
			// both set to the same fixed string, the stored old token is cleared, and noCommit is
			// turned off. Feature flags and schema data from the reply are then persisted through
			// DELogin.
			setRegisterCode("deprecated");
			DEUserPreferences.setString(activity, DEUserPreferences.PREF_OLD_TOKEN, "");
			DEUserPreferences.setRegisterCode(activity, "deprecated");
			DEUserPreferences.setNoCommit(activity, false);
			DELogin.setSplashTextEnabled(activity, data.getBoolean("isSplashTextEnabled"));
			DELogin.setTimelineEnabled(activity, data.getBoolean("isTimelineEnabled"));
			DELogin.setArrivingEnabled(activity, data.getBoolean("isArrivingAtSchoolEnabled"));
			DELogin.setFinancialMuralFeed(activity, data.getBoolean("financialMuralFeed"));
			DELogin.setIsMultipleLogin(activity, data.getBoolean("isMultipleLogin"));
			DELogin.setSchemaName(activity, data.getString("schemaName"));
			DELogin.setIdSchemaMapping(activity, data.getInt("idSchema"));

			// The confirmation is built from the same reply data and posted. Unlike
			// doExecuteLoginEmail, this path does not call doCallNextScreen or set a layout theme.
			login.setConfirmation(new DEConfirmation(data));
			login.getConfirmation().doPost(activity);

            // When switching logins, the main menu is started first and then the activity named by
            // the push message's command is launched on top of it, with its channel id passed
            // along. With the default push message the command is DEMainMenu's class name.
            if (this.isChangeLogin){
                Intent intent = new Intent();
                intent.setClass(activity, DEMainMenu.class);
                activity.startActivity(intent);

                Intent intentMain = new Intent(Intent.ACTION_MAIN);
                intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
                intentMain.putExtra("idChannel", pushMessage.getIdChannel());

                // Only this one command gets the extra initialView value; any other command is
                // launched with just the channel id.
                if (pushMessage.getCommand().equals("com.zalrato.parents.views.DEEmbedUI5"))
                    intentMain.putExtra("initialView", "studentTasks");

                // The command must be a fully qualified activity class name inside this app's
                // package, because it is used directly as the component's class name.
                intentMain.setComponent(new ComponentName(activity.getPackageName(), pushMessage.getCommand()));
                activity.startActivity(intentMain);
            }
        }
	}

	public DELogin getLogin() {
		return login;
	}

    public DELoginEmail getLoginEmail() {
        return loginEmail;
    }

    /**
     * Signs in with loginEmail's email and password through the login service method. On success
     * it persists the same settings as onServiceFinished, then leaves for the screen chosen by
     * doCallNextScreen.
     */
    public void doExecuteLoginEmail() {
        new DEServiceGenericParents(this.activity) {
            @Override
            public void onResponseOk(final JSONObject serviceResponse) throws Exception {
                final JSONSafe data = new JSONSafe(serviceResponse
                        .getJSONObject("data"));

                // The model's register code is overwritten with a fixed string and then copied to
                // the inherited field and to preferences, so all three end up equal. noCommit
                // follows DELogin.isTestUser for that value.
                login.setRegisterCode("deprecated");
                setRegisterCode(login.getRegisterCode());
                DEUserPreferences.setRegisterCode(activity, login.getRegisterCode());
                DEUserPreferences.setNoCommit(activity, DELogin.isTestUser(login.getRegisterCode()));

                DELogin.setSplashTextEnabled(activity, data.getBoolean("isSplashTextEnabled"));
                DELogin.setTimelineEnabled(activity, data.getBoolean("isTimelineEnabled"));
                DELogin.setArrivingEnabled(activity, data.getBoolean("isArrivingAtSchoolEnabled"));
                DELogin.setFinancialMuralFeed(activity, data.getBoolean("financialMuralFeed"));
                DELogin.setIsMultipleLogin(activity, data.getBoolean("isMultipleLogin"));
                DELogin.setSchemaName(activity, data.getString("schemaName"));
                DELogin.setIdSchemaMapping(activity, data.getInt("idSchema"));

                // layoutTheme is optional in the reply; when the key is absent, "default" is
                // stored instead.
                String layoutTheme = "default";
                if (data.has("layoutTheme")) {
                    layoutTheme = data.getString("layoutTheme");
                }
                DELogin.setLayoutTheme(activity, layoutTheme);

                // The confirmation must be set before doCallNextScreen runs, because that method
                // reads it from the login model and does nothing when it is null.
                login.setConfirmation(new DEConfirmation(data));
                login.getConfirmation().doPost(activity);

                DELoginValidate.this.doCallNextScreen(activity);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://login-service.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "login";

                serviceParameters.put("email", loginEmail.getEmail());
                serviceParameters.put("password", loginEmail.getPassword());
                // A fixed register code literal is sent here rather than loginEmail's own register
                // code, which registerToLogin and joinToLogin set to the same literal anyway.
                serviceParameters.put("registerCode", "AAA0000");

                String oldMessagingToken = DEUserPreferences.getOldMessagingToken(activity);

                serviceParameters.put("pushDeviceType", DELogin.getDeviceType());
                // As in getInputServiceParameter, the old messaging token is compared with the
                // current messaging token.
                if (oldMessagingToken != null && !oldMessagingToken.equals("") && !oldMessagingToken.equals(DEUserPreferences.getMessagingToken(activity))) {
                    serviceParameters.put("removeOldDeviceToken", oldMessagingToken);
                }
                serviceParameters.put("pushDeviceToken", DEUserPreferences.getMessagingToken(activity));
            }

            @Override
            public void onResponseError(final DEServiceError error) {
                super.onResponseError(error);

                if (error.isErrorMapped()) {
                    // After a registration, a failed automatic login closes the register screen
                    // once the alert is dismissed.
                    if (activity instanceof DELoginEmailRegisterView) {
                        DEWindowHelper.showDialogAlert(activity, activity.getString(R.string.msg_login_after_register_not_ok) + " "
                                + error.getMappedErrorMessage(activity), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                activity.finish();
                            }
                        }
                        );
                    } else {
                        DEWindowHelper.showDialogAlert(activity, activity.getString(R.string.msg_login_not_possible) + " "
                                + error.getMappedErrorMessage(activity), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (activity instanceof DELoginEmailView) {
                                    ((DELoginEmailView) activity).showLoginProgress(false);
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                        );
                    }
                } else {
                    Toast.makeText(activity, R.string.login_email_msg_invalid_login, Toast.LENGTH_SHORT).show();
                    if (activity instanceof DELoginEmailView) {
                        ((DELoginEmailView) activity).showLoginProgress(false);
                    }
                }
            }
        }.doExecute();
    }

    /**
     * Sends loginEmailToken's email, register code and token to validateToken. A "true" reply
     * opens the email login screen, any other value shows an incorrect-token toast, and a reply
     * without isValidToken does nothing.
     */
    public void doValidateToken() {
        new DEServiceGenericParents(this.activity) {
            @Override
            public void onResponseOk(final JSONObject serviceResponse) throws Exception {
                final JSONSafe data = new JSONSafe(serviceResponse.getJSONObject("data"));

                if (data.has("isValidToken")) {
                    // The flag is compared as the string "true", so a reply carrying a real
                    // boolean only matches if getString renders it as that text.
                    if (data.getString("isValidToken").equals("true")) {
                        Toast.makeText(activity, R.string.login_email_msg_email_confirmed, Toast.LENGTH_SHORT).show();
                        doCallLoginScreen(activity);
                    } else {
                        Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://login-service.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "validateToken";

                serviceParameters.put("email", loginEmailToken.getEmail());
                serviceParameters.put("registerCode", loginEmailToken.getRegisterCode());
                serviceParameters.put("token", loginEmailToken.getDEToken());
            }

            @Override
            public void onResponseError(final DEServiceError error) {
                super.onResponseError(error);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

	/**
	 * Chooses the post-login screen from the confirmation in a fixed priority: enrollment, then
	 * responsible, then student, then the main menu. With no confirmation, nothing is started and
	 * no toast appears.
	 */
	public void doCallNextScreen(final Activity activity) throws Exception {
		final DELogin currLogin = getLogin();
		if (currLogin != null) {
			final DEConfirmation currConf = currLogin.getConfirmation();
			if (currConf != null) {
				final Intent intent = new Intent();
                // The school name is saved only when it is non-empty, so an empty value keeps
                // whatever name was stored before.
                if (currConf.getSchoolName() != null && !currConf.getSchoolName().equals("")) {
                    DEUserPreferences.setSchoolName(activity, currConf.getSchoolName());
                }
				if (currConf.isConfirmEnrollment()) {
					intent.setClass(activity, DEEnrollmentDisplayView.class);
					intent.putExtra("TAG_ENROLLMENT_ACCEPT_ID", true);
				} else if (currConf.isConfirmResponsible()) {
					intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
					intent.setClass(activity, DEResponsibleView.class);
				} else if (currConf.isConfirmStudent()) {
					intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
					intent.setClass(activity, DEStudentView.class);
				} else {
					intent.setClass(activity, DEMainMenu.class);
				}
				// These flags start the chosen screen in a fresh task and clear the old one, so
				// back navigation cannot return to the login screens. The current activity is also
				// finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				activity.finish();
				Toast.makeText(activity, R.string.msg_user_connected,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Copies the registration email, password and register code into the shared loginEmailToken
	 * instance, so later doValidateToken calls send these values. It then passes the object to the
	 * token screen as a serializable extra.
	 */
	private void doCallTokenScreen(final Activity activity) throws Exception {
		final DELoginEmailToken currData = getLoginEmailToken();
		if (currData != null) {
			currData.setEmail(getLoginEmailRegister().getEmail());
			currData.setPassword(getLoginEmailRegister().getPassword());
			currData.setRegisterCode(getLoginEmailRegister().getRegisterCode());

			final Intent intent = new Intent();
			intent.setClass(activity, DELoginEmailTokenView.class);
			final Bundle b = new Bundle();
			b.putSerializable("data", currData);
			intent.putExtras(b);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	private void doCallJoinScreen(final Activity activity) throws Exception {
		// A new join object is built here instead of reusing the loginEmailJoin field, so this
		// instance's loginEmailJoin keeps its earlier values. The join screen receives only the
		// copy.
		final DELoginEmailJoin currData = new DELoginEmailJoin();
		currData.setEmail(getLoginEmailRegister().getEmail());
		currData.setPassword(getLoginEmailRegister().getPassword());
		currData.setRegisterCode(getLoginEmailRegister().getRegisterCode());

		final Intent intent = new Intent();
		intent.setClass(activity, DELoginEmailJoinView.class);
		final Bundle b = new Bundle();
		b.putSerializable("data", currData);
		intent.putExtras(b);
		activity.startActivity(intent);
		activity.finish();
	}

    /**
     * Opens the email login screen and finishes the current one; goLoginEmail opens the same
     * screen but keeps the caller open.
     */
    private void doCallLoginScreen(final Activity activity) {
        final Intent intent = new Intent();
        intent.setClass(activity, DELoginEmailView.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Passes the shared forgot-password object, including any register code set by forgotPassword,
     * to the next screen. The current activity is not finished.
     */
    private void doCallForgotPasswordScreen(final Activity activity) {
        final Intent intent = new Intent();
        intent.setClass(activity, DELoginEmailForgotPasswordView.class);
        final Bundle b = new Bundle();
        b.putSerializable("data", loginEmailForgotPassword);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    public DELoginEmailRegister getLoginEmailRegister() {
        return loginEmailRegister;
    }

    public void setLoginEmailRegister(DELoginEmailRegister loginEmailRegister) {
        this.loginEmailRegister = loginEmailRegister;
    }

    /**
     * Logs in with the credentials just registered by copying them into loginEmail.
     * doExecuteLoginEmail then reads them when it fills its parameters.
     */
    public void registerToLogin() {
        loginEmail.setEmail(loginEmailRegister.getEmail());
        loginEmail.setPassword(loginEmailRegister.getPassword());
        loginEmail.setRegisterCode("AAA0000");

        doExecuteLoginEmail();
    }

    public void joinToLogin() {
        loginEmail.setEmail(loginEmailJoin.getEmail());
        loginEmail.setPassword(loginEmailJoin.getPassword());
        loginEmail.setRegisterCode("AAA0000");

        doExecuteLoginEmail();
    }

    /**
     * Registers loginEmailRegister's email, password and register code. The reply's "return" value
     * picks the outcome: "ok" logs in at once, "joinLogin" opens the join screen, and three known
     * refusals show long toasts. A missing or unknown value does nothing.
     */
    public void registerNewLogin() {
        new DEServiceGenericParents(activity) {
            @Override
            public void onResponseOk(final JSONObject serviceResponse) throws Exception {
                final JSONSafe data = new JSONSafe(serviceResponse.getJSONObject("data"));

                if (data.has("return")) {
                    if (data.getString("return").equals("ok")) {
                        Toast.makeText(activity, R.string.login_email_msg_done, Toast.LENGTH_SHORT).show();
                        registerToLogin();
                    } else if (data.getString("return").equals("joinLogin")) {
                        doCallJoinScreen(activity);
                    } else if (data.getString("return").equals("sameSchoolRegisterCode")) {
                        Toast.makeText(activity, R.string.login_email_msg_same_school, Toast.LENGTH_LONG).show();
                    } else if (data.getString("return").equals("notRegisterCode")) {
                        Toast.makeText(activity, R.string.msg_email_register_code_error, Toast.LENGTH_LONG).show();
                    } else if (data.getString("return").equals("existEmail")) {
                        Toast.makeText(activity, R.string.login_email_msg_email_already_exists, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://login-service.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "registerNewUser";

                serviceParameters.put("email", loginEmailRegister.getEmail());
                serviceParameters.put("password", loginEmailRegister.getPassword());
                serviceParameters.put("registerCode", loginEmailRegister.getRegisterCode());
            }

            @Override
            public void onResponseError(final DEServiceError error) {
                super.onResponseError(error);
                Toast.makeText(activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Requests a password reset for loginEmailForgotPassword's email. The reset screen opens after
     * any successful reply, but the register code is stored only when "return" is "ok".
     */
    public void forgotPassword() {
        new DEServiceGenericParents(activity) {
            @Override
            public void onResponseOk(final JSONObject serviceResponse) throws Exception {
                final JSONSafe data = new JSONSafe(serviceResponse.getJSONObject("data"));

                if (data.has("return")) {
                    if (data.getString("return").equals("ok")) {
                        loginEmailForgotPassword.setRegisterCode(data.getString("registerCode"));
                    }
                }
                doCallForgotPasswordScreen(activity);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://login-service.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "forgotPassword";

                serviceParameters.put("email", loginEmailForgotPassword.getEmail());
            }

            @Override
            public void onResponseError(final DEServiceError error) {
                super.onResponseError(error);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Uses the same validateToken service method as doValidateToken, but also sends the new
     * password. A "true" reply shows a confirmation and returns to the email login screen.
     */
    public void saveNewPassword() {
        new DEServiceGenericParents(this.activity) {
            @Override
            public void onResponseOk(final JSONObject serviceResponse) throws Exception {
                final JSONSafe data = new JSONSafe(serviceResponse.getJSONObject("data"));

                if (data.has("isValidToken")) {
                    if (data.getString("isValidToken").equals("true")) {
                        Toast.makeText(activity, R.string.login_email_msg_updated_password, Toast.LENGTH_SHORT).show();
                        doCallLoginScreen(activity);
                    } else {
                        Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://login-service.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "validateToken";

                serviceParameters.put("email", loginEmailForgotPassword.getEmail());
                serviceParameters.put("token", loginEmailForgotPassword.getDEToken());
                serviceParameters.put("newPassword", loginEmailForgotPassword.getPassword());
                serviceParameters.put("registerCode", loginEmailForgotPassword.getRegisterCode());
            }

            @Override
            public void onResponseError(final DEServiceError error) {
                super.onResponseError(error);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Asks whether email login is enabled for the login model's register code. "true" sends the
     * user to the email login screen with a long notice; any other value falls back to the
     * register-code service call. A reply without isEnabled does nothing.
     */
    public void newLogin() {
        new DEServiceGenericParents(this.activity) {
            @Override
            public void onResponseOk(final JSONObject serviceResponse) throws Exception {
                final JSONSafe data = new JSONSafe(serviceResponse.getJSONObject("data"));

                if (data.has("isEnabled")) {
                    if (data.getString("isEnabled").equals("true")) {
                        Toast.makeText(activity, R.string.login_email_register_mandatory, Toast.LENGTH_LONG).show();
                        goLoginEmail(activity);
                    } else {
                        // runs the outer JWT login call, not this check again
                        DELoginValidate.this.doExecute();
                    }
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://login-service.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "isLoginEmailEnabled";

                serviceParameters.put("registerCode", login.getRegisterCode());
            }

            @Override
            public void onResponseError(final DEServiceError error) {
                super.onResponseError(error);
                Toast.makeText(activity, R.string.msg_register_code_invalid, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    /**
     * Joins loginEmailJoin's email, password and register code. On "ok" it logs in with that join
     * data through joinToLogin, and "invalidLogin" shows a toast. Other values are ignored.
     */
    public void joinLogin() {
        new DEServiceGenericParents(this.activity) {
            @Override
            public void onResponseOk(final JSONObject serviceResponse) throws Exception {
                final JSONSafe data = new JSONSafe(serviceResponse.getJSONObject("data"));

                if (data.has("return")) {
                    if (data.getString("return").equals("ok")) {
                        Toast.makeText(activity, R.string.login_email_msg_join_ok, Toast.LENGTH_SHORT).show();
                        joinToLogin();
                    } else if (data.getString("return").equals("invalidLogin")) {
                        Toast.makeText(activity, R.string.login_email_msg_invalid_login, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://login-service.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "joinLogin";

                serviceParameters.put("email", loginEmailJoin.getEmail());
                serviceParameters.put("password", loginEmailJoin.getPassword());
                serviceParameters.put("registerCode", loginEmailJoin.getRegisterCode());
            }

            @Override
            public void onResponseError(final DEServiceError error) {
                super.onResponseError(error);
                Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
            }
        }.doExecute();
    }

    public void goLoginEmail(final Activity activity) {
        final Intent intent = new Intent();
        intent.setClass(activity, DELoginEmailView.class);
        activity.startActivity(intent);
    }

    public DELoginEmailToken getLoginEmailToken() {
        return loginEmailToken;
    }

    /**
     * Replacing the object affects only calls whose fillServiceParameters runs afterwards, since
     * each call reads the field at that time.
     */
    public void setLoginEmailToken(DELoginEmailToken loginEmailToken) {
        this.loginEmailToken = loginEmailToken;
    }

    public DELoginEmailForgotPassword getLoginEmailForgotPassword() {
        return loginEmailForgotPassword;
    }

    public void setLoginEmailForgotPassword(DELoginEmailForgotPassword loginEmailForgotPassword) {
        this.loginEmailForgotPassword = loginEmailForgotPassword;
    }

    /**
     * Writes into the current forgot-password object, so a later setLoginEmailForgotPassword
     * discards this email.
     */
    public void setEmailForgotPassword(String email) {
        loginEmailForgotPassword.setEmail(email);
    }

    public DELoginEmailJoin getLoginEmailJoin() {
        return loginEmailJoin;
    }

    public void setLoginEmailJoin(DELoginEmailJoin loginEmailJoin) {
        this.loginEmailJoin = loginEmailJoin;
    }

    /**
     * Returns the held list itself, not a copy, so changes by the caller are seen through this
     * instance.
     */
    public List<String> getSchools() {
        return schools;
    }

    public void setSchools(List<String> schools) {
        this.schools = schools;
    }

    public boolean isChangeLogin() {
        return isChangeLogin;
    }

    /**
     * Must be set before the login reply arrives, because onServiceFinished reads the flag only at
     * that point.
     */
    public void setChangeLogin(boolean isChangeLogin) {
        this.isChangeLogin = isChangeLogin;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    /**
     * Read only when the change-login branch of onServiceFinished runs. Its command decides which
     * activity is launched after the main menu.
     */
    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }
}
