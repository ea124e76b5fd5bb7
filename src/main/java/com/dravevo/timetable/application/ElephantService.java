package com.dravevo.timetable.application;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class ElephantService extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            TableApp app = (TableApp) getApplicationContext();
            app.a();
        } catch (Exception e) {}

        // True means the job counts as running until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to reschedule.
        return false;
    }
}
