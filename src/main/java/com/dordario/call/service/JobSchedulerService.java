/*
 * Job that keeps the work service alive through DaemonManager each time it runs, then reports
 * itself finished.
 */
package com.dordario.call.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		if (DaemonManager.enabled) DaemonManager.keepAlive(DaemonManager.serviceClass);
		// Returning false means no work goes on in the background and the job is done. false from
		// onStopJob asks for no reschedule.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		return false;
	}

}
