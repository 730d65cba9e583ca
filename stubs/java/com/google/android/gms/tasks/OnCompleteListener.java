/*
 * Stand-in for the Google Play services task listener, which no registry here serves: gets the
 * finished task.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
