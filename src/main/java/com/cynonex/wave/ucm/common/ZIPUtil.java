/*
 * Packs the configured log source, either a single file or a whole folder tree, into one zip
 * archive and reports the outcome through the given Handler. The entry point walks the tree
 * recursively. Files and folders go to separate writers that share one ZipOutputStream and build
 * entry names from an accumulated folder prefix. A write failure inside the walk surfaces as an
 * unchecked exception, which the entry point turns into a failure message.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZIPUtil {

    public static final String TAG = "ZIPUtil";

    /**
     * These are the Message.what values sent to the handler. Only MSG_SUCCESS also carries an
     * object, which is the contact id passed to compress.
     */
    public static final int MSG_FILE_NOT_EXIST = 0;
    public static final int MSG_FAIL = 1;
    public static final int MSG_SUCCESS = 2;

    /**
     * The output always goes to sip_message.zip under the configured destination folder, and
     * FileOutputStream truncates any file already there.
     */
    public static void compress(Activity context, Handler handler, Long contactId) {
        String destFilePath = UCMConfig.instance().getDestPath() + "sip_message.zip";
        compress(context, handler, UCMConfig.instance().getSrcLogPath(), destFilePath, contactId);
    }

    private static void compress(Activity context, Handler handler, String srcFilePath, String destFilePath, Long contactId) {
        UCMLog.i(TAG, "compress srcFilePath: " + srcFilePath + ", destFilePath: " + destFilePath);
        File srcFile = new File(srcFilePath);

        // A missing source is reported before the destination is opened, so no archive file is
        // created in that case.
        if (!srcFile.exists()){
            UCMLog.w(TAG, "compress the log file is not exists! ");
            handler.obtainMessage(MSG_FILE_NOT_EXIST).sendToTarget();
            return;
        }
        File destFile = new File(destFilePath);
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            ZipOutputStream zos = new ZipOutputStream(fos);
            // An empty prefix puts the source's own name at the top level of the archive. For
            // example, a folder logs holding a.txt gives the entry logs/a.txt.
            compressByType(handler, srcFile, zos, "");
            // Closing finishes the zip by writing its central directory, so the archive is
            // incomplete until this returns.
            zos.close();
            // The result is posted only when there is no activity or it is still alive. With a
            // destroyed activity, no message is sent at all.
            if (context == null || !context.isDestroyed()){
                handler.obtainMessage(MSG_SUCCESS,contactId).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e(TAG,"compress: " + e.toString());
            if (context == null || !context.isDestroyed()){
                UCMLog.e(TAG,"compress: the activity is destroyed ");
                handler.obtainMessage(MSG_FAIL).sendToTarget();
            }
        }
    }

    private static void compressByType(Handler handler, File file, ZipOutputStream zos, String baseDir) {
        if (!file.exists()){
            UCMLog.w(TAG, "compressByType the log file is not exists! ");
            return;
        }
        UCMLog.d(TAG, "compressByType file : " + file.getAbsolutePath() + ", baseDir: " + baseDir + ", zos: "
                + (zos == null ? "is null" : "is not null"));
        if (file.isFile()) {
            compressFile(handler, file, zos, baseDir);
        } else if (file.isDirectory()) {
            compressDir(handler, file, zos, baseDir);
        }
    }

    private static void compressFile(Handler handler, File file, ZipOutputStream zos, String baseDir) {
        if (!file.exists()){
            UCMLog.w(TAG, "compressFile the log file is not exists! ");
            return;
        }
        UCMLog.d(TAG, "compressFile file : " + file.getAbsolutePath() + ", baseDir: " + baseDir);
        // The stream is closed even if reading or writing throws, and a failure here makes the
        // outer compress report MSG_FAIL.
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            ZipEntry entry = new ZipEntry(baseDir + file.getName());
            zos.putNextEntry(entry);
            int count;
            byte[] buf = new byte[1024];
            // The last read can return fewer than 1024 bytes, so only count bytes are written each
            // time.
            while ((count = bis.read(buf)) != -1) {
                zos.write(buf, 0, count);
            }
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e(TAG,"compressFile: " + e.toString());
            throw new RuntimeException(e);
        }
    }

    private static void compressDir(Handler handler, File dir, ZipOutputStream zos, String baseDir) {
        if (!dir.exists()){
            UCMLog.w(TAG, "compressDir the log folder is not exists! ");
            return;
        }
        UCMLog.d(TAG, "compressDir file : " + dir.getAbsolutePath() + ", baseDir: " + baseDir);
        // listFiles returns null if dir cannot be listed, and then nothing is added for it.
        File[] files = dir.listFiles();
        if (files != null){
            if (files.length == 0) {//子文件夹
                try {
                    // The trailing separator makes this a directory entry, so an empty folder
                    // still appears in the archive.
                    zos.putNextEntry(new ZipEntry(baseDir + dir.getName() + File.separator));
                } catch (IOException e) {
                    e.printStackTrace();
                    UCMLog.e(TAG,"compressDir: " + e.toString());
                    throw new RuntimeException(e);
                }
            }else {
                UCMLog.i(TAG, "compressDir the log files size is 0");
            }
            for (File file : files) {//递归压缩各个子文件夹中的文件
                // Each child gets this folder's name appended to the prefix, so nesting in the
                // archive mirrors the disk.
                compressByType(handler, file, zos, baseDir + dir.getName() + File.separator);
            }
        }else {
            UCMLog.i(TAG, "compressDir the log files is null ");
        }
    }

}
