/*
 * Carries string-keyed extra values for an event: Builder.put fills a map, build wraps it, and get
 * reads a value back cast to the caller's type.
 */
package com.cynonex.bus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MessageExtra implements Serializable {

    Map<String, Object> extra;

    private MessageExtra() {

    }

    private MessageExtra(Builder builder) {
        // Shares the builder's map instead of copying it, so later put calls on that builder show
        // up here.
        this.extra = builder.extra;
    }

    public static Builder newExtra() {
        return new Builder();
    }

    public <T> T get(String key, T defaultValue) {
        if (extra != null) {
            Object value = extra.get(key);
            if (value != null) {
                // Unchecked cast; a wrong T fails with ClassCastException where the caller uses
                // the result.
                return (T) value;
            }
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return "MessageExtra" + extra;
    }

    public static class Builder {
        Map<String, Object> extra = new HashMap<>();

        public <T> Builder put(String key, T value) {
            extra.put(key, value);
            return this;
        }

        public MessageExtra build() {
            return new MessageExtra(this);
        }
    }
}
