/*
 * Launches MainActivity from the launch intent the manifest declares for the package, then checks
 * that creation publishes this instance in the static MainActivity_2 and reads the version name
 * 1.0.3. ReStart then starts a new MainActivity and finishes the current one.
 */
package com.adventurers.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesFromItsManifestEntryAndRestarts() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.adventurers.google");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // assertSame requires the static field to hold this very instance, not an equal one.
        assertSame(activity, MainActivity.MainActivity_2);
        assertEquals("1.0.3", activity.mVersionName);

        activity.ReStart();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
