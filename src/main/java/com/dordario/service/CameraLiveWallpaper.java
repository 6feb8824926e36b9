/*
 * Live wallpaper that shows the back camera's preview as the home-screen background.
 * launchAsWallpaper opens the system chooser with this service preselected. Each engine opens the
 * first back-facing camera when it is created and whenever it becomes visible, and releases it
 * when hidden or destroyed, so the camera is held only while the wallpaper shows.
 */
package com.dordario.service;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class CameraLiveWallpaper extends WallpaperService {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any Context start the chooser, not only an activity. The index
     * extra is always -1.
     */
    public static void launchAsWallpaper(Context context) {
        final Intent wallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        final ComponentName wallpaperService = new ComponentName(context, CameraLiveWallpaper.class);
        wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, wallpaperService);
        wallpaperIntent.putExtra("index", -1);
        wallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wallpaperIntent);
    }

    @Override
    public Engine onCreateEngine() {
        return new CameraPreviewEngine();
    }

    class CameraPreviewEngine extends Engine implements Camera.PreviewCallback {

        private Camera camera;

        CameraPreviewEngine() {
            super();
        }

        /**
         * Calls stopCamera first, so a repeated start (onCreate and then a visibility change)
         * never leaves an earlier camera open. If no back-facing camera exists, camera stays null
         * and no preview runs. Rotating by 90 degrees suits a portrait screen. Any exception
         * releases whatever was opened.
         */
        public void startCamera() {
            stopCamera();
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera = Camera.open(i);
                        break;
                    }
                }
                if (camera != null) {
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(getSurfaceHolder());
                    camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopCamera();
            }
        }

        /**
         * Clears the field even when release throws, so the next startCamera always opens a fresh
         * camera.
         */
        public void stopCamera() {
            if (camera != null) {
                try {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            camera = null;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            startCamera();
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopCamera();
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            camera.addCallbackBuffer(data);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        /**
         * Releasing on hide frees the camera for other apps while the home screen is covered.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                startCamera();
            } else {
                stopCamera();
            }
        }

    }
}
