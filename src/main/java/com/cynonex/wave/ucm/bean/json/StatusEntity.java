package com.cynonex.wave.ucm.bean.json;

/**
 * One row of the presence status list: the status id, its shown name, an optional name the user
 * gave it, and whether it is the current one.
 */
public class StatusEntity {

    public String id;
    public String displayName;
    public String customName;
    public boolean isChecked;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }
}
