/*
 * Models one block of rich content as a Gson-mapped, Serializable bean that holds a list of
 * Element items plus int layout values for indent, blockquote and order number. The getters for
 * the type, style and element list never return null. When deserialization left those fields
 * unset, they return the fixed defaults text-line, bullet and an empty list.
 */
package com.cynonex.im.sdk.entity.rich;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Block implements Serializable {

    /**
     * defaults to text-line when absent
     */
    @SerializedName("type")
    String blockType;

    String style;

    List<Element> elements;

    int indent;

    int blockquote;

    int orderNumber;

    public String getBlockType() {
        if (blockType == null) {
            return "text-line";
        }
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getStyle() {
        if (style == null) {
            return "bullet";
        }
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * With no list set, each call returns a new empty list that is not stored. Items added to that
     * list do not reach this block, so use setElements to attach children.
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

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * This is the only constructor and it takes the blockquote level. Every other field keeps its
     * Java default, null or zero, until a setter assigns it.
     */
    public Block(int blockquote) {
        this.blockquote = blockquote;
    }

    public int getBlockquote() {
        return blockquote;
    }

    public void setBlockquote(int blockquote) {
        this.blockquote = blockquote;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Prints the raw blockType, style, elements, blockquote and indent fields. Unset values
     * therefore show as null rather than the defaults the getters substitute.
     */
    @Override
    public String toString() {
        return "Block{" +
                "blockType='" + blockType + '\'' +
                ", style='" + style + '\'' +
                ", elements=" + elements +
                ", blockquote=" + blockquote +
                ", indent=" + indent +
                '}';
    }
}
