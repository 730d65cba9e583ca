/*
 * Holds one directory department as five Long and String fields with getters and setters and no
 * other logic. Every field is boxed or a String, so each can be null, and the no-arg constructor
 * leaves them all null.
 */
package com.cynonex.im.sdk.db.entity;

/**
 * A department of the enterprise directory.
 */
public class IMDepartment {
    private Long localId;
    /**
     * localId and id are independent fields; nothing in this class keeps them in step or ties
     * fatherId to either.
     */
    private Long id;
    private String name;
    private Long fatherId;
    private Long deviceId;

    /**
     * Parameter order is localId, id, name, fatherId, deviceId; the four Long parameters can be
     * swapped without a compile error.
     */
    public IMDepartment(Long localId, Long id, String name, Long fatherId, Long deviceId) {
        this.localId = localId;
        this.id = id;
        this.name = name;
        this.fatherId = fatherId;
        this.deviceId = deviceId;
    }

    public IMDepartment() {
    }

    public Long getLocalId() {
        return this.localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFatherId() {
        return this.fatherId;
    }

    public void setFatherId(Long fatherId) {
        this.fatherId = fatherId;
    }

    public Long getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }
}
