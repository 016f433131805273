package com.lenovo.hec.companionapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's wiring for the companion app: its own test config and manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompanionBuildWiringTest {

    @Test
    public void readsTheCompanionManifest() {
        assertEquals(BuildConfig.APPLICATION_ID, RuntimeEnvironment.getApplication().getPackageName());
    }
}
