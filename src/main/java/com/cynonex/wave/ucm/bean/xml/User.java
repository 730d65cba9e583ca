/*
 * Represents one conference participant read by XStream from a user element, with identity strings
 * as attributes and roles and endpoint as nested elements. Flags such as isHost, isMuted and
 * getMediaState are derived from those nested objects and fall back to false or 0 when they are
 * absent. Parcelable carries only the eight string fields, so a user rebuilt from a Parcel has
 * null roles and endpoint. clone is shallow, and equals compares endpoint entities rather than
 * user fields.
 */
package com.cynonex.wave.ucm.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias(value = "user")
public class User implements Parcelable, Cloneable {

    @XStreamAsAttribute
    @XStreamAlias("entity")
    private String entity;

    @XStreamAsAttribute
    @XStreamAlias("state")
    private String state;

    @XStreamAsAttribute
    @XStreamAlias("userid")
    private String userid;

    @XStreamAsAttribute
    @XStreamAlias("display-text")
    private String displayText;

    // 分机号
    @XStreamAsAttribute
    @XStreamAlias("extension")
    private String extension;

    // 真实分机号
    @XStreamAsAttribute
    @XStreamAlias("real-ext")
    private String realExt;

    @XStreamAlias("roles")
    private Roles roles;

    @XStreamAlias("endpoint")
    private Endpoint endpoint;

    /**
     * imUserId and traceId have no XStream annotations, unlike the fields above; both are carried
     * in the Parcel.
     */
    private String imUserId;

    private String traceId;

    public User() {
    }

    /**
     * The reads must stay in the same order as the writes in writeToParcel. Because roles and
     * endpoint are not restored, every derived flag is false here and equals matches only this
     * same object.
     */
    protected User(Parcel in) {
        entity = in.readString();
        state = in.readString();
        userid = in.readString();
        displayText = in.readString();
        extension = in.readString();
        realExt = in.readString();
        imUserId = in.readString();
        traceId = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Shallow copy: the clone shares the same Roles and Endpoint objects as the original, so
     * changing one through either user shows in both.
     */
    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Roles getRoles() {
        return roles;
    }

    public void setRoles(Roles roles) {
        this.roles = roles;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Only imUserId, realExt and traceId map null to ""; the other getters return the raw field.
     */
    public String getImUserId() {
        return imUserId == null ? "" : imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getRealExt() {
        return realExt == null ? "" : realExt;
    }

    public void setRealExt(String realExt) {
        this.realExt = realExt;
    }

    public String getTraceId() {
        return traceId == null ? "" : traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * getEntries never returns null, so only the roles reference itself needs a guard.
     */
    public boolean isHost() {
        return (roles != null && roles.getEntries().contains("admin"));
    }

    public boolean isMuted() {
        return (endpoint != null && endpoint.isMuted());
    }

    public boolean isMicMuted() {
        return (endpoint != null && endpoint.isMicMuted());
    }

    public boolean isFocusVideo() {
        return endpoint != null && endpoint.isFocus();
    }

    /**
     * Any hand-up time above 0 counts as a raised hand, while 0 or below means not raised.
     */
    public boolean isHandUp() {
        return endpoint != null && endpoint.getHandUpTime() > 0;
    }

    /**
     * 0: 小分辨率
     * 1: 720P
     * 2: 1080P
     * @return 返回仅填充1/2
     */
    public int getMediaState() {
        if (endpoint != null && endpoint.getMediaState() != null){
            // Example: media type "video" with resolution "720P" gives 1, and "1080P" gives 2.
            // "audio", a missing Video, or "1080p" in lower case all give 0, because equals is
            // case-sensitive.
            if ("video".equals(endpoint.getMediaState().getMediaType()) && endpoint.getMediaState().getVideo() != null) {
                String resolution = endpoint.getMediaState().getVideo().getResolution();
                if ("1080P".equals(resolution)) return 2;
                if ("720P".equals(resolution)) return 1;
            }
        }
        return 0;
    }

    public boolean isMe() {
        return (roles != null && roles.getEntries().contains("you"));
    }

    /**
     * Identity is the endpoint entity, not the user fields; a user without an endpoint or without
     * an endpoint entity equals only itself. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (obj instanceof User) {
            User user = (User) obj;
            Endpoint other = user.getEndpoint();
            // Example: two users whose endpoints both have entity "e1" are equal even if their
            // userid and state differ; if this endpoint's entity is null, the result is false.
            return endpoint != null && other != null && endpoint.getEntity() != null
                    && endpoint.getEntity().equals(other.getEntity());
        }
        return false;
    }

    @Override
    public String toString() {
        return "User{" +
                "entity='" + entity + '\'' +
                ", state='" + state + '\'' +
                ", userid='" + userid + '\'' +
                ", extension='" + extension + '\'' +
                ", realExt='" + realExt + '\'' +
                ", roles=" + roles +
                ", endpoint=" + endpoint +
                ", imUserId='" + imUserId + '\'' +
                ", traceId='" + traceId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; roles and endpoint
        // are deliberately absent from both.
        dest.writeString(entity);
        dest.writeString(state);
        dest.writeString(userid);
        dest.writeString(displayText);
        dest.writeString(extension);
        dest.writeString(realExt);
        dest.writeString(imUserId);
        dest.writeString(traceId);
    }
}
