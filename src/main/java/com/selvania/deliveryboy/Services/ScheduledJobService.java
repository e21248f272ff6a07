package com.selvania.deliveryboy.Services;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Runs as a job that finishes at once and asks to be scheduled again.
 */
public class ScheduledJobService extends JobService {

    private static final String TAG = ScheduledJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters job) {

        completeJob(job);

        // Returning true means the job is still open, so jobFinished must be called. It is called
        // in completeJob.
        return true;
    }

    public void completeJob(JobParameters jobParameters) {
        try {
            //do job here
            Log.d(TAG, "completeJob: jobStarted");

        } finally {
            //work is done, ask for the job to be rescheduled
            jobFinished(jobParameters, true);
        }
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        //do not retry the job
        return false;
    }

}
