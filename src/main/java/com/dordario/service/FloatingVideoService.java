/*
 * Keeps a FloatingVideoView above other apps, showing the stored transition video at the stored
 * alpha. Every start command rebuilds the view from preferences, and START_STICKY asks the system
 * to restart the service if it is killed. A CLEAR_TRANS broadcast or the static stopFloatingVideo
 * stops the service, and onDestroy then removes the view and unregisters the receiver.
 */
package com.dordario.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dordario.util.PrefsUtil;
import com.dordario.plue.VqsApplication;
import com.dordario.view.FloatingVideoView;

public class FloatingVideoService extends Service {

    private Context appContext;
    private FloatingVideoView overlayView;

    /**
     * Stops this service when the clear broadcast arrives, and onDestroy then removes the overlay.
     */
    private BroadcastReceiver clearTransReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dordario.plug.CLEAR_TRANS")) {
                FloatingVideoService.stopFloatingVideo();
            }
        }
    };

    /**
     * Static and based on VqsApplication.appContext, so it can be called without an instance, but
     * only after the application's onCreate has run.
     */
    public static void stopFloatingVideo() {
        VqsApplication.appContext.stopService(new Intent(VqsApplication.appContext, FloatingVideoService.class));
    }

    @SuppressLint("Range")
    public void showTransTheme() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dordario.plug.CLEAR_TRANS");
        registerReceiver(clearTransReceiver, filter);
        // Removes the previous view before adding a new one, so repeated starts keep a single
        // overlay.
        if (overlayView != null) {
            overlayView.removeFromWindow();
        }
        overlayView = new FloatingVideoView(FloatingVideoService.this);
        overlayView.addToWindow();
        overlayView.setAlpha(PrefsUtil.getFloat("video_trans_value"));
        overlayView.showTransition(PrefsUtil.getString("trans_theme_path"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = VqsApplication.appContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlayView != null) {
            overlayView.removeFromWindow();
        }
        if (clearTransReceiver != null) {
            unregisterReceiver(clearTransReceiver);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including the restart issued by MainActivity.finishSetup after the
        // settings change.
        showTransTheme();
        return START_STICKY;
    }
}
