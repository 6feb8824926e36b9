/*
 * Shows or hides a floating incoming-call view in response to start intents, and saves a
 * show-call-video preference from broadcasts. Each start with an intent registers the preference
 * receiver and passes the number and operator to the view. It then adds the view and plays video
 * for "show", or removes the view for "hide". onDestroy removes the view and unregisters the
 * receiver if it was registered.
 */
package com.dordario.call.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.dordario.call.CallFloatView;
import com.dordario.util.PrefsUtil;

public class CallFloatService extends Service {


    private CallFloatView callFloatView;
    private boolean receiverRegistered;

    public CallFloatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The view is built once in onCreate, before any onStartCommand, so onStartCommand can use
        // it without a null check.
        callFloatView = new CallFloatView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != callFloatView) {
            callFloatView.removeFromWindow();
        }
        if (receiverRegistered) {
            unregisterReceiver(showCallReceiver);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and in that case nothing is registered or
        // shown.
        if (null != intent) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dordario.plug.IS_SHOW_CALL");
            registerReceiver(showCallReceiver, intentFilter);
            // The flag lets onDestroy unregister only a receiver that was actually registered.
            receiverRegistered = true;

            String action = intent.getStringExtra("action");
            String number = intent.getStringExtra("number");
            String path = intent.getStringExtra("video");
            String operator = intent.getStringExtra("operator");
            // Joining with "" turns a missing extra into the text "null" instead of passing null
            // to the view.
            callFloatView.setCallInfo("" + number, "" + operator);

            if ("show".equals(action)) {
                callFloatView.addToWindow();
                if (TextUtils.isEmpty(path)) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WallPaperVideo/video/frist.mp4";
                }
                callFloatView.playVideo();
            } else if ("hide".equals(action)) {
                callFloatView.removeFromWindow();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver showCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dordario.plug.IS_SHOW_CALL")) {
                // A broadcast without the extra defaults to false, which turns the stored
                // preference off.
                boolean isShowCall = intent.getBooleanExtra("is_show_call", false);
                PrefsUtil.putBoolean("is_show_call_video", isShowCall);
            }

        }
    };


}
