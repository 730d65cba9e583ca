/*
 * Response whose body is a list of ConfBody entries, each a name and a status.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class ConfChangeEntity extends BaseResponse {
    private List<ConfBody> body;

    public List<ConfBody> getBody() {
        return body;
    }

    public void setBody(List<ConfBody> body) {
        this.body = body;
    }

    public static class ConfBody {
        private String name;
        /**
         * status is a free String rather than an enum, so any value the caller sets is kept and
         * can be compared only by its text.
         */
        private String status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
