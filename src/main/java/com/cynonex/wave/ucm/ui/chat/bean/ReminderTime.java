package com.cynonex.wave.ucm.ui.chat.bean;

import com.cynonex.wave.ucm.ui.schedule.widget.wheel.interfaces.IPickerViewData;

/**
 * One entry of the reminder time wheels: the text shown and the hour, minute or AM/PM value
 * behind it.
 */
public class ReminderTime implements IPickerViewData {

    private final String text;
    private final int value;

    public ReminderTime(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
