/*
 * Captures what another app shared through a send intent: the stream URIs, any extra text, the
 * declared type and a lower-cased resolved MIME type. Callers later add one ShareFileInfo per
 * processed file through addFile, set the size-limit values and mark the URIs as resolved. The
 * class is Parcelable, so the whole state can be passed in a Parcel. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package com.cynonex.wave.ucm.ui.chat.util.shareintent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分享数据：包括：类型、原始文件信息、复制到缓存文件夹后的文件信息
 */
public class ShareData implements Parcelable {

    /**
     * 分享类型
     */
    private String mType;
    /**
     * mime 类型
     */
    private String mMimeType;
    /**
     * 来源文件信息
     */
    private List<Uri> mUriList;
    /**
     * 复制到缓存区后的文件信息
     */
    private List<ShareFileInfo> mInfoList;
    /**
     * 分享文本内容
     */
    private String mShareText;
    /**
     * 单个文件大小上限的显示文本
     */
    private String mMaxFileSize;
    /**
     * 单个文件大小上限，单位：字节
     */
    private long mMaxFileBytes;
    /**
     * uri 是否已经解析转换为 FileInfo 文件信息
     */
    private boolean mDataResolved;

    public ShareData(Context context, Intent intent) {
        mInfoList = new ArrayList<>();

        String action = intent.getAction();
        // Only ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a list. Any other action reads a single
        // URI, and when none is present mUriList stays null, as in a text-only share.
        boolean isMultiple = Intent.ACTION_SEND_MULTIPLE.equals(action);
        if (isMultiple) {
            mUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } else {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                // Collections.singletonList is immutable, so adding to the list returned by
                // getUriList after a single-URI share throws UnsupportedOperationException.
                mUriList = Collections.singletonList(uri);
            }
        }

        mShareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        mType = intent.getType();

        // Resolved MIME type, lower-cased
        String realType = intent.resolveType(context);
        // resolveType can return null when no type can be determined, so mMimeType may be null.
        if (realType != null) {
            mMimeType = realType.toLowerCase();
        } else {
            mMimeType = null;
        }
    }

    /**
     * Leaves every field null, zero or false; getInfoList creates the file list on first use.
     */
    public ShareData() {
    }

    public String getShareText() {
        return mShareText;
    }

    public List<Uri> getUriList() {
        return mUriList;
    }

    public String getType() {
        return mType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public List<ShareFileInfo> getInfoList() {
        // The list is created lazily, so this getter never returns null, even after the empty
        // constructor or after unparcelling a null list.
        if (mInfoList == null) {
            mInfoList = new ArrayList<>();
        }
        return mInfoList;
    }

    public void addFile(ShareFileInfo info) {
        getInfoList().add(info);
    }

    public void setMaxFileSize(String maxFileSize) {
        mMaxFileSize = maxFileSize;
    }

    public String getMaxFileSize() {
        return mMaxFileSize;
    }

    public long getMaxFileBytes() {
        return mMaxFileBytes;
    }

    public void setMaxFileBytes(long maxFileBytes) {
        this.mMaxFileBytes = maxFileBytes;
    }

    public boolean isDataResolved() {
        return mDataResolved;
    }

    public void setDataResolved(boolean dataResolved) {
        this.mDataResolved = dataResolved;
    }

    /**
     * The reads must follow writeToParcel exactly: text, URIs, type, MIME type, file infos, size
     * text, byte limit, flag. Swapping any two steps shifts every later value.
     */
    protected ShareData(Parcel in) {
        mShareText = in.readString();
        mUriList = in.createTypedArrayList(Uri.CREATOR);
        mType = in.readString();
        mMimeType = in.readString();
        mInfoList = in.createTypedArrayList(ShareFileInfo.CREATOR);
        mMaxFileSize = in.readString();
        mMaxFileBytes = in.readLong();
        mDataResolved = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShareText);
        dest.writeTypedList(mUriList);
        dest.writeString(mType);
        dest.writeString(mMimeType);
        dest.writeTypedList(mInfoList);
        dest.writeString(mMaxFileSize);
        dest.writeLong(mMaxFileBytes);
        // The flag is stored as one byte, and the reader treats any nonzero byte as true.
        dest.writeByte(mDataResolved ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
