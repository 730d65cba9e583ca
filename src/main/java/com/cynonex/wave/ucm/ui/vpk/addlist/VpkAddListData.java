/*
 * Holds the editable state of one row in a list: its view type, type and type name, name, value,
 * DTMF string, position data, and separate value and type error flags with their prompt texts.
 * Instances are made only through Builder, either fresh from newBuilder() or pre-filled from an
 * existing row by builder(), so a changed copy can be built while the original stays as it is. All
 * fields stay mutable through setters afterwards. updateValueErrorTip picks a localized value
 * error prompt from the error type and the row type. checkDtmfChanged drops the DTMF type once the
 * DTMF string no longer matches mOriginDtmf.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wavesdk.R;

public class VpkAddListData {

    private int mViewType;
    /**
     * Row type checked against VpkType constants in updateValueErrorTip, so it must be set before
     * that method is called if a FORMAT error is to get a type-specific prompt.
     */
    private int mType;
    private String mTypeName;
    private String mDtmf;

    private String mName;
    private String mValue;
    /**
     * Insert into the position in the list
     */
    private int mInsertPos;
    private boolean mShowDelete;
    private int mIndex;
    /**
     * Whether there is a value input error
     */
    private boolean mHasValueError;
    /**
     * Value input error type
     */
    private int mValueErrorType;
    /**
     * Value error prompt
     */
    private String mValueErrorTip;
    /**
     * Whether there is a type error
     */
    private boolean mHasTypeError;
    /**
     * Type error prompt
     */
    private String mTypeErrorTip;
    private String mOldValue;

    /**
     * Cleared to null by checkDtmfChanged once mDtmf differs from mOriginDtmf; when it is already
     * null or empty, that method does nothing.
     */
    private String mDtmfType;
    /**
     * The original dtmf value
     */
    private String mOriginDtmf;

    /**
     * Copies every Builder field through the public setters; fields the builder never set keep the
     * Java defaults of 0, false or null.
     */
    private VpkAddListData(Builder builder) {
        setViewType(builder.mViewType);
        setType(builder.mType);
        setTypeName(builder.mTypeName);
        setDtmf(builder.mDtmf);
        setName(builder.mName);
        setValue(builder.mValue);
        setInsertPos(builder.mInsertPos);
        setShowDelete(builder.mShowDelete);
        setIndex(builder.mIndex);
        setHasValueError(builder.mHasValueError);
        setValueErrorType(builder.mValueErrorType);
        setValueErrorTip(builder.mValueErrorTip);
        setHasTypeError(builder.mHasTypeError);
        setTypeErrorTip(builder.mTypeErrorTip);
        setOldValue(builder.mOldValue);
        setDtmfType(builder.mDtmfType);
        setOriginDtmf(builder.mOriginDtmf);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public String getDtmf() {
        return mDtmf;
    }

    public void setDtmf(String dtmf) {
        mDtmf = dtmf;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public int getInsertPos() {
        return mInsertPos;
    }

    public void setInsertPos(int insertPos) {
        mInsertPos = insertPos;
    }

    public boolean isShowDelete() {
        return mShowDelete;
    }

    public void setShowDelete(boolean showDelete) {
        mShowDelete = showDelete;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public boolean isHasValueError() {
        return mHasValueError;
    }

    public void setHasValueError(boolean hasValueError) {
        mHasValueError = hasValueError;
    }

    public String getValueErrorTip() {
        return mValueErrorTip;
    }

    public void setValueErrorTip(String valueErrorTip) {
        mValueErrorTip = valueErrorTip;
    }

    public int getValueErrorType() {
        return mValueErrorType;
    }

    /**
     * Set the value input error type
     *
     * @param valueErrorType Value input error type
     */
    public void setValueErrorType(int valueErrorType) {
        mValueErrorType = valueErrorType;
    }

    /**
     * Update value input error tips
     */
    public void updateValueErrorTip(Context context, int valueErrorType) {
        // The error type is stored even when no prompt is found below, so getValueErrorType can
        // report a type while isHasValueError is false.
        mValueErrorType = valueErrorType;
        // Zero means no prompt was chosen; generated resource IDs are positive, which the check
        // further down relies on.
        int valueErrorResId = 0;
        // Error type is checked before row type, so a DUPLICATE or NUM_NOT_EXIST error gets its
        // own prompt whatever mType is; for example, DUPLICATE on a BLF row yields
        // vpk_park_value_duplicate, not the BLF tip.
        if (valueErrorType == VpkValueErrorType.DUPLICATE) {
            valueErrorResId = R.string.vpk_park_value_duplicate;
        } else if (valueErrorType == VpkValueErrorType.NUM_NOT_EXIST) {
            valueErrorResId = R.string.vpk_num_not_exist;
        } else if (mType == VpkType.BLF) {
            valueErrorResId = R.string.vpk_blf_value_only_num_tip;
        } else if (mType == VpkType.BLF_GROUP) {
            valueErrorResId = R.string.vpk_blf_group_value_error_tip;
        } else if (mType == VpkType.INTERCOM || mType == VpkType.PARK) {
            valueErrorResId = R.string.vpk_num_value_error_tip;
        }

        // Keeps the flag and the tip in step: a chosen prompt always sets mHasValueError, and no
        // prompt clears both.
        if (valueErrorResId > 0) {
            mValueErrorTip = context.getString(valueErrorResId);
            mHasValueError = true;
        } else {
            mValueErrorTip = null;
            mHasValueError = false;
        }
    }

    /**
     * Sets the prompt text directly and always raises the error flag, even when the given text is
     * null or empty; the stored error type is left unchanged.
     */
    public void updateValueErrorTip(String valueErrorTip) {
        mValueErrorTip = valueErrorTip;
        mHasValueError = true;
    }

    public boolean isHasTypeError() {
        return mHasTypeError;
    }

    public void setHasTypeError(boolean hasTypeError) {
        mHasTypeError = hasTypeError;
    }

    public String getTypeErrorTip() {
        return mTypeErrorTip;
    }

    public void setTypeErrorTip(String typeErrorTip) {
        mTypeErrorTip = typeErrorTip;
    }

    /**
     * Like the value overload, raises the type error flag without checking the text; clearing goes
     * through setHasTypeError and setTypeErrorTip.
     */
    public void updateTypeErrorTip(String typeErrorTip) {
        mTypeErrorTip = typeErrorTip;
        mHasTypeError = true;
    }

    public String getOldValue() {
        return mOldValue;
    }

    public void setOldValue(String oldValue) {
        mOldValue = oldValue;
    }

    public String getDtmfType() {
        return mDtmfType;
    }

    public void setDtmfType(String dtmfType) {
        mDtmfType = dtmfType;
    }

    public String getOriginDtmf() {
        return mOriginDtmf;
    }

    public void setOriginDtmf(String originDtmf) {
        mOriginDtmf = originDtmf;
    }

    /**
     * Drops the DTMF type when the DTMF string has been edited away from its original. For
     * example, with mDtmfType set and mDtmf "12" against mOriginDtmf "11", mDtmfType becomes null;
     * if the two strings are equal, it is kept.
     */
    public void checkDtmfChanged() {
        if (TextUtils.isEmpty(mDtmfType)) {
            return;
        }
        // TextUtils.equals treats two nulls as equal and otherwise compares contents, so a row
        // whose DTMF was never set on either side keeps its type.
        if (TextUtils.equals(mDtmf, mOriginDtmf)) {
            return;
        }
        mDtmfType = null;
    }

    /**
     * Returns a new Builder pre-filled with every current field, so callers can change a few
     * fields and build() a separate object; the strings are shared references, which is harmless
     * because String is immutable.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mViewType = getViewType();
        builder.mType = getType();
        builder.mTypeName = getTypeName();
        builder.mDtmf = getDtmf();
        builder.mName = getName();
        builder.mValue = getValue();
        builder.mInsertPos = getInsertPos();
        builder.mShowDelete = isShowDelete();
        builder.mIndex = getIndex();
        builder.mHasValueError = isHasValueError();
        builder.mValueErrorType = getValueErrorType();
        builder.mValueErrorTip = getValueErrorTip();
        builder.mHasTypeError = isHasTypeError();
        builder.mTypeErrorTip = getTypeErrorTip();
        builder.mOldValue = getOldValue();
        builder.mDtmfType = getDtmfType();
        builder.mOriginDtmf = getOriginDtmf();
        return builder;
    }

    /**
     * Mutable staging holder for all row fields. Its constructor is private, so it is reached only
     * through newBuilder() or builder(), and each build() call makes a new VpkAddListData from the
     * current values.
     */
    public static final class Builder {
        private int mViewType;
        private int mType;
        private String mTypeName;
        private String mDtmf;
        private String mName;
        private String mValue;
        private int mInsertPos;
        private boolean mShowDelete;
        private int mIndex;
        private boolean mHasValueError;
        private int mValueErrorType;
        private String mValueErrorTip;
        private boolean mHasTypeError;
        private String mTypeErrorTip;
        private String mOldValue;
        private String mDtmfType;
        private String mOriginDtmf;

        private Builder() {
        }

        public Builder viewType(int val) {
            mViewType = val;
            return this;
        }

        public Builder type(int val) {
            mType = val;
            return this;
        }

        public Builder typeName(String val) {
            mTypeName = val;
            return this;
        }

        public Builder dtmf(String val) {
            mDtmf = val;
            return this;
        }

        public Builder name(String val) {
            mName = val;
            return this;
        }

        public Builder value(String val) {
            mValue = val;
            return this;
        }

        public Builder insertPos(int val) {
            mInsertPos = val;
            return this;
        }

        public Builder showDelete(boolean val) {
            mShowDelete = val;
            return this;
        }

        public Builder index(int val) {
            mIndex = val;
            return this;
        }

        public Builder hasValueError(boolean val) {
            mHasValueError = val;
            return this;
        }

        public Builder valueErrorType(int val) {
            mValueErrorType = val;
            return this;
        }

        public Builder valueErrorTip(String val) {
            mValueErrorTip = val;
            return this;
        }

        public Builder hasTypeError(boolean val) {
            mHasTypeError = val;
            return this;
        }

        public Builder typeErrorTip(String val) {
            mTypeErrorTip = val;
            return this;
        }

        public Builder oldValue(String val) {
            mOldValue = val;
            return this;
        }

        public Builder dtmfType(String val) {
            mDtmfType = val;
            return this;
        }

        public Builder originDtmf(String val) {
            mOriginDtmf = val;
            return this;
        }

        /**
         * The builder stays usable after build(), and later setter calls on it do not affect
         * objects already built, because the constructor copies each value.
         */
        public VpkAddListData build() {
            return new VpkAddListData(this);
        }
    }
}
