package com.cynonex.wave.ucm.ui.chat.manager;

import android.app.Activity;

import android.app.FragmentManager;

import com.cynonex.wave.ucm.ui.chat.bean.PromptMessage;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatLeaveSessionDialog;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Shows the prompts about group sessions that were disbanded or that the user was removed from,
 * one at a time, in the order they were queued.
 */
public class PromptManager {

    public static final String TAG = "PromptManager";

    private static volatile PromptManager instance;

    private final LinkedList<PromptMessage> mQueue = new LinkedList<>();

    private WeakReference<ChatLeaveSessionDialog> mShowing;

    private PromptMessage mShowingPrompt;

    private PromptManager() {
    }

    public static PromptManager newInstance() {
        if (instance == null) {
            synchronized (PromptManager.class) {
                if (instance == null) {
                    instance = new PromptManager();
                }
            }
        }
        return instance;
    }

    /**
     * A prompt for a session already queued replaces the queued one.
     */
    public synchronized void addQueue(PromptMessage promptMessage) {
        if (promptMessage == null) {
            return;
        }
        mQueue.removeIf(p -> p.getSessionId() == promptMessage.getSessionId());
        mQueue.add(promptMessage);
    }

    /**
     * Shows the next queued prompt over the activity unless one is already showing.
     */
    public synchronized void showPrompt(Activity activity) {
        if (activity == null || activity.isFinishing() || mQueue.isEmpty()) {
            return;
        }
        if (mShowingPrompt != null) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        final PromptMessage prompt = mQueue.poll();
        L.d(TAG, "showPrompt sessionId: %d, prompt: %d", prompt.getSessionId(), prompt.getPrompt());
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        ChatLeaveSessionDialog dialog = ChatLeaveSessionDialog.newInstance(prompt);
        dialog.setOnDialogDismissListener(() -> {
            synchronized (PromptManager.this) {
                mShowingPrompt = null;
                mShowing = null;
            }
            Activity a = activityRef.get();
            if (a != null) {
                showPrompt(a);
            }
        });
        dialog.setOnPositiveClickListener(p -> {
            // A prompt that cannot be cancelled stands over the session's own chat screen, which
            // has nothing left to show.
            Activity a = activityRef.get();
            if (a != null && !p.isCancel()) {
                a.finish();
            }
        });
        mShowingPrompt = prompt;
        mShowing = new WeakReference<>(dialog);
        dialog.show(fragmentManager, ChatLeaveSessionDialog.TAG);
    }

    /**
     * Session id of the prompt on screen, 0 when none is showing.
     */
    public synchronized long getPromptSessionId() {
        return mShowingPrompt == null ? 0 : mShowingPrompt.getSessionId();
    }

    public void dismiss() {
        ChatLeaveSessionDialog dialog;
        synchronized (this) {
            dialog = mShowing == null ? null : mShowing.get();
            mShowing = null;
            mShowingPrompt = null;
        }
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
