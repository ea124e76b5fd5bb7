package com.dravevo.timetable.application;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class ElephantService extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            TableApp app = (TableApp) getApplicationContext();
            app.scheduleJob();
        } catch (Exception e) {}

        // The work is done by now, so false tells the scheduler that the job has finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to reschedule.
        return false;
    }
}
