/*
 * XStream model for the root "conference-info" document. Its attributes identify the conference,
 * its state and version. Child elements hold the description, host info, conference state,
 * configuration, permissions, hand-lowering event, unmute setting and user list. Every part is
 * null when its element is absent, and the two unmute helpers read the raw allowUnmute text.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

/**
 * Maps the root XML element name to this class when the alias is registered with XStream.
 */
@XStreamAlias(value = "conference-info")
public class ConferenceInfo {

    /**
     * entity, state and version are XML attributes of the root element; the rest of the fields are
     * child elements.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "entity")
    private String entity;

    @XStreamAsAttribute
    @XStreamAlias(value = "state")
    private String state;

    @XStreamAsAttribute
    @XStreamAlias(value = "version")
    private String version;

    @XStreamAlias(value = "conference-description")
    private ConferenceDescription conferenceDescription;

    @XStreamAlias(value = "host-info")
    private HostInfo hostInfo;

    @XStreamAlias(value = "conference-state")
    private ConferenceState conferenceState;

    @XStreamAlias(value = "conference-config")
    private ConferenceConfig conferenceConfig;

    /**
     * The conference's permission settings; only handed on from one state to the next.
     */
    @XStreamAlias(value = "conf-permissions")
    private ConfPermissions confPermissions;

    /**
     * Present when the server lowered every raised hand.
     */
    @XStreamAlias(value = "conference-event")
    private ConferenceEvent conferenceEvent;

    /**
     * "yes" or "no" when the server lets the host choose whether participants may unmute
     * themselves; absent on servers without that setting.
     */
    @XStreamAlias(value = "allow-unmute")
    private String allowUnmute;

    /**
     * Null when the document has no "users" element; each child "user" element becomes one User.
     */
    @XStreamAlias(value = "users")
    private List<User> users;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ConferenceDescription getConferenceDescription() {
        return conferenceDescription;
    }

    public void setConferenceDescription(ConferenceDescription conferenceDescription) {
        this.conferenceDescription = conferenceDescription;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(HostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    public ConferenceState getConferenceState() {
        return conferenceState;
    }

    public void setConferenceState(ConferenceState conferenceState) {
        this.conferenceState = conferenceState;
    }

    public ConferenceConfig getConferenceConfig() {
        return conferenceConfig;
    }

    public void setConferenceConfig(ConferenceConfig conferenceConfig) {
        this.conferenceConfig = conferenceConfig;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        // Leaves out confPermissions, conferenceEvent and allowUnmute.
        return "ConferenceInfo{" +
                "entity='" + entity + '\'' +
                ", state='" + state + '\'' +
                ", version='" + version + '\'' +
                ", conferenceDescription=" + conferenceDescription +
                ", hostInfo=" + hostInfo +
                ", conferenceState=" + conferenceState +
                ", conferenceConfig=" + conferenceConfig +
                ", users=" + users +
                '}';
    }

    public ConfPermissions getConfPermissions() {
        return confPermissions;
    }

    public void setConfPermissions(ConfPermissions confPermissions) {
        this.confPermissions = confPermissions;
    }

    /**
     * There is no setter, so a value appears only when the parsed document contained the element.
     */
    public ConferenceEvent getConferenceEvent() {
        return conferenceEvent;
    }

    public boolean isSupportSetConfUnmute() {
        // Tests only whether the element is present. Any value, including "no" or "", means the
        // server supports the setting.
        return allowUnmute != null;
    }

    public boolean isAllowUnmute() {
        // Exact, case-sensitive match: "YES" or a missing element both give false, so check
        // isSupportSetConfUnmute to tell "not allowed" apart from "not supported".
        return "yes".equals(allowUnmute);
    }
}
