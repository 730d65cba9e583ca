package com.cynonex.wave.ucm.ui.call.voicemail;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the getUserVmStatus request: whether the user's voicemail box is on.
 */
public class UserVmStatusResponseModel {
    @SerializedName("user_vm_status")
    private UserVmStatus userVmStatus;

    public UserVmStatus getUserVmStatus() {
        return userVmStatus;
    }

    public static class UserVmStatus {
        @SerializedName("enable_vm")
        private String enableVm;

        /**
         * "yes" when the box is on.
         */
        public boolean isEnabled() {
            return "yes".equalsIgnoreCase(enableVm);
        }
    }
}
