/*
 * Holds one item shown in a share preview: an int item type, a file path, a file name, the file
 * size as display text, and an icon resource id. Values go in through `Builder`, and `builder()`
 * copies an item back into a builder so an edited copy can be made. Nothing is validated, so unset
 * strings stay null and unset ints stay 0.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class ChatSharePreviewData {
    /**
     * A plain int whose meaning belongs to the callers. No check limits its range.
     */
    private int mItemType;

    private String mFilePath;
    private String mFileName;
    /**
     * The size is stored as text, so this class does no formatting or arithmetic on it.
     */
    private String mFileSize;
    /**
     * An int resource id. It is 0 when the builder never set it.
     */
    private int mIconRes;

    /**
     * Copies the five builder fields through the setters without any checks.
     */
    private ChatSharePreviewData(Builder builder) {
        setItemType(builder.mItemType);
        setFilePath(builder.mFilePath);
        setFileName(builder.mFileName);
        setFileSize(builder.mFileSize);
        setIconRes(builder.mIconRes);

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        mFileSize = fileSize;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    /**
     * Copies all five fields into a new builder, so changes made to that builder do not reach this
     * item.
     */
    public Builder builder() {
        Builder builder = new Builder();

        builder.mItemType = getItemType();
        builder.mFilePath = getFilePath();
        builder.mFileName = getFileName();
        builder.mFileSize = getFileSize();
        builder.mIconRes = getIconRes();

        return builder;
    }

    /**
     * The private constructor limits creation to `newBuilder()` and `builder()`.
     */
    public static final class Builder {
        private int mItemType;
        private String mFilePath;
        private String mFileName;
        private String mFileSize;
        private int mIconRes;


        private Builder() {
        }

        public Builder itemType(int itemType) {
            mItemType = itemType;
            return this;
        }

        public Builder filePath(String filePath) {
            mFilePath = filePath;
            return this;
        }

        public Builder fileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public Builder fileSize(String fileSize) {
            mFileSize = fileSize;
            return this;
        }

        public Builder iconRes(int iconRes) {
            mIconRes = iconRes;
            return this;
        }

        /**
         * Each call returns a new item built from the builder's current values.
         */
        public ChatSharePreviewData build() {
            return new ChatSharePreviewData(this);
        }
    }
}
