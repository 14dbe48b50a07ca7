/*
 * Shows the email of the login being confirmed and takes the token sent to it. onCreate reads the
 * DELoginEmailToken from the "data" extra and wires the validate button. doValidateToken rejects
 * an empty token with an error on the field. Otherwise it stores the token in the model, hands the
 * model to DELoginValidate and calls doValidateToken there.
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
import com.zalrato.parents.models.DELoginEmailToken;

/**
 * Takes the token sent by email that confirms the email of the DELoginEmailToken received as the
 * "data" extra, and checks it through DELoginValidate.doValidateToken.
 */
public class DELoginEmailTokenView extends Activity {

    private DELoginValidate loginValidate;
    private DELoginEmailToken loginEmailToken;
    private EditText editTextToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_login_email_token);
            loginValidate = new DELoginValidate(this);
            // Missing extras throw here and end in the catch, which reports the error and shows
            // the unexpected-error dialog.
            loginEmailToken = (DELoginEmailToken) getIntent().getExtras().getSerializable("data");

            ((TextView) findViewById(R.id.emailText)).setText(loginEmailToken.getEmail());
            editTextToken = (EditText) findViewById(R.id.tokenInput);

            RelativeLayout buttonValidate = (RelativeLayout) findViewById(R.id.de_validate_token_button);
            buttonValidate.setOnClickListener((view) -> {
                doValidateToken();
            });
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void doValidateToken() {
        // Only emptiness is checked, with no trimming, so a token made of spaces passes as typed.
        if (editTextToken.getText().toString().isEmpty()) {
            editTextToken.setError(getString(R.string.login_email_msg_token_empty));
        } else {
            loginEmailToken.setDEToken(editTextToken.getText().toString());
            loginValidate.setLoginEmailToken(loginEmailToken);
            loginValidate.doValidateToken();
        }
    }
}
