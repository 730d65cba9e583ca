/*
 * Carries host details that XStream maps to XML attributes of the enclosing element, named
 * display-text and web-page rather than by field name. Plain getters and setters give access, and
 * nothing is validated.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class HostInfo {

    @XStreamAsAttribute
    @XStreamAlias("display-text")
    private String displayText;

    @XStreamAsAttribute
    @XStreamAlias("web-page")
    private String webPage;

    public HostInfo() {
    }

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
