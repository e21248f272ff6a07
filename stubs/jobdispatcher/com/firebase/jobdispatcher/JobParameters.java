/*
 * Stand-in for the job scheduling library's job parameters (not the real library): the job being
 * run.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
