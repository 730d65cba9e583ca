/*
 * Wraps a DocumentFile so that plain files, single document URIs and document tree URIs are
 * handled through one type. Most methods forward to the DocumentFile. The rest go through the
 * ContentResolver for streams, file descriptors and column queries. A size found by
 * cacheStreamSize is kept and then returned by length instead of the DocumentFile length.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WrapFile {

    private final DocumentFile mFile;
    private long mFileLen;

    /**
     * Set only by cacheStreamSize after a non-negative size and never cleared, so length keeps
     * returning that value even if the content changes later.
     */
    private boolean mCacheLen;

    private WrapFile(DocumentFile file) {
        this.mFile = file;
    }

    /**
     * Maps a null DocumentFile to null, so createFile and createDirectory pass a failed creation
     * on as null.
     */
    public static WrapFile warp(DocumentFile file) {
        if (file == null) return null;
        return new WrapFile(file);
    }

    public static WrapFile fromFile(File file) {
        DocumentFile documentFile = DocumentFile.fromFile(file);
        return new WrapFile(documentFile);
    }

    public static WrapFile fromSingleUri(Context context, Uri uri) {
        DocumentFile file = DocumentFile.fromSingleUri(context, uri);
        if (file == null) return null;

        return new WrapFile(file);
    }

    public static WrapFile fromTreeUri(Context context, Uri uri) {
        DocumentFile file = DocumentFile.fromTreeUri(context, uri);
        if (file == null) return null;

        return new WrapFile(file);
    }

    public WrapFile createFile(@NonNull String mimeType, @NonNull String displayName) {
        return warp(mFile.createFile(mimeType, displayName));
    }

    public WrapFile createDirectory(String displayName) {
        return warp(mFile.createDirectory(displayName));
    }

    public Uri getUri() {
        return mFile.getUri();
    }

    /**
     * Opens the URI through the ContentResolver with the given mode, such as "r" or "rw"; it
     * throws FileNotFoundException when the provider cannot open it.
     */
    public ParcelFileDescriptor openFileDescriptor(Context context, @NonNull String mode) throws FileNotFoundException {
        return context.getContentResolver().openFileDescriptor(getUri(), mode);
    }

    @Nullable
    public String getName() {
        return mFile.getName();
    }

    @Nullable
    public String getType() {
        return mFile.getType();
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public boolean isFile() {
        return mFile.isFile();
    }

    public boolean isVirtual() {
        return mFile.isVirtual();
    }


    public long lastModified() {
        return mFile.lastModified();
    }

    /**
     * A negative result, which is -1 from streamSize, leaves any earlier cached length in place.
     */
    public long cacheStreamSize(Context context) {
        long size = streamSize(context);
        if (size >= 0) {
            mCacheLen = true;
            mFileLen = size;
        }
        return size;
    }

    /**
     * 流的可读长度
     *
     * @param context
     */
    public long streamSize(Context context) {
        // The result is what the opened stream reports as available without blocking, which some
        // streams report as less than the full length. Any IOException, including
        // FileNotFoundException for a missing file, yields -1.
        try (InputStream is = context.getContentResolver().openInputStream(getUri())) {
            return is.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public long length() {
        if (mCacheLen) return mFileLen;
        return realLength();
    }

    public long realLength() {
        return mFile.length();
    }

    /**
     * 通过查询获得文件的大小
     */
    public long lengthByQuery(Context context) {
        // Returns 0 when the query gives no cursor, no rows or no SIZE column, so 0 cannot tell an
        // empty file from an unknown size. The cursor is closed on every path that obtains one.
        Cursor cursor = context.getContentResolver().query(getUri(), null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (columnIndex != -1) {
                long length = cursor.getLong(columnIndex);
                cursor.close();
                return length;
            }
        }

        cursor.close();
        return 0;
    }

    public String mimeTypeByQuery(Context context) {
        Cursor cursor = context.getContentResolver().query(getUri(), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Reads the "mime_type" column of the first row directly; the result is null when the
        // cursor, the row or the column is missing.
        int columnIndex = cursor.getColumnIndex("mime_type");
        if (columnIndex != -1) {
            String str = cursor.getString(columnIndex);
            cursor.close();
            return str;
        }

        cursor.close();
        return null;
    }

    public boolean canRead() {
        return mFile.canRead();
    }

    public boolean canWrite() {
        return mFile.canWrite();
    }

    public boolean delete() {
        return mFile.delete();
    }

    public boolean exists() {
        return mFile.exists();
    }

    public WrapFile[] listFiles() {
        // The result keeps the order and length of the DocumentFile listing, with every entry
        // wrapped.
        DocumentFile[] files = mFile.listFiles();
        WrapFile[] results = new WrapFile[files.length];
        for (int i = 0, filesLength = files.length; i < filesLength; i++) {
            DocumentFile file = files[i];
            results[i] = warp(file);
        }
        return results;
    }

    public boolean renameTo(String displayName) {
        return mFile.renameTo(displayName);
    }
}
