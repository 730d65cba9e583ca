/*
 * Runs file transfers for the messaging SDK and reports every outcome through TaskUiHandler
 * messages. An upload is hashed, and for end-to-end encryption first encrypted, on a ThreadManager
 * worker. It then returns to the handler's thread to build the HTTPS upload URL and enqueue an
 * OkHttp call; onUploadResponse parses the reply and writes the database. A download builds its
 * URL, streams the body to the parameter's temp path, decrypts when needed and renames the result
 * into the download folder. One shared instance holds three lists: running transfers, guarded by
 * the list's own monitor and used for deduplication, lookup and cancel; tourist transfers, kept in
 * memory instead of the database; and forwarded files waiting for the echoed message that carries
 * the server fileId.
 */
package com.cynonex.im.sdk.filetask;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMCtxHolder;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FileUploadResponse;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.enums.E2eeStatus;
import com.cynonex.im.sdk.enums.MessageType;
import com.cynonex.im.sdk.enums.MsgDecodeState;
import com.cynonex.im.sdk.enums.SessionType;
import com.cynonex.im.sdk.filetask.listener.IFileProgressListener;
import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.cynonex.im.sdk.filetask.manager.TaskUiHandler;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.wave.ucm.common.ImageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Helper for file transmission
 */
public class FileTaskHelper {
    /**
     * Log tag used by every log call in this class, including the static helpers.
     */
    public static final String TAG = "FileTaskHelper";
    /*download file failed*/
    public static final int ERROR_CODE_DOWNLOAD_FAILED = -1;
    /*unable to open the file*/
    public static final int ERROR_CODE_UNABLE_OPEN = -2;

    /**
     * Progress, success, failure, cancel and ignore-progress events all leave through this
     * handler. Its post() also moves the upload start off the MD5 worker thread.
     */
    private final TaskUiHandler mHandler = new TaskUiHandler();

    /*uploading file or downloading file list*/
    private final List<FileParameter> mRunningList = new ArrayList<>();
    /*tourist mode, logout meeting would clear this list*/
    private final List<FileParameter> mTouristFileList = new CopyOnWriteArrayList<>();
    /*forward file list*/
    private final List<FileParameter> mForwardList = new ArrayList<>();

    /**
     * Private so that SingletonHolder creates the only instance, and all callers share the same
     * three lists.
     */
    private FileTaskHelper() {}

