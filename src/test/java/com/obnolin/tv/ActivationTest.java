package com.obnolin.tv;

import android.content.Intent;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;
import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTestSupport {

    @Test
    public void launcherOpensActivationThenActivatedDeviceReachesHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent shell = nextStarted();
        assertEquals(NativeShellActivity.class.getName(), shell.getComponent().getClassName());

        ActivityController<NativeHomeActivity> home = activateAndOpenHome();
        String deviceId = api.deviceIds().get(0);
        assertEquals(deviceId, home.getIntent().getStringExtra("extra_device_id"));
        assertEquals("active", api.deviceStatus(deviceId));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/catalog")));
    }
}
