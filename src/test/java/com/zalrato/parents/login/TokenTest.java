/*
 * Drives, under Robolectric, the two screens where a token mailed to the user is typed in: the
 * forgotten-password screen reached from the e-mail login, and the token screen that confirms an
 * e-mail address. Each test types into fields and clicks buttons by id, using helpers from its
 * base class. It checks the field errors and toasts for an empty or wrong token. It then reads the
 * account record in the backend store to prove that only the right token changes it.
 */
package com.zalrato.parents.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELoginEmailToken;
import com.zalrato.parents.views.DELoginEmailForgotPasswordView;
import com.zalrato.parents.views.DELoginEmailTokenView;
import com.zalrato.parents.views.DELoginEmailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The forgotten password and the e-mail confirmation, both by a mailed token. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest extends LoginTestBase {

    @Test
    public void aForgottenPasswordIsChangedWithTheMailedToken() throws Exception {
        // Clicking "forgot password" while the e-mail field is empty must not move on; it sets the
        // empty-e-mail error on that field instead.
        Activity login = app.start();
        click(login, R.id.de_login_email_forgot_password);
        assertEquals(string(R.string.login_email_msg_email_empty), error(login, R.id.emailInput));
        type(login, R.id.emailInput, "ana@example.com");
        click(login, R.id.de_login_email_forgot_password);
        // The second click, made with an e-mail typed, starts the forgot-password screen on top of
        // the login screen, which must not be finishing, so going back returns to it.
        Activity forgot = App.next(login);
        assertTrue(forgot instanceof DELoginEmailForgotPasswordView);
        assertFalse(login.isFinishing());

        type(forgot, R.id.passwordInput, "Newpass#1");
        type(forgot, R.id.passwordConfirmationInput, "Newpass#1");
        // The passwords match but no token is given, so the save is refused with the empty-token
        // error on the token field.
        click(forgot, R.id.de_save_password_button);
        assertEquals(string(R.string.login_email_msg_token_empty), error(forgot, R.id.tokenInput));
        type(forgot, R.id.tokenInput, "wrong");
        click(forgot, R.id.de_save_password_button);
        // A wrong token shows the incorrect-token toast and leaves the stored password unchanged.
        toast(R.string.login_email_msg_incorrect_token);
        assertEquals("Secret#123", account("ABC1234").getString("password"));

        // The right token is whatever the account record holds as passwordToken. With it, the save
        // returns to the e-mail login with the updated-password toast, and the new password
        // replaces the old one.
        type(forgot, R.id.tokenInput, account("ABC1234").getString("passwordToken"));
        click(forgot, R.id.de_save_password_button);
        assertTrue(App.next(forgot) instanceof DELoginEmailView);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(string(R.string.login_email_msg_updated_password)));
        assertEquals("Newpass#1", account("ABC1234").getString("password"));
    }

    @Test
    public void theEmailTokenConfirmsTheEmailAndOpensTheEmailLogin() throws Exception {
        // Sets up an account whose e-mail is not yet confirmed and whose mailed token is 314159,
        // the value typed later as the right one.
        account("GHI9012").put("email", "bruno@example.com").put("password", "Abcdef1!")
                .put("emailConfirmed", false).put("emailToken", "314159");
        // The screen takes a DELoginEmailToken under the "data" extra, carrying the e-mail it
        // shows and the register code of the account to confirm.
        DELoginEmailToken data = new DELoginEmailToken();
        data.setEmail("bruno@example.com");
        data.setRegisterCode("GHI9012");
        // nothing in the app opens this screen (DELoginValidate.doCallTokenScreen is never called)
        Activity token = App.open(new Intent(App.application(), DELoginEmailTokenView.class).putExtra("data", data));
        assertEquals("bruno@example.com", ((TextView) token.findViewById(R.id.emailText)).getText().toString());

        type(token, R.id.tokenInput, "271828");
        click(token, R.id.de_validate_token_button);
        // A token other than the stored one gives the incorrect-token toast and stays on the
        // screen. The matching one opens the e-mail login and sets emailConfirmed to true.
        toast(R.string.login_email_msg_incorrect_token);
        type(token, R.id.tokenInput, "314159");
        click(token, R.id.de_validate_token_button);
        assertTrue(App.next(token) instanceof DELoginEmailView);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(string(R.string.login_email_msg_email_confirmed)));
        assertTrue(account("GHI9012").getBoolean("emailConfirmed"));
    }
}
