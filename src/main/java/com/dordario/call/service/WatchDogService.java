/*
 * Keeps the work service coming back while DaemonManager.enabled is set. onCreate registers the
 * cancel receiver, and every onStartCommand schedules again. onDestroy unregisters the receiver
 * and then asks DaemonManager to restart both the work service and this service. START_STICKY lets
 * the system recreate the service after it is killed.
 */
package com.dordario.call.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

/**
 * While DaemonManager is enabled, schedules a periodic wake-up that restarts the work service: a
 * JobScheduler job from API 21, a repeating alarm below. The cancel broadcast sent by
 * AbsWorkService.cancelAlarm removes it and stops this service.
 */
public class WatchDogService extends Service {

    /**
     * Serves both as the job id and as the PendingIntent request code. Scheduling again with the
     * same id replaces the earlier job instead of adding a second one.
     */
    private static final int JOB_ID = 1;
    /**
     * Static, so a later instance's cancelJobAlarm can cancel an alarm set by an earlier instance
     * in the same process. It stays null on API 21 and above, where the job is used instead.
     */
    private static PendingIntent alarmIntent;

    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels before stopping, so no periodic wake-up is left pending once this service
            // ends.
            cancelJobAlarm();
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per instance here and unregistered in onDestroy, keeping the pair
        // balanced.
        registerReceiver(cancelReceiver, new IntentFilter("com.xdandroid.hellodaemon.CANCEL_JOB_ALARM_SUB"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When DaemonManager is disabled, a start schedules nothing but still returns
        // START_STICKY.
        if (DaemonManager.enabled) {
            scheduleJobAlarm();
        }
        return START_STICKY;
    }

    private void scheduleJobAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // DaemonManager.appContext must already be set, because ComponentName reads the
            // package name from it. setPeriodic uses the same interval as the alarm branch.
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(DaemonManager.appContext, JobSchedulerService.class))
                    .setPeriodic(DaemonManager.getIntervalMs())
                    .build();
            ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(job);
        } else {
            Intent work = new Intent(DaemonManager.appContext, DaemonManager.serviceClass);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code JOB_ID, so repeated
            // starts keep a single repeating alarm. The alarm first fires one interval from now
            // and then repeats every interval.
            alarmIntent = PendingIntent.getService(DaemonManager.appContext, JOB_ID, work, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + DaemonManager.getIntervalMs(), DaemonManager.getIntervalMs(), alarmIntent);
        }
    }

    private void cancelJobAlarm() {
        // Cancelling follows the same API split as scheduling. Below API 21 it does nothing if no
        // alarm was set in this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
        } else if (alarmIntent != null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
        }
    }

    /**
     * A Binder, not null, so that DaemonManager's connection is made.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the restart request runs.
        unregisterReceiver(cancelReceiver);
        keepAlive();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task triggers the same restart request as destruction.
        keepAlive();
    }

    private void keepAlive() {
        if (DaemonManager.enabled) {
            // Restarts the work service first and this watchdog second, and only while enabled, so
            // after disabling nothing comes back.
            DaemonManager.keepAlive(DaemonManager.serviceClass);
            DaemonManager.keepAlive(WatchDogService.class);
        }
    }
}
