package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Root GSWaveLogin element of a login QR code, with single-letter attributes: H maps to the
 * server's HTTP address, U to the user, P to the password.
 */
@XStreamAlias(value = "GSWaveLogin")
public class GSWaveLogin {

    @XStreamAsAttribute
    @XStreamAlias(value = "H")
    private String httpURL;

    @XStreamAsAttribute
    @XStreamAlias(value = "U")
    private String user;

    @XStreamAsAttribute
    @XStreamAlias(value = "P")
    private String password;

    public String getHttpURL() {
        return httpURL;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is left out, so this text can be logged.
     */
    @Override
    public String toString() {
        return "GSWaveLogin{httpURL='" + httpURL + "', user='" + user + "'}";
    }
}
