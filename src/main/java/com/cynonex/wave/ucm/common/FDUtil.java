/*
 * Monitors the app's file descriptor use. The lazily created singleton logs the process's
 * open-files limit once. Its Handler then logs the current descriptor count every 3 seconds for as
 * long as the process lives. The constructor also installs StrictMode policies.
 */
package com.cynonex.wave.ucm.common;

import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FDUtil {

    private static final String TAG = "FDUtil";

    /**
     * volatile together with the check, lock and check again in instance() makes sure only one
     * instance is published across threads.
     */
    private static volatile FDUtil mInstance = null;

    public static FDUtil instance(){
        if(mInstance == null){
            synchronized (FDUtil.class){
                if(mInstance == null){
                    mInstance = new FDUtil();
                }
            }
        }

        return mInstance;
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first calls
     * instance(). That call fails on a thread that has no looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            if(msg.what == 0){

                UCMLog.d(TAG,"hhhhhhhhhhhhhhhhhhhss :"+ getFdCount());

                mHandler.sendEmptyMessageDelayed(0,3000);
            }
        }
    };

    private FDUtil() {
        mHandler.sendEmptyMessage(0);

        UCMLog.d(TAG,"hhhhhhhhhhhhhhhhhhhss ttttttttttttt:"+ getFdMax());

        onCreate();
    }

    public void onCreate() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());

        // Applies to the whole process: a leaked SQLite or closable object is logged, and then the
        // process is killed.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
    }

    /**
     * 获取本应用最大文件描述符限制
     * @return
     */
    private int getFdMax() {
        int pid = android.os.Process.myPid();
        File limitsFile = new File("/proc/" + pid + "/limits");
        String limits = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(limitsFile));
            String lineContent = reader.readLine();
            StringBuilder rectContent = new StringBuilder();
            while (lineContent != null) {
                if (lineContent.contains("Max open files")) {
                    rectContent.append(lineContent);
                    break;
                }
                lineContent = reader.readLine();
            }
            limits = rectContent.toString();
            reader.close();
            // Splits the "Max open files" line on a fixed run of spaces and takes the second field
            // as the limit. Any read or parse failure returns 0.
            String[] limitsInfo = limits.split("            ");
            return Integer.parseInt(limitsInfo[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 获取文件句柄数量
     *
     * @return
     */
    private int getFdCount() {
        int pid = android.os.Process.myPid();
        File f = new File("/proc/" + pid + "/fd");
        // Counts the entries in the process's fd directory. It returns 0 when the directory cannot
        // be listed.
        File[] files = f.listFiles();
        if (files != null) {
            return files.length;
        }
        return 0;
    }

}
