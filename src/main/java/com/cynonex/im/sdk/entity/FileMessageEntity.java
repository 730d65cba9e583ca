package com.cynonex.im.sdk.entity;

import java.io.Serializable;

/**
 * Body of a file, image, voice or video message.
 */
public class FileMessageEntity implements Serializable {
    private long fileId;
    private long originFileId;
    private String fileName;
    private int fileType;
    private long filesize;
    private String md5;
    private String previewSize;
    private String size;
    private long duration;
    private String secret;
    private String e2eeKey;
    private String uuid;
    private long urlSessionId;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getOriginFileId() {
        return originFileId;
    }

    public void setOriginFileId(long originFileId) {
        this.originFileId = originFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(String previewSize) {
        this.previewSize = previewSize;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getE2eeKey() {
        return e2eeKey;
    }

    public void setE2eeKey(String e2eeKey) {
        this.e2eeKey = e2eeKey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getUrlSessionId() {
        return urlSessionId;
    }

    public void setUrlSessionId(long urlSessionId) {
        this.urlSessionId = urlSessionId;
    }
}
