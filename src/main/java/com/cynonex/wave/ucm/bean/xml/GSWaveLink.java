/*
 * XStream model for a "GSWaveLink" element that carries a conference link and its password as
 * attributes.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Root alias, so the element name "GSWaveLink" maps to this class once the alias is registered
 * with XStream.
 */
@XStreamAlias(value = "GSWaveLink")
public class GSWaveLink {

    /**
     * The short attribute names "L" and "P" are bound to confLink and password; a missing
     * attribute leaves null.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "L")
    private String confLink;

    @XStreamAsAttribute
    @XStreamAlias(value = "P")
    private String password;

    public String getConfLink() {
        return confLink;
    }

    public void setConfLink(String confLink) {
        this.confLink = confLink;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "GSWaveLink{" +
                "confLink='" + confLink + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
