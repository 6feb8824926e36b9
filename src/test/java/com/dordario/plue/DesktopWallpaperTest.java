/*
 * Runs MainActivity with setType 0. When storage is granted, it must start the live-wallpaper
 * chooser for result; once the result arrives with this app's wallpaper current, it must show the
 * success toast, broadcast the desktop action and finish. When storage is missing, it must ask for
 * it; a refusal then toasts and opens this app's settings screen.
 */
package com.dordario.plue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dordario.service.LiveWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DesktopWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent host = new Intent().putExtra("videoPath", "/v.mp4").putExtra("setType", 0);

    @Test
    public void chooserThenOursCurrentToastsAndGoesToDesktop() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER_COMPONENT);
        MainActivity activity = StartTest.start(host);
        // The chooser is started for result, so the outcome comes back through receiveResult
        // below.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName ours = new ComponentName(app, LiveWallpaperService.class);
        // The chooser must preselect this app's LiveWallpaperService.
        assertEquals(ours, chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Making the service current before the result arrives lets isLiveWallpaperRunning see it.
        WallpaperManager.getInstance(app).setWallpaperComponent(ours);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The desktop broadcast must be the first one sent.
        assertEquals("com.sydera.gimeiwallper.TO_DESKTOP", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageMissingIsAskedAndRefusalOpensAppSettings() {
        MainActivity activity = StartTest.start(host);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The request must ask for write first, then read.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));
        // Discards one started activity from the launch, so the settings Intent is the next entry.
        shadowOf(app).getNextStartedActivity();
        // Both permissions refused, under the same request code 1024.
        activity.onRequestPermissionsResult(1024, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("应用缺少必要的权限"));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" plus the package name, as openPermissionSettings builds it.
        assertEquals("package:com.dordario.plue", settings.getDataString());
        assertTrue(activity.isFinishing());
    }
}
