/*
 * Value object for one IPC participant's number. Equality and hash depend only on that number and
 * are null-safe through Objects, so list contains checks treat two entries with the same number as
 * duplicates.
 */
package com.garnelio.statistics;

import java.util.Objects;

public class MeetingIpcData {
    private String mNum;

    private MeetingIpcData(Builder builder) {
        setNum(builder.mNum);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getNum() {
        return mNum;
    }

    public void setNum(String num) {
        mNum = num;
    }

    /**
     * Distinct objects with the same number are equal, and two null numbers are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MeetingIpcData that = (MeetingIpcData) o;
        return Objects.equals(mNum, that.mNum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mNum);
    }

    /**
     * Returns a Builder pre-filled with this number.
     */
    public Builder builder() {
        return newBuilder()
                .num(getNum());
    }

    public static final class Builder {
        private String mNum;

        private Builder() {
        }

        public Builder num(String num) {
            mNum = num;
            return this;
        }

        public MeetingIpcData build() {
            return new MeetingIpcData(this);
        }
    }
}
