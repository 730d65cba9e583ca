/*
 * Resolves a shared Uri to a file system path. A file: Uri gives its own path. A content: Uri from
 * a documents provider is read by authority: primary external storage documents are mapped onto
 * the external storage directory, and media documents are looked up by row id in a MediaStore
 * table chosen by mediaUri. Any other content Uri goes straight to dataColumn, the query step the
 * media branch also uses. Any exception along the way ends in null.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Finds the file behind a shared Uri, where the provider tells it.
 */
public class ShareIntentUtils {

    private static final String TAG = "ShareIntentUtils";

    /**
     * The file system path of a file: or content: Uri, or null when the provider does not give
     * one (the content is then copied through the resolver instead).
     */
    public static String getFilePath(Context context, Uri uri, String mimeType) {
        if (uri == null) {
            return null;
        }
        // A file: Uri's path is returned as it stands; the file is not checked to exist.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // An external storage document id has the form "volume:relative path". For
                    // example, "primary:Download/a.pdf" gives the external storage directory plus
                    // "/Download/a.pdf". An id naming any volume other than primary gives null.
                    String[] split = docId.split(":");
                    if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                }
                if ("com.android.providers.media.documents".equals(authority)) {
                    // A media document id has the form "type:row id". For example, "image:42"
                    // queries the Images table with _ID=42. An id with no colon gives null.
                    String[] split = docId.split(":");
                    if (split.length < 2) {
                        return null;
                    }
                    Uri contentUri = mediaUri(split[0], mimeType);
                    return dataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
                // Other document providers are not resolved, so the result is null.
                return null;
            }
            // A content Uri that is not a document Uri is queried directly, with no selection.
            return dataColumn(context, uri, null, null);
        } catch (Exception e) {
            L.w(TAG, "getFilePath: %s", e.toString());
            return null;
        }
    }

    /**
     * Picks the MediaStore table from the document type, then from the MIME type. The checks run
     * image, then video, then audio, and the type string is tested before the MIME type at each
     * step. So type "document" with MIME type "video/mp4" gives the Video table, while type
     * "image" with the same MIME type gives Images. Anything else falls back to the "external"
     * Files table.
     */
    private static Uri mediaUri(String type, String mimeType) {
        if ("image".equals(type) || (mimeType != null && mimeType.startsWith("image"))) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if ("video".equals(type) || (mimeType != null && mimeType.startsWith("video"))) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        if ("audio".equals(type) || (mimeType != null && mimeType.startsWith("audio"))) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * Queries only the DATA column and reads only the first row. The cursor is closed by
     * try-with-resources. A null cursor, no rows, a missing column or a failed query all give
     * null.
     */
    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // An empty DATA value counts as no path.
                    return TextUtils.isEmpty(path) ? null : path;
                }
            }
        } catch (Exception e) {
            L.w(TAG, "dataColumn: %s", e.toString());
        }
        return null;
    }
}
