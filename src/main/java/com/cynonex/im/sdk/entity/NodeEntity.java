package com.cynonex.im.sdk.entity;

import java.io.Serializable;

/**
 * One menu entry of a robot (IVR-like) message.
 */
public class NodeEntity implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
