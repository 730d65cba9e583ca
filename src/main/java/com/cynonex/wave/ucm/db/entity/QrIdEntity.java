/*
 * Plain holder for a user id, server id and QR id, filled either by the three-argument constructor
 * or by the empty one followed by setters.
 */
package com.cynonex.wave.ucm.db.entity;

public class QrIdEntity {

    public QrIdEntity(Long userId, String serverId, String qrId) {
        this.userId = userId;
        this.serverId = serverId;
        this.qrId = qrId;
    }

    public QrIdEntity() {
    }

    Long userId;
    String serverId;
    String qrId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        this.qrId = qrId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * This boxed overload sits beside setUserId(long) and is the only setter that can store a null
     * user id.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
