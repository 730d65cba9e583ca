/*
 * Top level of the troubleshooting summary, grouping the permission, notification and network
 * sections that Gson writes under those three keys. Each section is its own object, so the JSON
 * nests one level per class. Instances are built through the nested Builder, and the fields stay
 * mutable.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryData {

    @Expose
    @SerializedName("permission")
    private TroubleshootSummaryPermissionData mPermission;

    @Expose
    @SerializedName("notification")
    private TroubleshootSummaryNotificationData mNotification;

    @Expose
    @SerializedName("network")
    private TroubleshootSummaryNetworkData mNetwork;

    /**
     * Stores the section references as given, without copying or checking them. A section the
     * builder never received stays null, and by default Gson omits its key.
     */
    private TroubleshootSummaryData(Builder builder) {
        setPermission(builder.mPermission);
        setNotification(builder.mNotification);
        setNetwork(builder.mNetwork);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public TroubleshootSummaryPermissionData getPermission() {
        return mPermission;
    }

    public void setPermission(TroubleshootSummaryPermissionData permission) {
        this.mPermission = permission;
    }

    public TroubleshootSummaryNotificationData getNotification() {
        return mNotification;
    }

    public void setNotification(TroubleshootSummaryNotificationData notification) {
        this.mNotification = notification;
    }

    public TroubleshootSummaryNetworkData getNetwork() {
        return mNetwork;
    }

    public void setNetwork(TroubleshootSummaryNetworkData network) {
        this.mNetwork = network;
    }

    /**
     * Copies references, not sections: the new builder and this object share the same section
     * objects. A setter called on a section reached from either one therefore changes both.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.permission(getPermission());
        builder.notification(getNotification());
        builder.network(getNetwork());
        return builder;
    }

    public static final class Builder {
        private TroubleshootSummaryPermissionData mPermission;
        private TroubleshootSummaryNotificationData mNotification;
        private TroubleshootSummaryNetworkData mNetwork;

        private Builder() {
        }

        public Builder permission(TroubleshootSummaryPermissionData val) {
            mPermission = val;
            return this;
        }

        public Builder notification(TroubleshootSummaryNotificationData val) {
            mNotification = val;
            return this;
        }

        public Builder network(TroubleshootSummaryNetworkData val) {
            mNetwork = val;
            return this;
        }

        public TroubleshootSummaryData build() {
            return new TroubleshootSummaryData(this);
        }
    }
}
