/*
 * Covers the registration form reached from the login screen. The tests check its live
 * password-rule indicators, the form checks made before any call, each server answer to a
 * registration, and the join flow when the e-mail already logs into another school. openRegister
 * and fill drive the form, while rules reads the five indicator pairs into a string of ones and
 * zeros. After a success, the accounts in the server store are checked for the new e-mail and
 * password.
 */
package com.zalrato.parents.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DELoginEmailJoinView;
import com.zalrato.parents.views.DELoginEmailRegisterView;
import com.zalrato.parents.views.DEMainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The registration of an e-mail login and the join of logins. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends LoginTestBase {

    /**
     * Taps the register link on the start screen and returns the form it opens.
     */
    private Activity openRegister() {
        Activity login = app.start();
        click(login, R.id.de_login_email_validte_token);
        Activity register = App.next(login);
        assertTrue(register instanceof DELoginEmailRegisterView);
        return register;
    }

    /**
     * Fills all four fields and submits. click clears earlier toasts and started screens first, so
     * later checks see only this submission.
     */
    private static void fill(Activity register, String email, String registerCode, String password, String confirmation) {
        type(register, R.id.tokenInput, email);
        type(register, R.id.registerCodeInput, registerCode);
        type(register, R.id.passwordInput, password);
        type(register, R.id.passwordConfirmationInput, confirmation);
        click(register, R.id.de_register_login_button);
    }

    /** The rule indicators shown, 1 for met and 0 for not, in their order. */
    private static String rules(Activity register) {
        // Each rule has a done view and a not-done view. The assertion in the loop requires
        // exactly one of them visible.
        int[][] ids = {{R.id.pwrule1done, R.id.pwrule1notdone}, {R.id.pwrule2done, R.id.pwrule2notdone},
                {R.id.pwrule3done, R.id.pwrule3notdone}, {R.id.pwrule4done, R.id.pwrule4notdone}, {R.id.pwrule5done, R.id.pwrule5notdone}};
        StringBuilder shown = new StringBuilder();
        for (int[] rule : ids) {
            boolean done = register.findViewById(rule[0]).getVisibility() == View.VISIBLE;
            assertTrue(done != (register.findViewById(rule[1]).getVisibility() == View.VISIBLE));
            shown.append(done ? '1' : '0');
        }
        return shown.toString();
    }

    @Test
    public void thePasswordRulesShowWhileTypingAndBadFormsAreRefused() {
        Activity register = openRegister();
        TextView password = register.findViewById(R.id.passwordInput);
        // Focusing the password field shows the rule list in place of the logo.
        password.requestFocus();
        assertEquals(View.VISIBLE, register.findViewById(R.id.pwRequirements).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.logoRegisterPW).getVisibility());
        password.setText("abc");
        // "abc" meets only the third rule and "ABCdefgh9" meets the first four. The fifth is met
        // once "!" appears, as in "Abcdef1!".
        assertEquals("00100", rules(register));
        password.setText("ABCdefgh9");
        assertEquals("11110", rules(register));
        password.setText("Abcdef1!");
        assertEquals("11111", rules(register));

        // Each submission breaks one check, and its error lands on its own field. The broken
        // checks are, in turn, an empty e-mail, an empty code, an unequal confirmation, an
        // incomplete e-mail, and a password the rules refuse.
        fill(register, "", "GHI9012", "Abcdef1!", "Abcdef1!");
        assertEquals(string(R.string.login_email_msg_email_empty), error(register, R.id.tokenInput));
        fill(register, "bruno@example.com", "", "Abcdef1!", "Abcdef1!");
        assertEquals(string(R.string.msg_err_register_code_empty), error(register, R.id.registerCodeInput));
        fill(register, "bruno@example.com", "GHI9012", "Abcdef1!", "Abcdef1?");
        assertEquals(string(R.string.login_email_msg_password_different), error(register, R.id.passwordConfirmationInput));
        fill(register, "bruno@example", "GHI9012", "Abcdef1!", "Abcdef1!");
        assertEquals(string(R.string.login_email_msg_invalid_email), error(register, R.id.tokenInput));
        // "abcdefg1" has neither an upper-case letter nor a symbol, so it is refused even though
        // the confirmation matches.
        fill(register, "bruno@example.com", "GHI9012", "abcdefg1", "abcdefg1");
        assertEquals(string(R.string.login_email_msg_invalid_password), error(register, R.id.passwordInput));
    }

    @Test
    public void eachRegistrationAnswerIsHandledAndOkLogsTheNewUserIn() {
        Activity register = openRegister();
        // The refusals come in turn: an e-mail already in the same school, an unknown code, and an
        // e-mail already registered.
        fill(register, "ana@example.com", "GHI9012", "Abcdef1!", "Abcdef1!");
        toast(R.string.login_email_msg_same_school);
        fill(register, "bruno@example.com", "ZZZ9999", "Abcdef1!", "Abcdef1!");
        toast(R.string.msg_email_register_code_error);
        fill(register, "bruno@example.com", "ABC1234", "Abcdef1!", "Abcdef1!");
        toast(R.string.login_email_msg_email_already_exists);

        // A new e-mail with code GHI9012 registers, logs in, and is stored with its password on
        // that account.
        fill(register, "bruno@example.com", "GHI9012", "Abcdef1!", "Abcdef1!");
        assertTrue(App.next(register) instanceof DEMainMenu);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(string(R.string.login_email_msg_done)));
        assertEquals("bruno@example.com", account("GHI9012").optString("email"));
        assertEquals("Abcdef1!", account("GHI9012").optString("password"));
    }

    @Test
    public void anEmailOfAnotherSchoolIsJoinedWithItsPassword() {
        Activity register = openRegister();
        // An e-mail that already logs into another school's account opens the join screen, filled
        // with the e-mail and code, and the form finishes.
        fill(register, "ana@example.com", "DEF5678", "Abcdef1!", "Abcdef1!");
        Activity join = App.next(register);
        assertTrue(join instanceof DELoginEmailJoinView);
        assertTrue(register.isFinishing());
        assertEquals("ana@example.com", ((TextView) join.findViewById(R.id.emailText)).getText().toString());
        assertEquals("DEF5678", ((TextView) join.findViewById(R.id.registerCodeText)).getText().toString());

        // An empty password gets the invalid-login toast. With the account's password the logins
        // join: DEF5678 then carries the e-mail and multiple login is on.
        click(join, R.id.de_join_login_button);
        toast(R.string.login_email_msg_invalid_login);
        type(join, R.id.passwordInput, "Secret#123");
        click(join, R.id.de_join_login_button);
        assertTrue(App.next(join) instanceof DEMainMenu);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(string(R.string.login_email_msg_join_ok)));
        assertEquals("ana@example.com", account("DEF5678").optString("email"));
        assertTrue(DELogin.isMultipleLogin(join));
    }
}
