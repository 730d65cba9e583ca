/*
 * Wraps a reply as an int status plus a FeatureCodesResponse, which in turn groups a FeatureCodes,
 * a FeatureMaps and a FeaturePrivilegeInfo. No getter here substitutes a default, so the response
 * and each of its three parts may be null and need a check before dereferencing. An unset status
 * reads as 0.
 */
package com.cynonex.wave.ucm.bean.json;

public class FeatureCodesRootEntity {

    private FeatureCodesResponse response;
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
        return "FeatureCodesRootEntity{"
                + "response="
                + response
                + ", status="
                + status
                + '}';
    }

    /**
     * Declared as an inner, non-static class, so each instance keeps a reference to its enclosing
     * FeatureCodesRootEntity, and creating one with new needs that outer instance.
     */
    public class FeatureCodesResponse {
        private FeatureCodes          feature_codes;
        private FeatureMaps feature_maps;
        private FeaturePrivilegeInfo  privilege_info;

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

        /**
         * Delegates to the toString of each nested object, printing null for any part that is
         * unset.
         */
        @Override
        public String toString() {
            return "FeatureCodesResponse{"
                    + "feature_codes="
                    + feature_codes
                    + ", feature_maps="
                    + feature_maps
                    + ", privilege_info="
                    + privilege_info
                    + '}';
        }
    }
}
