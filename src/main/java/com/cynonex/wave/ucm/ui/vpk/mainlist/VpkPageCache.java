/*
 * Holds the VPK configuration JSON with its sequence number and decodes it into a sorted list of
 * VpkModel entries. restore fetches the JSON from IMSDK and the seq from IMSPUtil, then passes
 * both to setJsonSeqAndDecode, which records them and returns the decoded list. isSeqEqual lets a
 * caller compare a newly seen seq with the cached one, and the Builder together with builder()
 * creates or copies instances.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Vpk页面的缓存数据
 */
public class VpkPageCache {

    private String mJson;
    private long mSeq;
    /**
     * Marks whether mSeq holds a recorded value, so the default 0 is not mistaken for a real seq.
     */
    private boolean mHasSeq;

    private VpkPageCache(Builder builder) {
        setJson(builder.mJson);
        setSeq(builder.mSeq);
        setHasSeq(builder.mHasSeq);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getJson() {
        return mJson;
    }

    public void setJson(String json) {
        mJson = json;
    }

    public long getSeq() {
        return mSeq;
    }

    public void setSeq(long seq) {
        mSeq = seq;
    }

    public List<VpkModel> restore(Context context) {
        String json = IMSDK.instance(context).getLocalVPKConfig();
        long seq = IMSPUtil.getVPKSeq(context);
        return setJsonSeqAndDecode(seq, json);
    }

    /**
     * The fields are stored before decoding, so the seq is recorded even when decoding yields null
     * and an empty list is returned.
     */
    public List<VpkModel> setJsonSeqAndDecode(long seq, String json) {
        mJson = json;
        mSeq = seq;
        mHasSeq = true;
        List<VpkModel> data = GsonUtils.toList(json, VpkModel.class);
        if (data == null) {
            return new ArrayList<>();
        }
        // Same type: ordered by seq; otherwise type 2 goes last
        data.sort((left, right) -> {
            if (left.getType() == right.getType()) {
                return left.getSeq() - right.getSeq();
            }
            if (left.getType() == VpkType.BLF_GROUP) {
                return 1;
            }
            if (right.getType() == VpkType.BLF_GROUP) {
                return -1;
            }
            return left.getSeq() - right.getSeq();
        });
        return data;
    }

    /**
     * Returns false until a seq has been recorded. For example, a fresh instance returns false for
     * isSeqEqual(0) even though mSeq is 0.
     */
    public boolean isSeqEqual(long seq) {
        return mHasSeq && seq == mSeq;
    }

    public boolean isHasSeq() {
        return mHasSeq;
    }

    public void setHasSeq(boolean hasSeq) {
        mHasSeq = hasSeq;
    }

    /**
     * Copies the current json, seq and flag into a new Builder, so a changed instance can be built
     * without altering this one.
     */
    public Builder builder() {
        return new Builder()
                .json(getJson())
                .seq(getSeq())
                .hasSeq(isHasSeq());
    }

    public static final class Builder {
        private String mJson;
        private long mSeq;
        private boolean mHasSeq;

        private Builder() {
        }

        public Builder json(String val) {
            mJson = val;
            return this;
        }

        public Builder seq(long val) {
            mSeq = val;
            return this;
        }

        public Builder hasSeq(boolean val) {
            mHasSeq = val;
            return this;
        }

        public VpkPageCache build() {
            return new VpkPageCache(this);
        }
    }
}
