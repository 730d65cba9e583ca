/*
 * Stand-in for the Huawei HMS task type, which no registry here serves: the finished result of
 * an HMS stand-in call; listeners run at once on the caller's thread.
 */
package com.huawei.hmf.tasks;

public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
