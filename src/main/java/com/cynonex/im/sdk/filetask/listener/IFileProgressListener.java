package com.cynonex.im.sdk.filetask.listener;

public interface IFileProgressListener {
    /**
     * @param tag      上传下载传入的tag
     * @param progress 百分比进度，有小数点取整
     * @param upload   true为上传进度调用，false为下载进度调用
     */
    void updateProgress(Object tag, int progress, boolean upload);
}
