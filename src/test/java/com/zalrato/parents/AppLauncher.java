package com.zalrato.parents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.views.DEInitialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Runs the app as a user starts it, from its launcher activity, against the backend stand-in:
 * prints each screen reached with its visible texts and saves a screenshot of it under target/.
 * Not a test: `mvn test -Dtest=AppLauncher` (add -Dlogin=ABC1234 to start with that stored login).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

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
    public void run() throws Exception {
        // An empty default means that no code is stored, so the splash takes its no-login way.
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            DEUserPreferences.setRegisterCode(App.application(), login);
        }
        // The splash is built here rather than through App.start, so that the splash itself is
        // recorded before App.next moves on to the screen it opens.
        Activity splash = Robolectric.buildActivity(DEInitialView.class).setup().get();
        show(splash, 1);
        show(App.next(splash), 2);
    }

    private static void show(Activity screen, int number) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("SCREEN " + number + ": " + screen.getClass().getSimpleName() + " |" + texts);
        // Both sides are raised to at least 1 because Bitmap.createBitmap throws on a zero width
        // or height, which a root that was never laid out would have.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // For example, target/screen-2-DEMainMenu.png; FileOutputStream throws if target/ does not
        // exist.
        String file = "target/screen-" + number + "-" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
        // texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text is added as " text |", so the line reads like "DEMainMenu |
            // Hello | Calendar |".
            texts.append(' ').append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
