/*
 * Base service that keeps a subclass's work running and restarts itself and a watchdog service.
 * Every start or bind goes through handleStart, which asks the subclass whether to stop, starts
 * the work if it is not running, and on the first start goes foreground and enables the watchdog
 * component. Destruction and task removal go through handleRemoved, which tells the subclass and,
 * once DaemonManager is initialized, restarts both services. The shared state is kept in
 * DaemonManager's static fields.
 */
package com.dordario.call.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {

    /**
     * Broadcasts only after DaemonManager.initialize has run, because appContext is unset before
     * then.
     */
    public static void cancelAlarm() {
        if (DaemonManager.enabled) {
            DaemonManager.appContext.sendBroadcast(new Intent("com.xdandroid.hellodaemon.CANCEL_JOB_ALARM_SUB"));
        }
    }

    protected boolean firstRun = true;
    /**
     * onBind always passes null as the second argument.
     */
    public abstract IBinder onBindWork(final Intent intent, final Void alwaysNull);
    public abstract Boolean shouldStopService(final Intent intent, final int flags, final int startId);
    public abstract void startWork(final Intent intent, final int flags, final int startId);
    public abstract void stopWork(final Intent intent, final int flags, final int startId);
    public abstract Boolean isWorkRunning(final Intent intent, final int flags, final int startId);
    public abstract void onServiceKilled(final Intent rootIntent);

    /**
     * A null from shouldStopService leaves the work untouched. True stops the work and cancels the
     * alarm, and false starts the work unless it is already running.
     */
    protected int handleStart(final Intent intent, final int flags, final int startId) {
        DaemonManager.keepAlive(WatchDogService.class);
        final Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null) {
            if (shouldStop) {
                stopAndCancel(intent, flags, startId);
            } else {
                startIfNotRunning(intent, flags, startId);
            }
        }
        if (firstRun) {
            firstRun = false;
            // On API 24 and lower the service goes foreground with notification id 1, the same id
            // WorkNotificationService uses. On 18 to 24 it then starts that helper, which calls
            // startForeground and stops itself.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                startForeground(1, new Notification());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    DaemonManager.startServiceSafely(new Intent(getApplication(), WorkNotificationService.class));
                }
            }
            final ComponentName component = new ComponentName(getPackageName(), WatchDogService.class.getName());
            // DONT_KILL_APP lets the watchdog component be enabled without stopping the running
            // process.
            getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

    void startIfNotRunning(Intent intent, int flags, int startId) {
        // shouldStopService is asked again here, so a subclass sees it called twice for each
        // start.
        final Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null && shouldStop) return;
        final Boolean isRunning = isWorkRunning(intent, flags, startId);
        if (isRunning != null && isRunning) return;
        startWork(intent, flags, startId);
    }

    void stopAndCancel(Intent intent, int flags, int startId) {
        stopWork(intent, flags, startId);
        cancelAlarm();
    }

    public static class WorkNotificationService extends Service {
        @Override
        public IBinder onBind(final Intent intent) {
            return null;
        }
        @Override
        public int onStartCommand(final Intent intent, final int flags, final int startId) {
            startForeground(1, new Notification());
            stopSelf();
            return START_STICKY;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A bind runs the same start logic, with flags and startId set to zero, before it returns
        // the subclass's binder.
        handleStart(intent, 0, 0);
        return onBindWork(intent, null);
    }

    @Override
    public void onDestroy() {
        // Destruction is handled like task removal, only with no root intent.
        handleRemoved(null);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return handleStart(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        handleRemoved(rootIntent);
    }

    protected void handleRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (DaemonManager.enabled) {
            DaemonManager.keepAlive(DaemonManager.serviceClass);
            DaemonManager.keepAlive(WatchDogService.class);
        }
    }
}
