/*
 * Runs FloatingVideoService with a stored theme path and a transparency value. It checks that one
 * overlay view is added to the window manager, with alpha taken from video_trans_value and a child
 * VideoView playing the stored path. A CLEAR_TRANS broadcast makes the service stop itself.
 * Destroying it removes the overlay and stops the video.
 */
package com.dordario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.dordario.util.PrefsUtil;
import com.dordario.view.FloatingVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingVideoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void overlayPlaysTheThemeUntilClearTrans() {
        PrefsUtil.putString("trans_theme_path", "/t.mp4");
        PrefsUtil.putFloat("video_trans_value", 0.4f);
        // Two start commands (ids 1 and 2) still leave a single window view, so a repeated start
        // does not add a second overlay.
        ServiceController<FloatingVideoService> service = Robolectric.buildService(FloatingVideoService.class).create().startCommand(0, 1).startCommand(0, 2);
        ShadowWindowManagerImpl window = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, window.getViews().size());
        FloatingVideoView overlay = (FloatingVideoView) window.getViews().get(0);
        assertEquals(0.4f, overlay.getAlpha(), 0);
        // The video is the overlay's first child.
        ShadowVideoView video = shadowOf((android.widget.VideoView) ((ViewGroup) overlay).getChildAt(0));
        assertEquals("/t.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        app.sendBroadcast(new Intent("com.dordario.plug.CLEAR_TRANS"));
        // The broadcast is delivered through the main looper, so it must be idled before the
        // receiver has run.
        idleMainLooper();
        // Robolectric records the stop request but does not destroy the service, so destroy is
        // called by hand next.
        assertEquals(FloatingVideoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(window.getViews().isEmpty());
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
