/*
 * Describes one selectable time zone entry: display name, zone id, a section label for grouping, a
 * checked flag, the STD, DST and TZ strings, and a nested ValueBean carrying summer and winter
 * zone strings and a year value. The outer string getters return an empty string for null, while
 * ValueBean getters and getValue return stored values unchanged, including null. There is no
 * equals override, so two entries are equal only when they are the same object.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

/**
 * 时区实体
 */
public class TimeZoneEntity {
    /**
     * Display name, zone id and section can be set through the three-argument constructor; the
     * rest only through setters.
     */
    private String displayName;
    private String timeZoneId;
    /**
     * 是否选中
     */
    private boolean isChecked;
    /**
     * Section label; its getter gives an empty string when unset.
     */
    private String section;
    /**
     * May be null, since neither constructor sets it; callers of getValue must check.
     */
    private ValueBean value;

    /**
     * Kept under these names; each getter returns an empty string when unset.
     */
    private String STD;
    private String DST;
    private String TZ;

    /**
     * Leaves every field at its default, so string getters return empty strings and isChecked is
     * false until set.
     */
    public TimeZoneEntity() {
    }

    /**
     * Sets only the three given strings; the checked flag stays false and the value bean and STD,
     * DST and TZ stay null.
     */
    public TimeZoneEntity(String displayName, String timeZoneId, String section) {
        this.displayName = displayName;
        this.timeZoneId = timeZoneId;
        this.section = section;
    }

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTimeZoneId() {
        return timeZoneId == null ? "" : timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getSection() {
        return section == null ? "" : section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public String getSTD() {
        return STD == null ? "" : STD;
    }

    public void setSTD(String STD) {
        this.STD = STD;
    }

    public String getDST() {
        return DST == null ? "" : DST;
    }

    public void setDST(String DST) {
        this.DST = DST;
    }

    public String getTZ() {
        return TZ == null ? "" : TZ;
    }

    public void setTZ(String TZ) {
        this.TZ = TZ;
    }

    @Override
    public String toString() {
        // Prints raw fields, so unset strings appear as null here, not as the empty strings the
        // getters give.
        return "TimeZoneEntity{" +
                "displayName='" + displayName + '\'' +
                ", timeZoneId='" + timeZoneId + '\'' +
                ", section='" + section + '\'' +
                ", isChecked=" + isChecked +
                ", value=" + value +
                ", STD='" + STD + '\'' +
                ", DST='" + DST + '\'' +
                ", TZ='" + TZ + '\'' +
                '}';
    }

    /**
     * Nested holder whose getters return stored values unchanged, with no conversion or null
     * handling.
     */
    public static class ValueBean {
        private String summer_timezone;
        private String winter_timezone;
        /**
         * Typed as Object, so any value can be stored; callers must check its type before using
         * it.
         */
        private Object year;
        private String year_is_summer;

        public String getSummer_timezone() {
            return summer_timezone;
        }

        public void setSummer_timezone(String summer_timezone) {
            this.summer_timezone = summer_timezone;
        }

        public String getWinter_timezone() {
            return winter_timezone;
        }

        public void setWinter_timezone(String winter_timezone) {
            this.winter_timezone = winter_timezone;
        }

        public String getYear_is_summer() {
            return year_is_summer;
        }

        public void setYear_is_summer(String year_is_summer) {
            this.year_is_summer = year_is_summer;
        }

        public Object getYear() {
            return year;
        }

        public void setYear(Object year) {
            this.year = year;
        }

        @Override
        public String toString() {
            // Uses the value's own toString, so a null year prints as null.
            return "ValueBean{" +
                    "summer_timezone='" + summer_timezone + '\'' +
                    ", winter_timezone='" + winter_timezone + '\'' +
                    ", year=" + year +
                    ", year_is_summer='" + year_is_summer + '\'' +
                    '}';
        }
    }
}
