/*
 * Value object for one date-format row: a DateFormatType code, a display name and whether it is
 * the current choice. Instances come from the Builder, whose values the private constructor copies
 * in through the setters. builder() goes the other way, seeding a Builder from an existing object
 * so one field can change while the rest carry over. Fields stay mutable through the setters after
 * building.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

public class DateFormatData {

    /**
     * One of the DateFormatType codes.
     */
    private int mType;
    private String mName;
    /**
     * True for the row matching the stored format; drives the check mark.
     */
    private boolean mChecked;

    private DateFormatData(Builder builder) {
        setType(builder.mType);
        setName(builder.mName);
        setChecked(builder.mChecked);
    }


    /**
     * Returns a new Builder.
     *
     * @return a Builder object.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    /**
     * Returns a Builder with existing field values set, as a way to "modify"
     * one field of an already built object.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mType = this.getType();
        builder.mName = this.getName();
        builder.mChecked = this.isChecked();
        return builder;
    }


    /**
     * Unset fields default to 0, null and false, so building without a type() call gives type 0,
     * which equals YYYY_MM_DD.
     */
    public static final class Builder {
        private int mType;
        private String mName;
        private boolean mChecked;

        private Builder() {
        }


        public Builder type(int type) {
            this.mType = type;
            return this;
        }

        public Builder name(String name) {
            this.mName = name;
            return this;
        }

        public Builder checked(boolean check) {
            this.mChecked = check;
            return this;
        }


        public DateFormatData build() {
            // Each call creates a new object, so one builder can produce several instances.
            return new DateFormatData(this);
        }
    }
}
