/*
 * Holds an ordered-list number together with three offsets, spanStart, start and end, each
 * readable and settable on its own.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

public class OrderNumber {
    int orderNumber;
    int spanStart;
    int start;
    int end;

    /**
     * Leaves all four fields at 0 until the setters are called.
     */
    public OrderNumber() {
    }

    /**
     * Arguments are taken in field order: number, span start, start, end.
     */
    public OrderNumber(int orderNumber, int spanStart, int start, int end) {
        this.orderNumber = orderNumber;
        this.spanStart = spanStart;
        this.start = start;
        this.end = end;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getSpanStart() {
        return spanStart;
    }

    public void setSpanStart(int spanStart) {
        this.spanStart = spanStart;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "OrderNumber{" +
                "orderNumber=" + orderNumber +
                ", spanStart=" + spanStart +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
