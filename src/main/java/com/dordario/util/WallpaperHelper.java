/*
 * Checks whether a package supplies the current live wallpaper, clears this app's wallpaper before
 * it is set again, and shows a toast once setting succeeds.
 */
package com.dordario.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

import java.io.IOException;

public class WallpaperHelper {

    public static boolean isLiveWallpaperRunning(Context context, String packageName) {
        // getWallpaperInfo returns null for a static wallpaper, which counts as not running.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && packageName.equals(info.getPackageName());
    }

    /**
     * Clears this app's live wallpaper when it is the current one, so that setting it again starts
     * a fresh engine that reads the new video_path.
     */
    public static void prepareLiveWallpaper(Context context) {
        if (isLiveWallpaperRunning(context, context.getPackageName())) {
            try {
                WallpaperManager.getInstance(context).clear();
            } catch (IOException e) {
                // The IOException is only printed, and the method returns normally either way.
                e.printStackTrace();
            }
        }
    }

    public static void onLiveWallpaperSet(Context context) {
        ToastUtil.show(context, "设置成功");
    }
}
