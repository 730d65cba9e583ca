package com.cynonex.wave.ucm.ui.schedule.entity;

/**
 * A custom repeat interval of a cycled meeting, e.g. every 3 days or every 2 weeks; the unit
 * comes from the conference cycle.
 */
public class CustomCycle {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
