/*
 * Walks the e-mail login screen from app start. The form checks for empty fields before calling
 * the server. A rejected password brings the button back and hides the progress, while an accepted
 * one opens the main menu and saves the login details in preferences. The second test shows
 * account flags on the server deciding which confirmation screen opens after login, both from the
 * form and from the splash's check of the stored login.
 */
package com.zalrato.parents.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEStudentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The e-mail login. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest extends LoginTestBase {

    @Test
    public void emptyFieldsAreRefusedAWrongPasswordBringsTheFormBackAndTheRightOneLogsIn() {
        Activity login = app.start();
        click(login, R.id.de_login_email_button);
        // The e-mail is checked before the password, so with both fields empty only the e-mail
        // error shows.
        assertEquals(string(R.string.login_email_msg_email_empty), error(login, R.id.emailInput));
        type(login, R.id.emailInput, "ana@example.com");
        click(login, R.id.de_login_email_button);
        assertEquals(string(R.string.login_email_msg_password_empty), error(login, R.id.passwordInput));

        type(login, R.id.passwordInput, "Wrong#123");
        click(login, R.id.de_login_email_button);
        // toast waits for the server's answer, so the button and progress are checked only after
        // the refusal arrived.
        toast(R.string.login_email_msg_invalid_login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.de_login_email_button).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loginProgress).getVisibility());

        type(login, R.id.passwordInput, "Secret#123");
        click(login, R.id.de_login_email_button);
        assertTrue(App.next(login) instanceof DEMainMenu);
        assertTrue(login.isFinishing());
        // These values come from the account on the server: register code, schema, theme, timeline
        // flag and single login.
        assertEquals("deprecated", DEUserPreferences.getRegisterCode(login));
        assertEquals("escola_exemplo", DELogin.getSchemaName(login));
        assertEquals("default", DELogin.getLayoutTheme(login));
        assertTrue(DELogin.isTimelineEnabled(login));
        assertFalse(DELogin.isMultipleLogin(login));
    }

    @Test
    public void theConfirmationsStillDueOpenFirstInTheirOrder() throws Exception {
        // With both contract and responsible confirmations due, the enrollment screen opens first,
        // flagged for acceptance.
        account("ABC1234").put("confirmContract", true).put("confirmResponsible", true);
        Activity login = app.start();
        type(login, R.id.emailInput, "ana@example.com");
        type(login, R.id.passwordInput, "Secret#123");
        click(login, R.id.de_login_email_button);
        Intent next = started();
        assertEquals(DEEnrollmentDisplayView.class.getName(), screen(next));
        assertTrue(next.getBooleanExtra("TAG_ENROLLMENT_ACCEPT_ID", false));

        // the next start validates the stored login and routes the same way
        account("ABC1234").put("confirmContract", false).put("confirmResponsible", false).put("confirmStudents", true);
        Robolectric.buildActivity(DEInitialView.class).setup();
        next = started();
        assertEquals(DEStudentView.class.getName(), screen(next));
        assertTrue(next.getBooleanExtra("TAG_STUDENT_CONFIRM_ID", false));
    }
}
