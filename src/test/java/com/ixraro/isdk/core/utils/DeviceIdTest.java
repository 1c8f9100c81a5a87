package com.ixraro.isdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adventurers.google.Host;
import com.adventurers.google.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The device id the account and BI servers know the device by stays the same. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void theIdIsMintedOnceAndRecoveredFromTheGuidFile() throws Exception {
        MainActivity activity = Host.launch();
        InitUtil.init(activity);
        String id = SystemUtils.getDeviceId(activity);
        assertTrue(id.length() > 36); // MAC then a random UUID
        assertEquals(id, SystemUtils.getDeviceId(activity));
        File guid = new File(activity.getFilesDir(), "Sys_data/guid.isdk");
        assertEquals(id, Files.readAllLines(guid.toPath()).get(0));

        // the preferences are lost (the app's data cleared): the file still gives the same id
        activity.getSharedPreferences("DEVICE_ID", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, SystemUtils.getDeviceId(activity));
    }
}
