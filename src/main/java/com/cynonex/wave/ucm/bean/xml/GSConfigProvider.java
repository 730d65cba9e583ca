/*
 * Feature codes and basic settings from a provisioning document, held in two nested holders that
 * are filled through the setters and addEntity. FeatureCodeIdle keeps the codes in a map keyed by
 * type and answers a missing code with a fresh entity carrying only its type. Basic keeps the LDAP
 * switch as text. Either holder stays null on the outer object until it is set.
 */
package com.cynonex.wave.ucm.bean.xml;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Config holder filled from a gs_provision document: feature codes and basic settings.
 */
public class GSConfigProvider {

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
     * The feature codes of the featureCodeIdle item, keyed by their element name. A code the
     * server did not send reads as an empty entity, so callers can read codes directly.
     */
    public static class FeatureCodeIdle {

        private final Map<String, FeatureCodeEntity> entityMap = new HashMap<>();

        public void addEntity(FeatureCodeEntity entity) {
            // Entities with a null or empty type are dropped, since no lookup could reach them; a
            // second entity of the same type replaces the first.
            if (entity != null && !TextUtils.isEmpty(entity.getType())) {
                entityMap.put(entity.getType(), entity);
            }
        }

        /**
         * The live map is returned, so a caller's changes show up in later lookups.
         */
        public Map<String, FeatureCodeEntity> getEntityMap() {
            return entityMap;
        }

        public FeatureCodeEntity getVoiceRecord() {
            return get("voiceRecord");
        }

        public FeatureCodeEntity getCallFlipCodec() {
            return get("callFlipCodec");
        }

        public FeatureCodeEntity getMyMailCode() {
            return get("myMailCode");
        }

        private FeatureCodeEntity get(String type) {
            FeatureCodeEntity entity = entityMap.get(type);
            // A missing code is built anew on each call and never stored, so two calls give
            // different objects and a later addEntity still takes effect.
            if (entity == null) {
                entity = FeatureCodeEntity.newBuilder().type(type).build();
            }
            return entity;
        }

        @Override
        public String toString() {
            return "FeatureCodeIdle{" + entityMap + '}';
        }
    }

    public static class Basic {
        private String waveLdapEnable;

        public String getWaveLdapEnable() {
            return waveLdapEnable == null ? "" : waveLdapEnable;
        }

        public void setWaveLdapEnable(String waveLdapEnable) {
            this.waveLdapEnable = waveLdapEnable;
        }

        public boolean isEnableLDAP() {
            // Only the exact lowercase "yes" turns LDAP on; "YES", "true" or null read as off.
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