    /**
     * Lazy-holder idiom: INSTANCE is built when SingletonHolder is first loaded, which the JVM
     * does once and thread-safely.
     */
    public static FileTaskHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final FileTaskHelper INSTANCE = new FileTaskHelper();
    }

    /**
     * folder to save downloaded files，create if not exist
     * @param context
     * @return
     */
    public static File getDownloadDir(Context context) {
        // Lives under the app's external cache folder. The mkdirs() result is ignored; it is also
        // false when the folder already exists, so calling it on every lookup does no harm.
        File file = new File(context.getExternalCacheDir(), "GSdownload");
        file.mkdirs();
        return file;
    }

    public static File getDownloadFile(Context context, String fileName) {
        // Unlike getDir this does not look for collisions, so the same name always maps to the
        // same path.
        return new File(getDownloadDir(context), lastPathSegment(fileName));
    }

    /**
     * keep only the last name segment of a file name, without any folder part
     * @param fileName
     * @return
     */
    private static String lastPathSegment(String fileName) {
        // Keeps only the final segment, so "a/b/c.txt" becomes "c.txt" and "../x" becomes "x", and
        // the result stays inside the folder it is joined to. A null name stays null.
        return fileName == null ? null : new File(fileName).getName();
    }

    /**
     * folder of the file，would rename if file exist
     * @param context
     * @param fileName
     * @return
     */
    public static File getDir(Context context, String fileName) {
        /*find filename is not repeat*/
        return findNotRepeatFile(new File(getDownloadDir(context), lastPathSegment(fileName)));
    }

    /**
     * return the file if not exist; if exist, append (1) to the name, then (2)，then (3)...
     * @param file
     * @return
     */
    public static File findNotRepeatFile(File file) {
        // Counting starts at 1, so a first collision on "a.txt" gives "a(1).txt".
        return findNotRepeatFile(file, 1);
    }

    /**
     * Recursive: each call checks whether the file exists and, on a collision, rewrites the name
     * and calls itself again until it finds a name that does not exist yet.
     */
    public static File findNotRepeatFile(File file, int tmpNo) {
        if (file.exists()) {
            // Only the last name segment is edited; the parent folder is reused when the new File
            // is built below.
            String path = file.getName();
            String suffix = "";
            // Splits at the last dot, so "x.tar.gz" becomes base "x.tar" plus ".gz". A name with
            // no dot gets an empty suffix.
            int index = path.lastIndexOf(".");
            if (index != -1) {
                suffix = path.substring(index);
                path = path.substring(0, index);
            }

            // Matches a "(n)" counter only at the very end of the base name, before the extension.
            String pattern = "[(][0-9]+[)]$";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(path);
            // If the name already ends in a counter, the count goes on from that number plus one,
            // replacing the tmpNo passed in: an existing "a(3).txt" leads to "a(4).txt".
            if (m.find()) {
                String groupNo = m.group();
                try {
                    tmpNo = Integer.parseInt(groupNo.substring(1, groupNo.length() - 1));
                    ++tmpNo;
                } catch (NumberFormatException e) {
                    // If the digits overflow an int, parsing fails and the caller's tmpNo is used
                    // as the new counter instead.
                    e.printStackTrace();
                }
                path = path.substring(0, m.start()) + "(" + tmpNo + ")";
            } else {
                // A base with no counter gets tmpNo appended: "a.txt" with tmpNo 1 becomes
                // "a(1).txt".
                path = path + "(" + tmpNo + ")";
            }
            // The extension goes back after the counter, so the counter always sits before the
            // dot.
            path = path + suffix;
            file = new File(file.getParentFile(), path);
            // The new name now always ends in a counter, so the next call parses and raises it:
            // a.txt, then a(1).txt, then a(2).txt.
            return findNotRepeatFile(file, tmpNo);
        }
        // First candidate that did not exist when it was checked.
        return file;
    }

    /**
     * clears the tourist file list when leaving the meeting
     */
    public void logoutMeeting() {
        IMLog.i(TAG, "logoutMeeting: ");
        // The list is a CopyOnWriteArrayList, so clearing it does not disturb a reader that is
        // iterating the list from getTouristFileList.
        mTouristFileList.clear();
    }

    /**
     * add the upload/download file parameter to the tourist list
     * @param parameter
     */
    public void addToTouristList(FileParameter parameter) {
        // Deduplicates with FileParameter.equals, so equal parameters are stored once.
        if (mTouristFileList.contains(parameter)) {
            return;
        }
        IMLog.i(TAG, "addToTouristList: " + parameter);
        mTouristFileList.add(parameter);
    }

    /**
     * Returns the live list, not a copy. Being copy-on-write, it can be iterated while other
     * threads add or clear without a ConcurrentModificationException.
     */
    public List<FileParameter> getTouristFileList() {
        return mTouristFileList;
    }

    /**
     * add to the uploading or downloading list，return false if not in the list
     * @param parameter
     * @return
     */
    public boolean addToRunning(FileParameter parameter) {
        // Returns true when the transfer must not start: the parameter is null or an equal one is
        // already running. Returns false when the parameter was just added.
        boolean exist = false;

        // A null parameter is reported as "exists", so uploadFile and downloadFile return early
        // instead of starting anything.
        if (null == parameter) {
            return  true;
        }

        /*synchronize the uploading or downloading list*/
        synchronized (mRunningList) {
            // contains and add run under one lock, so when two threads submit equal parameters
            // only the first adds its entry and starts the transfer.
            if (mRunningList.contains(parameter)){
                exist = true;
            }

            if (!exist) {
                IMLog.i(TAG, "addToRunning: " + parameter);
                mRunningList.add(parameter);
            }
        }

        return exist;
    }

    /**
     * 从上传下载列表移除
     * @param parameter
     * @return  是否移除成功
     */
    public boolean removeRunning(FileParameter parameter) {
        boolean result;
        synchronized (mRunningList) {
            // Uses equals and removes the first matching entry. Returns false, and logs nothing,
            // when no match is present.
            result = mRunningList.remove(parameter);
            if (result) {
                IMLog.i(TAG, "removeRunning: " + parameter);
            }
        }
        return result;
    }

    /**
     * 返回找到的上传下载文件对象
     * @param account
     * @param item
     * @return
     */
    public FileParameter findRunningByMessage(int account, HistoryMsg.MessageItem item) {
        // Matches on the message's msgSeq, tid and sessionId under the given account.
        return findRunning(account, item.getMsgSeq(), item.getTid(), item.getSessionId());
    }

    public FileParameter findRunning(int account, long msgSeq, long tid, long sessionId) {
        IMLog.i(TAG, "findRunning: account: " + account + ", msgSeq: " + msgSeq + ", tid: " + tid
                + ", sessionId: " + sessionId);
        // Builds a probe so indexOf can use FileParameter.equals. originalMsgSeq also gets the
        // message's msgSeq, so whichever of these fields equals compares carries the message's
        // values.
        FileParameter tmp = FileParameter.newBuilder()
                .account(account)
                .msgSeq(msgSeq)
                .tid(tid)
                .sessionId(sessionId)
                .originalMsgSeq(msgSeq)
                .build();
        synchronized (mRunningList) {
            // indexOf and get run under the same lock, so the index cannot go stale between the
            // two calls.
            int index = mRunningList.indexOf(tmp);
            if (index < 0) {
                return null;
            }

            // Returns the stored instance rather than the probe, so callers get its task tag,
            // paths and flags.
            return mRunningList.get(index);
        }
    }

    public FileParameter findRunning(int account, long sessionId, long fileId) {
        IMLog.i(TAG, "findRunning: account: " + account + ", fileId: " + fileId
                + ", sessionId: " + sessionId);
        synchronized (mRunningList) {
            // Linear scan under the lock; the first entry matching account, sessionId and fileId
            // wins.
            for (FileParameter item : mRunningList) {
                if (item.getAccount() == account
                        && item.getSessionId() == sessionId
                        && item.getFileId() == fileId) {
                    return item;
                }
            }
        }
        return null;
    }

    public FileParameter findRunningByFileEntity(int account, HistoryMsg.MessageItem item,
            FileMessageEntity entity) {
        synchronized (mRunningList) {
            // FileParameter.associateWith decides whether the message and file body belong to this
            // transfer; the first match for the account is returned.
            for (FileParameter parameter : mRunningList) {
                if (parameter.getAccount() == account
                        && parameter.associateWith(item, entity)) {
                    return parameter;
                }
            }
        }

        return null;
    }

    public boolean containsRunning(FileParameter fileParameter) {
        synchronized (mRunningList) {
            return mRunningList.contains(fileParameter);
        }
    }

    /**
     * Treats an echoed sent message as the completion of a matching running upload. It builds the
     * same ImDTO that a server upload reply would give and then follows the same database and
     * success path as onUploadResponse.
     */
    public void onSendMsgReceived(int account, HistoryMsg.MessageItem item) {
        FileMessageEntity file = MessageBodyUtil.getFile(item);
        // Messages without a file body stop here.
        if (file == null) {
            return;
        }

        FileParameter parameter = findRunningByFileEntity(account, item, file);
        // No running transfer matches, so this message is not for an upload from this instance.
        if (parameter == null) {
            return;
        }

        IMLog.i(TAG, "onSendMsgReceived: " + item);
        // Copies msgSeq, sessionId, msgId, time and the file fields into the response shape that
        // insertUploadFileToDb and sendUploadSuccessMsg expect.
        FileUploadResponse.ImDTO responseEntity = new FileUploadResponse.ImDTO();
        responseEntity.setMsgSeq(item.getMsgSeq());
        responseEntity.setSessionId(item.getSessionId());
        responseEntity.setMsgId(item.getMsgId());
        responseEntity.setTime(item.getTime());
        responseEntity.setFileId(file.getFileId());
        responseEntity.setFilename(file.getFileName());
        responseEntity.setSize(file.getSize());
        responseEntity.setPreviewSize(file.getPreviewSize());

        /*add to DB*/
        HistoryMsg.MessageItem messageItem = insertUploadFileToDb(parameter, responseEntity);
        mHandler.sendUploadSuccessMsg(parameter, responseEntity, messageItem);
    }

    /**
     * get the temp folder, create if not exist
     * @param context
     * @return
     */
    public static File getTempFile(Context context) {
        // Unlike getDownloadDir, this creates the folder only when it is missing and logs whether
        // mkdirs succeeded.
        File file = new File(context.getExternalCacheDir(), "temp");
        if (!file.exists()) {
            boolean mkdirsResult = file.mkdirs();
            IMLog.d(TAG, "mkdir temp folder " + (mkdirsResult));
        }
        return file;
    }

    /**
     * delete files in the temp folder
     * @param context
     */
    public static void clearTempFile(Context context) {
        // Deletes only the direct children of the temp folder. File.delete returns false for a
        // non-empty subfolder, and every result here is ignored.
        File file = new File(context.getExternalCacheDir(), "temp");
        if(file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error or when the path is not a folder.
            if (files != null) {
                Arrays.stream(files).forEach(File::delete);
            }
        }
    }

    public void cancelTask(int account, HistoryMsg.MessageItem item) {
        // A null item is ignored here, because findRunningByMessage reads the item's fields.
        if (item == null) {
            return;
        }
        // If no running transfer matches, cancelTask(null) only logs and returns.
        cancelTask(findRunningByMessage(account, item));
    }

    public void cancelTask(int account, long sessionId, long fileId) {
        FileParameter parameter = findRunning(account, sessionId, fileId);
        cancelTask(parameter);
    }

    public void cancelTask(FileParameter parameter) {
        // Logged before the null check, so cancels for unknown transfers still leave a trace in
        // the log.
        IMLog.i(TAG, "cancelTask: " + parameter);
        if (parameter == null) {
            return;
        }
        /*send cancel msg*/
        mHandler.sendCancelMsg(parameter);
        /*cancel okhttp request*/
        OKHttpEngine.newInstance().cancelCalls(parameter.getTaskTag());

        /*upload file would not create temp file*/
        if (parameter.isUpload()) {
            // An upload reads from the source file or its encrypted copy and writes no download
            // temp file, so there is nothing to delete.
            return;
        }

        /*delete the temp file downloaded*/
        File localFile = new File(parameter.getTempPath());
        // Removes the partly written download at the temp path.
        if (localFile.isFile() && localFile.length() >= 0) {
            localFile.delete();
        }
    }

    /**
     * Handle download response，insert db, inform upper layer
     * @param response
     * @param parameter
     */
    public void onDownloadFileResponse(Response response, FileParameter parameter, Context context) {
        // Runs on OkHttp's callback thread. A JSON body means a server error, a non-2xx status
        // means failure, and anything else is streamed to the temp path, decrypted if needed and
        // renamed to its final name.
        ResponseBody body = response.body();
        if (body == null) {
            IMLog.d(TAG, "onDownloadFileResponse: response body empty");
            mHandler.sendFailedMsg(parameter, ERROR_CODE_DOWNLOAD_FAILED, null);
            return;
        }
        /*content type: json or file stream*/
        String responseType;
        // The content type is checked before the HTTP status, so a JSON error body yields the
        // server's error code whatever the status.
        if (body.contentType() != null) {
            responseType = body.contentType().toString();
            IMLog.d(TAG, "onDownloadFileResponse: response type: ", responseType);
            if (responseType.contains("application/json")) {
                // Progress for this transfer is told to stop before the failure is reported.
                mHandler.sendIgnoreProgressMsg(parameter);
                /*download failed*/
                int errorCode = 0;
                try {
                    // string() reads the whole body and closes it.
                    String result = body.string();
                    IMLog.d(TAG, "onDownloadFileResponse: result: " + result);
                    IMBaseEntity entity = IMJSONHelper.parseGson(result,
                            IMBaseEntity.class);
                    IMBaseEntity.Im im = entity.getIm();
                    if (im != null) {
                        errorCode = im.getErrorCode();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mHandler.sendFailedMsg(parameter, errorCode, null);
                return;
            }
        }
        if (!response.isSuccessful()) {
            IMLog.d(TAG, "onDownloadFileResponse: http code error: ", response.code());
            // Closed explicitly because this branch never reads the body.
            body.close();
            mHandler.sendFailedMsg(parameter, ERROR_CODE_DOWNLOAD_FAILED, null);
            return;
        }
        /*content type is file stream*/
        InputStream is = body.byteStream();
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            String fileName = parameter.getFileName();
            // Bytes land at the temp path first; the final name is chosen only after the whole
            // stream has been written.
            File storeFile = new File(parameter.getTempPath());
            if (is != null) {
                bis = new BufferedInputStream(is);
                /*save file stream to the temp path first*/
                fos = new FileOutputStream(storeFile.getAbsolutePath());
                // Copies in 10 KB chunks until read() returns -1 at the end of the stream.
                byte[] bytes = new byte[10240];
                int len;
                while ((len = bis.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                }
                fos.flush();

                /*use the original file name, renamed if it already exists*/
                File dir = getDir(context, fileName);
                IMLog.d(TAG, "onDownloadFileResponse: file: " + dir);
                long start = System.currentTimeMillis();

                // For end-to-end encrypted files the temp file holds ciphertext. decodeFile writes
                // the plaintext into the e2eeDecode folder, and that output, not the temp file, is
                // what gets renamed.
                if (parameter.getE2ee()==E2eeStatus.E2EE) {//解密
                    String destPathDir = context.getExternalCacheDir() + "/e2eeDecode";
                    File destPathDirFile = new File(destPathDir);
                    destPathDirFile.mkdirs();
                    // A millisecond-time prefix keeps repeated downloads of the same name apart
                    // inside the decode folder.
                    String path = destPathDir + "/" + System.currentTimeMillis() +"_"+ lastPathSegment(fileName);
                    String e2eeKey = parameter.getE2eeKey();
                    IMLog.d(TAG, "e2eeKey eeeeeeeeeeeeeeeeeeeeee :" + path);
                    // The return value is not checked. If no output file is produced, renameTo
                    // below returns false and the failure path runs.
                    SignalJNI.instance().decodeFile(parameter.getTempPath(), path, e2eeKey);
                    storeFile = new File(path);
                }


                // Moves the file to its chosen name. A false result goes on to the generic failure
                // message once the streams are closed.
                boolean result = storeFile.renameTo(dir);
                IMLog.d(TAG, "onDownloadFileResponse: rename: " + result
                        + ", use time: " + (System.currentTimeMillis() - start) +
                        " ms");
                if (result) {
                    // Tourist downloads are recorded only in the in-memory tourist list, not in
                    // the database.
                    if (parameter.isTourist()) {
                        /*tourist mode*/
                        addToTouristList(parameter);
                    } else {
                        /*save downloaded file's path and size to db*/
                        IMFile imFile = parameter.createImFile();
                        // The database stores the final path and the file's actual on-disk size
                        // after the rename.
                        imFile.setFilePath(dir.getAbsolutePath());
                        imFile.setSize(dir.length());
                        IMSDK.instance(context)
                                .saveImFile(imFile);
                    }
                    IMLog.d(TAG, "onDownloadFileResponse: sendSuccessMsg" + parameter);
                    IMLog.d(TAG, "downloadPath :" + dir.getAbsolutePath());
                    mHandler.sendDownloadSuccessMsg(parameter, dir.getAbsolutePath(), dir.length());
                    return;       /*need to close stream in 'finally', so cannot use 'else'*/
                }
            }
        } catch (Exception e) {
            // Any exception, from I/O, decryption or the database save, ends in the generic
            // failure message after the streams close.
            e.printStackTrace();
        } finally {
            // Closing bis also closes the stream it wraps, and closing that stream a second time
            // through is has no further effect.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                IMLog.e(TAG, "saveDownloadFile: close stream exception: " + e);
            }
        }

        IMLog.d(TAG, "saveDownloadFile: sendFailedMsg" + parameter);
        // Reached after an exception, a null stream or a failed rename.
        mHandler.sendFailedMsg(parameter);
    }

    /**
     * Reads the whole body as text without consuming it: it buffers the source and reads a clone
     * of the buffer. Returns "" for bodies with a Content-Encoding other than identity, and when
     * contentLength is 0.
     */
    public static String getResponseString(Response response) {
        ResponseBody responseBody = response.body();
        // contentLength is -1 when the length is unknown; only an exact 0 skips the read below.
        long contentLength = responseBody.contentLength();

        String result = "";
        if (!bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            try {
                // Asks for Long.MAX_VALUE bytes, which buffers the entire body up to the end of
                // the stream. On an IOException whatever has already arrived is still read.
                source.request(Long.MAX_VALUE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Buffer buffer = source.buffer();
            // Starts from UTF-8; a charset parameter in Content-Type replaces it.
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // An unsupported charset name throws, and the code keeps UTF-8.
                    charset = contentType.charset(charset);
                } catch (UnsupportedCharsetException e) {
                    IMLog.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }

            if (contentLength != 0) {
                // Reading from a clone leaves the buffered bytes in place in the source.
                result = buffer.clone().readString(charset);
            }
        }

        IMLog.d(TAG, "getResponseString: resp: " + result);
        return result;
    }

    private static boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header or "identity" means the body is uncompressed; any other value, such as
        // "gzip", counts as encoded.
        return contentEncoding != null && !"identity".equalsIgnoreCase(contentEncoding);
    }

    /**
     * @param context
     * @param fileParameter
     */
    public void uploadFile(Context context, FileParameter fileParameter) {
        IMLog.i(TAG, "uploadFile: " + fileParameter);

        // A duplicate upload request is dropped silently while the existing transfer continues.
        boolean exist = addToRunning(fileParameter);
        if (exist) {
            return;
        }
        // 0% is reported before hashing starts, since hashing a large file on the worker can take
        // a while.
        mHandler.sendProgressMsg(fileParameter, 0);
        calcFileMd5(context, fileParameter);
    }

    /**
     * Returns 0 when the file is missing or cannot be opened.
     */
    private long getFileSize(String path){
        long size = 0;
        try {
            File file = new File(path);
            if(file.exists()) {
                FileInputStream fis;
                fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.d(TAG, "getFileSize e :"+e);
        }
        return size;
    }

    /**
     * On a ThreadManager worker: for end-to-end encryption it checks the peer data, encrypts into
     * an e2eeEncode copy and builds the wrapped secret. It then hashes the bytes that will be
     * uploaded and posts back to the handler to start doUploadFile.
     */
    private void calcFileMd5(Context context, FileParameter fileParameter) {
        ThreadManager.execute(() -> {
            if (fileParameter.getE2ee()==E2eeStatus.E2EE) {
                if (TextUtils.isEmpty( fileParameter.getBBundle()) || TextUtils.isEmpty(fileParameter.getBUuid())) {//远端bub和uuid为null则认为远端没开启e2ee
                    // Reported with the handler's default failure message, with no error code.
                    mHandler.sendFailedMsg(fileParameter);
                    return;
                }
                if(!IMSDK.instance(context).isE2eeChatLatestUUID(0)){//判断远端uuid与本地存储uuid是否一致
                    mHandler.sendFailedMsg(fileParameter);
                    return;
                }
                String fileName = fileParameter.getFileName();
                String destPathDir = context.getExternalCacheDir() + "/e2eeEncode";
                File destPathDirFile = new File(destPathDir);
                destPathDirFile.mkdirs();
                // The encrypted copy is named by tid plus the original name, so each transaction
                // gets its own copy.
                String path = destPathDir + "/" + fileParameter.getTid() + "_" + lastPathSegment(fileName);
                IMLog.d(TAG, "ffffffffffffffffffffff :" + path);
                fileParameter.setE2eeDestFilePath(path);
                // A fresh 32-character random key per upload. It encrypts the file and is then
                // wrapped by encodeMsg into the secret, using the local uuid and the peer bundle.
                String e2eeKey = IMUtil.getRandom(32);
                fileParameter.setE2eeKey(e2eeKey);
                int encodeResult = SignalJNI.instance().encodeFile(fileParameter.getFilePath(),fileParameter.getE2eeDestFilePath(),e2eeKey);
                String localE2eeUUID = MessageManager.instance(context).getLocalE2eeUUID(0);
                // The secret is built before the encryption result is checked below.
                String secret = SignalJNI.instance().encodeMsg(e2eeKey,localE2eeUUID, fileParameter.getBBundle());
                fileParameter.setSecret(secret);
                // A result of 0 means encryption succeeded; any other value stops the upload with
                // ERROR_CODE_UNABLE_OPEN.
                if (encodeResult!=0) {//加密失败
                    mHandler.sendFailedMsg(fileParameter,ERROR_CODE_UNABLE_OPEN, null);
                    return;
                }else if (fileParameter.getFileType() == 3){
                    int[] imageSize = ImageUtils.getImageSize(fileParameter.getFilePath());
                    if(imageSize != null){
                        fileParameter.setImgWidth(imageSize[0]);
                        fileParameter.setImgHeight(imageSize[1]);
                    }
                }
            }
            // The hash covers the bytes actually uploaded: the encrypted copy for end-to-end
            // encryption, otherwise the source file.
            String md5 = MD5Util.md5(new File(fileParameter.getE2ee() == E2eeStatus.E2EE ? fileParameter.getE2eeDestFilePath() : fileParameter.getFilePath()));
            // An empty hash is taken to mean the file could not be read.
            if(TextUtils.isEmpty(md5)){
                mHandler.sendFailedMsg(fileParameter,ERROR_CODE_UNABLE_OPEN, null);
                return;
            }
            // The md5 is set and the upload started on the handler's thread rather than on the
            // worker.
            mHandler.post(() -> {
                fileParameter.setMd5(md5);
                doUploadFile(context, fileParameter);
            });
        });
    }

    /**
     * Builds the upload URL from the account's server info and the parameter, registers progress
     * for the task tag and enqueues the upload. onUploadResponse handles the reply on OkHttp's
     * thread.
     */
    private void doUploadFile(Context context, FileParameter fileParameter) {
        IMInfoEntity infoEntity = MessageManager.instance(context)
                .getInfo(fileParameter.getAccount());
        // The account may have been removed between the request and this point.
        if (infoEntity == null) {
            IMLog.e(TAG, "uploadFile: the account has removed");
            mHandler.sendFailedMsg(fileParameter);
            return;
        }

        HttpUrl.Builder uploadBuilder = HttpUrl.parse("https://" + infoEntity.getHttpsAddr()).newBuilder();
        // addQueryParameter percent-encodes each value, so file and sender names with spaces or
        // "&" arrive intact.
        uploadBuilder.addPathSegments("gsim/files/upload")
                .addQueryParameter("token", infoEntity.getToken())
                .addQueryParameter("tid", String.valueOf(fileParameter.getTid()))
                .addQueryParameter("fileName", fileParameter.getFileName())
                .addQueryParameter("md5Sum", fileParameter.getMd5())
                .addQueryParameter("fromName", fileParameter.getFromName())
                .addQueryParameter("fileType", String.valueOf(fileParameter.getFileType()));

        if (fileParameter.getE2ee() == E2eeStatus.E2EE) {
            uploadBuilder.addQueryParameter("e2ee", String.valueOf(1))
                    .addQueryParameter("secret", fileParameter.getSecret())
                    .addQueryParameter("uuid", fileParameter.getBUuid())
                    .addQueryParameter("fileSize", String.valueOf(fileParameter.getFileSize()));
            // picSize is added only when both dimensions were read: 1920 and 1080 become
            // "1920x1080".
            if (fileParameter.getFileType() == 3 && fileParameter.getImgWidth() > 0 && fileParameter.getImgHeight() > 0) {
                String imgSize = String.format(Locale.getDefault(), "%dx%d", fileParameter.getImgWidth(), fileParameter.getImgHeight());
                IMLog.i(TAG, "doUploadFile: ImgSize=" + imgSize);
                uploadBuilder.addQueryParameter("picSize", imgSize);
            }
            // Stores the key under the tid so insertUploadFileToDb can read it back through
            // getE2eeBody.
            MessageManager.instance(context).addE2eeMsg(fileParameter.getTid(), fileParameter.getE2eeKey(), null);
        }
        IMSDK.instance(context).addStatistics("sendMsg", fileParameter.getTid());

        // File type 8 also carries its duration.
        if (fileParameter.getFileType() == 8) {
            uploadBuilder.addQueryParameter("duration", String.valueOf(fileParameter.getDuration()));
        }

        /*add to/sessionId parameters*/
        if (fileParameter.getSessionId() <= 0) {
            // A sessionId of 0 or less means no session exists yet, so the upload is addressed by
            // recipient user id instead.
            uploadBuilder.addQueryParameter("userId", String.valueOf(fileParameter.getToUserId()));
        } else {
            uploadBuilder.addQueryParameter("sessionId", String.valueOf(fileParameter.getSessionId()));
        }

        String uploadUrl = uploadBuilder.toString();
        logUploadUrl(uploadUrl);
        // The same tag links the progress listener, the request, and the cancelCalls made in
        // cancelTask.
        String tag = fileParameter.getTaskTag();
        /*start upload file*/
        String filePath = fileParameter.getE2ee()==E2eeStatus.NORMAL ? fileParameter.getFilePath() : fileParameter.getE2eeDestFilePath();
        List<String> uploadList = new ArrayList<>();
        uploadList.add(filePath);
        /*add upload progress listener*/
        OKHttpEngine.newInstance().addProgressListener(tag, new IFileProgressListener() {
            @Override
            public void updateProgress(Object t, int progress, boolean done) {
                // Compared by reference, so progress counts only when the engine passes back this
                // same tag object.
                if (t != tag) {
                    return;
                }
                mHandler.sendProgressMsg(fileParameter, progress);
            }
        }).uploadRequest(uploadUrl, uploadList, tag)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMLog.d(TAG, "uploadFile: onFailure: tag: " + tag
                                + ", error: " + e.getMessage()
                                + ", parameter: " + fileParameter);
                        // Network failures are reported with no error code.
                        mHandler.sendFailedMsg(fileParameter);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        IMLog.i(TAG, "uploadFile: onResponse: tag: " + tag
                                + ", success: " + response.isSuccessful()
                                + ", parameter: " + fileParameter);
                        onUploadResponse(context, response, fileParameter);
                    }
                });
    }

    /**
     * Logs the URL with fromName, token and secret removed; only the length of fromName is shown.
     */
    private void logUploadUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String fromName = httpUrl.queryParameter("fromName");
        /*keep the sender name and credentials out of the log*/
        HttpUrl safeUrl = httpUrl.newBuilder()
                .removeAllQueryParameters("fromName")
                .removeAllQueryParameters("token")
                .removeAllQueryParameters("secret")
                .build();
        IMLog.d(TAG, "url: " + safeUrl + " , fromName.length(): " + (fromName == null ? "null" : fromName.length()));
    }

    private void onUploadResponse(Context context, Response response,
            FileParameter fileParameter) {
        // Stays 0 for a non-2xx status, so HTTP failures are reported with code 0.
        int errCode = 0;
        if (!response.isSuccessful()) {
            IMLog.i(TAG, "onUploadResponse: sendFailedMsg: errorCode=" + errCode);
            // Closing the response releases the connection.
            response.close();
            mHandler.sendFailedMsg(fileParameter, errCode, null);
            return;
        }

        String resolveResponse;
        try {
            resolveResponse = getResponseString(response);
            response.close();
            // The encrypted copy is deleted once a 2xx reply has been read, whatever error code
            // the server reports.
            if (fileParameter.getE2ee()==E2eeStatus.E2EE) {//删除加密文件
                File file = new File(fileParameter.getE2eeDestFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }

            IMLog.d(TAG, "onUploadResponse: resolveResponse: " + resolveResponse);
            FileUploadResponse uploadResponse = IMJSONHelper
                    .parseGson(resolveResponse, FileUploadResponse.class);
            // Success needs an "im" object with errorCode 0; anything else is reported as a
            // failure with the server's code.
            FileUploadResponse.ImDTO im = uploadResponse.getIm();
            if (im != null) {
                errCode = im.getErrorCode();
                if (errCode == 0) {
                    HistoryMsg.MessageItem messageItem = insertUploadFileToDb(fileParameter, im);
                    mHandler.sendUploadSuccessMsg(fileParameter, im, messageItem);
                    return;
                }
            }
        } catch (Exception e) {
            // A parse error or a missing reply falls through to failure with the errCode read so
            // far.
            e.printStackTrace();
        }
        IMLog.i(TAG, "onUploadResponse: sendFailedMsg: errorCode=" + errCode);
        mHandler.sendFailedMsg(fileParameter, errCode, null);
    }

    /**
     * add file info to db after upload
     * @param fileParameter   the uploaded file
     * @param entity    data from response
     */
    private HistoryMsg.MessageItem insertUploadFileToDb(FileParameter fileParameter,
            FileUploadResponse.ImDTO entity) {

        // Takes the app-wide context from IMCtxHolder because the callers, onSendMsgReceived and
        // onUploadResponse, pass no context.
        Context context = IMCtxHolder.getContext();
        if (fileParameter.isTourist()) {
            addToTouristList(fileParameter);
        } else {
            // The server's fileId, msgSeq and sessionId replace the values built from the
            // parameter.
            IMFile imFile = fileParameter.createImFile();
            imFile.setFileId(entity.getFileId());
            imFile.setMsgSeq(entity.getMsgSeq());
            imFile.setSessionId(entity.getSessionId());
            IMSDK.instance(context).saveImFile(imFile);
        }

        IMLog.i(TAG, "insertUploadFileToDb: ");
        // Only end-to-end encrypted uploads produce a local message item. Plain uploads return
        // null, so the success message carries no item.
        if (fileParameter.getE2ee() == E2eeStatus.E2EE) {
            MessageManager.E2eeInfo e2eeBody = MessageManager.instance(context).getE2eeBody(fileParameter.getTid());
            // With no key recorded for this tid by doUploadFile's addE2eeMsg, no local message is
            // written.
            if (e2eeBody == null) {
                return null;
            } else {
                IMLog.d(TAG, "insert   db   +++++++++++++++++++++++++++++++++++++++++++");
                // Built as already decoded and as a single-session message, from the server's ids
                // and the parameter's file details.
                HistoryMsg.MessageItem item = new HistoryMsg.MessageItem();
                item.setDecodeState(MsgDecodeState.DECODED);
                item.setE2ee(E2eeStatus.E2EE);
                item.setFrom(String.valueOf(IMSPUtil.getUserId(context)));
                item.setMsgId(entity.getMsgId());
                item.setMsgSeq(entity.getMsgSeq());
                item.setMsgType(fileParameter.getFileType());
                item.setName(fileParameter.getFromName());
                item.setSessionId(entity.getSessionId());
                item.setSessionType(SessionType.SESSION_SINGLE);
                item.setTime(entity.getTime());
                item.setUuid(fileParameter.getBUuid());
                FileMessageEntity fileMessageEntity = new FileMessageEntity();
                fileMessageEntity.setDuration(fileParameter.getDuration());
                fileMessageEntity.setFileId(entity.getFileId());
                fileMessageEntity.setFileName(entity.getFilename());
                fileMessageEntity.setFileType(fileParameter.getFileType());
                fileMessageEntity.setSize(entity.getSize());
                fileMessageEntity.setMd5(fileParameter.getMd5());
                fileMessageEntity.setPreviewSize(entity.getPreviewSize());
                fileMessageEntity.setFilesize(fileParameter.getFileSize());
                fileMessageEntity.setSecret(fileParameter.getSecret());
                // Stores the key text recorded earlier under this tid (e2eeBody.msgBody).
                fileMessageEntity.setE2eeKey(e2eeBody.msgBody);
                fileMessageEntity.setUuid(fileParameter.getBUuid());
                item.setMsgBody(IMJSONHelper.toJson(fileMessageEntity));
                item.setBlockMsgBody(null);
                /*the message body holds the e2ee key, so only the sequence is logged*/
                IMLog.d(TAG, "insert   db   +++++++++++++++++++++++++++++++++++++++++++" + item.getMsgSeq());
                // Inserted before the item is returned, so the success message refers to a stored
                // row.
                IMDBCommon.insertMsg(context, item);
                return item;
            }
        } else {
            return null;
        }
    }

    /**
     * download the file
     * @param context
     * @param parameter
     */
    public void downloadFile(Context context, FileParameter parameter) {
        IMLog.i(TAG, "downloadFile: " + parameter);

        // A duplicate download request is ignored while the existing transfer runs.
        boolean exist = addToRunning(parameter);
        if (exist) {
            return;
        }
        mHandler.sendProgressMsg(parameter, 0);
        IMInfoEntity infoEntity = MessageManager.instance(context)
                .getInfo(parameter.getAccount());

        if (infoEntity == null) {
            IMLog.e(TAG, "downloadFile: the account has removed");
            mHandler.sendFailedMsg(parameter);
            return;
        }
        // End-to-end encrypted downloads need the wrapped secret, so without it they fail before
        // any request is made.
        if (parameter.getE2ee()==E2eeStatus.E2EE && TextUtils.isEmpty(parameter.getSecret())) {
            mHandler.sendFailedMsg(parameter);
            return;
        }
        String downloadUrl;
        // Files from a merged chat are fetched with the merged chat's sessionId and msgSeq instead
        // of the parameter's own. preview is always 0 and no encryption parameters are added.
        if (parameter.isMergedChat()) {
            downloadUrl = HttpUrl.parse("https://" + infoEntity.getHttpsAddr()).newBuilder()
                    .addPathSegments("gsim/files/download")
                    .addQueryParameter("token", infoEntity.getToken())
                    .addQueryParameter("tid", String.valueOf(parameter.getTid()))
                    .addQueryParameter("sessionId", String.valueOf(parameter.getMergedChatSessionId()))
                    .addQueryParameter("fileId", String.valueOf(parameter.getFileId()))
                    .addQueryParameter("seq", String.valueOf(parameter.getMergedChatMsgSeq()))
                    .addQueryParameter("preview", "0")
                    .build()
                    .toString();
        } else {
            HttpUrl.Builder downloadBuilder = HttpUrl.parse("https://" + infoEntity.getHttpsAddr())
                    .newBuilder();
            downloadBuilder.addPathSegments("gsim/files/download")
                    .addQueryParameter("token", infoEntity.getToken())
                    .addQueryParameter("tid", String.valueOf(parameter.getTid()))
                    .addQueryParameter("sessionId", String.valueOf(parameter.getSessionId()))
                    .addQueryParameter("fileId", String.valueOf(parameter.getFileId()));
            if (parameter.getE2ee() == E2eeStatus.E2EE) {
                downloadBuilder.addQueryParameter("e2ee", String.valueOf(1))
                        .addQueryParameter("secret", parameter.getSecret());
            }
            // For a normal download, preview=0 is added only for file type 3.
            if (parameter.getFileType() == 3) {
                downloadBuilder.addQueryParameter("preview", "0");
            }

            downloadUrl = downloadBuilder.toString();
        }
        /*keep credentials out of the log*/
        IMLog.d(TAG, "downloadFile url: " + HttpUrl.parse(downloadUrl).newBuilder()
                .removeAllQueryParameters("token")
                .removeAllQueryParameters("secret")
                .build());
        String tag = parameter.getTaskTag();
        /*add listener*/
        OKHttpEngine.newInstance().addProgressListener(tag, new IFileProgressListener() {
            @Override
            public void updateProgress(Object t, int progress, boolean done) {
                // Same reference check on the tag as in the upload listener.
                if (t != tag) {
                    return;
                }
                mHandler.sendProgressMsg(parameter, progress);
            }
        }).getClient().newCall(new Request.Builder().url(downloadUrl)
                .tag(tag)
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMLog.d(TAG, "downloadFile: onFailure: tag: " + tag
                                + ", error: " + e.getMessage()
                                + ", parameter: " + parameter);
                        mHandler.sendFailedMsg(parameter);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        IMLog.i(TAG, "downloadFile: onResponse: tag: " + tag
                                + ", success: " + response.isSuccessful()
                                + ", parameter: " + parameter);
                        // All disk work for the download, including decryption, runs on this
                        // OkHttp callback thread.
                        onDownloadFileResponse(response, parameter, context);
                    }
                });
    }

    /**
     * upload avatar
     * @param context
     * @param account
     * @param avatar
     * @param callback
     */
    public static void uploadAvatar(Context context, int account, File avatar, Callback callback) {
        // sessionId 0 with an empty uuid selects the account's own icon endpoint.
        uploadAvatar(context, account, 0, avatar, callback);
    }

    public static void uploadAvatar(Context context, int account, long sessionId, File avatar,
                                    Callback callback) {
        // An empty liveChatUuid leaves sessionId to choose between the group icon and the own
        // icon.
        uploadAvatar(context, account, sessionId, "", avatar, callback);
    }

    public static void uploadAvatar(Context context, int account, String liveChatUuid, File avatar, Callback callback){
        // sessionId 0 lets the liveChatUuid decide the endpoint.
        uploadAvatar(context, account, 0, liveChatUuid, avatar, callback);
    }

    /**
     * @param context
     * @param account
     * @param sessionId
     * @param liveChatUuid
     * @param avatar
     * @param callback
     */
    public static void uploadAvatar(Context context, int account, long sessionId, String liveChatUuid, File avatar,
                                    Callback callback) {
        // Static and outside the running list and the handler: the result goes straight to the
        // caller's OkHttp callback.
        IMLog.d(TAG, "uploadAvatar: account: " + account
                + ", file: " + avatar.getName());
        // The md5 is computed on the calling thread before the request is built.
        String md5Sum = MD5Util.md5(avatar);
        IMInfoEntity info = MessageManager.instance(context).getInfo(account);
        if (info == null) {
            IMLog.e(TAG, "uploadAvatar: the account has removed");
            // The callback receives a null Call together with the IOException.
            callback.onFailure(null, new IOException("the account has removed"));
            return;
        }

        HttpUrl.Builder builder = HttpUrl.parse("https://" + info.getHttpsAddr()).newBuilder()
                .addQueryParameter("token", info.getToken())
                .addQueryParameter("tid", String.valueOf(MapUtils.getTransactionid()))
                .addQueryParameter("md5Sum", md5Sum);
        // Endpoint order: a positive sessionId picks the group icon, otherwise a non-empty
        // liveChatUuid picks the live chat icon, otherwise the own icon. sessionId 5 with uuid "x"
        // therefore uploads a group icon.
        if (sessionId > 0) {
            builder.addPathSegments("gsim/groupIcon/upload");
            builder.addQueryParameter("sessionId", String.valueOf(sessionId));
        } else if(!TextUtils.isEmpty(liveChatUuid)){
            builder.addPathSegments("gsim/userliveChatIcon/upload");
            builder.addQueryParameter("liveChatUuid", liveChatUuid);
        }else{
            builder.addPathSegments("gsim/icon/upload");
        }

        String url = builder.build()
                .toString();
        List<String> uploadList = new ArrayList<>();
        uploadList.add(avatar.getAbsolutePath());
        OKHttpEngine.newInstance()
                .uploadRequest(url, uploadList)
                .enqueue(callback);
    }

    /**
     * called when file is ready to forward
     * @param context
     * @param parameter
     */
    public void forwardFile(Context context, FileParameter parameter) {
        IMLog.i(TAG, "forwardFile: parameter: " + parameter);
        // Without a local path there is nothing to record.
        if (TextUtils.isEmpty(parameter.getFilePath())) {
            return;
        }

        // Deduplicates with FileParameter.equals.
        if (mForwardList.contains(parameter)) {
            return;
        }
        mForwardList.add(parameter);

        // A tourist forward goes only into the tourist list, but it stays in mForwardList until
        // handleForwardMsg matches it.
        if (parameter.isTourist()) {
            addToTouristList(parameter);
            return;
        }

        // Saved now with its current fileId; handleForwardMsg saves it again with the server's
        // fileId.
        IMFile imFile = parameter.createImFile();
        IMSDK.instance(context).saveImFile(imFile);
    }

    /**
     * check if a received message matches a forwarded file and update its fileId
     * @param account
     * @param messageItem
     */
    public void handleForwardMsg(Context context, int account, HistoryMsg.MessageItem messageItem) {
        // Only account 0 is matched; messages for other accounts return immediately.
        if (account != 0) {
            return;
        }

        // Only file and image messages can complete a forward.
        if (messageItem.getMsgType() != MessageType.MESSAGE_FILE
                && messageItem.getMsgType() != MessageType.MESSAGE_IMAGE) {
            return;
        }

        int index = -1;
        final int count = mForwardList.size();
        for (int i = 0; i < count; i++) {
            FileParameter fileParameter = mForwardList.get(i);
            boolean tidEqual = false;
            // When the forward has no session yet, an equal tid alone also counts as a match.
            if (fileParameter.getSessionId() <= 0) {
                tidEqual = fileParameter.getTid() == messageItem.getTid();
            }
            if (fileParameter.associateWith(messageItem) || tidEqual) {
                FileMessageEntity fileEntity = MessageBodyUtil.getFile(messageItem);
                // With no file body the entry is still removed, but the database is not updated.
                if (fileEntity != null) {
                    /*update fileId, and update local DB*/
                    fileParameter.setFileId(fileEntity.getFileId());
                    IMFile imFile = fileParameter.createImFile();
                    IMSDK.instance(context).saveImFile(imFile);
                }
                index = i;
                // Stops at the first match, so each message removes at most one entry.
                break;
            }
        }

        if (index >= 0) {
            // Removing after the loop keeps the indexes stable while scanning.
            mForwardList.remove(index);
        }
    }

}
