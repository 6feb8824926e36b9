/*
 * Wraps a single IjkVideoView that fills the frame. addToWindow has to run before showTransition
 * for the video to be visible. removeFromWindow undoes addToWindow through the same
 * FloatWindowManager, releasing the shared player first. Both overlay window types used here need
 * draw-over-apps permission from API 23.
 */
package com.dordario.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dordario.call.FloatWindowManager;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;

/**
 * Full-screen overlay playing the translucent theme video. It takes no focus and no touches, so
 * the screen below stays usable.
 */
public class FloatingVideoView extends FrameLayout {
    private FloatWindowManager windowManager;
    private IjkVideoView videoPlayer;

    public FloatingVideoView(Context context) {
        super(context);
        // The same FloatWindowManager is used both to add and to remove this view.
        windowManager = FloatWindowManager.getInstance(context);
        videoPlayer = new IjkVideoView(context);
        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addToWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From API 26 only TYPE_APPLICATION_OVERLAY is accepted for app overlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // TYPE_PHONE is used below API 26.
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_FULLSCREEN hides the status bar while the overlay is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With a transparent pixel format, the see-through parts of the video show the screen
        // behind it.
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(this, layoutParams);
    }

    public void removeFromWindow() {
        // Releases the shared player before the view leaves the window.
        VideoViewManager.instance().releaseVideoPlayer();
        windowManager.removeView(this);
    }

    public void showTransition(String path) {
        // Sets the path and starts playback at once; this has no effect on screen until the view
        // has been added to the window.
        videoPlayer.setUrl(path);
        videoPlayer.start();
    }
}
