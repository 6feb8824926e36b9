/*
 * Live wallpaper that plays the video stored under video_path with IjkMediaPlayer, looping. The
 * service holds shared state that the engine reads: the path, the sound flag and the power-saving
 * flag. A VIDEO_PATH broadcast replaces the path. A broadcast carrying an action extra switches
 * the volume or pauses and resumes playback. The player is created when the surface appears and
 * released when it goes away; visibility changes pause and resume it; a double tap opens a preview
 * activity with the current path.
 */
package com.dordario.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dordario.util.PrefsUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveWallpaperService extends WallpaperService {

    /**
     * Holds only the most recently created engine.
     */
    private VideoEngine wallpaperEngine;
    private int soundEnabled;
    private String videoPath;
    private VideoPathReceiver videoPathReceiver;
    private BroadcastReceiver soundPowerReceiver;
    private boolean powerSaving;
    private final String tag = "LiveWallpaperService";

    /**
     * Reads preferences once at construction and relies on PrefsUtil.init having run in the
     * application. Later changes arrive only through the sound and power broadcast.
     */
    public LiveWallpaperService() {
        super();
        powerSaving = PrefsUtil.getBoolean("video_power_saving");
        soundEnabled = PrefsUtil.getInt("desktop_video_sound");
    }

    /**
     * Registered here and unregistered in onDestroy, so path updates arrive for the whole life of
     * the service.
     */
    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dordario.plug.VIDEO_PATH");
        videoPathReceiver = new VideoPathReceiver();
        registerReceiver(videoPathReceiver, filter);
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        wallpaperEngine = new VideoEngine();
        return wallpaperEngine;
    }

    /**
     * Unregisters both receivers only if they were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPowerReceiver != null) {
            unregisterReceiver(soundPowerReceiver);
        }
        if (videoPathReceiver != null) {
            unregisterReceiver(videoPathReceiver);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Explicit starts are not recreated after the process is killed; the wallpaper itself runs
     * through the system binding.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 自定义的视频引擎类
     *
     */
    class VideoEngine extends Engine implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

        /**
         * Exists only between onSurfaceCreated and onSurfaceDestroyed and is null outside that
         * window.
         */
        private IjkMediaPlayer mediaPlayer;
        private int tapCount = 0;
        private long firstTapTime = 0;
        private long secondTapTime = 0;
        private float touchStartX;
        private final int doubleTapTimeout = 1000;  //双击间隔时间，大于此间隔时间，则清除已点击时间
        private AtomicInteger frameCounter = new AtomicInteger(0);
        private Runnable pendingRunnable = null;

        VideoEngine() {
            super();
        }

        /**
         * 准备视频数据
         */
        private void prepareVideo() {
            // Reads the path from preferences each time, so a new path takes effect the next time
            // a surface is created. prepareAsync returns at once, and playback begins in
            // onPrepared. On an IOException the error is printed and the player stays unprepared.
            try {
                videoPath = PrefsUtil.getString("video_path");
                if (mediaPlayer != null) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setLooping(true);
                    if (soundEnabled == 1) {
                        mediaPlayer.setVolume(1f, 1f);
                    } else {
                        mediaPlayer.setVolume(0f, 0f);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Listens for the plain action string; the action extra chooses the change. For
            // video_sound, is_sound set to 1 turns the volume to full and any other value mutes
            // it. For save_power, the flag pauses or restarts the player.
            IntentFilter filter = new IntentFilter("com.dordario.plug");
            soundPowerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getStringExtra("action");
                    if (action.equals("video_sound")) {
                        soundEnabled = intent.getIntExtra("is_sound", 0);
                        if (mediaPlayer != null) {
                            if (soundEnabled == 1) {
                                mediaPlayer.setVolume(1f, 1f);
                            } else {
                                mediaPlayer.setVolume(0f, 0f);
                            }
                        }
                    } else if (action.equals("save_power")) {
                        powerSaving = intent.getBooleanExtra("video_power_save", false);
                        if (mediaPlayer != null) {
                            if (powerSaving) {
                                mediaPlayer.pause();
                            } else {
                                mediaPlayer.start();
                            }
                        }
                    }
                }
            };
            registerReceiver(soundPowerReceiver, filter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Starts only when not power-saving and visible; otherwise onVisibilityChanged starts
         * playback later.
         */
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (!powerSaving && isVisible()) {
                mediaPlayer.start();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A fresh player per surface, attached to the surface before prepareVideo so that
            // frames render into it.
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setSurface(holder.getSurface());
            prepareVideo();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            if (soundEnabled == 1) {
                mediaPlayer.setVolume(1f, 1f);
            } else {
                mediaPlayer.setVolume(0f, 0f);
            }
            super.onSurfaceDestroyed(holder);
            // Stops, releases and nulls the player so that the visibility and broadcast handlers
            // skip it until the next surface.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A tap is an up event within 10 px horizontally of its down event. Trace: a tap at
            // 1000 ms sets firstTapTime, and because secondTapTime is still 0 nothing launches. A
            // tap at 1500 ms gives a 500 ms gap, so the preview opens and everything resets. If
            // the second tap came at 2500 ms instead, the 1500 ms gap would make it the new first
            // tap, with tapCount set to 1.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartX = event.getX();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Math.abs(touchStartX - event.getX()) < 10) {
                    tapCount++;
                    if (tapCount == 1) {
                        firstTapTime = System.currentTimeMillis();
                    } else {
                        secondTapTime = System.currentTimeMillis();
                    }
                    if (secondTapTime - firstTapTime < doubleTapTimeout) {//判断两次点击时间间隔
                        if (firstTapTime > 0 && secondTapTime > 0) {
                            Intent intent = new Intent();
                            // Opens a preview activity in another package, passing the playing
                            // path. FLAG_ACTIVITY_NEW_TASK is needed because a service is starting
                            // it.
                            intent.setClassName("com.sydera.gimeiwallper", "com.sydera.gimeiwallper.WallPaperPrewActivity");
                            intent.putExtra("fileName", videoPath);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            LiveWallpaperService.this.startActivity(intent);
                            tapCount = 0;
                            firstTapTime = 0;
                            secondTapTime = 0;
                        }
                    } else {
                        firstTapTime = secondTapTime;
                        tapCount = 1;
                    }
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // When visible, the current sound setting is applied again and playback resumes unless
            // power-saving; when hidden, the player always pauses.
            if (mediaPlayer != null) {
                if (visible) {
                    if (soundEnabled == 1) {
                        mediaPlayer.setVolume(1f, 1f);
                    } else {
                        mediaPlayer.setVolume(0f, 0f);
                    }
                    if (!powerSaving) {
                        mediaPlayer.start();
                    }
                } else {
                    mediaPlayer.pause();
                }
            }
        }
    }

    /**
     * 视频路径广播接收器
     *
     */
    class VideoPathReceiver extends BroadcastReceiver {
        /**
         * Updates the shared path and saves it. The video already playing does not change until
         * prepareVideo runs again on a new surface.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            videoPath = intent.getStringExtra("video_path");
            PrefsUtil.putString("video_path", videoPath);
        }
    }
}
