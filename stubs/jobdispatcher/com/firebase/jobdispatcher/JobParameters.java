/*
 * Stand-in for the job scheduling library's job parameters (not the real library): only the tag
 * of the job being run.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
