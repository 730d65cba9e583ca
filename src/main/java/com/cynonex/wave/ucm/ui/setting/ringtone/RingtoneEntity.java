package com.cynonex.wave.ucm.ui.setting.ringtone;

/**
 * One row of the ringtone list: the raw resource that plays it (-1 for the system ringtone, -2
 * for a custom one), the sign stored as the chosen ringtone, and the shown name.
 */
public class RingtoneEntity {
    private final int file;
    private final int sign;
    private final String name;

    public RingtoneEntity(int file, int sign, String name) {
        this.file = file;
        this.sign = sign;
        this.name = name;
    }

    public int getFile() {
        return file;
    }

    public int getSign() {
        return sign;
    }

    public String getName() {
        return name;
    }
}
