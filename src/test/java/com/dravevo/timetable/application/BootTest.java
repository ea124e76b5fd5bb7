/*
 * Checks that exactly one periodic job for ElephantService is pending after the app starts, after
 * a boot broadcast and after the job itself runs. cancelAll empties the scheduler before the
 * second and third checks, so the job found each time must have been scheduled again by that step.
 */
package com.dravevo.timetable.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    private void assertOneJobForElephantService() {
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(ElephantService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
    }

    @Test
    public void startBootAndTheJobItselfLeaveTheJobScheduled() {
        assertTrue(app instanceof TableApp);
        assertOneJobForElephantService();

        scheduler.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the queued broadcast reaches its receivers before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertOneJobForElephantService();

        scheduler.cancelAll();
        // onStartJob returns false, which tells JobScheduler that no work goes on after the call.
        assertFalse(Robolectric.setupService(ElephantService.class).onStartJob(null));
        assertOneJobForElephantService();
    }
}
