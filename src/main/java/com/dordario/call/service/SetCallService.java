/*
 * Work service that listens for outgoing calls and phone-state changes by registering a
 * CallReceiver while its work runs. The base class's start logic decides when to register, and
 * unregistering happens in stopWork.
 */
package com.dordario.call.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dordario.util.LogUtil;
import com.dordario.call.CallReceiver;

public class SetCallService extends AbsWorkService {
    private static final String TAG = SetCallService.class.getSimpleName();
    private CallReceiver callReceiver;
    public static boolean running = false;

    @Override
    public IBinder onBindWork(Intent intent, Void alwaysNull) {
        LogUtil.log(TAG, "---onBind");
        return null;
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        LogUtil.log(TAG, "---shouldStopService");
        // Always returns false after resetting running, so handleStart always moves on to start
        // the work if it is not already running.
        running = false;
        return running;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        callReceiver = new CallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // Called only when isWorkRunning is false, so one receiver is registered at a time.
        registerReceiver(callReceiver, intentFilter);
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        LogUtil.log(TAG, "---stopWork");
        // The null check and the reset make a repeated stopWork do nothing.
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            callReceiver = null;
        }
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        LogUtil.log(TAG, "---isWorkRunning");
        // Running is judged by whether a receiver is held, not by the static running flag.
        return callReceiver != null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        LogUtil.log(TAG, "---onServiceKilled");
    }

}
