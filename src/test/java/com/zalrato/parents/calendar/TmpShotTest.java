package com.zalrato.parents.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;
import com.zalrato.parents.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShotTest {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView().getRootView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/cal/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shot() throws Exception {
        App app = new App();
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        Activity menu = app.start();
        App.settle();
        while (shadowOf(App.application()).getNextStartedActivity() != null) { }
        menu.findViewById(R.id.menuTopRight).performClick();
        Activity cal = App.next(menu);
        App.settle(); App.settle();
        shot(cal, "cal1");
        ListView list = cal.findViewById(R.id.calendar_events_list);
        list.setSelection(0); App.settle();
        shot(cal, "cal2");
        shadowOf(cal).clickMenuItem(R.id.menu_change_date); App.settle();
        shot(cal, "cal3");
        shadowOf(cal).clickMenuItem(R.id.event_search); App.settle();
        shot(cal, "cal4");
        app.stop();
    }
}
