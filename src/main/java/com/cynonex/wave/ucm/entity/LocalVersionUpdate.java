/*
 * Holds a time, a version and a server string. getVersion and getServer turn null into an empty
 * string, but the public fields and toString expose the raw values, so toString can print "null".
 */
package com.cynonex.wave.ucm.entity;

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
        return version == null ? "" : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getServer() {
        return server == null ? "" : server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String toString() {
        return "LocalVersionUpdate{" +
                "time=" + time +
                ", version='" + version + '\'' +
                ", server='" + server + '\'' +
                '}';
    }
}
