/*
 * Covers the two ways out of a session: the login error screen's retry, and the logout from
 * preferences. The logout test asks the server directly, with the saved JWT as bearer token,
 * whether the session is valid before and after. The outcome therefore does not rest on the app's
 * own state.
 */
package com.zalrato.parents.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEConnectionManager;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DELoginErrorView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error screen's retry and the logout. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends LoginTestBase {

    @Test
    public void theErrorScreenTriesAgainFromTheSplash() {
        // With every responsibleToJWT call refused and a register code stored, app start lands on
        // the error screen.
        app.backend.register("loginEmailService", "responsibleToJWT", call -> {
            throw new Backend.BackendError("ER22", "refused");
        });
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        Activity error = app.start();
        assertTrue(error instanceof DELoginErrorView);
        click(error, R.id.de_try_again_button);
        assertTrue(App.next(error) instanceof DEInitialView);
    }

    @Test
    public void theLogoutEndsTheSessionOnTheBackendAndClearsTheStoredLogin() throws Exception {
        Activity menu = emailLogin("ana@example.com", "Secret#123");
        String jwt = DEUserPreferences.getString(menu, DEConnectionManager.PREF_JWT);
        // This service call is built the way the app's calls are and is sent with the saved JWT.
        // An OK status shows the token is live.
        JSONObject check = new JSONObject().put("serviceClass", "loginEmailService").put("serviceMethod", "responsibleToJWT")
                .put("parameters", new JSONObject().put("registerCode", "deprecated"));
        assertEquals("OK", app.backend.answer(check, "Bearer " + jwt).getString("status"));

        click(menu, R.id.settings);
        Activity preferences = App.next(menu);
        click(preferences, R.id.preference_logout);
        App.waitFor(preferences::isFinishing);
        // The preferences screen finishes with RESULT_OK and the stored register code is emptied.
        // The same call now gets ER401, so the session also ended on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
        assertEquals("", DEUserPreferences.getRegisterCode(menu));
        assertEquals("ER401", app.backend.answer(check, "Bearer " + jwt).getJSONObject("error").getString("code"));
    }
}
