/*
 * XStream model for a conference's description. Most values come from XML attributes, while the
 * creator comes from a child element. All values are kept as strings, and the maximum user count
 * is turned into an int only when it is read.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.cynonex.wave.ucm.common.UCMLog;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class ConferenceDescription {

    @XStreamAsAttribute
    @XStreamAlias(value = "type")
    private String type;

    @XStreamAsAttribute
    @XStreamAlias(value = "subject")
    private String subject;

    @XStreamAsAttribute
    @XStreamAlias(value = "free-text")
    private String freeText;

    @XStreamAsAttribute
    @XStreamAlias(value = "when")
    private String when;

    @XStreamAsAttribute
    @XStreamAlias(value = "maximum-user-count")
    private String maximumUserCount;

    @XStreamAsAttribute
    @XStreamAlias(value = "feature-id")
    private String featureId;

    /**
     * Bound to a child element rather than an attribute. It has no setter, so only deserialization
     * fills it.
     */
    @XStreamAlias(value = "creator")
    private String creator;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public int getMaximumUserCount() {
        // 0 is the fallback for any failure: a null field or non-numeric text such as "ten" throws
        // NumberFormatException, which is logged and swallowed. For example "25" gives 25, while
        // null or " 25" (leading space) gives 0.
        int ret = 0;
        try {
            ret = Integer.parseInt(maximumUserCount);
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e("getMaximumUserCount Exception :" + e);
        }

        return ret;
    }

    public void setMaximumUserCount(String maximumUserCount) {
        this.maximumUserCount = maximumUserCount;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    @Override
    public String toString() {
        // Leaves out creator; the maximum user count is printed as its raw text.
        return "ConferenceDescription{" +
                "type='" + type + '\'' +
                ", subject='" + subject + '\'' +
                ", freeText='" + freeText + '\'' +
                ", when='" + when + '\'' +
                ", maximumUserCount='" + maximumUserCount + '\'' +
                ", featureId='" + featureId + '\'' +
                '}';
    }

    public String getCreator() {
        return creator;
    }
}
