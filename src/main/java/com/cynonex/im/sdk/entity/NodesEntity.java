package com.cynonex.im.sdk.entity;

import java.io.Serializable;
import java.util.List;

public class NodesEntity implements Serializable {
    private String text;
    private List<NodeEntity> nextNodes;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<NodeEntity> getNextNodes() {
        return nextNodes;
    }

    public void setNextNodes(List<NodeEntity> nextNodes) {
        this.nextNodes = nextNodes;
    }
}
