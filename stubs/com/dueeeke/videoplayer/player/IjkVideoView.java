/*
 * Stand-in for the video-player library's IjkVideoView, which is not served: an
 * android.widget.VideoView, usable from a layout, with the members the app calls.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        setVideoPath(url);
    }

    /**
     * VideoView fits the video in its own way; the scale type is not applied.
     */
    public void setScreenScale(int screenScale) {
    }

    @Override
    public void start() {
        VideoViewManager.instance().setCurrentVideoPlayer(this);
        super.start();
    }
}
