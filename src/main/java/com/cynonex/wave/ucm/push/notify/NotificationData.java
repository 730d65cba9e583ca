/*
 * Carries the text, ids, meeting flag, account and extra map for one chat notification. The fluent
 * Builder gathers the values, and build() passes them to the private constructor.
 * NotificationUtils, in the same package, reads the package-private fields directly.
 */
package com.cynonex.wave.ucm.push.notify;

import java.util.HashMap;
import java.util.Map;

public class NotificationData {
    CharSequence message;
    Map<String, Object> extra;
    boolean isMeeting;
    int notifyId;
    CharSequence title;
    int account;

    /**
     * Copies the builder's references, so the extra map is shared with the builder rather than
     * duplicated: later extra() calls on that builder also change this object.
     */
    private NotificationData(Builder builder) {
        message = builder.message;
        extra = builder.extra;
        isMeeting = builder.isMeeting;
        notifyId = builder.notifyId;
        title = builder.title;
        account = builder.account;
    }

    /**
     * Returns defaultValue when there is no map or the key maps to null. Otherwise the stored
     * object is cast unchecked, so a type mismatch only fails where the caller uses the result,
     * for example an Integer read into a long.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key, T defaultValue) {
        if (extra != null) {
            Object value = extra.get(key);
            if (value != null) {
                return (T) value;
            }
        }
        return defaultValue;
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {
        CharSequence message;
        /**
         * Starts empty and is never replaced, so each extra() call merges into it and later keys
         * overwrite earlier ones; passing null to extra() fails inside putAll.
         */
        Map<String, Object> extra = new HashMap<>();
        boolean isMeeting;
        int notifyId;
        CharSequence title;
        int account;

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder isMeeting(boolean isMeeting) {
            this.isMeeting = isMeeting;
            return this;
        }

        public Builder notifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder account(int account) {
            this.account = account;
            return this;
        }
        public Builder extra(Map<String, Object> extra) {
            this.extra.putAll(extra);
            return this;
        }

        public NotificationData build(){
            return new NotificationData(this);
        }
    }
}
