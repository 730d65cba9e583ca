/*
 * Runs the avatar picture flow across activity results: a gallery pick or a camera shot is sent to
 * the system crop activity, and the crop result is copied into an output file that is handed to a
 * listener. A gallery pick is copied to a temp file off the main thread through BackgroundTask,
 * checked by MD5 against its source, converted from HEIF to JPEG when possible and exposed through
 * the app's FileProvider. The crop activity is started with startActivityForResult and
 * FileUtil.CROP_PICTURE_CODE, so the caller's result handling must pass that result back to
 * handleCropPicture. One UCMLoading instance is shown while the crop result is copied.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MediaFileUtil;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.List;

public class AvatarChooseHandler {
    private static final String TAG = "ChoosePictureHandler";
    /**
     * Created on first use with that call's activity and reused afterwards.
     */
    private UCMLoading mLoading;

    public void handleCropPicture(Activity activity, Intent data, File tempPictureFile, File outputFile, OnCropPictureListener listener) {
        if (activity == null) {
            L.d(TAG, "handleCropPicture: activity is null");
            return;
        }
        if (data == null || outputFile == null) {
            L.d(TAG, "handleCropPicture: data or outputFile is null");
            return;
        }
        // The loading dialog is dismissed in the result callback whether or not the copy
        // succeeded.
        showLoading(activity);
        // The runnable's Boolean from handleCropPictureUri is what the callback receives as
        // result.
        new BackgroundTask.Builder<Intent, Boolean>()
                .with(activity)
                .taskParameter(data)
                .taskRunnable(intent -> handleCropPictureUri(activity, intent, tempPictureFile, outputFile))
                .taskCallback(result -> handleCropPictureUriResult(activity, result, outputFile, listener))
                .build().execute();
    }

    private boolean handleCropPictureUri(Activity activity, Intent data, File tempPictureFile, File outputFile) {
        boolean copySuccess = false;
        if (data == null) {
            L.d(TAG, "handleCropPicture: intent or uri is null");
            return false;
        }
        Uri uri = data.getData();
        // The crop activity may return a URI in the result data; when it is absent or its copy
        // fails, the temp picture file is copied instead.
        if (uri != null) {
            // uri copy
            copySuccess = FileUtil.copyUri(activity, uri, outputFile);
        }
        if (copySuccess) {
            // copy success, return
            return true;
        } else {
            L.d(TAG, "handleCropPictureUri: uri copy failed.");
            // copy failed, copy from the temp picture file and return the result
            return FileUtil.copyUri(activity, Uri.fromFile(tempPictureFile), outputFile);
        }
    }

    private void handleCropPictureUriResult(Activity activity, boolean copySuccess, File outputFile, OnCropPictureListener listener) {
        dismissLoading();
        // On failure the user sees a toast and the listener is not called.
        if (!copySuccess) {
            Toast.makeText(activity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
            L.d(TAG, "handleCropPictureUriResult: copy file failed.");
            return;
        }
        // The listener only ever receives an output file that exists and is a regular file.
        if (outputFile != null && outputFile.exists() && outputFile.isFile()) {
            if (listener != null) {
                listener.onCropPicture(outputFile);
            }
        } else {
            Toast.makeText(activity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
            L.d(TAG, "handleCropPictureUriResult: outputFile is not exists.");
        }
    }

    public void handleTakePicture(Activity activity, Uri uri, File outputFile) {
        if (activity == null) {
            L.d(TAG, "handleTakePicture: activity is null");
            return;
        }
        if (uri == null || outputFile == null) {
            L.d(TAG, "handleTakePicture: uri or outputFile is null");
            return;
        }
        // A camera URI goes straight to cropping, with no copy and no loading dialog.
        startCropPicture(activity, uri, outputFile);
    }

    public void handleChoosePicture(Activity activity, Intent data, File outputFile) {
        if (data == null || outputFile == null) {
            L.d(TAG, "handleChoosePicture: data or file is null");
            return;
        }
        // No loading dialog is shown on the gallery path; the callback gets null or a content URI
        // to crop.
        new BackgroundTask.Builder<Intent, Uri>()
                .with(activity)
                .taskParameter(data)
                .taskRunnable(intent -> handleChoosePictureUri(activity, intent))
                .taskCallback(result -> handleChoosePictureUriResult(activity, result, outputFile))
                .build().execute();
    }

    private Uri handleChoosePictureUri(Activity activity, Intent data) {
        if (data == null) {
            L.d(TAG, "handleChoosePictureUri: intent or data is null.");
            return null;
        }
        final Uri uri = data.getData();
        if (uri == null) {
            L.d(TAG, "handleChoosePictureUri: intent or data is null.");
            return null;
        }
        try {
            File tempFile = FileUtil.tempFile(activity, uri);
            // The copy's return value is not checked; a failed or partial copy shows up instead as
            // an MD5 mismatch against the source.
            FileUtil.copyUri(activity, uri, tempFile);
            boolean compare = MD5Util.compareMD5(activity, uri, tempFile);
            if (!compare) {
                L.d(TAG, "handleChoosePictureUri: file md5 compare failed.");
                return null;
            }
            // A null result means no conversion was made, so the temp copy is used as it is.
            File transformFile = MediaFileUtil.transformHeifToJpg(tempFile);
            File useFile = transformFile == null ? tempFile : transformFile;
            // The authority is the package name plus ".files"; a file outside that provider's
            // paths makes getUriForFile throw, which the catch below turns into null.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", useFile);
        } catch (Exception e) {
            e.printStackTrace();
            L.d(TAG, "handleChoosePictureUri: " + e.getMessage());
            return null;
        }
    }

    private void handleChoosePictureUriResult(Activity activity, Uri result, File outputFile) {
        if (result == null) {
            L.d(TAG, "handleChoosePictureUriResult: result is null");
            Toast.makeText(activity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
            return;
        }
        startCropPicture(activity, result, outputFile);
    }

    private void startCropPicture(Activity activity, Uri uri, File outputFile) {
        // Asks the crop activity for a square 1:1 crop scaled to 512 by 512 JPEG; return-data
        // false keeps the image out of the result intent so that it is written to EXTRA_OUTPUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("outputX", 512);
        intent.putExtra("outputY", 512);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        // Lets the crop activity read the source URI and write through the granted URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // From UPSIDE_DOWN_CAKE on, the output is a FileProvider content URI, and read and write
        // access is granted to every activity that resolves the crop intent; earlier versions use
        // a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Uri uriForFile = FileProvider.getUriForFile(activity, activity
                    .getPackageName() + ".files", outputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uriForFile,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        }
        // The result comes back to this activity with CROP_PICTURE_CODE.
        activity.startActivityForResult(intent, FileUtil.CROP_PICTURE_CODE);
    }

    private void showLoading(Context context) {
        if (mLoading == null) {
            mLoading = new UCMLoading(context, null, false, false);
        }
        mLoading.show();
    }

    private void dismissLoading() {
        // Only a dialog that is showing is dismissed, so a call without a prior showLoading does
        // nothing.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Called only with an output file that exists and is a regular file.
     */
    public interface OnCropPictureListener {
        void onCropPicture(File outputFile);
    }
}
