package com.cynonex.im.sdk.entity;

public class VPKConfig extends BaseResponse {
    private String vPKContent;
    private long vpkSeq;

    public String getVPKContent() {
        return vPKContent;
    }

    public void setVPKContent(String vPKContent) {
        this.vPKContent = vPKContent;
    }

    public long getVpkSeq() {
        return vpkSeq;
    }

    public void setVpkSeq(long vpkSeq) {
        this.vpkSeq = vpkSeq;
    }
}
