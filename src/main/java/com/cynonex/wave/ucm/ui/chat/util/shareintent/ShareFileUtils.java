/*
 * Deletes the files at the paths held in a list of ShareFileInfo entries. The method returns at
 * once for a null list and skips entries whose path is empty.
 */
package com.cynonex.wave.ucm.ui.chat.util.shareintent;

import android.text.TextUtils;

import com.cynonex.wave.ucm.common.UCMLog;

import java.io.File;
import java.util.List;

public class ShareFileUtils {

    public static final String TAG = "ShareFileUtils";

    /**
     * 删除缓存区域的文件
     *
     * @param infoList 文件信息列表
     */
    public static void clearCache(List<ShareFileInfo> infoList) {
        if (infoList == null) {
            return;
        }

        UCMLog.i(TAG, "clearCache: size: " + infoList.size());

        for (ShareFileInfo info : infoList) {
            String path = info.getFilePath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            // isFile is false for directories and for paths that don't exist, so directories are
            // never deleted and a missing file is skipped without error.
            if (!file.isFile()) {
                continue;
            }
            file.delete();
        }
    }
}
