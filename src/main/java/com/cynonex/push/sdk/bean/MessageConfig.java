/*
 * Holds one int message type per push channel plus an "other" value, read back through getters.
 * Instances are made only through the nested Builder: callers get a Builder from builder(), chain
 * its setters, and call build(), which copies each Builder field into a new instance through the
 * private constructor.
 */
package com.cynonex.push.sdk.bean;

public class MessageConfig {
    /**
     * These fields are package-private and not final, so code in this package can read or change
     * them directly after build.
     */
    int fcmMessageType;
    int baiduMessageType;
    int xiaomiMessageType;
    int oppoMessageType;
    int vivoMessageType;
    int huaweiMessageType;
    int otherMessageType;

    /**
     * The constructor is private, so the Builder is the only way to create an instance; the ints
     * are copied, so later Builder changes don't affect this instance.
     */
    private MessageConfig(Builder builder) {
        this.fcmMessageType = builder.fcmMessageType;
        this.baiduMessageType = builder.baiduMessageType;
        this.xiaomiMessageType = builder.xiaomiMessageType;
        this.oppoMessageType = builder.oppoMessageType;
        this.vivoMessageType = builder.vivoMessageType;
        this.huaweiMessageType = builder.huaweiMessageType;
        this.otherMessageType = builder.otherMessageType;
    }

    public int getBaiduMessageType() {
        return baiduMessageType;
    }

    public int getXiaomiMessageType() {
        return xiaomiMessageType;
    }

    public int getOppoMessageType() {
        return oppoMessageType;
    }

    public int getVivoMessageType() {
        return vivoMessageType;
    }

    public int getHuaweiMessageType() {
        return huaweiMessageType;
    }

    public int getOtherMessageType() {
        return otherMessageType;
    }

    public int getFcmMessageType() {
        return fcmMessageType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every channel defaults to 0, which is what build yields for any setter never called.
         */
        private int fcmMessageType = 0;
        private int baiduMessageType = 0;
        private int xiaomiMessageType = 0;
        private int oppoMessageType = 0;
        private int vivoMessageType = 0;
        private int huaweiMessageType = 0;
        private int otherMessageType = 0;

        public Builder fcmMessageType(int fcmMessageType) {
            this.fcmMessageType = fcmMessageType;
            return this;
        }

        public Builder baiduMessageType(int baiduMessageType) {
            this.baiduMessageType = baiduMessageType;
            return this;
        }

        public Builder xiaomiMessageType(int xiaomiMessageType) {
            this.xiaomiMessageType = xiaomiMessageType;
            return this;
        }

        public Builder oppoMessageType(int oppoMessageType) {
            this.oppoMessageType = oppoMessageType;
            return this;
        }

        public Builder vivoMessageType(int vivoMessageType) {
            this.vivoMessageType = vivoMessageType;
            return this;
        }

        public Builder huaweiMessageType(int huaweiMessageType) {
            this.huaweiMessageType = huaweiMessageType;
            return this;
        }

        public Builder otherMessageType(int otherMessageType) {
            this.otherMessageType = otherMessageType;
            return this;
        }

        /**
         * Each call returns a new instance, so one Builder can be adjusted and built again for a
         * second config.
         */
        public MessageConfig build() {
            return new MessageConfig(this);
        }

    }
}
