/*
 * Stand-in for the Google Play services failure listener, which no registry here serves: gets
 * the exception of a failed task.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
