/*
 * Holds three string values for one file: a cache file name, an origin name and a file path.
 * Instances are created only through the nested fluent Builder, whose build() passes each builder
 * field through the matching setter. builder() goes the other way and returns a Builder pre-filled
 * from an existing instance, so an edited copy can be made. All fields stay mutable after
 * construction through the public setters.
 */
package com.cynonex.wave.ucm.ui.chat.util.shareintent;

public class FileNameInfo {
    private String mCacheFileName;
    private String mOriginName;
    private String mFilePath;

    /**
     * Any value the Builder never set arrives here as null.
     */
    private FileNameInfo(Builder builder) {
        setCacheFileName(builder.mCacheFileName);
        setOriginName(builder.mOriginName);
        setFilePath(builder.mFilePath);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCacheFileName() {
        return mCacheFileName;
    }

    public void setCacheFileName(String cacheFileName) {
        this.mCacheFileName = cacheFileName;
    }

    public String getOriginName() {
        return mOriginName;
    }

    public void setOriginName(String originName) {
        this.mOriginName = originName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    /**
     * Editing the returned builder leaves this instance unchanged until build() creates a new
     * object.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mCacheFileName = getCacheFileName();
        builder.mOriginName = getOriginName();
        builder.mFilePath = getFilePath();
        return builder;
    }

    public static final class Builder {
        private String mCacheFileName;
        private String mOriginName;
        private String mFilePath;

        private Builder() {
        }

        public Builder cacheFileName(String val) {
            mCacheFileName = val;
            return this;
        }

        public Builder originName(String val) {
            mOriginName = val;
            return this;
        }

        public Builder filePath(String val) {
            mFilePath = val;
            return this;
        }

        public FileNameInfo build() {
            return new FileNameInfo(this);
        }
    }

}
