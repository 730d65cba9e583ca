/*
 * Holds one configuration element: an element key, a display name, a path, and a feature-code flag
 * with its FeatureCodeEntity. Instances come from newBuilder() followed by build(), which routes
 * every Builder value through the public setters. The one-argument constructor instead sets only
 * the element and leaves path null, not the Builder's "" default. builder() goes the other way: it
 * seeds a fresh Builder with the current values so a modified copy can be built.
 */
package com.cynonex.wave.ucm.bean.xml;

public class GsConfigElem {

    private String mElem;
    private String mName;
    private String mPath;
    private boolean mFeatureCode;

    private FeatureCodeEntity mFeatureCodeEntity;

    /**
     * The entity is set last, so it overwrites the default entity that setFeatureCode(true) has
     * just created; with featureCode true and no entity given to the Builder, the result holds
     * null.
     */
    private GsConfigElem(Builder builder) {
        setElem(builder.mElem);
        setName(builder.mName);
        setPath(builder.mPath);
        setFeatureCode(builder.mFeatureCode);
        setFeatureCodeEntity(builder.mFeatureCodeEntity);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getElem() {
        return mElem;
    }

    public void setElem(String mElem) {
        this.mElem = mElem;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public GsConfigElem(String elem) {
        this.mElem = elem;
    }

    public boolean isFeatureCode() {
        return mFeatureCode;
    }

    /**
     * Turning the flag on replaces any current entity with a new default one, while turning it off
     * leaves an existing entity in place.
     */
    public void setFeatureCode(boolean featureCode) {
        this.mFeatureCode = featureCode;
        if (featureCode) {
            setFeatureCodeEntity(FeatureCodeEntity.newBuilder().build());
        }
    }

    public FeatureCodeEntity getFeatureCodeEntity() {
        return mFeatureCodeEntity;
    }

    public void setFeatureCodeEntity(FeatureCodeEntity featureCodeEntity) {
        this.mFeatureCodeEntity = featureCodeEntity;
    }

    @Override
    public String toString() {
        return "GsConfigElem{" +
                "mElem='" + mElem + '\'' +
                ", mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mFeatureCode=" + mFeatureCode +
                '}';
    }

    /**
     * The new Builder holds the same FeatureCodeEntity object as this instance, so a copy built
     * from it shares that entity.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mElem = getElem();
        builder.mName = getName();
        builder.mPath = getPath();
        builder.mFeatureCode = isFeatureCode();
        builder.mFeatureCodeEntity = getFeatureCodeEntity();
        return builder;
    }

    public static final class Builder {
        private String mElem;
        private String mName;
        private String mPath = "";
        private boolean mFeatureCode;

        private FeatureCodeEntity mFeatureCodeEntity;

        private Builder() {
        }

        public Builder elem(String val) {
            mElem = val;
            return this;
        }

        public Builder name(String val) {
            mName = val;
            return this;
        }

        public Builder path(String val) {
            mPath = val;
            return this;
        }

        public Builder featureCode(boolean val) {
            mFeatureCode = val;
            return this;
        }

        public Builder featureCodeEntity(FeatureCodeEntity val) {
            mFeatureCodeEntity = val;
            return this;
        }

        public GsConfigElem build() {
            return new GsConfigElem(this);
        }
    }
}
