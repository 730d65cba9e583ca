/*
 * Plain data holder that pairs a link with its summary text, an id and an insertion time. Every
 * field is a nullable boxed or String value, set through the full constructor or the setters with
 * no checks.
 */
package com.cynonex.im.sdk.db.entity;

/**
 * 用于保存链接的摘要（简介）
 */
public class IMUrlBrief {

    /**
     * Boxed, so it stays null after the no-argument constructor until something sets it.
     */
    private Long id;

    /**
     * 链接。
     */
    private String url;

    /**
     * 链接的摘要。
     */
    private String urlBrief;

    /**
     * 入库时间。
     */
    private Long createTime;

    public IMUrlBrief(Long id, String url, String urlBrief, Long createTime) {
        this.id = id;
        this.url = url;
        this.urlBrief = urlBrief;
        this.createTime = createTime;
    }

    public IMUrlBrief() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlBrief() {
        return this.urlBrief;
    }

    public void setUrlBrief(String urlBrief) {
        this.urlBrief = urlBrief;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
