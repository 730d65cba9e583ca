package com.cynonex.wave.ucm.ui.schedule.entity;

/**
 * One entry of a date wheel: the label shown (e.g. a month name) and its numeric value.
 */
public class DateEntity {
    private String name;
    private int value;

    public DateEntity(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
