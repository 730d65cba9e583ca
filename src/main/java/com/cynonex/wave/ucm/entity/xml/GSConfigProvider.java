/*
 * Holds the parts of a configuration document that this class reads: idle-state feature codes
 * (voice record, call flip, blind and attended transfer) and a basic LDAP switch. FeatureCodeIdle
 * creates each missing sub-part on first get, so feature lookups never meet null. The top-level
 * getters, however, can return null. Every string getter maps null to "", and canRecord and
 * isEnableLDAP turn the raw text into booleans.
 */
package com.cynonex.wave.ucm.entity.xml;

import android.text.TextUtils;

public class GSConfigProvider {

    /**
     * Unlike the nested getters, the getters for these two fields do not create a value, so check
     * for null before chaining.
     */
    private FeatureCodeIdle featureCodeIdle;
    private Basic basic;

    public FeatureCodeIdle getFeatureCodeIdle() {
        return featureCodeIdle;
    }

    public void setFeatureCodeIdle(FeatureCodeIdle featureCodeIdle) {
        this.featureCodeIdle = featureCodeIdle;
    }

    public Basic getBasic() {
        return basic;
    }

    public void setBasic(Basic basic) {
        this.basic = basic;
    }

    @Override
    public String toString() {
        return "GSConfigProvider{" +
                "featureCodeIdle=" + featureCodeIdle +
                ", basic=" + basic +
                '}';
    }

    /**
     * Each getter creates and stores an empty part when none was set. The next call then returns
     * that same instance, whose code and privilege read as "".
     */
    public static class FeatureCodeIdle {

        private VoiceRecord voiceRecord;
        private CallFlipCodec callFlipCodec;
        private BlindTransfer blindTransfer;
        private AttendedTransfer attendedTransfer;

        public BlindTransfer getBlindTransfer() {
            if (blindTransfer == null) {
                blindTransfer = new BlindTransfer();
            }
            return blindTransfer;
        }

        public void setBlindTransfer(BlindTransfer blindTransfer) {
            this.blindTransfer = blindTransfer;
        }

        public VoiceRecord getVoiceRecord() {
            if (voiceRecord == null) {
                voiceRecord = new VoiceRecord();
            }
            return voiceRecord;
        }

        public void setVoiceRecord(VoiceRecord voiceRecord) {
            this.voiceRecord = voiceRecord;
        }

        public CallFlipCodec getCallFlipCodec() {
            if (callFlipCodec == null) {
                callFlipCodec = new CallFlipCodec();
            }
            return callFlipCodec;
        }

        public void setCallFlipCodec(CallFlipCodec callFlipCodec) {
            this.callFlipCodec = callFlipCodec;
        }

        public AttendedTransfer getAttendedTransfer() {
            if (attendedTransfer == null) {
                attendedTransfer = new AttendedTransfer();
            }
            return attendedTransfer;
        }

        public void setAttendedTransfer(AttendedTransfer attendedTransfer) {
            this.attendedTransfer = attendedTransfer;
        }

        @Override
        public String toString() {
            // Reads the raw fields, so parts never fetched print as null and logging does not
            // create them.
            return "FeatureCodeIdle{" +
                    "voiceRecord=" + voiceRecord +
                    ", callFlipCodec=" + callFlipCodec +
                    ", blindTransfer=" + blindTransfer +
                    ", attendedTransfer=" + attendedTransfer +
                    '}';
        }
    }

    /**
     * Holds the feature code for call flip; getCode returns "" when none was configured.
     */
    public static class CallFlipCodec {
        private String code;

        public String getCode() {
            return code == null ? "" : code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "CallFlipCodec{" +
                    "code=" + code +
                    '}';
        }
    }

    /**
     * Holds the feature code for blind transfer together with its privilege text; both getters
     * return "" when unset.
     */
    public static class BlindTransfer {

        private String code;
        private String privillege;

        public String getCode() {
            return code == null ? "" : code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPrivillege() {
            return privillege == null ? "" : privillege;
        }

        public void setPrivillege(String privillege) {
            this.privillege = privillege;
        }

        @Override
        public String toString() {
            return "BlindTransfer{" +
                    "code=" + code +
                    ", privillege=" + privillege +
                    '}';
        }
    }

    /**
     * Holds the feature code for attended transfer together with its privilege text, with the same
     * null-to-"" rule.
     */
    public static class AttendedTransfer {
        private String code;
        private String privillege;

        public String getCode() {
            return code == null ? "" : code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPrivillege() {
            return privillege == null ? "" : privillege;
        }

        public void setPrivillege(String privillege) {
            this.privillege = privillege;
        }

        @Override
        public String toString() {
            return "AttendedTransfer{" +
                    "code=" + code +
                    ", privillege=" + privillege +
                    '}';
        }
    }

    public static class VoiceRecord {

        private String code;
        private String privillege;

        public boolean canRecord() {
            // Reads the raw field: null, "" and "0" give false, while any other text such as "1"
            // or "2" gives true.
            return !TextUtils.isEmpty(privillege) && !"0".equals(privillege);
        }

        public String getCode() {
            return code == null ? "" : code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPrivillege() {
            return privillege == null ? "" : privillege;
        }

        public void setPrivillege(String privillege) {
            this.privillege = privillege;
        }

        @Override
        public String toString() {
            return "voiceRecord{" +
                    "code=" + code +
                    ", privillege=" + privillege +
                    '}';
        }
    }

    /**
     * Basic settings; only the LDAP switch is held here.
     */
    public static class Basic {
        private String waveLdapEnable;

        public String getWaveLdapEnable() {
            return waveLdapEnable == null ? "" : waveLdapEnable;
        }

        public void setWaveLdapEnable(String waveLdapEnable) {
            this.waveLdapEnable = waveLdapEnable;
        }

        public boolean isEnableLDAP() {
            // True only for the exact text "yes"; "Yes", "1", "" and null all give false.
            return !TextUtils.isEmpty(waveLdapEnable) && "yes".equals(waveLdapEnable);
        }

        @Override
        public String toString() {
            return "Basic{" +
                    "waveLdapEnable='" + waveLdapEnable + '\'' +
                    '}';
        }
    }
}
