/*
 * Runs keyword searches through SearchTask and forwards only the newest task's result. Each search
 * call builds a fresh task, passes on the prepare callback, starts it and stores it in
 * mRunningTask; a result from any task that is no longer the running one is dropped. An empty or
 * null keyword skips the task and reports an empty Result at once. cancel flags the running task,
 * and destroy drops the task and both callbacks.
 */
package com.cynonex.wave.ucm.ui.chat.search;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.chat.util.L;

public class SearchComponent {

    SearchTask mRunningTask;

    Context mContext;

    SearchTask.OnPrepareCallback onPrepareCallback;

    SearchTask.OnResultCallback onResultCallback;


    public static final String TAG = "SearchComponent";

    public SearchComponent(Context context) {
        mContext = context;
    }

    public SearchComponent setOnPrepareCallback(SearchTask.OnPrepareCallback onPrepareCallback) {
        this.onPrepareCallback = onPrepareCallback;
        return this;
    }

    public SearchComponent setOnResultCallback(SearchTask.OnResultCallback onResultCallback) {
        this.onResultCallback = onResultCallback;
        return this;
    }

    public void search(String keyword) {
        // Uses a rule built with the builder's defaults.
        search(keyword, SearchRule.newBuilder().build());
    }

    public void search(String keyword, SearchRule rule) {
        if (TextUtils.isEmpty(keyword)) {
            L.d(TAG, "search: keyword is empty");
            onResultCallback(new Result());
            return;
        }

        SearchTask searchTask = new SearchTask(mContext)
                .setOnPrepareCallback(onPrepareCallback)
                .setOnInnerResultCallback((task, result) -> {
                    // Compares against the newest task, so results of superseded searches are
                    // discarded.
                    if (mRunningTask.equals(task)) {
                        onResultCallback(result);
                    }
                });
        searchTask.search(keyword, rule);
        mRunningTask = searchTask;
    }

    private void onResultCallback(Result result) {
        if (onResultCallback != null) {
            onResultCallback.onResult(result);
        }
    }

    public void cancel() {
        if (mRunningTask != null) {
            mRunningTask.setCanceled(true);
        }
    }

    public void destroy() {
        mRunningTask = null;
        onPrepareCallback = null;
        onResultCallback = null;
    }
}
