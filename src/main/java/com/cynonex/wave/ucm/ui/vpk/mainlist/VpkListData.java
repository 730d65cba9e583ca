/*
 * Holds the display state of one row in the key list (title, subtitle, icon resources, flashing
 * and selection flags, view type, expansion, background and BLF status) along with the VpkModel
 * the row came from. Rows are built through the nested Builder, usually via create, which derives
 * the title, subtitle, view type and icon from the model. builder() copies a row back into a
 * Builder so an altered copy can be built. setStatus is where a BLF status becomes an icon, and
 * updateStatus feeds it the current status from BLFManager.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.common.CustomSpannable;
import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;
import com.cynonex.wavesdk.R;
import com.garnelio.blf.BLFManager;
import com.garnelio.blf.entity.BLFStatus;
import com.garnelio.blf.entity.BLFStatusAccount;

public class VpkListData {
    private CharSequence mTitle;
    private String mSubtitle;
    private int mIconRes;
    /**
     * Second icon resource passed to the icon view alongside mIconRes; setStatus clears it to 0 in
     * the cases that make the icon flash and otherwise leaves it as it was.
     */
    private int mEmptyIconRes;
    /**
     * Reset to false on every setStatus call and set to true only in its ringing or busy branches.
     */
    private boolean mIconFlashing;
    private boolean mSelected;

    /**
     * Holds one of the VpkMainListAdapter TYPE_ constants; the adapter returns it from
     * getItemViewType to choose the row layout.
     */
    private int mViewType;
    private boolean mExpand;

    private VpkModel mModel;
    /**
     * Background drawable for sub rows; the adapter applies it only when it is greater than 0 and
     * otherwise paints the row white.
     */
    private int mBgRes;

    private BLFStatus mStatus;
    private boolean mBlfGroupMem;


    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Order matters here: setModel runs before setStatus because setStatus reads the model's type,
     * so a Builder with no model cannot be built. setStatus also runs after setIconRes and
     * setIconFlashing and overwrites both, and it may clear the empty icon, so icon values given
     * to the Builder are replaced by the values derived from the type and status.
     */
    private VpkListData(Builder builder) {
        setTitle(builder.mTitle);
        setSubtitle(builder.mSubtitle);
        setIconRes(builder.mIconRes);
        setEmptyIconRes(builder.mEmptyIconRes);
        setIconFlashing(builder.mIconFlashing);
        setSelected(builder.mSelected);
        setViewType(builder.mViewType);
        setExpand(builder.mExpand);
        setModel(builder.mModel);
        setBgRes(builder.mBgRes);
        setStatus(builder.mStatus);
        setBlfGroupMem(builder.mBlfGroupMem);
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public int getEmptyIconRes() {
        return mEmptyIconRes;
    }

    public void setEmptyIconRes(int emptyIconRes) {
        mEmptyIconRes = emptyIconRes;
    }

    public boolean isIconFlashing() {
        return mIconFlashing;
    }

    public void setIconFlashing(boolean iconFlashing) {
        mIconFlashing = iconFlashing;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public VpkModel getModel() {
        return mModel;
    }

    public void setModel(VpkModel model) {
        mModel = model;
    }

    public int getBgRes() {
        return mBgRes;
    }

    public void setBgRes(int bgRes) {
        mBgRes = bgRes;
    }

    public BLFStatus getStatus() {
        return mStatus;
    }

    /**
     * Refreshes the status from BLFManager, looked up by the model's value. Group members, and
     * keys for which the lookup returns null, keep their current status and icon.
     */
    public void updateStatus(Context context) {
        // only BLF (1) and park (4) keys track a BLF status
        if (mModel.getType() != VpkType.BLF && mModel.getType() != VpkType.PARK) {
            return;
        }
        if (mModel.isBlfGroupMem()) {
            return;
        }
        BLFStatusAccount statusAccount = BLFManager.instance(context).getStatus(mModel.getValue());
        if (statusAccount == null) {
            return;
        }
        setStatus(statusAccount.getBLFStatus());
    }

    /**
     * Stores the status and recomputes the icon from the model type. DTMF, intercom and dial icons
     * ignore the status, while BLF and park keys pick an offline, idle or busy variant. For
     * example, a BLF key with ONLINE_RINGING_INCOMING gets the busy icon, an empty icon of 0 and
     * flashing on, while a park key flashes when busy and in both ringing states. Any other
     * status, including the Builder's DEFAULT, gives the plain BLF or park icon.
     */
    public void setStatus(BLFStatus status) {
        mStatus = status;
        // Cleared first so that a key leaving a flashing state stops flashing; only the branches
        // below can turn it back on.
        mIconFlashing = false;
        int iconRes = 0;
        int type = getModel().getType();
        switch (type) {
            case VpkType.DTMF:
                iconRes = R.mipmap.vpk_type_color_dtmf;
                break;
            case VpkType.INTERCOM:
                iconRes = R.mipmap.vpk_type_color_intercom;
                break;
            case VpkType.BLF:
                // For BLF and park keys the status must not be null, because switching on a null
                // enum reference throws NullPointerException.
                switch (mStatus) {
                    case OFFLINE:
                        iconRes = R.mipmap.vpk_type_color_blf_offline;
                        break;
                    case ONLINE_IDLE:
                        iconRes = R.mipmap.vpk_type_color_blf_idle;
                        break;
                    case ONLINE_BUSY:
                    case ONLINE_RINGING_OUTGOING:
                        iconRes = R.mipmap.vpk_type_color_blf_busy;
                        break;
                    case ONLINE_RINGING_INCOMING:
                        iconRes = R.mipmap.vpk_type_color_blf_busy;
                        mEmptyIconRes = 0;
                        mIconFlashing = true;
                        break;
                    default:
                        iconRes = R.mipmap.vpk_type_color_blf;
                }
                break;
            case VpkType.PARK:
                switch (mStatus) {
                    case OFFLINE:
                        iconRes = R.mipmap.vpk_type_color_park_offline;
                        break;
                    case ONLINE_IDLE:
                        iconRes = R.mipmap.vpk_type_color_park_idle;
                        break;
                    case ONLINE_BUSY:
                    case ONLINE_RINGING_OUTGOING:
                    case ONLINE_RINGING_INCOMING:
                        iconRes = R.mipmap.vpk_type_color_park_busy;
                        mEmptyIconRes = 0;
                        mIconFlashing = true;
                        break;
                    default:
                        iconRes = R.mipmap.vpk_type_color_park;
                }
                break;
            default:
                iconRes = R.mipmap.vpk_type_color_dial;
        }

        setIconRes(iconRes);
    }

    public boolean isBlfGroupMem() {
        return mBlfGroupMem;
    }

    public void setBlfGroupMem(boolean blfGroupMem) {
        mBlfGroupMem = blfGroupMem;
    }

    /**
     * Builds a row from a model without any status lookup, so the status stays at the Builder's
     * DEFAULT. The row text is the DTMF string with number for DTMF keys and the model value for
     * every other type. For example, a key named Reception with value 8001 gets the title
     * Reception and the subtitle 8001; with no name, the title is 8001 and there is no subtitle.
     */
    public static VpkListData create(Context context, VpkModel model) {
        CharSequence title = null;
        String subtitle = null;
        int iconRes = 0;
        int viewType;
        String text;
        if (model.getType() == VpkType.DTMF) {
            text = model.getFinalDtmfWithNum();
        } else {
            text = model.getValue();
        }
        title = text;
        // A named group shows its name followed by its value in parentheses, with the
        // parenthesised part in the color_7C828A colour at the text_size_14 size; for example,
        // Sales with value 600 reads Sales (600). Group rows never get a subtitle.
        if (model.getType() == VpkType.BLF_GROUP) {
            viewType = VpkMainListAdapter.TYPE_BLF_GROUP;
            if (TextUtils.isEmpty(model.getName())) {
                title = model.getValue();
            } else {
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_7C828A));
                AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
                title = new CustomSpannable().appendText(model.getName()).appendText(" (" + model.getValue() + ")", new CharacterStyle[]{foregroundSpan, textSizeSpan});
            }
        } else {
            viewType = VpkMainListAdapter.TYPE_MAIN;
            String name = model.getName();
            if (!TextUtils.isEmpty(name)) {
                title = name;
                subtitle = text;
            }
        }

        // This choice matches what the constructor's setStatus call computes for status DEFAULT,
        // which falls to the default branch for BLF and park keys, so the icon chosen here is the
        // one the built row ends up with.
        switch (model.getType()) {
            case VpkType.BLF:
                iconRes = R.mipmap.vpk_type_color_blf;
                break;
            case VpkType.DTMF:
                iconRes = R.mipmap.vpk_type_color_dtmf;
                break;
            case VpkType.INTERCOM:
                iconRes = R.mipmap.vpk_type_color_intercom;
                break;
            case VpkType.PARK:
                iconRes = R.mipmap.vpk_type_color_park;
                break;
            default:
                iconRes = R.mipmap.vpk_type_color_dial;
        }

        return newBuilder()
                .title(title)
                .subtitle(subtitle)
                .iconRes(iconRes)
                .viewType(viewType)
                .model(model)
                .blfGroupMem(model.isBlfGroupMem())
                .build();
    }

    /**
     * Copies every field, including the model reference, into a new Builder. When that Builder is
     * built, the icon is recomputed from the copied status in the same way as in the constructor.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mTitle = getTitle();
        builder.mSubtitle = getSubtitle();
        builder.mIconRes = getIconRes();
        builder.mEmptyIconRes = getEmptyIconRes();
        builder.mIconFlashing = isIconFlashing();
        builder.mSelected = isSelected();
        builder.mViewType = getViewType();
        builder.mExpand = isExpand();
        builder.mModel = getModel();
        builder.mBgRes = getBgRes();
        builder.mStatus = getStatus();
        builder.mBlfGroupMem = isBlfGroupMem();
        return builder;
    }

    /**
     * Every field starts at 0, false or null except mStatus, which starts at DEFAULT so the
     * constructor's setStatus call always has a non-null status to switch on.
     */
    public static final class Builder {
        private CharSequence mTitle;
        private String mSubtitle;
        private int mIconRes;
        private int mEmptyIconRes;
        private boolean mIconFlashing;
        private boolean mSelected;
        private int mViewType;
        private boolean mExpand;
        private VpkModel mModel;
        private int mBgRes;
        private BLFStatus mStatus = BLFStatus.DEFAULT;

        private boolean mBlfGroupMem;

        private Builder() {
        }

        public Builder title(CharSequence val) {
            mTitle = val;
            return this;
        }

        public Builder subtitle(String val) {
            mSubtitle = val;
            return this;
        }

        public Builder iconRes(int val) {
            mIconRes = val;
            return this;
        }

        public Builder emptyIconRes(int val) {
            mEmptyIconRes = val;
            return this;
        }

        public Builder iconFlashing(boolean val) {
            mIconFlashing = val;
            return this;
        }

        public Builder selected(boolean val) {
            mSelected = val;
            return this;
        }

        public Builder viewType(int val) {
            mViewType = val;
            return this;
        }

        public Builder expand(boolean val) {
            mExpand = val;
            return this;
        }

        public Builder model(VpkModel val) {
            mModel = val;
            return this;
        }

        public Builder bgRes(int val) {
            mBgRes = val;
            return this;
        }

        public Builder status(BLFStatus status) {
            mStatus = status;
            return this;
        }

        public Builder blfGroupMem(boolean blfGroupMem) {
            mBlfGroupMem = blfGroupMem;
            return this;
        }

        public VpkListData build() {
            return new VpkListData(this);
        }
    }
}
