/*
 * Writes app log lines to rotating files in the background. push stamps each line with the time
 * and queues it. A writer thread started by setSaveSystemLog(true) drains the queue into
 * writeToFile. writeToFile picks the target file inside a directory named for the current day,
 * under the base path given to init. Files cycle through waveUI and waveUI_1 to waveUI_4. The lock
 * on the instance keeps push and writing from running at the same time, and mObject is used to
 * park the idle writer.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogToFile {

    /**
     * The total budget is shared by MAX_NUM_LOG_FILE files, so each file rotates at 100 MiB / 5 =
     * 20,971,520 bytes.
     */
    private static final int FILE_TOTAL_SIZE = 100 * 1024 * 1024;
    private static final String TAG = "LogToFile";
    private static final String LOG_FILE_NAME = "waveUI";
    private static final String LOG_FILE_NAME_NEW = "waveUI_%d";
    private static final int MAX_NUM_LOG_FILE = 5;
    private String mLogFilePath = "";
    private boolean isSaveLog = false;
    private Context mContext;
    private static LogToFile mInstance = null;
    private static SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static SimpleDateFormat mFileFormat = new SimpleDateFormat("yyyy.M.d", Locale.US);
    /**
     * push appends and the writer removes index 0, so lines are written in arrival order.
     */
    private List<String> mLogLists = Collections.synchronizedList(new ArrayList<String>());
    private Object mObject = new Object();
    /**
     * fos and mFileName describe the currently open file. mFileName holds its full path.
     */
    private static FileOutputStream fos;
    private String mLogBaseFilePath;
    private static String mFileName = "";

    public static LogToFile instance() {
        if (mInstance == null) {
            synchronized (LogToFile.class) {
                if (mInstance == null) {
                    mInstance = new LogToFile();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context, boolean isSaveLog, String logPath) {
        mContext = context.getApplicationContext();
        mLogBaseFilePath = logPath;
        setSaveSystemLog(isSaveLog);
    }

    private void createLogFile() {
        if (isSaveLog) {
            // This is rebuilt on every write, so once the day changes, later lines go to a new
            // directory.
            File file = new File(mLogBaseFilePath + "/" + mFileFormat.format(new Date()));
            if (!file.exists()) {
                file.mkdirs();
            }
            mLogFilePath = file.getAbsolutePath();
        }
    }

    private void run() {
        Log.d(TAG, "runnnnnnn begin++++++");
        // Loops while saving is enabled. It writes one queued line per pass under the instance
        // lock, and waits on mObject when the queue is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isSaveLog) {
                    try {
                        if (mLogLists.size() != 0) {
                            synchronized (LogToFile.this) {
                                if (mLogLists.size() != 0) {
                                    String log = mLogLists.remove(0);
                                    writeToFile(log);
                                }
                            }
                        } else {
                            synchronized (mObject) {
                                try {
                                    // Rechecks under mObject so a line pushed between the size
                                    // check and the wait is not slept through. push notifies under
                                    // the same monitor.
                                    if (mLogLists.size() == 0 && isSaveLog) {
                                        mObject.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "log run Exception :" + e);
                    }
                }

                // After saving is turned off, any lines still queued are flushed before the thread
                // ends.
                if (mLogLists.size() > 0) {
                    synchronized (LogToFile.this) {
                        while (mLogLists.size() > 0) {
                            String log = mLogLists.remove(0);
                            writeToFile(log);
                        }
                    }
                }
            }
        }).start();
    }

    public synchronized void push(String tag, String msg) {
        if (!isSaveLog) {
            return;
        }
        String log = mTimeFormat.format(new Date()) + " " + tag + " " + msg + "\n";
        // When both tag and message are empty, a bare blank line with no timestamp is written.
        if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(msg)) {
            log = "\n";
        }
        mLogLists.add(log);
        synchronized (mObject) {
            mObject.notify();
        }
    }

    private String getFileLastModified(String directoryFilePath) {
        File directory = new File(directoryFilePath);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            long lastModified = 0;
            String fileName = null;
            for (File file : files) {
                // Keeps the newest file whose name starts with waveUI, which includes the numbered
                // files. Returns null if the directory is missing or has no such file.
                if (file.isFile() && file.getName().startsWith(LOG_FILE_NAME)) {
                    long time = file.lastModified();
                    if (time > lastModified) {
                        lastModified = time;
                        fileName = file.getName();
                    }
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                return fileName;
            }
        }
        return null;
    }

    private String getNextFileName(String fileName) {
        if (fileName.contains("_")) {
            // Example: waveUI_4 gives (4 + 1) % 5 = 0, which maps back to waveUI, while plain
            // waveUI goes to waveUI_1.
            int num = Integer.parseInt(fileName.substring(fileName.indexOf("_") + 1));
            int next = (num + 1) % MAX_NUM_LOG_FILE;
            fileName = next == 0 ? LOG_FILE_NAME : String.format(LOG_FILE_NAME_NEW, next);
        } else {
            fileName = String.format(LOG_FILE_NAME_NEW, 1);
        }
        return fileName;
    }

    private String getWriteFileName(String fileNamePath) {
        File file = new File(fileNamePath);
        long len = file.length();
        String fileName = file.getName();
        // At the per-file cap the next name in the cycle is chosen and any existing file of that
        // name is deleted, so the oldest log is overwritten.
        if (len >= FILE_TOTAL_SIZE / MAX_NUM_LOG_FILE) {
            fileName = getNextFileName(fileName);
            fileNamePath = mLogFilePath + "/" + fileName;
            File deleteFile = new File(fileNamePath);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
        return fileName;
    }

    private synchronized void writeToFile(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        createLogFile();
        try {
            String fileName;
            // Keeps using the current file while it lies under today's directory. Otherwise it
            // resumes at the newest file there, or starts at waveUI in an empty directory.
            if (!TextUtils.isEmpty(mFileName) && mFileName.startsWith(mLogFilePath)) {
                fileName = getWriteFileName(mFileName);
            } else {
                String lastName = getFileLastModified(mLogFilePath);
                if (TextUtils.isEmpty(lastName)) {
                    fileName = LOG_FILE_NAME;
                } else {
                    fileName = getWriteFileName(mLogFilePath + "/" + lastName);
                }
            }
            String filePath = mLogFilePath + "/" + fileName;
            File file = new File(filePath);
            boolean isExists = file.exists();
            // The stream is reopened only when the target path changed or the file is new, for
            // example just deleted by rotation.
            if (!filePath.equals(mFileName) || !isExists) {
                if (fos != null) {
                    fos.close();
                }
                fos = new FileOutputStream(filePath, true);
            }
            mFileName = filePath;

            // Each new file starts with a user-agent header line.
            if (!isExists) {
                fos.write((UserAgentUtil.getUserAgent(mContext) + "\n").getBytes());
            }
            fos.write(log.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Recreates the day directory so the next write can open its file.
            createLogFile();
            Log.e(TAG, "writeToFile Exception :" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "writeToFile Exception :" + e);
        }
    }

    public void setSaveSystemLog(boolean isSaveSystemLog) {
        isSaveLog = isSaveSystemLog;
        // Enabling starts a writer thread. Disabling wakes the waiting writer so it sees the flag,
        // flushes and exits.
        if (isSaveSystemLog) {
            createLogFile();
            run();
        } else {
            synchronized (mObject) {
                mObject.notify();
            }
        }
    }
}
