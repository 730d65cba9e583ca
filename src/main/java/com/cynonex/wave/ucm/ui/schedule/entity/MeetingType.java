/*
 * Holds a meeting type's display name, an optional id and a checked flag, with getters that turn a
 * null name or id into an empty string.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

public class MeetingType {
    /**
     * Display name of the meeting type
     */
    private String typeDisplayName;

    private String typeId;

    /**
     * Whether this type is checked
     */
    private boolean isChecked;

    /**
     * Leaves typeId null, so getTypeId returns an empty string, and isChecked starts false.
     */
    public MeetingType(String typeDisplayName) {
        this.typeDisplayName = typeDisplayName;
    }
    public MeetingType(String typeDisplayName,String typeId) {
        this.typeDisplayName = typeDisplayName;
        this.typeId = typeId;
    }

    public String getTypeDisplayName() {
        return typeDisplayName == null ? "" : typeDisplayName;
    }

    /**
     * Sets the display name of the meeting type
     */
    public void setTypeDisplayName(String typeName) {
        this.typeDisplayName = typeName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getTypeId() {
        return typeId == null ? "" : typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Prints the raw fields, so an unset typeId shows as null although getTypeId would give an
     * empty string; the display name is labelled type.
     */
    @Override
    public String toString() {
        return "MeetingType{" +
                "type='" + typeDisplayName + '\'' +
                ", typeId='" + typeId + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
