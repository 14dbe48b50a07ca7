package com.zalrato.parents.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalrato.backend.Backend;
import com.zalrato.parents.App;
import com.zalrato.parents.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in for each test and gives the steps a user takes on the login screens. */
abstract class LoginTestBase {

    App app;

    @Before
    public void startBackend() throws Exception {
        app = new App();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    /** An account of the stand-in's store. */
    JSONObject account(String registerCode) {
        return Backend.find(app.backend.store().optJSONArray("users"), "registerCode", registerCode);
    }

    /** From the app's start with no stored login, logs in by e-mail; answers the screen it opens. */
    Activity emailLogin(String email, String password) {
        Activity login = app.start();
        type(login, R.id.emailInput, email);
        type(login, R.id.passwordInput, password);
        click(login, R.id.de_login_email_button);
        return App.next(login);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view, forgetting the screens and toasts shown before. */
    static void click(Activity activity, int id) {
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }
        ShadowToast.reset();
        activity.findViewById(id).performClick();
    }

    static String error(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    static String string(int id) {
        return App.application().getString(id);
    }

    /** Waits for the toast with this text. */
    static void toast(int id) {
        App.waitFor(() -> ShadowToast.showedToast(string(id)));
    }

    /** Waits for the next screen of the app it starts (system screens passed over), without building it. */
    static Intent started() {
        Intent[] started = new Intent[1];
        App.waitFor(() -> (started[0] = shadowOf(App.application()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
