/*
 * Supplies Glide with a contact avatar as a PNG byte stream. loadData gets a bitmap from
 * getBitmapFromDb, which tries two sources in turn. First comes the photo blob of the contacts
 * data row whose id is the model's photoId. If that yields nothing, it decodes whatever the
 * model's uri string opens to. The bitmap is then re-encoded as PNG in memory and handed to the
 * callback, or a failure naming the uri and photoId is reported. All work completes inside
 * loadData, so cancel and cleanup have nothing to stop or release.
 */
package com.cynonex.chat.util.glide.phoneaccountavatar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.cynonex.chat.util.CloseableUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 联系人头像加载器,加载类型{@link InputStream}
 * 可以加载同一联系人的image数据
 */
public class PhoneAccountAvatarFetcher implements DataFetcher<InputStream> {

    private final Context mContext;
    private final PhoneAccountAvatarModel mModel;

    private final int mWidth;
    private final int mHeight;

    public PhoneAccountAvatarFetcher(Context context, PhoneAccountAvatarModel model,
                                     int width, int height) {
        this.mContext = context;
        this.mModel = model;

        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        // Runs synchronously within this call and blocks until both sources have been tried.
        Bitmap bitmap = getBitmapFromDb(mContext,
                mModel.getUri(),
                mModel.getPhotoId());
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 does not change the bytes. The whole
            // encoded image is held in the byte array before it is wrapped as a stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            callback.onDataReady(new ByteArrayInputStream(baos.toByteArray()));
            CloseableUtils.close(baos);
        } else {
            // Reached when both sources failed or were skipped, for example photoId 0 together
            // with an empty uri, or a blob and a stream that would not decode.
            callback.onLoadFailed(new IOException("Can't load bitmap: uri=" + mModel.getUri()
                    + ", photoId=" + mModel.getPhotoId()));
        }
    }

    /**
     * 获取联系人头像
     *
     * @return 联系人头像, 可能为null
     */
    public static Bitmap getBitmapFromDb(Context context, String uri, long photoId) {
        // Never throws: every exception, including a missing stream for the uri, is caught and
        // swallowed, so a null return is the only failure signal.
        Bitmap bitmap = null;
        try {
            if (photoId > 0) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                            new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                    // An empty cursor or a null or zero-length blob leaves bitmap null, so the uri
                    // fallback below still runs.
                    if (cursor != null && cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);
                        if (data != null && data.length > 0) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Also taken when the blob existed but decodeByteArray could not decode it and
            // returned null.
            if (bitmap == null) {
                if (!TextUtils.isEmpty(uri)) {
                    InputStream is = null;
                    try {
                        is = context.getContentResolver().openInputStream(Uri.parse(uri));
                        // decodeStream returns null for data it cannot decode, which again ends in
                        // a null result.
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (FileNotFoundException ignored) {
                    } finally {
                        if (is != null) {
                            CloseableUtils.close(is);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    @Override
    public void cleanup() {
        // We don't have anything to clean up, so return.
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the bytes come from the device rather than a remote source.
        return DataSource.LOCAL;
    }
}
