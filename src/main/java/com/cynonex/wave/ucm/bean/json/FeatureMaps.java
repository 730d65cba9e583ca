/*
 * Holds fourteen strings: six value fields (blindxfer, disconnect, atxfer, parkcall, automon,
 * automixmon), each paired with a matching _allow field, plus an enable flag and a code for
 * seamless transfer. All getters map null to "", so callers never receive null. No field is parsed
 * or checked here, so the contents of a value or an allow setting depend entirely on whatever
 * fills the object. toString prints the raw fields, so unset ones show as null.
 */
package com.cynonex.wave.ucm.bean.json;

public class FeatureMaps {

    /**
     * Each value field and its _allow partner are stored independently; setting one never touches
     * the other, so changing a value without its allow field leaves the allow setting as it was.
     */
    private String blindxfer;
    private String blindxfer_allow;
    private String disconnect;
    private String disconnect_allow;
    private String atxfer;
    private String atxfer_allow;
    private String parkcall;
    private String parkcall_allow;
    private String automon;
    private String automon_allow;
    private String automixmon;
    private String automixmon_allow;

    /**
     * The enable flag is kept as a String, not a boolean, so any test of it must compare text; its
     * getter yields "" when unset, which never equals a specific non-empty expected string.
     */
    private String enable_fcode_seamless_transfer;
    private String fcode_seamless_transfer;

    /**
     * Returning "" for null lets callers use the result with equals or isEmpty without a null
     * check, but it also makes an unset field look the same as one explicitly set to "".
     */
    public String getBlindxfer() {
        return blindxfer == null ? "" : blindxfer;
    }

    public void setBlindxfer(String blindxfer) {
        this.blindxfer = blindxfer;
    }

    public String getBlindxfer_allow() {
        return blindxfer_allow == null ? "" : blindxfer_allow;
    }

    public void setBlindxfer_allow(String blindxfer_allow) {
        this.blindxfer_allow = blindxfer_allow;
    }

    public String getDisconnect() {
        return disconnect == null ? "" : disconnect;
    }

    public void setDisconnect(String disconnect) {
        this.disconnect = disconnect;
    }

    public String getDisconnect_allow() {
        return disconnect_allow == null ? "" : disconnect_allow;
    }

    public void setDisconnect_allow(String disconnect_allow) {
        this.disconnect_allow = disconnect_allow;
    }

    public String getAtxfer() {
        return atxfer == null ? "" : atxfer;
    }

    public void setAtxfer(String atxfer) {
        this.atxfer = atxfer;
    }

    public String getAtxfer_allow() {
        return atxfer_allow == null ? "" : atxfer_allow;
    }

    public void setAtxfer_allow(String atxfer_allow) {
        this.atxfer_allow = atxfer_allow;
    }

    public String getParkcall() {
        return parkcall == null ? "" : parkcall;
    }

    public void setParkcall(String parkcall) {
        this.parkcall = parkcall;
    }

    public String getParkcall_allow() {
        return parkcall_allow == null ? "" : parkcall_allow;
    }

    public void setParkcall_allow(String parkcall_allow) {
        this.parkcall_allow = parkcall_allow;
    }

    public String getAutomon() {
        return automon == null ? "" : automon;
    }

    public void setAutomon(String automon) {
        this.automon = automon;
    }

    public String getAutomon_allow() {
        return automon_allow == null ? "" : automon_allow;
    }

    public void setAutomon_allow(String automon_allow) {
        this.automon_allow = automon_allow;
    }

    public String getAutomixmon() {
        return automixmon == null ? "" : automixmon;
    }

    public void setAutomixmon(String automixmon) {
        this.automixmon = automixmon;
    }

    public String getAutomixmon_allow() {
        return automixmon_allow == null ? "" : automixmon_allow;
    }

    public void setAutomixmon_allow(String automixmon_allow) {
        this.automixmon_allow = automixmon_allow;
    }

    public String getEnable_fcode_seamless_transfer() {
        return enable_fcode_seamless_transfer == null ? "" : enable_fcode_seamless_transfer;
    }

    public void setEnable_fcode_seamless_transfer(String enable_fcode_seamless_transfer) {
        this.enable_fcode_seamless_transfer = enable_fcode_seamless_transfer;
    }

    public String getFcode_seamless_transfer() {
        return fcode_seamless_transfer == null ? "" : fcode_seamless_transfer;
    }

    public void setFcode_seamless_transfer(String fcode_seamless_transfer) {
        this.fcode_seamless_transfer = fcode_seamless_transfer;
    }

    @Override
    public String toString() {
        // Lists all fourteen fields in declaration order with each value quoted, so every value
        // sits directly next to its allow field in the printed text.
        return "FeatureMaps{"
                + "blindxfer='"
                + blindxfer
                + '\''
                + ", blindxfer_allow='"
                + blindxfer_allow
                + '\''
                + ", disconnect='"
                + disconnect
                + '\''
                + ", disconnect_allow='"
                + disconnect_allow
                + '\''
                + ", atxfer='"
                + atxfer
                + '\''
                + ", atxfer_allow='"
                + atxfer_allow
                + '\''
                + ", parkcall='"
                + parkcall
                + '\''
                + ", parkcall_allow='"
                + parkcall_allow
                + '\''
                + ", automon='"
                + automon
                + '\''
                + ", automon_allow='"
                + automon_allow
                + '\''
                + ", automixmon='"
                + automixmon
                + '\''
                + ", automixmon_allow='"
                + automixmon_allow
                + '\''
                + ", enable_fcode_seamless_transfer='"
                + enable_fcode_seamless_transfer
                + '\''
                + ", fcode_seamless_transfer='"
                + fcode_seamless_transfer
                + '\''
                + '}';
    }
}
