/*
 * Builds a multipart form upload in which each path becomes a part named file, with a content type
 * guessed from its file name, then wraps the body in ProgressRequestBody under the caller's tag.
 */
package com.cynonex.im.sdk.filetask.util;

import com.cynonex.im.sdk.filetask.manager.ProgressRequestBody;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBodyUtils {

    public static RequestBody getUploadBody(Object tag,List<String> filePaths) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // An empty path list makes build() throw IllegalStateException, since OkHttp requires at
        // least one part.
        for (String path : filePaths) {
            File file = new File(path);
            String contentType = MimeTypeUtils.getMimeType(file.getName());
            RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), file);
            builder.addFormDataPart("file", file.getName(), fileBody);
        }

        RequestBody requestBody = builder.build();
        return new ProgressRequestBody(tag,requestBody);
    }
}
