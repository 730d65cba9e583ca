package com.cynonex.im.sdk.entity;

/**
 * Push payload wrapping an IM history message.
 */
public class DataEntity {
    private Object im;

    public Object getIm() {
        return im;
    }

    public void setIm(Object im) {
        this.im = im;
    }
}
