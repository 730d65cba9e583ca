/*
 * Turns the files picked in an intent into local copies: a ClipData means many files, a data Uri
 * means one. Names and lengths are read on a background task, then checked against each item's
 * size limit and against free storage. Each file that passes is copied to a temp file, checked by
 * MD5, converted from HEIF to JPG where possible and handed to OnFileUriReadCallback. Each step
 * starts the next through BackgroundTask callbacks on the main thread. The fields isMultiFile,
 * mFileCount, mBigDataList and mResultList link the separate per-file results: they decide when
 * the loading dialog closes and when the multi-file failure summary appears.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.WorkerThread;

import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.bean.UriData;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatLoading;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChooseFilePreviewDialog;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MediaFileUtil;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FileUriReadTask {
    public static final String TAG = "FileUriReadTask";
    /**
     * 52,428,800 bytes (50 MiB). Files larger than this still go through, but they show the
     * loading dialog; the upload limit is each item's maxLength.
     */
    public static final int MAX_FILE_LENGTH = 1024 * 1024 * 50;
    /**
     * A ClipData with more items than this is refused with a toast before anything is read.
     */
    public static final int MAX_FILES_COUNT = 50;
    public static final int CODE_SUCCESS = 0;
    /**
     * Every failure in processUriResult uses this single code.
     */
    public static final int CODE_COPY_FAILED = -1;
    private Activity mActivity;
    /**
     * Large files whose copy has not reported back yet; the loading dialog stays up while this is
     * non-empty.
     */
    private final List<UriData> mBigDataList = new ArrayList<>();
    private final List<ResultData> mResultList = new ArrayList<>();
    /**
     * Set by the listing callbacks and read later to choose between single-file and multi-file
     * messages.
     */
    private boolean isMultiFile = false;
    private ChatLoading mLoading;
    private Intent mIntent;
    /**
     * Number of files sent to copying in the last handleUriList call. Results are counted against
     * it, and files refused for size are not included.
     */
    private int mFileCount = 0;

    private OnFileUriReadCallback onFileUriReadCallback;

    public void setOnFileUriReadCallback(OnFileUriReadCallback onFileUriReadCallback) {
        this.onFileUriReadCallback = onFileUriReadCallback;
    }

    /**
     * Exceptions from the argument checks are caught, so a null activity or intent makes start a
     * no-op.
     */
    public void start(Activity context, Intent intent) {
        try {
            checkRequire(context, intent);
            handleIntentData();
        } catch (Exception e) {
            e.printStackTrace();
            L.d(TAG, "start: " + e);
        }
    }

    private void checkRequire(Activity context, Intent intent) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (intent == null) {
            throw new NullPointerException("intent is null ");
        }

        mActivity = context;
        mIntent = intent;
    }

    private void handleIntentData() {
        if (mIntent == null) {
            L.d(TAG, "handleIntentData: intent is null");
            return;
        }
        ClipData clipData = mIntent.getClipData();
        Uri data = mIntent.getData();
        // When the intent has both, the ClipData is used and getData is ignored.
        if (clipData != null) {
            processIntentData(clipData);
        } else if (data != null) {
            processIntentData(data);
        }
    }

    private void processIntentData(Uri uri) {
        if (uri == null) {
            L.d(TAG, "processIntentData: uri is null.");
            return;
        }
        BackgroundTask
                .<Uri, List<UriData>>newBuilder()
                .with(mActivity)
                .taskParameter(uri)
                .taskRunnable(this::handleUriData)
                .taskCallback(list -> {
                    // Set in the main-thread callback just before handleUriDataList reads it, so
                    // the later steps see the right mode.
                    isMultiFile = false;
                    handleUriDataList(list);
                })
                .build()
                .execute();
    }

    private void processIntentData(ClipData clipData) {
        if (clipData == null) {
            L.e(TAG, "processIntentData: clipData is null.");
            return;
        }
        int itemCount = clipData.getItemCount();

        if (itemCount <= 0) {
            L.d(TAG, "processIntentData: No items in ClipData or itemCount is invalid: %d", itemCount);
            return;
        }

        // Example: 51 items gives a toast naming the limit of 50, and none of the files is read.
        if (itemCount > MAX_FILES_COUNT) {
            L.d(TAG, "handleChooseFilesCount: files count %d exceeds max value %d", itemCount, MAX_FILES_COUNT);
            Toast.makeText(mActivity, mActivity.getString(R.string.chat_selected_files_count_too_much, MAX_FILES_COUNT), Toast.LENGTH_SHORT).show();
            return;
        }

        handleBuildUriDataList(clipData);
    }

    private void handleBuildUriDataList(ClipData clipData) {
        if (clipData == null) {
            L.e(TAG, "handleBuildUriDataList: clipData is null.");
            return;
        }
        BackgroundTask.<ClipData, List<UriData>>newBuilder()
                .with(mActivity)
                .taskParameter(clipData)
                .taskRunnable(this::handleClipDataItems)
                .taskCallback(list -> {
                    isMultiFile = true;
                    handleUriDataList(list);
                })
                .build()
                .execute();
    }

    private void handleUriDataList(List<UriData> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            L.e(TAG, "handleUriDataList: dataList is null or dataList is empty.");
            return;
        }
        // Storage is checked against the sum of the picked files that pass the size check next.
        if (isDiskNotEnough(dataList.stream().filter(d -> !isFileSizeTooMuch(d)).collect(Collectors.toList()))) {
            return;
        }

        // Taken before the oversized items are removed, so errorList.size() == totalSize means
        // every file was too large.
        int totalSize = dataList.size();

        List<UriData> errorList = dataList.stream().filter(this::isFileSizeTooMuch).collect(Collectors.toList());
        dataList.removeAll(errorList);
        if (errorList.isEmpty()) {
            handleUriList(dataList);
            return;
        }
        // Example with 3 files: one too large gives a toast and the other 2 are copied; all 3 too
        // large gives a single toast; 2 too large opens a preview dialog, and the remaining file
        // is copied only on the positive button. With a single file, a too-large file only
        // produces the size hint.
        if (isMultiFile) {
            L.d(TAG, "handleUriDataList: collected size %d, data list size: %d", errorList.size(), totalSize);
            if (errorList.size() == 1) {
                showFileSizeTooMuchToast(errorList.get(0));
                handleUriList(dataList);
            } else if (errorList.size() == totalSize) {
                showAllFilesSizeTooMuchToast();
            } else {
                handleFilesUriPreview(dataList, errorList);
            }
        } else {
            String maxString = FileUtil.maxFileSizeString(mActivity);
            String format = String.format(mActivity.getString(R.string.message_file_upload_hint), maxString);
            Toast.makeText(mActivity, format, Toast.LENGTH_SHORT).show();
        }
    }

    private void showAllFilesSizeTooMuchToast() {
        String maxString = FileUtil.maxFileSizeString(mActivity);
        String format = String.format(mActivity.getString(R.string.chat_selected_all_files_size_too_much), maxString);
        Toast.makeText(mActivity, format, Toast.LENGTH_SHORT).show();
    }

    private void handleFilesUriPreview(List<UriData> dataList, List<UriData> errorList) {
        if (dataList == null || dataList.isEmpty()) {
            L.e(TAG, "handleFilesUriPreview: dataList is null or empty");
            return;
        }
        ChooseFilePreviewDialog dialog = ChooseFilePreviewDialog.create(new ArrayList<>(errorList), 1);
        dialog.setDialogClickListener((dialog1, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                handleUriList(dataList);
            }
        });
        dialog.show(mActivity.getFragmentManager(), "ChooseFilePreviewDialog");
    }

    private void showFileSizeTooMuchToast(UriData uriData) {
        String maxString = FileUtil.maxFileSizeString(mActivity);
        String format = String.format(mActivity.getString(R.string.chat_selected_file_size_too_much), uriData.fileName, maxString);
        Toast.makeText(mActivity, format, Toast.LENGTH_SHORT).show();
    }

    private void handleUriList(List<UriData> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            L.d(TAG, "handleUriList: dataList is null or empty");
            return;
        }

        // Counted here rather than at listing time, so only files that actually enter copying
        // count toward completion.
        mFileCount = dataList.size();

        // Small files start copying at once without a dialog; large ones start only after the
        // loading dialog is shown.
        List<UriData> showLoadingList = dataList.stream().filter(this::isShowLoadingIfNeeded).collect(Collectors.toList());
        dataList.removeAll(showLoadingList);
        mBigDataList.addAll(showLoadingList);

        dataList.forEach(this::handleUri);

        if (!showLoadingList.isEmpty()) {
            showLoading();
            showLoadingList.forEach(this::handleUri);
        }
    }

    private void handleUri(UriData uriData) {
        if (uriData == null) {
            L.e(TAG, "handleUri: uriData is null.");
            return;
        }
        BackgroundTask.<UriData, ResultData>newBuilder()
                .with(mActivity)
                .taskParameter(uriData)
                .taskRunnable(this::processUriResult)
                .taskCallback(this::handleUriResult)
                .build()
                .execute();
    }

    private void handleUriResult(ResultData resultData) {

        if (resultData == null) {
            L.d(TAG, "handleUriResult: result is null");
            return;
        }

        // Failures are recorded too, so the count can reach mFileCount whether each copy succeeds
        // or fails.
        mResultList.add(resultData);

        if (resultData.errorCode == CODE_SUCCESS) {
            if (onFileUriReadCallback != null) {
                onFileUriReadCallback.success(resultData.file);
            }
        } else if (resultData.errorCode == CODE_COPY_FAILED && !isMultiFile) {
            Toast.makeText(mActivity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
        }

        // Large files leave mBigDataList as their results arrive, so the loading dialog closes
        // once the last of them is done.
        mBigDataList.remove(resultData.uriData);
        // Results for small files also reach this check, but dismissLoading does nothing while no
        // dialog has been created.
        if (mBigDataList.isEmpty()) {
            dismissLoading();
        }

        // Example: with mFileCount 3, the summary runs once, when the third result arrives.
        if (isMultiFile && mResultList.size() == mFileCount) {
            handleFileReadFailed(mResultList);
        }
    }

    /**
     * Nothing is shown when no file failed. When exactly one file was attempted and it failed, the
     * single-file branch is taken before the all-failed branch.
     */
    private void handleFileReadFailed(List<ResultData> resultList) {
        // 过滤出所有错误的文件数据
        List<ResultData> filteredResultList = resultList.stream()
                .filter(result -> result.errorCode != CODE_SUCCESS)
                .collect(Collectors.toList());

        // 如果只有一个文件读取失败，显示单文件错误信息
        if (filteredResultList.size() == 1) {
            String fileName = filteredResultList.get(0).uriData.fileName;
            String message = String.format(mActivity.getString(R.string.chat_selected_file_read_failed), fileName);
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
        // 如果所有文件都读取失败，显示适当的错误信息
        else if (filteredResultList.size() == mFileCount) {
            Toast.makeText(mActivity, mActivity.getString(R.string.chat_selected_all_files_read_failed), Toast.LENGTH_SHORT).show();
        } else if (!filteredResultList.isEmpty()){
            // 如果有多个文件读取失败，显示文件预览对话框
            ArrayList<UriData> errorUriDataList = new ArrayList<>();
            for (ResultData result : filteredResultList) {
                errorUriDataList.add(result.uriData);
            }
            ChooseFilePreviewDialog fileDetailDialog = ChooseFilePreviewDialog.create(errorUriDataList, 2);
            fileDetailDialog.show(mActivity.getFragmentManager(), "ChooseFilePreviewDialog");
        }
    }

    /**
     * Every failure after the temp file exists deletes that file. Each result carries uriData, so
     * handleUriResult can match it against mBigDataList.
     */
    @WorkerThread
    private ResultData processUriResult(UriData data) {
        ResultData resultData = new ResultData();
        String fileName = data.fileName;
        File file = FileUtil.tempFile(mActivity, fileName);
        if (file == null) {
            L.d(TAG, "processUriResult: Failed to create temp file.");
            resultData.uriData = data;
            resultData.errorCode = CODE_COPY_FAILED;
            return resultData;
        }

        boolean copyUri = FileUtil.copyUri(mActivity, data.uri, file);
        if (!copyUri) {
            L.d(TAG, "processUriResult: copy uri failed");
            deleteFile(file);
            resultData.uriData = data;
            resultData.errorCode = CODE_COPY_FAILED;
            return resultData;
        }

        // Compares the MD5 of the source Uri with that of the copy, catching a copy that came out
        // incomplete.
        boolean equal = MD5Util.compareMD5(mActivity, data.uri, file);
        if (!equal) {
            L.d(TAG, "handleUriResult: copy uri data is not completely.");
            deleteFile(file);
            resultData.uriData = data;
            resultData.errorCode = CODE_COPY_FAILED;
            return resultData;
        }

        // A null return keeps the original copy. fileLength is measured afterwards, so it matches
        // the file that is delivered.
        File transformHeifToJpg = MediaFileUtil.transformHeifToJpg(file);
        if (transformHeifToJpg != null) {
            file = transformHeifToJpg;
        }

        resultData.errorCode = CODE_SUCCESS;
        resultData.uriData = data;
        resultData.file = file;
        resultData.fileLength = file.length();
        return resultData;
    }

    private void deleteFile(File file) {
        if (file != null && !file.delete()) {
            L.d(TAG, "deleteFile: delete failed");
        }
    }


    /**
     * Adds up the fileLength of every item; an empty list gives 0.
     */
    public long calculateUrisTotalLength(List<UriData> dataList) {
        return dataList.stream().mapToLong(value -> value.fileLength)
                .reduce(0L, Long::sum);
    }

    @WorkerThread
    private List<UriData> handleClipDataItems(ClipData clipData) {
        List<UriData> dataList = new ArrayList<>();

        if (clipData == null) {
            L.d(TAG, "handleClipDataItems: clipData is null.");
            return dataList;
        }

        try {
            int itemCount = clipData.getItemCount();

            // An exception on any item ends the loop, and the items built before it are still
            // returned.
            for (int i = 0; i < itemCount; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                Uri uri = item.getUri();
                dataList.add(buildUriData(uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.d(TAG, "handleClipDataItems: %s", e);
        }
        return dataList;
    }

    /**
     * An IOException yields an empty list, which handleUriDataList then stops on.
     */
    private List<UriData> handleUriData(Uri uri) {
        List<UriData> dataList = new ArrayList<>();
        try {
            dataList.add(buildUriData(uri));
        } catch (IOException e) {
            e.printStackTrace();
            L.d(TAG, "buildUriDataListByUri: %s", e);
        }
        return dataList;
    }

    private UriData buildUriData(Uri uri) throws IOException {
        UriData data = new UriData();
        data.uri = uri;
        data.fileName = FileUtil.getFileName(mActivity, uri);
        // Stored on each item because isFileSizeTooMuch compares fileLength with this value.
        data.maxLength = FileUtil.maxFileSize(mActivity);
        data.fileLength = FileUtil.fileLength(mActivity, uri);
        return data;
    }

    private boolean isDiskNotEnough(List<UriData> dataList) {
        long totalFileSize = calculateUrisTotalLength(dataList);
        boolean sizeNotEnough = FileUtil.isSizeNotEnough(totalFileSize);
        if (sizeNotEnough) {
            L.d(TAG, "isDiskNotEnough: disk storage space is not enough.");
            Toast.makeText(mActivity, mActivity.getString(R.string.storage_space_not_enough), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private boolean isFileSizeTooMuch(UriData uriData) {
        return uriData.fileLength > uriData.maxLength;
    }

    private boolean isShowLoadingIfNeeded(UriData uriData) {
        // Strictly greater than the limit, so a file of exactly 50 MiB gets no dialog.
        return uriData.fileLength > MAX_FILE_LENGTH;
    }

    private void showLoading() {
        // Built once and reused, so a later handleUriList call shows the same dialog again.
        if (mLoading == null) {
            mLoading = ChatLoading.newInstance();
            mLoading.setShowText(true);
            mLoading.setCancelable(false);
            mLoading.setShowText(mActivity.getString(R.string.loading));
        }
        mLoading.show(mActivity.getFragmentManager(), TAG);
    }

    private void dismissLoading() {
        // Dismisses only while the dialog is attached; otherwise the call does nothing.
        if (mLoading != null && mLoading.isAdded()) {
            mLoading.dismiss();
        }
    }

    /**
     * file and fileLength are set only on success; errorCode and uriData are set on every path.
     */
    public static class ResultData {
        UriData uriData;
        int errorCode;
        File file;
        long fileLength;
    }

    public interface OnFileUriReadCallback {
        void success(File file);
    }
}
