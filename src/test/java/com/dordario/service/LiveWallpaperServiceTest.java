/*
 * Drives LiveWallpaperService.VideoEngine, whose player in these tests wraps an
 * android.media.MediaPlayer, so ShadowMediaPlayer's create listener captures both the player and
 * its shadow. The tests check that the engine prepares the stored video_path and plays it looping
 * and muted while visible. They check that it follows "com.dordario.plug" broadcasts for sound and
 * power saving, and pauses when hidden. They also check that a VIDEO_PATH broadcast stores a new
 * path, and that taps open the preview activity with that path.
 */
package com.dordario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.dordario.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields stay null until an engine creates its MediaPlayer; they are filled by the create
     * listener in createEngine.
     */
    private MediaPlayer media;
    private ShadowMediaPlayer player;

    private void tap() {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // One tap is a down event and then an up event at (5, 5), both with time 0.
            engine.onTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
    }

    private LiveWallpaperService.VideoEngine engine;

    private void createEngine() {
        PrefsUtil.putString("video_path", "/v.mp4");
        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared. Here the duration is 1000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/v.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> { media = mp; player = shadow; });
        engine = (LiveWallpaperService.VideoEngine) Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Preparation completes through the main looper, so the player only reaches PREPARED after
        // idling.
        idleMainLooper();
    }

    @Test
    public void enginePlaysThePathMutedAndFollowsTheHost() {
        createEngine();
        assertEquals(DataSource.toDataSource("/v.mp4"), player.getDataSource());
        assertEquals(State.PREPARED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, player.getState());
        assertTrue(media.isLooping());
        // Starts muted (left volume 0) because desktop_video_sound was not stored. Compare
        // desktopSoundOnPlaysWithVolume.
        assertEquals(0f, player.getLeftVolume(), 0);

        // The "action" extra selects the handler. An is_sound value of 1 raises the volume to 1.
        app.sendBroadcast(new Intent("com.dordario.plug").putExtra("action", "video_sound").putExtra("is_sound", 1));
        idleMainLooper();
        assertEquals(1f, player.getLeftVolume(), 0);
        app.sendBroadcast(new Intent("com.dordario.plug").putExtra("action", "save_power").putExtra("video_power_save", true));
        idleMainLooper();
        assertEquals(State.PAUSED, player.getState());
        // Without the video_power_save extra, the same action resumes playback, so a missing flag
        // acts as false.
        app.sendBroadcast(new Intent("com.dordario.plug").putExtra("action", "save_power"));
        idleMainLooper();
        assertEquals(State.STARTED, player.getState());
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, player.getState());

        // The new path is written to video_path. The preview opened by the taps below carries this
        // new path, not the one the engine started with.
        app.sendBroadcast(new Intent("com.dordario.plug.VIDEO_PATH").putExtra("video_path", "/w.mp4"));
        idleMainLooper();
        assertEquals("/w.mp4", PrefsUtil.getString("video_path"));
        // Two taps in a row are sent before the started preview activity is read.
        tap();
        tap();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sydera.gimeiwallper.WallPaperPrewActivity", preview.getComponent().getClassName());
        assertEquals("/w.mp4", preview.getStringExtra("fileName"));
    }

    @Test
    public void desktopSoundOnPlaysWithVolume() {
        // With desktop_video_sound at 1 before the engine is created, the volume is 1 from the
        // start instead of 0.
        PrefsUtil.putInt("desktop_video_sound", 1);
        createEngine();
        assertEquals(1f, player.getLeftVolume(), 0);
    }
}
