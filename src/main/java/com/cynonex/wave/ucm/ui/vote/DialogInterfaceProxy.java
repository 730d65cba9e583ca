/*
 * Wraps dialog cancel, dismiss and show listeners in proxies that reach the real listener only
 * through a weak reference. The dialog holds the proxy strongly but not the listener, so an object
 * such as a fragment can be garbage-collected while the dialog still exists. Once the listener is
 * collected, the proxy's callback does nothing. Each static proxy overload just builds the
 * matching wrapper class.
 */
package com.cynonex.wave.ucm.ui.vote;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;

import java.lang.ref.WeakReference;

public class DialogInterfaceProxy {

    public static OnCancelListener proxy(OnCancelListener target) {
        return new ProxyOnCancelListener(target);
    }

    public static OnDismissListener proxy(OnDismissListener target) {
        return new ProxyOnDismissListener(target);
    }

    public static OnShowListener proxy(OnShowListener target) {
        return new ProxyOnShowListener(target);
    }

    public static class ProxyOnShowListener implements OnShowListener {

        /**
         * get() returns null after the listener has been collected, or when null was wrapped.
         */
        private WeakReference<OnShowListener> mProxyRef;

        public ProxyOnShowListener(OnShowListener proxy) {
            this.mProxyRef = new WeakReference<>(proxy);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // The reference is read once into a local, so it cannot be cleared between the null
            // check and the call.
            OnShowListener proxy = mProxyRef.get();
            if (proxy != null) {
                proxy.onShow(dialog);
            }
        }
    }

    public static class ProxyOnDismissListener implements OnDismissListener {

        private WeakReference<OnDismissListener> mProxyRef;

        public ProxyOnDismissListener(OnDismissListener proxy) {
            this.mProxyRef = new WeakReference<>(proxy);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            OnDismissListener proxy = mProxyRef.get();
            if (proxy != null) {
                proxy.onDismiss(dialog);
            }
        }
    }

    public static class ProxyOnCancelListener implements OnCancelListener {

        private WeakReference<OnCancelListener> mProxyRef;

        public ProxyOnCancelListener(OnCancelListener proxy) {
            this.mProxyRef = new WeakReference<>(proxy);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            OnCancelListener proxy = mProxyRef.get();
            if (proxy != null) {
                proxy.onCancel(dialog);
            }
        }
    }
}
