/*
 * Shows the email and register code of a pending join and asks for the password of the existing
 * login. onCreate fills the screen from the DELoginEmailJoin in the "data" extra and prefills the
 * password field with the password that model already holds. doJoinLogin requires a non-empty
 * password, writes it back into the model and passes the model to DELoginValidate.joinLogin.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.models.DELoginEmailJoin;

/**
 * Offers to join the register code to the email login the user already has at another school,
 * for the DELoginEmailJoin received as the "data" extra; the password is that of the existing login.
 */
public class DELoginEmailJoinView extends Activity {

    private DELoginValidate loginValidate;
    private DELoginEmailJoin loginEmailJoin;
    private EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_login_email_join);
            loginValidate = new DELoginValidate(this);
            // Missing extras throw here and end in the catch, which reports the error and shows
            // the unexpected-error dialog.
            loginEmailJoin = (DELoginEmailJoin) getIntent().getExtras().getSerializable("data");

            ((TextView) findViewById(R.id.emailText)).setText(loginEmailJoin.getEmail());
            ((TextView) findViewById(R.id.registerCodeText)).setText(loginEmailJoin.getRegisterCode());
            editTextPassword = (EditText) findViewById(R.id.passwordInput);
            // Prefilled from the model; whatever the field holds when the button is tapped is what
            // gets sent.
            editTextPassword.setText(loginEmailJoin.getPassword());

            RelativeLayout buttonJoin = (RelativeLayout) findViewById(R.id.de_join_login_button);
            buttonJoin.setOnClickListener((view) -> {
                doJoinLogin();
            });
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void doJoinLogin() {
        // Only emptiness is checked; the password is not compared with any rule here.
        if (editTextPassword.getText().toString().isEmpty()) {
            editTextPassword.setError(getString(R.string.login_email_msg_password_empty));
        } else {
            // The field value replaces the model's password. The model is then set on the
            // controller, and only after that is joinLogin called.
            loginEmailJoin.setPassword(editTextPassword.getText().toString());
            loginValidate.setLoginEmailJoin(loginEmailJoin);
            loginValidate.joinLogin();
        }
    }
}
