/*
 * Stand-in for the Huawei HMS task listener, which no registry here serves: gets the finished
 * task.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
