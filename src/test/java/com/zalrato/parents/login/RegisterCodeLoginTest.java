/*
 * Tests the register-code login screen and the Google sign-in on both login screens. Codes in the
 * server store lead to different outcomes: an empty code, an unknown code, one that requires the
 * e-mail login, and one that logs straight in. A handler registered for responsibleToJWT records
 * each code sent, answering ER80 first and ER05 after, which brings up the code prompt and then
 * its failure. Each Google sign-in is answered by cancelling the started activity, and the test
 * checks what the screen does next.
 */
package com.zalrato.parents.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalrato.backend.Backend;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.views.DELoginEmailView;
import com.zalrato.parents.views.DELoginView;
import com.zalrato.parents.views.DEMainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The register-code login and the Google sign-in, which the stand-in answers "not signed in". */
@RunWith(RobolectricTestRunner.class)
public class RegisterCodeLoginTest extends LoginTestBase {

    // the manifest declares this screen; nothing in the app starts it
    private static Activity openLoginView() {
        return App.open(new Intent(App.application(), DELoginView.class));
    }

    @Test
    public void aRegisterCodeLogsInOrSendsToTheEmailLogin() {
        Activity login = openLoginView();
        // The empty code is refused on the field itself.
        click(login, R.id.de_login_button);
        assertEquals(string(R.string.msg_err_register_code_empty), error(login, R.id.registerCodeInput));

        type(login, R.id.registerCodeInput, "ZZZ9999");
        click(login, R.id.de_login_button);
        toast(R.string.msg_register_code_invalid);

        type(login, R.id.registerCodeInput, "ABC1234");
        click(login, R.id.de_login_button);
        // ABC1234 must use the e-mail login, so a toast says so and the e-mail login screen
        // starts.
        toast(R.string.login_email_register_mandatory);
        assertEquals(DELoginEmailView.class.getName(), screen(started()));

        type(login, R.id.registerCodeInput, "DEF5678");
        click(login, R.id.de_login_button);
        assertTrue(App.next(login) instanceof DEMainMenu);
        // DEF5678 logs in: the main menu opens and the login screen sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void er80AsksForACodeAndTheGoogleSignInEndsNotSignedIn() {
        List<String> codes = new ArrayList<>();
        app.backend.register("loginEmailService", "responsibleToJWT", call -> {
            codes.add(call.parameters.optString("registerCode"));
            // The first call fails with ER80 and every later one with ER05.
            throw new Backend.BackendError(codes.size() == 1 ? "ER80" : "ER05", "refused");
        });
        Activity login = openLoginView();
        type(login, R.id.registerCodeInput, "DEF5678");
        click(login, R.id.de_login_button);
        // ProgressDialog is also an AlertDialog, so the wait passes over it until the code prompt
        // opens.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(popup).getView()).setText("GHI9012");
        // The prompt's code goes out in the second call. Its ER05 refusal shows on the field as
        // the invalid-code error from the common resources.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> codes.size() == 2);
        App.settle();
        assertEquals("GHI9012", codes.get(1));
        assertEquals(App.application().getString(com.zalrato.common.R.string.msg_err_register_code_invalid), error(login, R.id.registerCodeInput));

        click(login, R.id.google_login_button);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Cancelling on this screen starts the sign-in intent once more; that start is the only
        // one that follows.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        App.settle();
        assertEquals(signIn, shadowOf(App.application()).getNextStartedActivity());
        assertNull(shadowOf(App.application()).getNextStartedActivity());

        Activity emailLogin = App.open(new Intent(App.application(), DELoginEmailView.class));
        click(emailLogin, R.id.google_login_button2);
        // On the e-mail screen the tap shows progress; a cancel hides it and brings the button
        // back.
        assertEquals(View.VISIBLE, emailLogin.findViewById(R.id.loginProgress).getVisibility());
        signIn = shadowOf(emailLogin).getNextStartedActivityForResult().intent;
        shadowOf(emailLogin).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, emailLogin.findViewById(R.id.loginProgress).getVisibility());
        assertEquals(View.VISIBLE, emailLogin.findViewById(R.id.google_login_button2).getVisibility());
    }
}
