/*
 * Describes one invitee of a scheduled meeting by number and email, with a flag that marks the
 * host. The getters turn null strings into empty ones, and setHost sets the isHost flag rather
 * than a name.
 */
package com.cynonex.wavesdk.bean;

public class WaveScheduleMember {
    /**
     * phone number.
     */
    public String number;

    /**
     * email
     */
    public String email;

    /**
     * is host.
     */
    public boolean isHost;


    public String getNumber() {
        return number == null ? "" : number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }
}
