/*
 * Holds one row of the statistics table as a plain mutable object that StatisticsEntityDao fills
 * and reads through its getters and setters. The eight-argument constructor takes the fields in
 * column order and is what readEntity uses. The empty constructor makes a blank entity whose null
 * id marks it as not yet inserted.
 */
package com.cynonex.wave.statistics.db.bean;

/**
 * One counted value of the usage statistics of an account on a server: mode and key name the
 * thing counted, value holds the count, state or time.
 */
public class StatisticsEntity {

    /**
     * Null until the entity is inserted; updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    private String serverId;
    private String mac;
    private String account;
    private String mode;
    private String key;
    private String value;
    private String version;

    /**
     * Argument order must match the table's column order, because readEntity passes cursor columns
     * 0 to 7 positionally.
     */
    public StatisticsEntity(Long id, String serverId, String mac, String account, String mode,
                            String key, String value, String version) {
        this.id = id;
        this.serverId = serverId;
        this.mac = mac;
        this.account = account;
        this.mode = mode;
        this.key = key;
        this.value = value;
        this.version = version;
    }

    /**
     * Leaves every field null; saving such an entity stores NULL in each text column and gets a
     * fresh id.
     */
    public StatisticsEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
