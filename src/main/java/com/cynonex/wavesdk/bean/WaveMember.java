/*
 * Holds one invitee's number and email, both starting empty; the getters also turn a null set
 * later into an empty string.
 */
package com.cynonex.wavesdk.bean;

public class WaveMember {

    public String number = "";
    public String email = "";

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
}
