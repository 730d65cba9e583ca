/*
 * Runs one function off the main thread through ThreadManager and delivers its result to a
 * callback on the main thread; everything is configured through Builder, and the order is
 * newBuilder, setters, build, execute. The worker passes the result to handleMessage as a Message
 * obj. When the context is an AppCompatActivity, the task observes its lifecycle. On destroy it
 * unregisters, drops any pending result and nulls the handler and builder, so a result that
 * arrives later is discarded.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.lang.ref.WeakReference;

public class BackgroundTask<K, V> implements LifecycleObserver, Handler.Callback {

    public static final String TAG = "BackgroundTask";
    public static final int MESSAGE_POST = 101;

    private WeakReference<AppCompatActivity> mActivity;
    private Handler mHandler;

    private Builder<K,V> mBuilder;

    /**
     * Failures from checkActivity are caught here. With a null builder or context, mBuilder and
     * mHandler stay null and execute does nothing useful.
     */
    private BackgroundTask(Builder<K,V> builder) {
        try {
            checkActivity(builder);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "BackgroundTask: %s", e.toString());
        }
    }

    private void checkActivity(Builder<K,V> builder) throws NullPointerException{
        if(builder == null){
            throw new NullPointerException("the builder is null !!");
        }
        if(builder.context == null){
            throw new NullPointerException("the activity context is null !!");
        }
        // Other contexts are accepted but not observed, so their callback still runs after that
        // screen ends.
        if(builder.context instanceof  AppCompatActivity) {
            mActivity = new WeakReference<>((AppCompatActivity) builder.context);
            AppCompatActivity appCompatActivity = mActivity.get();
            if(appCompatActivity != null){
                appCompatActivity.getLifecycle().addObserver(this);
            }
        }
        mBuilder = builder;
        // Bound to the main looper, so onPostExecute runs on the main thread whichever thread
        // built the task.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void execute(){
        ThreadManager.execute(() -> {
            // Fields are read once into locals because onDestroy may null them on the main thread
            // while this runs; the null checks then apply to the values actually used.
            Builder<K,V> builder = mBuilder;
            if (builder != null && builder.taskRunnable != null) {
                V result = builder.taskRunnable.doInBackground(builder.taskParameter);
                Handler handler = mHandler;
                // A null handler means the owner was destroyed before the work finished, so the
                // result is dropped.
                if (handler != null) {
                    Message obtain = Message.obtain(handler);
                    obtain.what = MESSAGE_POST;
                    obtain.obj = result;
                    obtain.sendToTarget();
                } else {
                    L.e(TAG, "BackgroundTask: the handler is null !!");
                }
            }else {
                if(builder == null){
                    L.e(TAG, "BackgroundTask: the builder is null !!");
                    return;
                }
                L.e(TAG, "BackgroundTask: the taskRunnable is null !!");
            }
        });
    }
    @Override
    public boolean handleMessage ( Message msg){
        if (msg.what == MESSAGE_POST) {
            // Only execute sends MESSAGE_POST, and it always sets obj to a V result, which is why
            // this unchecked cast holds.
            V result = (V) msg.obj;
            if (mBuilder != null && mBuilder.taskCallback != null) {
                mBuilder.taskCallback.onPostExecute(result);
            }else {
                if(mBuilder == null){
                    L.e(TAG, "BackgroundTask: the builder is null !!");
                    return true;
                }
                L.e(TAG, "BackgroundTask: the taskCallback is null !!");
            }
        }
        // Returning true for every message stops the Handler from doing any further handling of
        // its own.
        return true;
    }

    /**
     * Runs on ON_DESTROY. After this, execute's worker sees a null handler and handleMessage sees
     * a null builder, so no callback reaches the destroyed screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        if (mActivity != null) {
            AppCompatActivity activity = mActivity.get();
            if (activity != null) {
                activity.getLifecycle().removeObserver(this);
            }
            mActivity.clear();
        }

        mHandler.removeMessages(MESSAGE_POST);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mBuilder = null;
    }

    public interface TaskRunnable<K, V> {
        V doInBackground(K parameter);
    }

    public interface TaskCallback<V> {
        void onPostExecute(V result);
    }

    public static <K,V> Builder<K,V> newBuilder(){
       return new Builder<>();
    }

    /**
     * Every setter is optional. A missing runnable is reported when execute runs, and a missing
     * callback only when the result arrives.
     */
    public static class Builder<K, V> {

        private Context context;
        private K taskParameter;
        private TaskRunnable<K, V> taskRunnable;
        private TaskCallback<V> taskCallback;

        public Builder<K, V> with(Context context) {
            this.context = context;
            return this;
        }

        public Builder<K, V> taskRunnable(TaskRunnable<K, V> taskRunnable) {
            this.taskRunnable = taskRunnable;
            return this;
        }

        public Builder<K, V> taskCallback(TaskCallback<V> taskCallback) {
            this.taskCallback = taskCallback;
            return this;
        }

        public Builder<K, V> taskParameter(K taskParameter) {
            this.taskParameter = taskParameter;
            return this;
        }

        public BackgroundTask<K, V> build() {
            return new BackgroundTask<>(this);
        }
    }


    /**
     * A holder for a code, a message and a value; getErrorMsg gives "" in place of null.
     */
    public static class TaskResult<T> {
        int errorCode;
        String errorMsg;
        T result;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMsg() {
            return errorMsg == null ? "" : errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            this.result = result;
        }
    }


}
