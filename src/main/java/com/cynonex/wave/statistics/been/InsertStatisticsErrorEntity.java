package com.cynonex.wave.statistics.been;

/**
 * A statistics value that could not be written yet, kept to be written again later.
 */
public class InsertStatisticsErrorEntity {

    private final String mode;
    private final String key;
    private String value;

    public InsertStatisticsErrorEntity(String mode, String key, String value) {
        this.mode = mode;
        this.key = key;
        this.value = value;
    }

    public String getMode() {
        return mode;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
