/*
 * Shows a bottom-anchored acknowledgement popup with a tip message over an activity's content
 * view. It records the popup in a static concurrent map keyed by the activity, so removeKnowPopup
 * and the dismiss listener can find it. Tapping the content or the OK button dismisses the popup,
 * and OnDismissListenerImpl then drops the map entry and calls the OnChatGroupDisbandListener. One
 * entry per activity is kept, so a second popup for the same activity replaces the first in the
 * map without dismissing it.
 */
package com.cynonex.chat.factory;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cynonex.chat.listener.OnChatGroupDisbandListener;
import com.cynonex.chat.ui.dialog.BasePopupWindow;
import com.cynonex.chat.util.L;
import com.cynonex.ucm.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KnowPopupFactory {
    public static final String TAG = KnowPopupFactory.class.getSimpleName();

    /**
     * Activities are held strongly as keys until their entry is removed or clear() runs.
     */
    private static final Map<Object, BasePopupWindow> windowMap = new ConcurrentHashMap<>();

    public static void newKnowPopup(Activity activity, @NonNull String tip, OnChatGroupDisbandListener listener) {
        L.i(TAG, "newKnowPopup: activity " + activity);

        // A null activity is logged, and then nothing is shown.
        if (activity == null) {
            return;
        }

        BasePopupWindow popupWindow = new BasePopupWindow(activity);
        View rootView = activity.findViewById(android.R.id.content);

        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_chat_know, null);

        TextView tipMessage = contentView.findViewById(R.id.tv_tip_message);
        tipMessage.setText(tip);

        // A tap anywhere on the content closes the popup the same way the OK button does.
        contentView.setOnClickListener(v -> popupWindow.dismiss());

        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> popupWindow.dismiss());

        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundAlpha(activity, 0.5f);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // The dismiss listener holds the activity and the callback only through weak references.
        popupWindow.setOnDismissListener(new OnDismissListenerImpl(activity, listener));
        windowMap.put(activity, popupWindow);
    }

    /**
     * Dismisses the popup stored for this activity, if there is one. The entry is removed from the map.
     */
    public static void removeKnowPopup(Activity activity) {
        if (activity != null && windowMap.containsKey(activity)) {
            // remove can return null if another thread took the entry after containsKey, hence the
            // null check.
            BasePopupWindow popupWindow = windowMap.remove(activity);
            if (popupWindow != null) {
                // If dismissing fires the listener set in newKnowPopup, its call back into this
                // method finds no entry and does nothing.
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Drops all entries without dismissing any popup that is still showing.
     */
    public static void clear() {
        windowMap.clear();
    }

    /**
     * If the activity or callback has already been collected, its step is skipped instead of being
     * kept alive by the popup.
     */
    static class OnDismissListenerImpl implements PopupWindow.OnDismissListener {
        WeakReference<Activity> reference;
        WeakReference<OnChatGroupDisbandListener> listenerWeakReference;

        public OnDismissListenerImpl(@NonNull Activity activity, OnChatGroupDisbandListener listener) {
            reference = new WeakReference<>(activity);
            listenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        public void onDismiss() {
            if (reference != null && reference.get() != null) {
                // Removing the entry here keeps the map from holding popups that the user closed.
                removeKnowPopup(reference.get());
            }

            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                // Runs on every dismissal, whether by tap, by the OK button or through
                // removeKnowPopup.
                listenerWeakReference.get().onGroupDisband();
            }
        }
    }
}
