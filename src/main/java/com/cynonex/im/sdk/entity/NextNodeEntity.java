package com.cynonex.im.sdk.entity;

import java.io.Serializable;

public class NextNodeEntity implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
