/*
 * Plain holder for one record of sync state: an optional Long id, a mac string, the last sequence
 * number and an int type, each with a getter and setter and no other logic.
 */
package com.cynonex.im.sdk.db.contact;

/**
 * Sync version of one kind of contact data (type) for one server (mac).
 */
public class IMContactVer {
    private Long id;
    private String mac;
    /**
     * Primitive, so a new object has lastSeq 0 until set.
     */
    private long lastSeq;
    private int type;

    public IMContactVer(Long id, String mac, long lastSeq, int type) {
        this.id = id;
        this.mac = mac;
        this.lastSeq = lastSeq;
        this.type = type;
    }

    public IMContactVer() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getLastSeq() {
        return this.lastSeq;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
