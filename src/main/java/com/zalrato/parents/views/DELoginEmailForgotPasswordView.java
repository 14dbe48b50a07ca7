/*
 * Checks a password-reset form for an email login and passes it to the login controller. onCreate
 * reads the DELoginEmailForgotPassword from the "data" extra and wires the save button.
 * doSavePassword checks the fields in a fixed order. Only when every check passes does it copy the
 * token and password into that model, hand the model to DELoginValidate and call saveNewPassword.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.models.DELoginEmailForgotPassword;

/**
 * Takes the token sent by email and a new password for the DELoginEmailForgotPassword received as
 * the "data" extra, and saves the new password through DELoginValidate.saveNewPassword.
 */
public class DELoginEmailForgotPasswordView extends Activity {

    /**
     * Built in onCreate with this activity; it receives the filled model and then runs the save.
     */
    private DELoginValidate loginValidate;
    private DELoginEmailForgotPassword forgotPassword;
    private EditText editTextToken, editTextPassword, editTextConfPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_login_email_forgot_password);
            loginValidate = new DELoginValidate(this);
            // If the extras or the "data" entry are missing, this throws. The catch below then
            // reports the error and shows the unexpected-error dialog, and the save button gets no
            // listener.
            forgotPassword = (DELoginEmailForgotPassword) getIntent().getExtras().getSerializable("data");

            editTextToken = (EditText) findViewById(R.id.tokenInput);
            editTextPassword = (EditText) findViewById(R.id.passwordInput);
            editTextConfPassword = (EditText) findViewById(R.id.passwordConfirmationInput);

            RelativeLayout buttonSave = (RelativeLayout) findViewById(R.id.de_save_password_button);
            buttonSave.setOnClickListener((view) -> {
                doSavePassword();
            });
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void doSavePassword() {
        String password = editTextPassword.getText().toString();
        // The checks run in order and stop at the first failure, so only one field shows an error
        // at a time. The order is: empty token, empty password, confirmation mismatch, then the
        // password rule shared with DELoginEmailRegisterView. For example, "abc" with confirmation
        // "abd" passes the first two checks, fails the third, and marks only the confirmation
        // field.
        if (editTextToken.getText().toString().isEmpty())
            editTextToken.setError(getString(R.string.login_email_msg_token_empty));
        else if (password.isEmpty())
            editTextPassword.setError(getString(R.string.login_email_msg_password_empty));
        else if (!password.equals(editTextConfPassword.getText().toString()))
            editTextConfPassword.setError(getString(R.string.login_email_msg_password_different));
        else if (!DELoginEmailRegisterView.validatePassword(password))
            editTextPassword.setError(getString(R.string.login_email_msg_invalid_password));
        else {
            // The model is changed only here, after every check passes. It is then set on the
            // controller before saveNewPassword is called.
            forgotPassword.setDEToken(editTextToken.getText().toString());
            forgotPassword.setPassword(password);
            loginValidate.setLoginEmailForgotPassword(forgotPassword);
            loginValidate.saveNewPassword();
        }
    }
}
