package com.zalrato.parents.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Starts the backend stand-in with the sample user's login stored, and follows the app's screens. */
abstract class DataTestBase {

    App app;

    @Before
    public void startBackend() throws Exception {
        // FileProvider keeps the directories of the first test that used it, and each test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        app = new App();
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
    }

    @After
    public void stopBackend() {
        // calls still running when the stand-in stops would hold up the next test's calls
        App.settle();
        app.stop();
    }

    JSONObject user() throws Exception {
        return app.backend.store().getJSONArray("users").getJSONObject(0);
    }

    JSONObject menuRecord() throws Exception {
        return Backend.find(app.backend.store().getJSONArray("mainMenu"), "registerCode", "ABC1234");
    }

    JSONArray stored(String list) throws Exception {
        return app.backend.store().getJSONArray(list);
    }

    JSONObject stored(String list, String key, int id) throws Exception {
        return Backend.find(stored(list), key, id);
    }

    /** Logs in to the main menu (restarted in the account's theme) and waits for its calls. */
    Activity openMenu() {
        Activity menu = app.start();
        App.settle();
        while (menu.isFinishing()) {
            menu = App.next(menu);
            App.settle();
        }
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }
        return menu;
    }

    /** The next activity the app starts, past the system's permission requests. */
    static Intent started() {
        Intent[] intent = new Intent[1];
        App.waitFor(() -> (intent[0] = shadowOf(App.application()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent[0].getAction()));
        return intent[0];
    }

    /** Builds the next screen the app starts. */
    static Activity next() {
        return App.open(started());
    }

    static ListView list(Activity screen, int id, int rows) {
        ListView list = (ListView) screen.findViewById(id);
        App.waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a photo and answers the image picker it opens with a picture. */
    static void pickPhoto(Activity screen, View photo) throws Exception {
        photo.performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
