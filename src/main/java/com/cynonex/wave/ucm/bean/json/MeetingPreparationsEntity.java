package com.cynonex.wave.ucm.bean.json;

/**
 * What the server says about a number before it is dialed as a meeting: whether it is a
 * conference (is_conf "1" video meeting, "2" audio conference), the extension to dial, the room's
 * lock and free seats, and the current and pending schedule.
 */
public class MeetingPreparationsEntity {

    private String speed_dial_to_conference;
    private String is_conf;
    private String is_locked;
    private int available_member_count;
    private String reservation_id;
    private String subject;
    private String pincode;
    private MultimediaConfStatusEntity.PendingConfBean pending_conf;

    public String getSpeed_dial_to_conference() {
        return speed_dial_to_conference == null ? "" : speed_dial_to_conference;
    }

    public String getIs_conf() {
        return is_conf == null ? "" : is_conf;
    }

    public String getIs_locked() {
        return is_locked == null ? "" : is_locked;
    }

    public int getAvailable_member_count() {
        return available_member_count;
    }

    public String getReservation_id() {
        return reservation_id == null ? "" : reservation_id;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public String getPincode() {
        return pincode == null ? "" : pincode;
    }

    /**
     * Null when no other schedule is pending on the room.
     */
    public MultimediaConfStatusEntity.PendingConfBean getPending_conf() {
        return pending_conf;
    }

    @Override
    public String toString() {
        return "MeetingPreparationsEntity{speed_dial_to_conference='" + speed_dial_to_conference
                + "', is_conf='" + is_conf + "', is_locked='" + is_locked
                + "', available_member_count=" + available_member_count
                + ", reservation_id='" + reservation_id + "', subject='" + subject + "'}";
    }
}
