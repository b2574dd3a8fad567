package com.velvera.videoapp;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void generatedRResolvesThroughTheAppContext() {
        assertEquals("Velvera Video", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
