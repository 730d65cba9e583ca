/*
 * Holds the display and playback state of one voicemail row, built from a VoiceMailModel through
 * create and the nested Builder. create parses the caller id, converts the model's seconds into
 * milliseconds and fills the group labels. It then hands the builder to updateAccount, which does
 * a contact lookup and chooses the action buttons before build() runs the constructor. After
 * construction, setLoadStatus and setRequestPlay recompute the pause button icon, and setDuration
 * and setProgress keep the formatted time strings in step with their millisecond values. builder()
 * copies every field back into a Builder so a changed copy can be rebuilt, and equality depends
 * only on the id.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.wave.ucm.bean.json.VoiceMailModel;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VoiceMailData {

    private int mIcon;

    private String mName;

    private String mNumber;

    /**
     * Display name taken from a caller id of the form "Name" <number>; null when the caller id had
     * no such part.
     */
    private String mNameInCallerId;

    private String mDate;

    private String mDurationTxt;

    private boolean mExpand;

    /**
     * Formatted form of mProgress, derived in setProgress; no setter writes it directly.
     */
    private String mCurrPos;

    /**
     * Formatted form of mDuration, derived in setDuration.
     */
    private String mTotalPos;

    private VoiceMailLoadStatus mLoadStatus;

    /**
     * Drawable or mipmap id that updatePauseBtnIcon derives from mLoadStatus and mRequestPlay.
     */
    private int mPauseBtnIcon;

    private boolean mRequestPlay;

    private String mUrl;

    /**
     * Length in milliseconds; create multiplies the model's seconds by 1000.
     */
    private int mDuration;

    /**
     * Playback position in milliseconds, never above mDuration after setProgress.
     */
    private int mProgress;

    private boolean mUnread;

    private boolean mSelected;

    private String mId;

    private VoiceMailModel mModel;

    private String mFileSize;

    private boolean mSeekBarEnabled;

    private boolean mSelectable;

    private CharSequence mTitle;

    private UCMContactAccount mUCMAccount;

    private UCMContactInfo mPhoneAccount;

    private boolean mIsLdap;

    /**
     * True when the name shown differs from the number, so the number is shown as well.
     */
    private boolean mShowNumber;

    private String mSubtitle;

    /**
     * Either View.GONE or View.INVISIBLE, chosen in updateAccount from the number of action
     * buttons.
     */
    private int mButtonHideType;

    private List<VoiceMailButtonData> mButtonDataList;

    /**
     * Voicemail time in milliseconds; create multiplies the model's seconds by 1000.
     */
    private long mTimeMills;

    /**
     * True when the number matched no contact, and also for live chat and webrtc trunk entries.
     */
    private boolean mStranger;

    private boolean mLiveChat;

    private boolean mWebrtcTrunk;

    private String mGroupTitle;

    private String mGroupSubtitle;

    /**
     * setDuration runs before setProgress so the progress is clamped against the real length and
     * not against 0. setRequestPlay runs after setLoadStatus and setPauseBtnIcon, so the icon left
     * on the object is the one updatePauseBtnIcon derives from both the load status and
     * requestPlay. builder.mLoadStatus must be non-null, because setLoadStatus switches on it.
     */
    private VoiceMailData(Builder builder) {
        setIcon(builder.mIcon);
        setName(builder.mName);
        setNumber(builder.mNumber);
        setDate(builder.mDate);
        setDurationTxt(builder.mDurationTxt);
        setExpand(builder.mExpand);
        setLoadStatus(builder.mLoadStatus);
        setPauseBtnIcon(builder.mPauseBtnIcon);
        setRequestPlay(builder.mRequestPlay);
        setUrl(builder.mUrl);
        setDuration(builder.mDuration);
        setProgress(builder.mProgress);
        setUnread(builder.mUnread);
        setSelected(builder.mSelected);
        setId(builder.mId);
        setModel(builder.mModel);
        setFileSize(builder.mFileSize);
        setTitle(builder.mTitle);
        setSeekBarEnabled(builder.mSeekBarEnabled);
        setSelectable(builder.mSelectable);
        setUCMAccount(builder.mUCMAccount);
        setPhoneAccount(builder.mPhoneAccount);
        setLdap(builder.mIsLdap);
        setShowNumber(builder.mShowNumber);
        setSubtitle(builder.mSubtitle);
        setButtonHideType(builder.mButtonHideType);
        setButtonDataList(builder.mButtonDataList);
        setTimeMills(builder.mTimeMills);
        setStranger(builder.mStranger);
        setLiveChat(builder.mLiveChat);
        setWebrtcTrunk(builder.mWebrtcTrunk);
        setNameInCallerId(builder.mNameInCallerId);
        setGroupTitle(builder.mGroupTitle);
        setGroupSubtitle(builder.mGroupSubtitle);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getDurationTxt() {
        return mDurationTxt;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        this.mExpand = expand;
    }

    public String getTotalPos() {
        return mTotalPos;
    }

    public String getCurrPos() {
        return mCurrPos;
    }

    public VoiceMailLoadStatus getLoadStatus() {
        return mLoadStatus;
    }

    /**
     * Refreshes the icon at once, so callers that change the load status need not set the icon
     * themselves.
     */
    public void setLoadStatus(VoiceMailLoadStatus loadStatus) {
        this.mLoadStatus = loadStatus;
        updatePauseBtnIcon();
    }


    public int getPauseBtnIcon() {
        return mPauseBtnIcon;
    }

    public void setPauseBtnIcon(int pauseBtnIcon) {
        this.mPauseBtnIcon = pauseBtnIcon;
    }

    public boolean isRequestPlay() {
        return mRequestPlay;
    }

    /**
     * Also refreshes the icon. In the PLAYABLE state this flag alone picks between the play and
     * pause images.
     */
    public void setRequestPlay(boolean requestPlay) {
        this.mRequestPlay = requestPlay;
        updatePauseBtnIcon();
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public boolean isLdap() {
        return mIsLdap;
    }

    public void setLdap(boolean ldap) {
        this.mIsLdap = ldap;
    }

    public boolean isShowNumber() {
        return mShowNumber;
    }

    public void setShowNumber(boolean showNumber) {
        this.mShowNumber = showNumber;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    /**
     * The switch on a null mLoadStatus throws NullPointerException, so a status must already be
     * set. ERROR and IDLE share the pause image, and LOADING shows the loading drawable. For
     * example, PLAYABLE with mRequestPlay true gives voice_mail_play.
     */
    private void updatePauseBtnIcon() {
        switch (mLoadStatus) {
            case ERROR:
            case IDLE:
                mPauseBtnIcon = R.mipmap.voice_mail_pause;
                break;
            case LOADING:
                mPauseBtnIcon = R.drawable.chat_loading;
                break;
            case PLAYABLE:
                if (mRequestPlay) {
                    mPauseBtnIcon = R.mipmap.voice_mail_play;
                } else {
                    mPauseBtnIcon = R.mipmap.voice_mail_pause;
                }
                break;
        }
    }


    public int getDuration() {
        return mDuration;
    }

    /**
     * Also rebuilds mTotalPos. It does not re-clamp an existing progress, so lowering the duration
     * below mProgress leaves mProgress unchanged.
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
        this.mTotalPos = formatProgress(mDuration);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Clamps only from above. For example, with a duration of 30000 a progress of 45000 is stored
     * as 30000 and shown as "00:30". A negative value is stored as is.
     */
    public void setProgress(int progress) {
        this.mProgress = Math.min(progress, mDuration);
        this.mCurrPos = formatProgress(this.mProgress);
    }

    /**
     * Rounds milliseconds to whole seconds, then splits them into hours, minutes and seconds. For
     * example, 3725400 ms gives 3725 s and "01:02:05", while 65600 ms gives 66 s and "01:06".
     * Hours appear only when they are non-zero, and digits follow the default locale.
     */
    private String formatProgress(int progress) {
        int totalSeconds = Math.round(progress / 1000f);
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    public void setDurationTxt(String durationTxt) {
        this.mDurationTxt = durationTxt;
    }

    public boolean isUnread() {
        return mUnread;
    }

    /**
     * Private, so after construction markRead is the only way to clear the unread flag.
     */
    private void setUnread(boolean unread) {
        this.mUnread = unread;
    }

    /**
     * Clears the local flag first and then passes type to the model when one is attached, so the
     * row reads as read even without a model.
     */
    public void markRead(String type) {
        setUnread(false);
        if (mModel != null) {
            mModel.markRead(type);
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public VoiceMailModel getModel() {
        return mModel;
    }

    public void setModel(VoiceMailModel model) {
        this.mModel = model;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        this.mFileSize = fileSize;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    public boolean isSeekBarEnabled() {
        return mSeekBarEnabled;
    }

    public void setSeekBarEnabled(boolean seekBarEnabled) {
        this.mSeekBarEnabled = seekBarEnabled;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        this.mSelectable = selectable;
    }

    public UCMContactAccount getUCMAccount() {
        return mUCMAccount;
    }

    public void setUCMAccount(UCMContactAccount account) {
        this.mUCMAccount = account;
    }

    public UCMContactInfo getPhoneAccount() {
        return mPhoneAccount;
    }

    public void setPhoneAccount(UCMContactInfo phoneAccount) {
        this.mPhoneAccount = phoneAccount;
    }

    public int getButtonHideType() {
        return mButtonHideType;
    }

    public void setButtonHideType(int buttonHideType) {
        this.mButtonHideType = buttonHideType;
    }

    public List<VoiceMailButtonData> getButtonDataList() {
        return mButtonDataList;
    }

    public void setButtonDataList(List<VoiceMailButtonData> buttonDataList) {
        this.mButtonDataList = buttonDataList;
    }

    public long getTimeMills() {
        return mTimeMills;
    }

    public void setTimeMills(long timeMills) {
        this.mTimeMills = timeMills;
    }

    public boolean isStranger() {
        return mStranger;
    }

    public void setStranger(boolean stranger) {
        this.mStranger = stranger;
    }

    public boolean isLiveChat() {
        return mLiveChat;
    }

    public void setLiveChat(boolean liveChat) {
        this.mLiveChat = liveChat;
    }

    public boolean isWebrtcTrunk() {
        return mWebrtcTrunk;
    }

    public void setWebrtcTrunk(boolean webrtcTrunk) {
        this.mWebrtcTrunk = webrtcTrunk;
    }

    public String getNameInCallerId() {
        return mNameInCallerId;
    }

    public void setNameInCallerId(String nameInCallerId) {
        this.mNameInCallerId = nameInCallerId;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.mGroupTitle = groupTitle;
    }

    public String getGroupSubtitle() {
        return mGroupSubtitle;
    }

    public void setGroupSubtitle(String groupSubtitle) {
        this.mGroupSubtitle = groupSubtitle;
    }

    /**
     * Passing a null model throws at the first line. The order of the builder chain matters,
     * because date(context) formats mTimeMills and must come after timeMills(timeMills).
     */
    public static VoiceMailData create(Context context, VoiceMailModel model) {

        // The model gives seconds, and the rest of this class works in milliseconds.
        int duration = model.getDuration() * 1000;
        String number = model.getCallerId();
        String nameInCallerId = null;
        if (!TextUtils.isEmpty(number)) {
            // Splits a caller id such as "\"Front Desk\" <1001>" into ["\"Front Desk", "1001>"].
            // The last character is cut from the second part to give the number "1001", and the
            // first character is cut from the first part to give the name "Front Desk". Only the
            // first two pieces are used.
            if (number.contains("\" <")) {
                String[] s = number.split("\" <");
                String s1 = s[1];
                number = s1.substring(0, s1.length() - 1);
                nameInCallerId = s[0].substring(1);
            }
        } else {
            // An empty caller id falls back to the caller number, and no name is set from the
            // caller id.
            number = model.getCallerNumber();
        }

        // The same file size string appears both on its own and after the duration text.
        String fileSize = FileUtil.formatFileSize((long) model.getSize());
        long timeMills = IMUtil.safeLong(model.getTime()) * 1000L;

        // Every new row starts collapsed, unselected, IDLE, at progress 0 and with playback not
        // requested. liveChat and webrtcTrunk are detected by a prefix on the number left after
        // parsing.
        Builder builder = newBuilder()
                .id(model.getId())
                .number(number)
                .icon(model.isUrgent() ? R.mipmap.voice_mail_orange : R.mipmap.voice_mail_grey)
                .timeMills(timeMills)
                .date(context)
                .durationTxt(TimeUtils.formatLongDuration(context, duration, true) + "   " + fileSize)
                .pauseBtnIcon(R.mipmap.voice_mail_pause)
                .duration(duration)
                .unread(model.unread())
                .fileSize(fileSize)
                .selected(false)
                .loadStatus(VoiceMailLoadStatus.IDLE)
                .progress(0)
                .expand(false)
                .requestPlay(false)
                .seekBarEnabled(false)
                .liveChat(!TextUtils.isEmpty(number) && number.startsWith("livechat"))
                .webrtcTrunk(!TextUtils.isEmpty(number) && number.startsWith("webrtc_trunk_"))
                .nameInCallerId(nameInCallerId)
                .model(model);

        // Without a group name, only the group subtitle is set, possibly to an empty or null
        // value. With a name, the title comes from a format string and the subtitle is set only if
        // non-empty.
        if (TextUtils.isEmpty(model.getVmGroupName())) {
            builder.groupSubtitle(model.getVmGroup());
        } else {
            builder.groupTitle(context.getString(R.string.from_group, model.getVmGroupName()));
            if (!TextUtils.isEmpty(model.getVmGroup())) {
                builder.groupSubtitle(model.getVmGroup());
            }
        }

        // Must run after the chain above, because it reads mNumber, mLiveChat, mWebrtcTrunk,
        // mNameInCallerId and mModel from the builder.
        updateAccount(context, builder);

        return builder.build();
    }

    /**
     * Fills in the name, title, subtitle, account, stranger flag and action buttons from a contact
     * lookup on builder.mNumber. Live chat and webrtc trunk entries skip the lookup and stay
     * marked as strangers with no account. The name is a matched contact's name, else
     * nameInCallerId when present, otherwise the number.
     */
    public static void updateAccount(Context context, Builder builder) {

        // Defaults describe an unmatched number. Only a successful contact lookup below changes
        // them.
        boolean strangerNumber = true;
        boolean personalAccount = false;
        boolean ldapAccount = false;
        UCMContactAccount account = null;
        String contactName = null;

        String number = builder.mNumber;

        // The name starts as the raw number and is replaced in turn by the caller id name and then
        // by the contact's name.
        String name = builder.mNumber;

        if (builder.mLiveChat) {
            if (!TextUtils.isEmpty(builder.mNameInCallerId)) {
                name = builder.mNameInCallerId;
            }
        } else if (builder.mWebrtcTrunk) {
            if (!TextUtils.isEmpty(builder.mNameInCallerId)) {
                name = builder.mNameInCallerId;
            }
        } else {
            if (!TextUtils.isEmpty(builder.mNameInCallerId)) {
                name = builder.mNameInCallerId;
            }
            // lookup scope flags: 3 for local voicemail, 1 otherwise
            int accountType = builder.mModel.isLocal() ? 3 : 1;

            // A new cache is made on every call, and the lookup is keyed by the parsed number and
            // not by the full caller id.
            ContactCache contactCache = ContactCache.newCache();
            ContactResult contactResult = contactCache.findContactByFilteredMap(number, accountType, false);

            if (contactResult != null && contactResult.getAccount() != null) {
                strangerNumber = false;
                account = contactResult.getAccount();

                // Prefers the name joined from first and last name, in the order
                // Common.isChinese() selects. It falls back to the account's own full name when
                // that join is empty.
                String fullName = Common.getFullName(Common.isChinese(), account.getFirst_name(), account.getLast_name());
                if (TextUtils.isEmpty(fullName)) {
                    fullName = account.getFullname();
                }
                contactName = fullName;

                personalAccount = ContactHelper.isPersonal(account);
                ldapAccount = ContactHelper.isLdap(account);
            }
        }

        if (!TextUtils.isEmpty(contactName)) {
            name = contactName;
        }

        // account stays null for unmatched numbers and for live chat and trunk entries. Chat also
        // needs an internal, non-LDAP, non-personal contact with Wave enabled.
        boolean validContact = ContactHelper.isEnabled(account);
        boolean enableChat = validContact && !ContactHelper.isExternal(account) && !ldapAccount && !personalAccount && ContactHelper.isEnableWave(account);
        boolean enableContactDetail = validContact;

        // Live chat entries turn on chat and contact detail even though they never had a contact
        // lookup. Chat still depends on the privilege check below.
        if (builder.mLiveChat) {
            enableChat = true;
            enableContactDetail = true;
        }

        // Buttons are added in a fixed order: audio call, which is always present, then video,
        // chat, contact detail and add-to-contact, each only when its condition holds.
        List<VoiceMailButtonData> buttonDataList = new ArrayList<>();
        buttonDataList.add(VoiceMailButtonData.newBuilder()
                .icon(R.mipmap.calls_icon_audio_call)
                .type(VoiceMailButtonType.AUDIO_CALL)
                .build());
        if (WavePrivilegeHelper.enableVideoCall(0)) {
            buttonDataList.add(VoiceMailButtonData.newBuilder()
                    .icon(R.mipmap.calls_icon_video_call)
                    .type(VoiceMailButtonType.VIDEO_CALL)
                    .build());
        }
        if (enableChat && WavePrivilegeHelper.enableChat(0)) {
            buttonDataList.add(VoiceMailButtonData.newBuilder()
                    .icon(R.mipmap.calls_icon_chat)
                    .type(VoiceMailButtonType.CHAT)
                    .build());
        }
        if (enableContactDetail) {
            buttonDataList.add(VoiceMailButtonData.newBuilder()
                    .icon(R.mipmap.calls_icon_contact_details)
                    .type(VoiceMailButtonType.CONTACT_DETAIL)
                    .build());
        }
        // The add button appears only for ordinary numbers that matched no contact and only when
        // personal contacts are enabled.
        if (strangerNumber && IMSDK.instance(context).enablePersonal(0) && !builder.mLiveChat && !builder.mWebrtcTrunk) {
            buttonDataList.add(VoiceMailButtonData.newBuilder()
                    .icon(R.mipmap.calls_icon_add)
                    .type(VoiceMailButtonType.ADD_TO_CONTACT)
                    .build());
        }

        int buttonHideType;
        // Four or more buttons collapse hidden ones with GONE, while fewer keep their space with
        // INVISIBLE. For example, audio, video, chat and detail make 4, giving GONE, while audio
        // and video make 2, giving INVISIBLE.
        if (buttonDataList.size() >= 4) {
            buttonHideType = View.GONE;
        } else {
            buttonHideType = View.INVISIBLE;
        }
        builder.buttonHideType(buttonHideType);

        // The subtitle wraps the number as " (1001)" with a leading space. showNumber is false
        // only when no name replaced the number, such as a stranger without a caller id name.
        builder.name(name)
                .title(name)
                .subtitle(" (" + number + ")")
                .showNumber(!TextUtils.equals(number, name))
                .uCMAccount(account)
                .isLdap(ldapAccount)
                .buttonDataList(buttonDataList)
                .stranger(strangerNumber)
        ;

    }

    /**
     * Two rows with the same id are equal even if their playback or selection state differs. Two
     * rows with null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VoiceMailData that = (VoiceMailData) o;
        return Objects.equals(mId, that.mId);
    }

    /**
     * Hashes only mId, to match equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }


    /**
     * Copies every field, including the derived icon and the load status. The model, account and
     * button list are the same instances and not copies. Calling build() on the result runs the
     * constructor again, so mCurrPos, mTotalPos and the pause icon are recomputed from the copied
     * values.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mIcon = getIcon();
        builder.mName = getName();
        builder.mNumber = getNumber();
        builder.mDate = getDate();
        builder.mDurationTxt = getDurationTxt();
        builder.mExpand = isExpand();
        builder.mLoadStatus = getLoadStatus();
        builder.mPauseBtnIcon = getPauseBtnIcon();
        builder.mRequestPlay = isRequestPlay();
        builder.mUrl = getUrl();
        builder.mDuration = getDuration();
        builder.mProgress = getProgress();
        builder.mUnread = isUnread();
        builder.mSelected = isSelected();
        builder.mId = getId();
        builder.mModel = getModel();
        builder.mFileSize = getFileSize();
        builder.mTitle = getTitle();
        builder.mSeekBarEnabled = isSeekBarEnabled();
        builder.mSelectable = isSelectable();
        builder.mUCMAccount = getUCMAccount();
        builder.mPhoneAccount = getPhoneAccount();
        builder.mIsLdap = isLdap();
        builder.mShowNumber = isShowNumber();
        builder.mSubtitle = getSubtitle();
        builder.mButtonHideType = getButtonHideType();
        builder.mButtonDataList = getButtonDataList();
        builder.mTimeMills = getTimeMills();
        builder.mStranger = isStranger();
        builder.mLiveChat = isLiveChat();
        builder.mWebrtcTrunk = isWebrtcTrunk();
        builder.mNameInCallerId = getNameInCallerId();
        builder.mGroupTitle = getGroupTitle();
        builder.mGroupSubtitle = getGroupSubtitle();
        return builder;
    }

    /**
     * Has no fields for mCurrPos or mTotalPos, since the constructor derives them from duration
     * and progress. loadStatus must be set before build(), or the constructor's icon update fails
     * on null.
     */
    public static final class Builder {

        private int mIcon;

        private String mName;

        private String mNumber;

        private String mNameInCallerId;

        private String mDate;

        private String mDurationTxt;

        private boolean mExpand;

        private VoiceMailLoadStatus mLoadStatus;

        private int mPauseBtnIcon;

        private boolean mRequestPlay;

        private String mUrl;

        private int mDuration;

        private int mProgress;

        private boolean mUnread;

        private boolean mSelected;

        private String mId;

        private VoiceMailModel mModel;

        private String mFileSize;

        private boolean mSeekBarEnabled;

        private boolean mSelectable;

        private CharSequence mTitle;

        private UCMContactAccount mUCMAccount;

        private UCMContactInfo mPhoneAccount;

        private boolean mIsLdap;

        private boolean mShowNumber;

        private String mSubtitle;

        private int mButtonHideType;

        private List<VoiceMailButtonData> mButtonDataList;

        private long mTimeMills;

        private boolean mStranger;

        private boolean mLiveChat;

        private boolean mWebrtcTrunk;

        private String mGroupTitle;

        private String mGroupSubtitle;

        private Builder() {
        }

        public Builder icon(int val) {
            mIcon = val;
            return this;
        }

        public Builder name(String val) {
            mName = val;
            return this;
        }

        public Builder number(String val) {
            mNumber = val;
            return this;
        }

        public Builder date(String val) {
            mDate = val;
            return this;
        }

        /**
         * Reads mTimeMills as it is now, so timeMills must be set first. Otherwise it formats the
         * default 0.
         */
        public Builder date(Context context) {
            mDate = TimeUtils.formatDateAndTimeAuto(context, mTimeMills);
            return this;
        }

        public Builder durationTxt(String val) {
            mDurationTxt = val;
            return this;
        }

        public Builder expand(boolean val) {
            mExpand = val;
            return this;
        }

        public Builder loadStatus(VoiceMailLoadStatus val) {
            mLoadStatus = val;
            return this;
        }

        public Builder pauseBtnIcon(int val) {
            mPauseBtnIcon = val;
            return this;
        }

        public Builder requestPlay(boolean val) {
            mRequestPlay = val;
            return this;
        }

        public Builder url(String val) {
            mUrl = val;
            return this;
        }

        public Builder duration(int val) {
            mDuration = val;
            return this;
        }

        public Builder progress(int val) {
            mProgress = val;
            return this;
        }

        public Builder unread(boolean val) {
            mUnread = val;
            return this;
        }

        public Builder selected(boolean val) {
            mSelected = val;
            return this;
        }

        public Builder id(String val) {
            mId = val;
            return this;
        }

        public Builder model(VoiceMailModel val) {
            mModel = val;
            return this;
        }

        public Builder fileSize(String val) {
            mFileSize = val;
            return this;
        }

        public Builder title(CharSequence val) {
            mTitle = val;
            return this;
        }

        public Builder seekBarEnabled(boolean val) {
            mSeekBarEnabled = val;
            return this;
        }

        public Builder selectable(boolean val) {
            mSelectable = val;
            return this;
        }

        public Builder uCMAccount(UCMContactAccount val) {
            mUCMAccount = val;
            return this;
        }

        public Builder phoneAccount(UCMContactInfo val) {
            mPhoneAccount = val;
            return this;
        }

        public Builder isLdap(boolean val) {
            mIsLdap = val;
            return this;
        }

        public Builder showNumber(boolean val) {
            mShowNumber = val;
            return this;
        }

        public Builder subtitle(String val) {
            mSubtitle = val;
            return this;
        }

        public Builder buttonHideType(int val) {
            mButtonHideType = val;
            return this;
        }

        public Builder buttonDataList(List<VoiceMailButtonData> val) {
            mButtonDataList = val;
            return this;
        }

        public Builder timeMills(long val) {
            mTimeMills = val;
            return this;
        }

        public Builder stranger(boolean val) {
            mStranger = val;
            return this;
        }

        public Builder liveChat(boolean val) {
            mLiveChat = val;
            return this;
        }

        public Builder webrtcTrunk(boolean val) {
            mWebrtcTrunk = val;
            return this;
        }

        public Builder nameInCallerId(String val) {
            mNameInCallerId = val;
            return this;
        }

        public Builder groupTitle(String val) {
            mGroupTitle = val;
            return this;
        }

        public Builder groupSubtitle(String val) {
            mGroupSubtitle = val;
            return this;
        }

        /**
         * Every call creates a new VoiceMailData, and setters on it do not change this builder.
         */
        public VoiceMailData build() {
            return new VoiceMailData(this);
        }
    }
}
