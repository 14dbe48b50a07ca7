/*
 * Runs the parents app's login screen, which signs in either by email and password or with a
 * Google account. Both paths go through one DELoginValidate service caller, and its outcome comes
 * back to onServiceFinish. The Google path sets isGoogleLogin, launches the sign-in intent, and
 * receives the account in onActivityResult, which passes the ID token and email to the service. If
 * the service asks for a register code, a dialog collects it and reruns the same request.
 * showLoginProgress swaps the form for a spinner while a request is pending and restores it on
 * failure.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.controlers.DELogout;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Registers itself as the service callback, since DELoginValidate is built with this activity and
 * reports back through onServiceFinish.
 */
public class DELoginEmailView extends Activity implements TextView.OnEditorActionListener, DEServiceCaller.ServiceCallback {

    /**
     * Bound in doInitControls; showLoginProgress dereferences them, so it must not run before that
     * method has assigned them.
     */
    private EditText editTextEmail, editTextPassword;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 134;
    /**
     * Created in doInitFragments and replaced in onServiceFinish by the caller instance that
     * reported back.
     */
    private DELoginValidate loginValidate;
    /**
     * Set only by the Google button; onServiceFinish reads it to choose the Google-specific
     * failure dialog and to open the next screen.
     */
    private boolean isGoogleLogin=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before doInitControls looks up its views by ID.
            setContentView(R.layout.view_login_email);
            // Runs before doInitControls so loginValidate exists before any click listener can use
            // it.
            doInitFragments();
            doInitControls();
        } catch (Exception e) {
            // Any setup exception is reported and shown as a dialog, and the activity stays open
            // with whatever controls were bound.
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void doInitControls() throws Exception {
        RelativeLayout buttonLogin = (RelativeLayout) findViewById(R.id.de_login_email_button);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        RelativeLayout validadeToken = (RelativeLayout) findViewById(R.id.de_login_email_validte_token);
        validadeToken.setOnClickListener((view) -> {
            goRegisterLoginEmail();
        });

        RelativeLayout forgotPassword = (RelativeLayout) findViewById(R.id.de_login_email_forgot_password);
        forgotPassword.setOnClickListener((view) -> {
            goForgotPassword();
        });
        // The bottom colour bar is made visible only for the default white label; otherwise it
        // keeps the visibility set in the layout.
        if (DEWhiteLabelFactory.isDefault()) {
            View lineView = findViewById(R.id.color_bar_bottom_le);
            lineView.setVisibility(View.VISIBLE);
        }

        editTextEmail = (EditText) findViewById(R.id.emailInput);
        editTextPassword = (EditText) findViewById(R.id.passwordInput);
        // Only the password field gets the editor listener, so Done or Enter submits the form from
        // there.
        editTextPassword.setOnEditorActionListener(this);

        // requestIdToken makes the returned account carry the ID token that handleSignInResult
        // forwards; requestEmail makes getEmail available.
        GoogleSignInOptions  gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_id))
                .requestEmail().build();

         mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

         RelativeLayout btnLoginWithGoogle = findViewById(R.id.google_login_button2);
         btnLoginWithGoogle.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 // Set before the request so that onServiceFinish treats the reply as a Google
                 // login.
                 isGoogleLogin = true;
                 // The form stays hidden while the Google picker is open; handleSignInResult shows
                 // it again if sign-in fails.
                 showLoginProgress(true);
                 Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                 startActivityForResult(signInIntent, RC_SIGN_IN);
             }
         });

        // Starts with the form visible and the spinner gone.
        showLoginProgress(false);
    }

    /**
     * Shows the spinner and hides every input and button when true, and does the reverse when
     * false; GONE also frees their layout space.
     */
    public void showLoginProgress(boolean isProgress) {
        findViewById(R.id.loginProgress).setVisibility(isProgress ? View.VISIBLE : View.GONE);
        int painelStatus = isProgress ? View.GONE : View.VISIBLE;
        findViewById(R.id.de_login_email_button).setVisibility(painelStatus);
        findViewById(R.id.de_login_email_validte_token).setVisibility(painelStatus);
        findViewById(R.id.de_login_email_forgot_password).setVisibility(painelStatus);
        editTextEmail.setVisibility(painelStatus);
        editTextPassword.setVisibility(painelStatus);
        findViewById(R.id.google_login_button2).setVisibility(painelStatus);
    }

    public void goRegisterLoginEmail() {
        Intent intent = new Intent();
        intent.setClass(DELoginEmailView.this, DELoginEmailRegisterView.class);
        startActivity(intent);
    }

    public void goForgotPassword() {
        // An empty email only sets a field error, and no request is sent.
        if (editTextEmail.getText().toString().isEmpty()) {
            editTextEmail.setError(getString(R.string.login_email_msg_email_empty));
        }else {
            // Stored login parameters are cleared before the forgot-password request is made.
            DELogout.clearLoginParameters(this);
            loginValidate.setEmailForgotPassword(editTextEmail.getText().toString());
            loginValidate.forgotPassword();
        }
    }

    private void doInitFragments() throws Exception {
        if (loginValidate == null)
            loginValidate = new DELoginValidate(this);
    }

    /**
     * Checks are made in order, so only the first empty field is flagged; for example, if both
     * fields are empty, only the email field shows an error.
     */
    private void doLogin() {
        if (editTextEmail.getText().toString().isEmpty()) {
            editTextEmail.setError(getString(R.string.login_email_msg_email_empty));
        } else if (editTextPassword.getText().toString().isEmpty()) {
            editTextPassword.setError(getString(R.string.login_email_msg_password_empty));
        } else {
            showLoginProgress(true);
            // Clears an error left on the email field by an earlier empty submit.
            editTextEmail.setError(null);
            loginValidate.getLoginEmail().setEmail(editTextEmail.getText().toString());
            loginValidate.getLoginEmail().setPassword(editTextPassword.getText().toString());
            // Every email login sends this fixed register code literal.
            loginValidate.getLoginEmail().setRegisterCode("AAA0000");
            loginValidate.doExecuteLoginEmail();
            // Hiding the keyboard happens after the request starts, and any failure here is
            // ignored so it cannot affect the login.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        try {
            // The action ID is masked with IME_MASK_ACTION so that only its action bits are
            // compared; a hardware Enter key-down also counts. Returning true consumes the event.
            if (view.getId() == R.id.passwordInput && ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE
                    || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                doLogin();
                return true;
            }
        } catch (Exception e) {
            // On an exception the method falls through and returns false, so the event is left to
            // default handling.
            new DEBug(this.getClass().getSimpleName(), "onEditorAction", e);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are left to the superclass alone.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch logs
            // the status text and restores the form.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            String googleEmail =account.getEmail();
            // The token and email go on getLogin(), not on the getLoginEmail() object used by
            // doLogin, so doExecute runs the Google variant.
            loginValidate.getLogin().setGoogleToken(idToken);
            loginValidate.getLogin().setGoogleEmail(googleEmail);
            // Validate the Google account with the service.
            loginValidate.doExecute();
        } catch (ApiException e) {
            Log.w("DE Google SignIn", "signInResult:failed code=" + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            showLoginProgress(false);
        }
    }

    /**
     * The OK button sends the typed code with the token already stored on getLogin(); Cancel signs
     * out of Google so the next attempt shows the account picker again.
     */
    private void showRequestCodePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.google_enter_registerCode_title);
        builder.setMessage(R.string.google_enter_registerCode_text);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.register_code);
        // AllCaps turns typed letters into capitals before they reach setRegisterCode.
        input.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                showLoginProgress(true);
                loginValidate.getLogin().setRegisterCode(input.getText().toString());
                loginValidate.doExecute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showLoginProgress(false);
                mGoogleSignInClient.signOut();
            }
        });
        builder.show();
    }

    /**
     * Clears the stored register code and signs out so the next Google attempt starts from
     * scratch. The dialog is posted to the UI thread and skipped if the activity is finishing.
     */
    private void showInvalidRegisterCodeOnGoogleLogin() {
        showLoginProgress(false);
        loginValidate.getLogin().setRegisterCode("");
        mGoogleSignInClient.signOut();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                    if (!isFinishing()) {
                        new AlertDialog.Builder(DELoginEmailView.this)
                                .setTitle(R.string.msg_register_code_invalid)
                                .setMessage(R.string.google_invalid_register_code)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    }
            }
        });
    }

    /**
     * Only replies from DELoginValidate are handled. On failure, error code "ER80" opens the
     * register-code prompt. A mapped error shows its message. An unmapped error on the Google path
     * shows the invalid-code dialog, and one on the email path only restores the form.
     */
    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller) {
        try {
            if (serviceCaller instanceof DELoginValidate) {
                // Later calls use the instance that reported back, so its response is what the
                // checks below read.
                loginValidate = (DELoginValidate) serviceCaller;
                if (!loginValidate.getLogin().getServiceResponse().isResponseOk()) {
                    showLoginProgress(false);
                    if (loginValidate.getServiceResponse().getServiceError().getCode().equals("ER80")) {
                        showRequestCodePopup();
                    } else {
                        if (loginValidate.getLogin().getServiceResponse().getServiceError().isErrorMapped())
                        {
                            DEWindowHelper.showDialogAlert(this, loginValidate.getLogin()
                                .getServiceResponse()
                                .getServiceError()
                                .getMappedErrorMessage(this),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}});
                        }
                        else if (isGoogleLogin) {
                            showInvalidRegisterCodeOnGoogleLogin();
                        }
                    }
                } else {
                    // The toast appears on both paths, but only the Google path calls
                    // doCallNextScreen here.
                    Toast.makeText(this, R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
                    if (isGoogleLogin) {
                        loginValidate.doCallNextScreen(this);
                    }
                }
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    /**
     * Start and cancel events need no handling because the spinner is toggled by the code that
     * starts each request.
     */
    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {}

    @Override
    public void onServiceCancel(DEServiceCaller serviceCaller) {}
}
