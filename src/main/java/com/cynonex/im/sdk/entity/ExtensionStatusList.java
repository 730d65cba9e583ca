/*
 * Response listing ContactStatusList entries; despite its name, each entry is a single record with
 * one long, one String and one long field.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class ExtensionStatusList extends BaseResponse {
    private List<ContactStatusList> statusList;

    public List<ContactStatusList> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<ContactStatusList> statusList) {
        this.statusList = statusList;
    }

    /**
     * The fields keep their short names u, s and ts, and the accessors mirror them as getU, getS
     * and getTs.
     */
    public static class ContactStatusList {
        private long u;
        private String s;
        private long ts;

        public long getU() {
            return u;
        }

        public void setU(long u) {
            this.u = u;
        }

        public String getS() {
            return s;
        }

        public void setS(String s) {
            this.s = s;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }
    }
}
