/*
 * Shows a bottom-anchored, background-dimming popup with a tip message and an OK button, tracking
 * the window per activity in a static map. newKnowPopup builds, shows and records the window.
 * Dismissing it fires OnDismissListenerImpl, which removes the activity's map entry and then
 * notifies the disband listener. removeKnowPopup lets callers close the window early, and clear()
 * drops every entry without dismissing any window.
 */
package com.cynonex.wave.ucm.ui.chat.factory;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.listener.OnChatGroupDisbandListener;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.BasePopupWindow;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KnowPopupFactory {
    public static final String TAG = KnowPopupFactory.class.getSimpleName();

    /**
     * Concurrent map because entries are added and dismissed from listener callbacks; strong
     * activity keys stay until the popup is dismissed or clear() is called.
     */
    private static final Map<Object, BasePopupWindow> windowMap = new ConcurrentHashMap<>();

    public static void newKnowPopup(Activity activity, String tip, OnChatGroupDisbandListener listener) {
        L.i(TAG, "newKnowPopup: activity " + activity);
        // A null activity returns before anything is built, so no popup appears and the listener
        // is never called.
        if (activity == null) return;
        BasePopupWindow knowPopupWindow = new BasePopupWindow(activity);
        View contentView = activity.findViewById(android.R.id.content);
        LayoutInflater inflater = activity.getLayoutInflater();
        View inflate = inflater.inflate(R.layout.dialog_chat_know, null);
        TextView tvTipMessage = inflate.findViewById(R.id.tv_tip_message);
        tvTipMessage.setText(tip);
        // Tapping anywhere on the content, not only OK, dismisses the popup.
        inflate.setOnClickListener(v -> knowPopupWindow.dismiss());
        inflate.findViewById(R.id.btn_ok).setOnClickListener(v -> knowPopupWindow.dismiss());
        knowPopupWindow.setContentView(inflate);
        knowPopupWindow.setBackgroundAlpha(activity, 0.5f);
        knowPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        knowPopupWindow.setOnDismissListener(new OnDismissListenerImpl(activity, listener));
        // put replaces any window already stored for this activity; that earlier window stays on
        // screen but is no longer tracked here.
        windowMap.put(activity, knowPopupWindow);
    }

    /**
     * Removes the map entry for the activity and dismisses its window.
     */
    public static void removeKnowPopup(Activity activity) {
        if (activity != null && windowMap.containsKey(activity)) {
            BasePopupWindow popupWindow = windowMap.remove(activity);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    public static void clear() {
        windowMap.clear();
    }

    static class OnDismissListenerImpl implements PopupWindow.OnDismissListener {

        /**
         * Weak references let the activity and listener be collected; if either is gone at
         * dismissal, its step is skipped.
         */
        WeakReference<Activity> reference;
        WeakReference<OnChatGroupDisbandListener> listenerWeakReference;

        public OnDismissListenerImpl(Activity activity, OnChatGroupDisbandListener listener) {
            this.reference = new WeakReference<>(activity);
            this.listenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        public void onDismiss() {
            if (reference != null && reference.get() != null) {
                // Re-enters removeKnowPopup, which removes the entry and calls dismiss on the same
                // window again.
                removeKnowPopup(reference.get());
            }
            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                listenerWeakReference.get().onGroupDisband();
            }
        }
    }
}
