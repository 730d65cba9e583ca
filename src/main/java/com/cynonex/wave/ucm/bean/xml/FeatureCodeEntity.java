/*
 * Carries one feature code, built through Builder or changed through setters, and is compared by
 * value. getCode and getPrivillege never return null, while getType, canRecord, equals and
 * hashCode all use the raw fields.
 */
package com.cynonex.wave.ucm.bean.xml;

import android.text.TextUtils;

import java.util.Objects;

/**
 * One feature code from the featureCodeIdle item: its type (element name), dial code and
 * privilege.
 */
public class FeatureCodeEntity {

    private String type;
    private String code;
    private String privillege;

    private FeatureCodeEntity(Builder builder) {
        type = builder.mType;
        code = builder.mCode;
        privillege = builder.mPrivillege;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null reads as "", so callers can test the code with isEmpty.
     */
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

    /**
     * Allowed only for a non-empty privillege other than "0".
     */
    public boolean canRecord() {
        // Reads the raw field: "1" gives true, while "0", "" and null give false; any other text,
        // such as "no", gives true.
        return !TextUtils.isEmpty(privillege) && !"0".equals(privillege);
    }

    @Override
    public boolean equals(Object o) {
        // All three raw fields must match, so an entity with a null code and one with "" are
        // unequal, even though getCode returns "" for both.
        if (this == o) return true;
        if (!(o instanceof FeatureCodeEntity)) return false;
        FeatureCodeEntity that = (FeatureCodeEntity) o;
        return Objects.equals(type, that.type) && Objects.equals(code, that.code)
                && Objects.equals(privillege, that.privillege);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so changing one through a setter while the entity
        // sits in a HashSet breaks its lookup.
        return Objects.hash(type, code, privillege);
    }

    @Override
    public String toString() {
        return "FeatureCodeEntity{type=" + type + ", code=" + code + ", privillege=" + privillege + '}';
    }

    /**
     * Builder values that are not set stay null; GSConfigProvider.FeatureCodeIdle builds its
     * placeholder entity from a type alone.
     */
    public static final class Builder {
        private String mType;
        private String mCode;
        private String mPrivillege;

        private Builder() {
        }

        public Builder type(String val) {
            mType = val;
            return this;
        }

        public Builder code(String val) {
            mCode = val;
            return this;
        }

        public Builder privillege(String val) {
            mPrivillege = val;
            return this;
        }

        public FeatureCodeEntity build() {
            return new FeatureCodeEntity(this);
        }
    }
}
