/*
 * Stand-in for the video-player library's VideoViewManager, which is not served: it keeps the
 * IjkVideoView last started so that releaseVideoPlayer can stop it.
 */
package com.dueeeke.videoplayer.player;

public class VideoViewManager {

    private static VideoViewManager instance;
    private IjkVideoView currentVideoPlayer;

    public static synchronized VideoViewManager instance() {
        if (instance == null) {
            instance = new VideoViewManager();
        }
        return instance;
    }

    void setCurrentVideoPlayer(IjkVideoView videoPlayer) {
        currentVideoPlayer = videoPlayer;
    }

    public void releaseVideoPlayer() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.stopPlayback();
            currentVideoPlayer = null;
        }
    }
}
