package com.dravevo.timetable.application;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class TableApp extends Application {
	/** One fixed id, so scheduling again replaces the job instead of adding one. */
	private static final int JOB_ID = 1;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// This runs on every process start. The fixed JOB_ID keeps that to one scheduled job.
		scheduleJob();
	}//method

	/**
	 * Schedules ElephantService as a periodic job.
	 */
	public void scheduleJob()
	{
		JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, ElephantService.class))
				.setPeriodic(JobInfo.getMinPeriodMillis())
				.build();
		JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
		scheduler.schedule(job);
	}//method

}//class
