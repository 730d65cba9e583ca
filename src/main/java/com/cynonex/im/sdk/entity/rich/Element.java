/*
 * Represents one inline piece of rich content, read from the JSON key type. It can nest further
 * Element children through its own elements list, which forms a tree under a Block. The getters
 * for type, text and children turn null into text, an empty string and an empty list. Style is
 * returned exactly as stored and may be null.
 */
package com.cynonex.im.sdk.entity.rich;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Element implements Serializable {

    @SerializedName("type")
    private String elementType;

    private String text;

    private Style style;

    private int indent;

    private List<Element> elements;

    public String getElementType() {
        if (elementType == null) {
            return "text";
        }
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getText() {
        if (text == null) {
            return "";
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * An empty list returned here is new on each call and detached from the field. Change children
     * only through setElements.
     */
    public List<Element> getElements() {
        if (elements == null) {
            return new ArrayList<>();
        }
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    @Override
    public String toString() {
        return "Element{" +
                "elementType='" + elementType + '\'' +
                ", text='" + text + '\'' +
                ", style=" + style +
                ", indent=" + indent +
                ", elements=" + elements +
                '}';
    }
}
