/*
 * Holds one IPC entry, a display name and an extension, with the JSON keys Gson uses to map it; it
 * can be built through the nested Builder.
 */
package com.cynonex.wave.ucm.ui.setting.ipc.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IpcModel {
    @SerializedName("ipc_name")
    @Expose
    private String ipcName;
    @SerializedName("extension")
    @Expose
    private String extension;

    /**
     * Copies both values from the builder; any value the builder never set stays null.
     */
    public IpcModel(Builder builder) {
        setExtension(builder.extension);
        setIpcName(builder.ipcName);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getIpcName() {
        return ipcName;
    }

    public void setIpcName(String ipcName) {
        this.ipcName = ipcName;
    }

    public static final class Builder {
        private String ipcName;
        private String extension;

        private Builder() {
        }

        /**
         * Despite the name, this stores the extension and returns the builder, so calls can be
         * chained.
         */
        public Builder getExtension(String val) {
            extension = val;
            return this;
        }

        public Builder getIpcName(String val) {
            ipcName = val;
            return this;
        }

        public IpcModel build() {
            return new IpcModel(this);
        }
    }
}
