/*
 * A dialog that passes every cancel, dismiss and show listener set on it through
 * DialogInterfaceProxy, so it holds only weak proxies of them.
 */
package com.cynonex.wave.ucm.ui.vote;

import android.app.Dialog;
import android.content.Context;

public class ProxyDialog extends Dialog {

    public ProxyDialog(Context context) {
        super(context);
    }

    public ProxyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ProxyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // A null listener still gets a proxy, so the dialog receives a non-null listener whose
        // callback does nothing.
        super.setOnCancelListener(DialogInterfaceProxy.proxy(listener));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(DialogInterfaceProxy.proxy(listener));
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(DialogInterfaceProxy.proxy(listener));
    }
}
