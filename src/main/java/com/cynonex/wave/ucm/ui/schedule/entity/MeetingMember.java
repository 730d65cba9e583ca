/*
 * Holds one meeting member as public fields and defines identity for it. Two members whose
 * extensions are both empty, whether null or "", are equal when their emails match; otherwise they
 * are equal only when location and extension both match. hashCode follows the same split, so equal
 * members hash alike.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.Objects;

@SuppressWarnings("unused")
public class MeetingMember {
    public String access_token;

    public String private_data;

    public String state;

    public String comment;

    public String location;
    /**
     * MeetingMember name
     */
    public String member_name;
    /**
     * MeetingMember extension
     */
    public String member_extension;

    public String first_name;
    public String last_name;

    public String email;
    public String is_admin;

    @Override
    public String toString() {
        return "MeetingMember{" +
                "access_token='" + access_token + '\'' +
                ", private_data='" + private_data + '\'' +
                ", state='" + state + '\'' +
                ", comment='" + comment + '\'' +
                ", location='" + location + '\'' +
                ", member_name='" + member_name + '\'' +
                ", member_extension='" + member_extension + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", email='" + email + '\'' +
                ", is_admin='" + is_admin + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MeetingMember member = (MeetingMember) obj;
        // Members without an extension are compared by email
        if (TextUtils.isEmpty(member.member_extension) && TextUtils.isEmpty(this.member_extension)) {
            L.d_debug("TAG", "equals: %b", Objects.equals(this.email, member.email));
            return Objects.equals(this.email, member.email);
        }

        L.d_debug("TAG", "equals: %b", (Objects.equals(this.location, member.location) && Objects.equals(this.member_extension, member.member_extension)));
        // Reached when at least one extension is non-empty; since an empty extension never equals
        // a non-empty one, such a mixed pair is unequal. Example: extension "1001" with a null
        // location on both sides is equal even if the emails differ.
        return Objects.equals(this.location, member.location) && Objects.equals(this.member_extension, member.member_extension);
    }

    /**
     * Keeps to equals in the cases where the extension is empty. It hashes email only, as equals
     * compares email only for empty-extension members.
     */
    @Override
    public int hashCode() {
        // Both null and "" count as empty here, as in equals, so such members hash by email
        // whichever form they hold.
        if (TextUtils.isEmpty(member_extension)) {
            return Objects.hash(email);
        }
        return Objects.hash(location, member_extension);
    }
}
