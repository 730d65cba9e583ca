/*
 * Wraps an int status and a response that holds three parts: FeatureCodes, FeaturePrivilegeInfo
 * and FeatureMaps. Every getter returns its field as it is, so any part may be null. toString
 * nests the response's toString, which prints each of the three parts.
 */
package com.cynonex.wave.ucm.entity.json;

public class FeatureCodesRootEntity {
    private FeatureCodesResponse response;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int status;

    public void setResponse(FeatureCodesResponse response) {
        this.response = response;
    }

    public FeatureCodesResponse getResponse() {
        return response;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FeatureCodesRootEntity{" +
                "response=" + response +
                ", status=" + status +
                '}';
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing FeatureCodesRootEntity
     * instance.
     */
    public class FeatureCodesResponse {
        private FeatureCodes feature_codes;
        private FeaturePrivilegeInfo privilege_info;
        private FeatureMaps feature_maps;

        public void setFeature_codes(FeatureCodes feature_codes) {
            this.feature_codes = feature_codes;
        }

        public FeatureCodes getFeature_codes() {
            return feature_codes;
        }

        public void setFeature_maps(FeatureMaps feature_maps) {
            this.feature_maps = feature_maps;
        }

        public FeatureMaps getFeature_maps() {
            return feature_maps;
        }

        public void setPrivilege_info(FeaturePrivilegeInfo privilege_info) {
            this.privilege_info = privilege_info;
        }

        public FeaturePrivilegeInfo getPrivilege_info() {
            return privilege_info;
        }

        @Override
        public String toString() {
            // Prints feature_maps before privilege_info, and a null part appears as "null".
            return "FeatureCodesResponse{" +
                    "feature_codes=" + feature_codes +
                    ", feature_maps=" + feature_maps +
                    ", privilege_info=" + privilege_info +
                    '}';
        }
    }
}
