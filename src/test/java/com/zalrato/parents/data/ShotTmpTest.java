package com.zalrato.parents.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrato.parents.App;
import com.zalrato.parents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotTmpTest extends DataTestBase {
    static void shot(Activity a, String name) throws Exception {
        App.settle();
        View root = a.getWindow().getDecorView().getRootView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/dbg/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shots() throws Exception {
        user().put("confirmContract", true);
        Activity c = app.start();
        shot(c, "enrollment");
        c.findViewById(R.id.buttonAccept).performClick();
        Activity menu = next();
        App.settle();
        while (menu.isFinishing()) { menu = App.next(menu); App.settle(); }
        while (shadowOf(App.application()).getNextStartedActivity() != null) { }
        menu.findViewById(R.id.shortcut_medicines).performClick();
        Activity hm = next();
        shot(hm, "healthmenu");
        shadowOf((android.widget.ListView) hm.findViewById(R.id.healthMenuList)).performItemClick(0);
        Activity ci = next();
        shot(ci, "checkin");
        shadowOf((android.widget.ListView) hm.findViewById(R.id.healthMenuList)).performItemClick(1);
        Activity ml = next();
        shot(ml, "medicines");
        android.widget.ListView l = (android.widget.ListView) ml.findViewById(R.id.medicineList);
        shadowOf(l).performItemClick(1);
        shot(ml, "medicineform");
        App.open(new android.content.Intent(App.application(), com.zalrato.parents.views.DEResponsibleView.class).putExtra("responsible.data.maintain", true));
        shot(App.open(new android.content.Intent(App.application(), com.zalrato.parents.views.DEResponsibleView.class).putExtra("responsible.data.maintain", true)), "responsible");
        Activity st = App.open(new android.content.Intent(App.application(), com.zalrato.parents.views.DEStudentView.class).putExtra("student.picker.maintain", true).putExtra("student.alergy.maintain", true));
        shot(st, "students");
        Activity st2 = App.open(new android.content.Intent(App.application(), com.zalrato.parents.views.DEStudentView.class).putExtra("idStudent", 11).putExtra("student.picker.maintain", true).putExtra("student.data.maintain", true));
        shot(st2, "student");
        shot(App.open(new android.content.Intent(App.application(), com.zalrato.parents.views.DEDataMaintainView.class)), "datamaintain");
        shot(App.open(new android.content.Intent(App.application(), com.zalrato.parents.views.DEDocumentListView.class)), "documents");
        shot(App.open(new android.content.Intent(App.application(), com.zalrato.parents.views.DEHealthSymptomsTrue.class).putExtra("studentsSymptons", "[{\"index\":0,\"name\":\"Lucas Souza\",\"date\":\"2026-12-18\",\"symptons\":\"TRUE\"},{\"index\":1,\"name\":\"Marina\",\"date\":\"2026-12-18\",\"symptons\":\"FALSE\"}]")), "symptoms");
    }
}
