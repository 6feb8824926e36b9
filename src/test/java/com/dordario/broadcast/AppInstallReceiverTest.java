/*
 * Checks that AppInstallReceiver launches another app's main activity in a new task when a package
 * is added or replaced, and that it starts nothing when a package is removed.
 */
package com.dordario.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls onReceive directly with a package URI, then takes the next started activity, which is
     * null when none was started. Each call consumes one queue entry, so loop iterations don't see
     * each other's Intents.
     */
    private Intent receive(String action) {
        new AppInstallReceiver().onReceive(app, new Intent(action, Uri.parse("package:com.dordario.plue")));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void addedAndReplacedStartTheLauncherRemovedNothing() {
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED}) {
            Intent started = receive(action);
            assertEquals("com.sydera.livewallpaper/com.sydera.livewallpaper.MainActivity", started.getComponent().flattenToString());
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context
            // such as a receiver.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        assertNull(receive(Intent.ACTION_PACKAGE_REMOVED));
    }
}
