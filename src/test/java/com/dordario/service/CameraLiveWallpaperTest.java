/*
 * Tests the camera wallpaper path (setType 3). A launch without CAMERA permission requests that
 * permission. Once it is granted, a launch opens the live-wallpaper chooser preset to
 * CameraLiveWallpaper and finishes. Separately, the wallpaper engine is driven directly, and its
 * private camera field is read by reflection. This checks which camera it opens, that it previews
 * while visible, and that it releases the camera when hidden.
 */
package com.dordario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;

import com.dordario.plue.MainActivity;
import com.dordario.plue.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CameraLiveWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The video path is empty; only setType 3 matters for this route.
     */
    private final Intent host = new Intent().putExtra("videoPath", "").putExtra("setType", 3);

    @Test
    public void cameraGrantedOpensTheChooserElseAsks() {
        MainActivity activity = StartTest.start(host);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Takes one started intent left from the first launch off the queue, so the next read
        // returns the second launch's chooser intent.
        shadowOf(app).getNextStartedActivity();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity = StartTest.start(host);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, CameraLiveWallpaper.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The chooser intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enginePreviewsTheBackCameraWhileVisible() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 faces front, cameras 1 and 2 face back. The engine is expected to open id 1,
        // the first back-facing id in index order, not id 2.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        ShadowCamera.addCameraInfo(2, back);
        CameraLiveWallpaper.CameraPreviewEngine engine = (CameraLiveWallpaper.CameraPreviewEngine)
                Robolectric.buildService(CameraLiveWallpaper.class).create().get().onCreateEngine();
        // onCreate already opens a camera. It is read as first and must be released once the
        // engine becomes visible, so visibility opens a new camera instead of reusing the old one.
        engine.onCreate(engine.getSurfaceHolder());
        Field field = CameraLiveWallpaper.CameraPreviewEngine.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera first = (Camera) field.get(engine);
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = (Camera) field.get(engine);
        assertTrue(shadowOf(camera).isPreviewing());

        engine.onVisibilityChanged(false);
        assertTrue(shadowOf(camera).isReleased());
        // When hidden, the engine both releases the camera and clears the field to null.
        assertNull(field.get(engine));
    }
}
