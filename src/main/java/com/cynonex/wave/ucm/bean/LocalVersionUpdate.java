/*
 * Records a time, a version string and a server; the version and server getters return an empty
 * string instead of null.
 */
package com.cynonex.wave.ucm.bean;

public class LocalVersionUpdate {

    public long time;
    public String version;

    public String server;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVersion() {
        // A null version reads back as "", so callers can compare it without a null check.
        return version==null?"":version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getServer() {
        return server==null?"":server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String toString() {
        // Uses the raw fields, so an unset version or server prints as null rather than empty.
        return "LocalVersionUpdate{" +
                "time=" + time +
                ", version='" + version + '\'' +
                ", server='" + server + '\'' +
                '}';
    }
}
