/*
 * XStream model for one conference "user" element. It holds the user's identity attributes, roles
 * and endpoint, plus an IM user id that is set separately. Equality and hashing follow the
 * endpoint's entity, so one participant matches across successive documents even when other fields
 * change. As a Parcelable it carries only the seven string fields. A user rebuilt from a Parcel
 * has no roles or endpoint, so it equals only itself.
 */
package com.cynonex.wave.ucm.entity.xml;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias(value = "user")
public class User implements Parcelable {

//    <user
//    userid="real-1130e572-8e52-4ff8-a2be-0f624505d98f"
//    state="full"
//    extension="8001"
//    display-text="user"
//    real-ext="8001"
//    >
//    <roles>
//    <entry>host</entry>>
//    <entry>moderator</entry>>
//            </roles>
//    <endpoint
//    entity="1130e572-8e52-4ff8-a2be-0f624505d98f"
//    state="full"
//    type="device"
//    status="ACTIVE"
//    muted="false"
//    mic-muted="false"
//    talk-status="0"
//    sharing-status="0"
//    >
//    <media-state
//    media-type="video"
//    video-capable="false"
//    ></media-state>
//    <transfer-host>
//    false
//    </transfer-host>
//    </endpoint>
//            </user>

    @XStreamAsAttribute
    @XStreamAlias(value = "entity")
    private String entity;

    @XStreamAsAttribute
    @XStreamAlias(value = "state")
    private String state;

    @XStreamAsAttribute
    @XStreamAlias(value = "userid")
    private String userid;

    @XStreamAsAttribute
    @XStreamAlias(value = "display-text")
    private String displayText;

    @XStreamAsAttribute
    @XStreamAlias(value = "extension")
    private String extension;

    @XStreamAsAttribute
    @XStreamAlias(value = "real-ext")
    private String realExt;

    @XStreamAlias(value = "roles")
    private Roles roles;

    @XStreamAlias(value = "endpoint")
    private Endpoint endpoint;

    /**
     * Has no XStream annotation; the getter returns "" until setImUserId is called.
     */
    private String imUserId;

    /**
     * Used when building a user without a Parcel; all fields start null.
     */
    public User() {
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

    /**
     * Identity is the endpoint entity, not the user fields. A user without an endpoint entity is
     * only equal to itself. hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Any other type, or a User whose endpoint is missing, falls through to false.
        if (obj instanceof User) {
            User other = (User) obj;
            Object mine = endpointEntity();
            // If the other user's endpoint or entity is null, equals returns false. Two users
            // whose endpoint entity is "abc" are equal even if their display texts differ.
            if (mine != null && mine.equals(other.endpointEntity())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        Object key = endpointEntity();
        // The identity hash for users without a key keeps hashCode consistent with equals. Because
        // the key is read from the endpoint on each call, changing the endpoint while the user is
        // in a hash set or map changes its hash.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    private Object endpointEntity() {
        return endpoint == null ? null : endpoint.getEntity();
    }

    @Override
    public String toString() {
        return "User{" +
                "entity='" + entity + '\'' +
                ", state='" + state + '\'' +
                ", userid='" + userid + '\'' +
                ", displayText='" + displayText + '\'' +
                ", extension='" + extension + '\'' +
                ", realExt='" + realExt + '\'' +
                ", roles=" + roles +
                ", endpoint=" + endpoint +
                ", imUserId='" + imUserId + '\'' +
                '}';
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every field. Roles and endpoint are not read, so they stay null.
     */
    protected User(Parcel in) {
        entity = in.readString();
        state = in.readString();
        userid = in.readString();
        displayText = in.readString();
        extension = in.readString();
        imUserId = in.readString();
        realExt = in.readString();
    }

    /**
     * Android uses this factory to rebuild users and user arrays from a Parcel.
     */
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

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Order here must match the Parcel constructor; roles and endpoint are left out, which
        // drops endpoint-based equality on the receiving side.
        dest.writeString(entity);
        dest.writeString(state);
        dest.writeString(userid);
        dest.writeString(displayText);
        dest.writeString(extension);
        dest.writeString(imUserId);
        dest.writeString(realExt);
    }
}
