package com.zalrato.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.controlers.DEKinshipLoader;
import com.zalrato.parents.models.DEKinshipList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A controller's service call through the shared layer to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallTest {

    private App app;
    private Activity activity;

    @Before
    public void startBackend() throws Exception {
        app = new App();
        // A bare Activity is enough as the loader's context; no app screen is needed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    private DEKinshipList loadKinships() {
        DEKinshipLoader loader = new DEKinshipLoader(activity);
        loader.doExecute();
        // The result is read only after isExecuting turns false; reading it sooner could give an
        // empty or unfilled list.
        App.waitFor(() -> !loader.isExecuting());
        return loader.getKinshipList();
    }

    @Test
    public void theKinshipLoaderFillsItsListFromTheStandIn() throws Exception {
        DEUserPreferences.setRegisterCode(activity, "ABC1234");
        DEKinshipList kinships = loadKinships();
        assertTrue(kinships.getServiceResponse().isResponseOk());
        assertEquals(app.backend.store().getJSONArray("kinships").length(), kinships.getList().size());
        assertEquals(app.backend.store().getJSONArray("kinships").getJSONObject(1).getString("type"),
                kinships.getList().get(1).getKinshipType());
    }

    @Test
    public void aServerErrorComesBackWithTheServersCodeAndNoServerAsNoInternet() {
        DEKinshipList kinships = loadKinships();
        assertFalse(kinships.getServiceResponse().isResponseOk());
        assertEquals("ER401", kinships.getServiceResponse().getServiceError().getCode());

        app.stop();
        kinships = loadKinships();
        assertEquals("Internal.Error.NoInternet", kinships.getServiceResponse().getServiceError().getCode());
    }
}
