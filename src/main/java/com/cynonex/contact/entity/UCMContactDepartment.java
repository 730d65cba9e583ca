/*
 * Describes one department node: its name, a local id, its own id, the fatherId that links it to
 * its parent, and the device it belongs to. It can also carry a first letter and a T9Bean for
 * search. Equality and hashing use only id, fatherId and deviceId.
 */
package com.cynonex.contact.entity;

/**
 * @Description : UCM department module
 */
public class UCMContactDepartment {

    protected String name;
    protected long localId;
    protected long id;
    protected long fatherId;
    protected long deviceId;
    protected String firstLetter;
    protected T9Bean t9Bean;

    public UCMContactDepartment() {

    }

    public UCMContactDepartment(String name, long localId, long id, long fatherId, long deviceId) {
        this.name = name;
        this.localId = localId;
        this.id = id;
        this.fatherId = fatherId;
        this.deviceId = deviceId;
    }

    /**
     * The long fields are boxed to Long on read, which is why equals and hashCode below can call
     * equals and hashCode on the getter results.
     */
    public Long getLocalId() {
        return localId;
    }

    /**
     * The Long setters unbox their argument, so passing null throws a NullPointerException instead
     * of storing anything.
     */
    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFatherId() {
        return fatherId;
    }

    public void setFatherId(Long fatherId) {
        this.fatherId = fatherId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getFirstLetter() {
        return firstLetter == null ? "" : firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public T9Bean getT9Bean() {
        return t9Bean;
    }

    public void setT9Bean(T9Bean t9Bean) {
        this.t9Bean = t9Bean;
    }

    @Override
    public String toString() {
        return "UCMContactDepartment{" + "name='" + name + '\'' + ", localId=" + localId + ", id=" + id + ", fatherId=" + fatherId + ", deviceId=" + deviceId + '}';
    }

    /**
     * Any non-department argument returns false. Equality uses id, fatherId and deviceId and
     * ignores name; hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UCMContactDepartment)) {
            return false;
        }

        UCMContactDepartment contactDepartment = (UCMContactDepartment) obj;
        // Long.equals compares values, so two departments built separately with the same three ids
        // are equal even when their names differ.
        return this.getId().equals(contactDepartment.getId()) && this.getFatherId().equals(contactDepartment.getFatherId()) && this.getDeviceId().equals(contactDepartment.getDeviceId());
    }

    @Override
    public int hashCode() {
        // Combines the three ids with the usual factor 31. For example, id 1, fatherId 0 and
        // deviceId 2 give 1, then 31, then 963.
        int result = getId().hashCode();
        result = 31 * result + getFatherId().hashCode();
        result = 31 * result + getDeviceId().hashCode();
        return result;
    }

}
