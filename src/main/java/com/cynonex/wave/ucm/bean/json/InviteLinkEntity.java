/*
 * Holds an invite-link reply as plain data: an int status next to a response object. The response
 * carries the link's pincode, subject, start and expiry times, QR strings, several link variants,
 * remaining time, timezone, description and a nested privilege record. No logic runs beyond
 * getters, setters and toString. Most string getters turn null into "" so callers can use the text
 * without null checks, while the nested objects and conf_number come back exactly as stored. Both
 * inner classes are non-static, so each instance must be created through an enclosing instance,
 * e.g. entity.new InviteLinkResponse().
 */
package com.cynonex.wave.ucm.bean.json;

public class InviteLinkEntity {

    /**
     * Null until set, and getResponse hands it back unchanged, so callers must check it before
     * reading the nested fields.
     */
    private InviteLinkResponse response;
    /**
     * Plain int with no check applied; an entity whose status was never set reads 0.
     */
    private int status;

    public InviteLinkResponse getResponse() {
        return response;
    }

    public void setResponse(InviteLinkResponse response) {
        this.response = response;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints the raw response field, so an unset response shows as null and a set one expands
        // through InviteLinkResponse.toString.
        return "InviteLinkEntity{" +
                "response=" + response +
                ", status=" + status +
                '}';
    }

    /**
     * Not static, so an InviteLinkEntity must exist before one of these can be built, and each
     * instance keeps a reference to that enclosing entity.
     */
    public class InviteLinkResponse {

        private String pincode;
        private String subject;
        /**
         * Times are kept as text; nothing in this class parses or checks their format.
         */
        private String start_time;
        private String expiration_time;
        private String qr_base;
        private String qr_full;
        private String lan_link;
        private String lan1_link;
        private String lan2_link;
        private String public_link;
        /**
         * Plain int, so it reads 0 both when the value really is zero and when it was never set.
         * The code fixes no unit for it.
         */
        private int time_remaining;
        private String ucm_timezone;
        /**
         * Unlike the string fields, getPrivilege_info does not replace null, so a missing record
         * reaches callers as null.
         */
        private InviteLinkPrivilegeInfo privilege_info;
        private String description;

        public String getPincode() {
            // Every string getter in this class that maps null follows this pattern, so an unset
            // pincode and an empty one look the same to callers.
            return pincode == null ? "" : pincode;
        }

        public void setPincode(String pincode) {
            this.pincode = pincode;
        }

        public String getSubject() {
            return subject == null ? "" : subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getStart_time() {
            return start_time == null ? "" : start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getExpiration_time() {
            return expiration_time == null ? "" : expiration_time;
        }

        public void setExpiration_time(String expiration_time) {
            this.expiration_time = expiration_time;
        }

        public String getQr_base() {
            return qr_base == null ? "" : qr_base;
        }

        public void setQr_base(String qr_base) {
            this.qr_base = qr_base;
        }

        public String getQr_full() {
            return qr_full == null ? "" : qr_full;
        }

        public void setQr_full(String qr_full) {
            this.qr_full = qr_full;
        }

        public String getLan_link() {
            return lan_link == null ? "" : lan_link;
        }

        public void setLan_link(String lan_link) {
            this.lan_link = lan_link;
        }

        public String getLan1_link() {
            return lan1_link == null ? "" : lan1_link;
        }

        public void setLan1_link(String lan1_link) {
            this.lan1_link = lan1_link;
        }

        public String getLan2_link() {
            return lan2_link == null ? "" : lan2_link;
        }

        public void setLan2_link(String lan2_link) {
            this.lan2_link = lan2_link;
        }

        public String getPublic_link() {
            return public_link == null ? "" : public_link;
        }

        public void setPublic_link(String public_link) {
            this.public_link = public_link;
        }

        public int getTime_remaining() {
            return time_remaining;
        }

        public void setTime_remaining(int time_remaining) {
            this.time_remaining = time_remaining;
        }

        public String getUcm_timezone() {
            return ucm_timezone == null ? "" : ucm_timezone;
        }

        public void setUcm_timezone(String ucm_timezone) {
            this.ucm_timezone = ucm_timezone;
        }

        public InviteLinkPrivilegeInfo getPrivilege_info() {
            return privilege_info;
        }

        public void setPrivilege_info(InviteLinkPrivilegeInfo privilege_info) {
            this.privilege_info = privilege_info;
        }

        public String getDescription() {
            return description == null ? "" : description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            // Uses the raw fields rather than the getters, so unset strings print as null instead
            // of "". The description field is not part of this text.
            return "InviteLinkResponse{" +
                    "pincode='" + pincode + '\'' +
                    ", subject='" + subject + '\'' +
                    ", start_time='" + start_time + '\'' +
                    ", expiration_time='" + expiration_time + '\'' +
                    ", qr_base='" + qr_base + '\'' +
                    ", qr_full='" + qr_full + '\'' +
                    ", lan_link='" + lan_link + '\'' +
                    ", lan1_link='" + lan1_link + '\'' +
                    ", lan2_link='" + lan2_link + '\'' +
                    ", public_link='" + public_link + '\'' +
                    ", time_remaining=" + time_remaining +
                    ", ucm_timezone='" + ucm_timezone + '\'' +
                    ", privilege_info=" + privilege_info +
                    '}';
        }

        /**
         * Nested one level deeper and also non-static, so building one needs an InviteLinkResponse
         * instance, e.g. response.new InviteLinkPrivilegeInfo().
         */
        public class InviteLinkPrivilegeInfo {

            /**
             * Both ints read 0 when unset. The class gives 0 no special meaning.
             */
            private int refresh;
            private int reservation_id;
            private String conf_number;

            public int getRefresh() {
                return refresh;
            }

            public void setRefresh(int refresh) {
                this.refresh = refresh;
            }

            public int getReservation_id() {
                return reservation_id;
            }

            public void setReservation_id(int reservation_id) {
                this.reservation_id = reservation_id;
            }

            public String getConf_number() {
                // Returns the field as stored, without the null-to-empty mapping used by the outer
                // class, so this getter can return null.
                return conf_number;
            }

            public void setConf_number(String conf_number) {
                this.conf_number = conf_number;
            }

            @Override
            public String toString() {
                // Unset conf_number prints as 'null' here, matching what its getter returns.
                return "InviteLinkPrivilegeInfo{" +
                        "refresh=" + refresh +
                        ", reservation_id=" + reservation_id +
                        ", conf_number='" + conf_number + '\'' +
                        '}';
            }
        }
    }
}
