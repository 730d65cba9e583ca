/*
 * Holds one row of the call network dialog: an avatar, a name, optional uplink and downlink loss
 * strings with matching show flags, and a trailing "rtp type" text. Rows are built through
 * `Builder`, either directly or by three static factories for share screen, a two-party call
 * member and a meeting member. Each factory parses the raw loss with `parseLossToString`. It puts
 * the result in the up slot for sent streams and the down slot for received ones, and the Builder
 * turns that choice into the show flags. The account factories return null when the loss or the
 * participant cannot be resolved, and callers skip such rows.
 */
package com.cynonex.wave.ucm.view.dialog.callnetworkstatus;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.phone.video.avs.CallNetworkStatus;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.settings.Settings;

import java.util.List;
import java.util.Locale;

public class CallNetworkStatusData {
    private AvatarView.Config mAvatarConfig;
    private String mName;
    private String mRtpType;
    private String mUpLoss;
    private String mDownLoss;
    private boolean mShowUpLoss;
    private boolean mShowDownLoss;
    private CallNetworkStatus mNetworkStatus;

    /**
     * Copies every Builder field through the setters, including the show flags exactly as the
     * Builder left them.
     */
    private CallNetworkStatusData(Builder builder) {
        setAvatarConfig(builder.mAvatarConfig);
        setName(builder.mName);
        setRtpType(builder.mRtpType);
        setUpLoss(builder.mUpLoss);
        setDownLoss(builder.mDownLoss);
        setShowUpLoss(builder.mShowUpLoss);
        setShowDownLoss(builder.mShowDownLoss);
        setNetworkStatus(builder.mNetworkStatus);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public AvatarView.Config getAvatarConfig() {
        return mAvatarConfig;
    }

    public void setAvatarConfig(AvatarView.Config avatarConfig) {
        this.mAvatarConfig = avatarConfig;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUpLoss() {
        return mUpLoss;
    }

    public void setUpLoss(String upLoss) {
        this.mUpLoss = upLoss;
    }

    public String getDownLoss() {
        return mDownLoss;
    }

    public void setDownLoss(String downLoss) {
        this.mDownLoss = downLoss;
    }

    public boolean isShowUpLoss() {
        return mShowUpLoss;
    }

    public void setShowUpLoss(boolean showUpLoss) {
        this.mShowUpLoss = showUpLoss;
    }

    public boolean isShowDownLoss() {
        return mShowDownLoss;
    }

    public void setShowDownLoss(boolean showDownLoss) {
        this.mShowDownLoss = showDownLoss;
    }

    public CallNetworkStatus getNetworkStatus() {
        return mNetworkStatus;
    }

    public void setNetworkStatus(CallNetworkStatus networkStatus) {
        this.mNetworkStatus = networkStatus;
    }

    public String getRtpType() {
        return mRtpType;
    }

    public void setRtpType(String rtpType) {
        this.mRtpType = rtpType;
    }

    /**
     * Unlike the account factories, an unparseable loss falls back to "0.00%" here, so a
     * share-screen row is always produced. The loss lands in the up slot when `send` is true and
     * in the down slot otherwise, which makes only that side visible in the adapter.
     */
    public static CallNetworkStatusData createShareScreen(Context context, CallNetworkStatus.CallStatus callStatus, boolean send) {
        String loss = parseLossToString(callStatus.getLost());
        if (TextUtils.isEmpty(loss)) {
            loss = "0.00%";
        }
        // Same three-element avatar array layout used elsewhere in this file: an icon resource, 0
        // and an empty text slot.
        AvatarView.Config config = new AvatarView.Config(new Object[]{R.mipmap.call_network_status_share_screen, 0, ""}, "");
        return newBuilder()
                .avatarConfig(config)
                .name(context.getString(R.string.share_screen))
                .downLoss(send ? null : loss)
                .upLoss(send ? loss : null)
                .build();
    }

    /**
     * Builds the row for either the local user (`me`) or the remote party of a two-party call. For
     * `me`, the name holds an opening full-width bracket and the rtp-type text holds the closing
     * one, so the two adjacent views read as one label. For example, a contact full name "Alice"
     * gives name "<me>（Alice" and rtp type "）". The dialog may later append the transport after
     * it.
     */
    public static CallNetworkStatusData createAccountInP2p(Context context, LineObj lineObj, CallNetworkStatus.CallStatus callStatus, boolean me) {
        String dir = "";
        String name;
        AvatarView.Config config;
        if (me) {
            // Default label comes from an nvram setting. It is replaced below only when the
            // contact cache returns an account with a non-empty full name.
            String localSipName = Settings.getNvram(AccountService.ACCOUNT_NVRAM[0][8]);
            UCMContactAccount account = ContactCache.newCache().getMeAccount();
            if (account != null) {
                String fullName = ContactHelper.fullName(context, account);
                if (!TextUtils.isEmpty(fullName)) {
                    localSipName = fullName;
                }
            }
            name = String.format("%s（%s", context.getString(R.string.me), localSipName);
            dir = "）";
            config = ContactHelper.avatarConfig(context, account);
        } else {
            name = lineObj.getCallerName();
            // Remote avatar precedence: the GDS icon first, then the live-chat icon for caller
            // numbers starting with "livechat", otherwise a config derived from the line's company
            // contact.
            if (lineObj.isGDS()) {
                config = new AvatarView.Config(new Object[]{R.mipmap.user_icon_entrance_guard_big, 0, ""}, "");
            } else if (lineObj.getCallerNumber().startsWith("livechat")) {
                config = new AvatarView.Config(new Object[]{R.mipmap.livechat, 0, ""}, "");
            } else {
                config = ContactHelper.avatarCallingConfig(context, lineObj.mCompanyContact, lineObj);
            }
        }
        // Parsed after the avatar work. An unparseable or missing loss makes the whole row null
        // rather than showing a placeholder.
        String loss = parseLossToString(callStatus.getLost());
        if (TextUtils.isEmpty(loss)) {
            return null;
        }
        return newBuilder()
                .avatarConfig(config)
                .name(name)
                .rtpType(dir)
                .downLoss(me ? null : loss)
                .upLoss(me ? loss : null)
                .build();
    }

    /**
     * `isMe` selects how the participant is identified. The local user is found in the line's
     * conference user list by endpoint entity, and a remote stream is looked up by its track id.
     * Any missing piece (loss, conference info, user list, matching user or map entry) returns
     * null. Both paths then resolve the avatar from a meeting-member contact match. `send` only
     * decides which loss slot is filled.
     */
    public static CallNetworkStatusData createAccountInMeeting(Context context, LineObj lineObj, CallNetworkStatus.CallStatus callStatus, boolean send, boolean isMe) {
        String rtpTypeStr;
        String ext;
        String realExt;
        String displayText;
        String loss;
        if (isMe) {
            loss = parseLossToString(callStatus.getLost());
            if (TextUtils.isEmpty(loss)) return null;

            ConferenceInfo conferenceInfo = lineObj.getConferenceInfo();
            if (conferenceInfo == null) return null;
            List<User> currentUsers = conferenceInfo.getUsers();
            if (currentUsers == null) return null;
            User currentUser = null;
            // Linear scan; the first user whose endpoint entity equals the line's channel id is
            // taken as the local user.
            for (int i = 0; i < currentUsers.size(); ++i) {
                User u = currentUsers.get(i);
                if (u.getEndpoint().getEntity().equals(lineObj.getChannelId())) {
                    currentUser = u;
                    break;
                }
            }
            if (currentUser == null) return null;

            ext = currentUser.getExtension();
            realExt = currentUser.getRealExt();
            String currentDisplayName = currentUser.getDisplayText();
            displayText = String.format("%s（%s", context.getString(R.string.me), currentDisplayName);
            rtpTypeStr = "）";
        } else {
            // The display map is keyed by the stream's track id, so each received video track maps
            // to one member entry.
            LineObj.CallNetDisplayEntity entity = lineObj.getDisplayNameByTraceMap().get(callStatus.getTrack_id());
            if (entity == null) return null;
            ext = entity.extension;
            realExt = entity.realExt;
            displayText = entity.name;

            loss = parseLossToString(callStatus.getLost());
            if (TextUtils.isEmpty(loss)) return null;
            rtpTypeStr = "";
        }

        // No matching contact gives an avatar built from the display text alone; otherwise the
        // contact's avatar config is used.
        UCMContactAccount account = ContactHelper.matchMeetingMember(realExt, ext);
        AvatarView.Config config;
        if (account == null) {
            Object[] array = ContactHelper.avatarImageRes(context, displayText);
            config = new AvatarView.Config(array, "");
        } else {
            config = ContactHelper.avatarConfig(context, account);
            // The third array element is read as a String. When the meeting display text is
            // non-empty and differs from it, that slot is overwritten with
            // `ContactHelper.avatarStr(displayText)`, so the avatar text follows the name shown in
            // the meeting rather than the contact's.
            if (config.getAvatarArray().length > 2) {
                String avatar = (String) config.getAvatarArray()[2];
                if (!TextUtils.isEmpty(displayText) && !displayText.equals(avatar)) {
                    config.getAvatarArray()[2] = ContactHelper.avatarStr(displayText);
                }
            }
        }
        return newBuilder()
                .avatarConfig(config)
                .rtpType(rtpTypeStr)
                .name(displayText)
                .downLoss(send ? null : loss)
                .upLoss(send ? loss : null)
                .build();
    }

    /**
     * Keeps the text before the first '%', parses it as a double and reformats it with two
     * decimals using an English locale, so the decimal mark is always '.'. For example, "3.456%"
     * gives "3.46%" and "7" gives "7.00%". Null, empty or non-numeric input (including "%5", whose
     * first split part is empty) is caught and returns null.
     */
    public static String parseLossToString(String text) {
        try {
            String rate0 = text.split("%")[0];
            double rate = Double.parseDouble(rate0);
            return String.format(Locale.ENGLISH, "%.2f%%", rate);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same parse without formatting. For example, "12.5%" gives 12.5; any failure, including null
     * input, returns -1.
     */
    public static double parseLossToDouble(String text) {
        try {
            String rate0 = text.split("%")[0];
            return Double.parseDouble(rate0);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Copies all fields straight into a new Builder, including the show flags. Because it bypasses
     * `upLoss`/`downLoss`, flags that were set independently of the strings are preserved.
     */
    public Builder builder() {
        Builder b = new Builder();
        b.mAvatarConfig = getAvatarConfig();
        b.mName = getName();
        b.mRtpType = getRtpType();
        b.mUpLoss = getUpLoss();
        b.mDownLoss = getDownLoss();
        b.mShowUpLoss = isShowUpLoss();
        b.mShowDownLoss = isShowDownLoss();
        b.mNetworkStatus = getNetworkStatus();
        return b;
    }


    /**
     * `upLoss` and `downLoss` also set the matching show flag from nullness. A later
     * `showUpLoss`/`showDownLoss` call overrides that, so call order decides the final visibility.
     */
    public static final class Builder {
        private AvatarView.Config mAvatarConfig;
        private String mName;
        private String mRtpType;
        private String mUpLoss;
        private String mDownLoss;
        private boolean mShowUpLoss;
        private boolean mShowDownLoss;
        private CallNetworkStatus mNetworkStatus;

        private Builder() {
        }

        public Builder avatarConfig(AvatarView.Config avatarConfig) {
            this.mAvatarConfig = avatarConfig;
            return this;
        }

        public Builder name(String name) {
            this.mName = name;
            return this;
        }

        public Builder rtpType(String rtpType) {
            this.mRtpType = rtpType;
            return this;
        }

        /**
         * Passing null both clears the text and marks the up loss hidden.
         */
        public Builder upLoss(String upLoss) {
            this.mUpLoss = upLoss;
            this.mShowUpLoss = upLoss != null;
            return this;
        }

        public Builder downLoss(String downLoss) {
            this.mDownLoss = downLoss;
            this.mShowDownLoss = downLoss != null;
            return this;
        }

        public Builder showUpLoss(boolean showUpLoss) {
            this.mShowUpLoss = showUpLoss;
            return this;
        }

        public Builder showDownLoss(boolean showDownLoss) {
            this.mShowDownLoss = showDownLoss;
            return this;
        }

        public Builder networkStatus(CallNetworkStatus networkStatus) {
            this.mNetworkStatus = networkStatus;
            return this;
        }

        public CallNetworkStatusData build() {
            return new CallNetworkStatusData(this);
        }
    }
}
