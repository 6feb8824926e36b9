/*
 * Tests the manager utilities and FlashLineView one at a time: permission filtering and rationale,
 * stored video path and sound, music volume with ringer-mode mapping, and the line animation
 * together with its timer lifecycle. Each test builds its own state. The volume test also resets
 * the VolumeManager singleton so that state from earlier tests cannot leak in.
 */
package com.dordario.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.dueeeke.videocontroller.FlashLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void permissionUtilsListsDeniedAndRationale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only the denied permission comes back; READ_CONTACTS was granted just above.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                PermissionUtils.findDeniedPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS));
        assertEquals(Collections.emptyList(), PermissionUtils.findDeniedPermissions(activity, Manifest.permission.READ_CONTACTS));
        // True only when every result is GRANTED; a single DENIED makes it false.
        assertTrue(PermissionUtils.hasAllPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtils.hasAllPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertFalse(PermissionUtils.shouldShowPermissions(activity, Manifest.permission.CAMERA));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // True once any listed permission needs a rationale, even when that permission is not
        // listed first.
        assertTrue(PermissionUtils.shouldShowPermissions(activity, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA));
    }

    @Test
    public void sharedPreferencesUtilKeepsPathAndSound() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.instanseShareUtil();
        // A fresh store gives "" for the path and 0 for the sound.
        assertEquals("", prefs.getVideoPath(app));
        assertEquals(0, prefs.getVideoSound(app));
        prefs.setVideoPath(app, "/v.mp4");
        prefs.setVideoSound(app, 7);
        assertEquals("/v.mp4", prefs.getVideoPath(app));
        assertEquals(7, prefs.getVideoSound(app));
    }

    @Test
    public void volumeManagerMutesOpensAndMapsRingerModes() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Clears the static singleton so that an instance and its saved volume from an earlier
        // test don't carry over.
        VolumeManager.manager = null;
        VolumeManager volume = VolumeManager.getInstance(app);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        volume.OpenVolume();
        // Music at 0 is opened to 40% of the maximum, using integer division; for example, a
        // maximum of 15 gives 6.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4 / 10, volume.getVolumeCount());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // Closing at 9 drops the volume to 0, and opening again restores the saved 9 instead of
        // the 40% default.
        volume.CloseVolume();
        assertEquals(0, volume.getVolumeCount());
        volume.OpenVolume();
        assertEquals(9, volume.getVolumeCount());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A volume that is already nonzero, here 3, is left as it is.
        volume.OpenVolume();
        assertEquals(3, volume.getVolumeCount());
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        // Silent, vibrate and normal must map to 0, 1 and 2.
        for (int expected = 0; expected < 3; expected++) {
            audio.setRingerMode(modes[expected]);
            assertEquals(expected, volume.getVolumeModel());
        }
    }

    @Test
    public void flashLineGrowsFromTheCentreRestartsAndStopsWhenGone() throws Exception {
        // Records the start and stop x of the last drawLine call.
        final float[] line = new float[2];
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                line[0] = startX;
                line[1] = stopX;
            }
        };
        FlashLineView view = new FlashLineView(app);
        // 1000 px wide, so the centre is at 500.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2, View.MeasureSpec.EXACTLY));
        // Sleeping lets real time pass; idleMainLooper then runs whatever has been posted.
        Thread.sleep(100);
        idleMainLooper();
        view.draw(canvas);
        // Shortly after start, the line begins left of the centre and is symmetric around it, so
        // startX + stopX = 1000, for example 450 and 550.
        assertTrue(line[0] < 500 && line[0] + line[1] == 1000);
        Thread.sleep(3000);
        idleMainLooper();
        view.draw(canvas);
        // After 3 s, startX is back at 500, so the line has restarted from the centre.
        assertEquals(500, line[0], 0);
        view.setVisibility(View.GONE);
        Thread.sleep(100);
        idleMainLooper();
        view.draw(canvas);
        // Once the view is GONE, stopX must not change between two draws 100 ms apart.
        float stopped = line[1];
        Thread.sleep(100);
        idleMainLooper();
        view.draw(canvas);
        assertEquals(stopped, line[1], 0);

        // timer is private, so it is read by reflection.
        Field timer = FlashLineView.class.getDeclaredField("timer");
        timer.setAccessible(true);
        view.setVisibility(View.VISIBLE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);
        // Detaching from the window clears the timer, and attaching again creates a new one.
        assertNull(timer.get(view));
        activity.setContentView(view);
        assertNotNull(timer.get(view));
    }
}
