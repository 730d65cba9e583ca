/*
 * XStream model for a conference's host info, with display text and web page as attributes.
 */
package com.cynonex.wave.ucm.entity.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class HostInfo {

    /**
     * Both values are attributes and stay null when missing; the getters do not substitute "".
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "display-text")
    private String displayText;

    @XStreamAsAttribute
    @XStreamAlias(value = "web-page")
    private String webPage;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getWebPage() {
        return webPage;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }

    @Override
    public String toString() {
        return "HostInfo{" +
                "displayText='" + displayText + '\'' +
                ", webPage='" + webPage + '\'' +
                '}';
    }
}
