/*
 * Concrete form of the base listener, so it can be created without overriding either callback.
 */
package com.cynonex.base;

import android.content.Context;

public class BaseAbstractRequestListenerImpl<T> extends AbstractRequestListenerImpl<T>{

    public BaseAbstractRequestListenerImpl(Context context) {
        super(context);
    }
}
