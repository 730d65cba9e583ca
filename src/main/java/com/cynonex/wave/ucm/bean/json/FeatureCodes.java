/*
 * Holds eight feature-code strings, arranged as on/off pairs for four features named dnd, cfb, cfn
 * and cfu. Each getter returns the stored string, or "" when unset, so an empty result means the
 * code was not provided; nothing here validates or parses the codes. toString shows the raw
 * fields, printing null rather than "" for unset ones.
 */
package com.cynonex.wave.ucm.bean.json;

public class FeatureCodes {

    /**
     * The on and off fields of each feature are independent; setting one leaves its partner as it
     * was, so a pair stays consistent only if both are assigned.
     */
    private String fcode_dnd_on;
    private String fcode_dnd_off;
    private String fcode_cfb_on;
    private String fcode_cfb_off;
    private String fcode_cfn_on;
    private String fcode_cfn_off;
    private String fcode_cfu_on;
    private String fcode_cfu_off;

    /**
     * Because every getter maps null to "", a caller can concatenate or compare the result
     * directly without a null check, though an unset code and one set to "" look the same.
     */
    public String getFcode_dnd_on() {
        return fcode_dnd_on == null ? "" : fcode_dnd_on;
    }

    public void setFcode_dnd_on(String fcode_dnd_on) {
        this.fcode_dnd_on = fcode_dnd_on;
    }

    public String getFcode_dnd_off() {
        return fcode_dnd_off == null ? "" : fcode_dnd_off;
    }

    public void setFcode_dnd_off(String fcode_dnd_off) {
        this.fcode_dnd_off = fcode_dnd_off;
    }

    public String getFcode_cfb_on() {
        return fcode_cfb_on == null ? "" : fcode_cfb_on;
    }

    public void setFcode_cfb_on(String fcode_cfb_on) {
        this.fcode_cfb_on = fcode_cfb_on;
    }

    public String getFcode_cfb_off() {
        return fcode_cfb_off == null ? "" : fcode_cfb_off;
    }

    public void setFcode_cfb_off(String fcode_cfb_off) {
        this.fcode_cfb_off = fcode_cfb_off;
    }

    public String getFcode_cfn_on() {
        return fcode_cfn_on == null ? "" : fcode_cfn_on;
    }

    public void setFcode_cfn_on(String fcode_cfn_on) {
        this.fcode_cfn_on = fcode_cfn_on;
    }

    public String getFcode_cfn_off() {
        return fcode_cfn_off == null ? "" : fcode_cfn_off;
    }

    public void setFcode_cfn_off(String fcode_cfn_off) {
        this.fcode_cfn_off = fcode_cfn_off;
    }

    public String getFcode_cfu_on() {
        return fcode_cfu_on == null ? "" : fcode_cfu_on;
    }

    public void setFcode_cfu_on(String fcode_cfu_on) {
        this.fcode_cfu_on = fcode_cfu_on;
    }

    public String getFcode_cfu_off() {
        return fcode_cfu_off == null ? "" : fcode_cfu_off;
    }

    public void setFcode_cfu_off(String fcode_cfu_off) {
        this.fcode_cfu_off = fcode_cfu_off;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, pair by pair, each value in single quotes.
        return "FeatureCodes{"
                + "fcode_dnd_on='"
                + fcode_dnd_on
                + '\''
                + ", fcode_dnd_off='"
                + fcode_dnd_off
                + '\''
                + ", fcode_cfb_on='"
                + fcode_cfb_on
                + '\''
                + ", fcode_cfb_off='"
                + fcode_cfb_off
                + '\''
                + ", fcode_cfn_on='"
                + fcode_cfn_on
                + '\''
                + ", fcode_cfn_off='"
                + fcode_cfn_off
                + '\''
                + ", fcode_cfu_on='"
                + fcode_cfu_on
                + '\''
                + ", fcode_cfu_off='"
                + fcode_cfu_off
                + '\''
                + '}';
    }
}
