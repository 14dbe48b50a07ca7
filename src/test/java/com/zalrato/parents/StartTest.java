package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DELoginEmailView;
import com.zalrato.parents.views.DELoginErrorView;
import com.zalrato.parents.views.DEMainMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private App app;

    @Before
    public void startBackend() throws Exception {
        app = new App();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    @Test
    public void withNoStoredLoginTheSplashOpensTheEmailLogin() {
        // A fresh test application has no stored register code.
        assertTrue(app.start() instanceof DELoginEmailView);
    }

    @Test
    public void aStoredLoginIsValidatedAndOpensTheMainMenu() {
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        assertTrue(app.start() instanceof DEMainMenu);
        assertEquals("deprecated", DEUserPreferences.getRegisterCode(App.application()));
    }

    @Test
    public void aRefusedLoginOpensTheEmailLoginAndOtherErrorsTheErrorScreen() {
        // The value a successful login leaves behind is refused when it is sent again, so the
        // splash falls back to the email login.
        DEUserPreferences.setRegisterCode(App.application(), "deprecated");
        assertTrue(app.start() instanceof DELoginEmailView);

        app.backend.register("loginEmailService", "responsibleToJWT", call -> {
            throw new Backend.BackendError("ER22", "refused");
        });
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        assertTrue(app.start() instanceof DELoginErrorView);
    }

    @Test
    public void withTheBackendDownTheNoInternetDialogRetriesTheLogin() throws Exception {
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        app.stop();
        Activity splash = Robolectric.buildActivity(DEInitialView.class).setup().get();
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        app = new App();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.next(splash) instanceof DEMainMenu);
    }
}
