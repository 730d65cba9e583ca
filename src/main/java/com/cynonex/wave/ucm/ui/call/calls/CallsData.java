/*
 * Turns one call-detail record (CdrModel) into the display values for a call-history entry: icon,
 * colours, duration text, name, avatar, label tag, action buttons and presence status. create()
 * reads the record's direction, missed state and media type, fills a Builder, then calls
 * updateAccount(), which matches the number against the contact cache to pick the name, label and
 * buttons, and which in turn calls updateStatus(). The static update methods read the Builder's
 * private fields directly, so number, model, meeting flag and recording list must already be set
 * when they run. build() copies the Builder into a CallsData, and builder() copies a CallsData
 * back into a fresh Builder so the same update steps can be applied again.
 */
package com.cynonex.wave.ucm.ui.call.calls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileData;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the derived values for one entry; every field has a public setter, so an instance stays
 * mutable after build().
 */
public class CallsData {
  public static final String TAG = "CallsData";

  private int mIcon;
  private String mName;
  private String mNumber;
  private String mDisplayNumber;
  private String mFormattedDate;
  /**
   * Epoch time in milliseconds; create() multiplies the record's start time, which is in seconds,
   * by 1000.
   */
  private long mDate;
  /**
   * Milliseconds; create() multiplies the record's duration in seconds by 1000.
   */
  private long mDuration;
  private String mFormattedDuration;
  /**
   * updateAccount() stores the inverse of its local flag: false when the name fell back to the raw
   * number or came from a live-chat or WebRTC-trunk caller, true otherwise.
   */
  private boolean mShowNumber;
  private boolean mExpand;
  private boolean mLdap;
  private boolean mPersonal;
  private boolean mPbx;
  private boolean mIsMeeting;
  private boolean mIsExternal;
  private boolean mIsEnabled;
  private Drawable mTagDrawable;
  private UCMContactAccount mUCMAccount;
  private UCMContactInfo mPhoneAccount;
  private AvatarView.Config mAvatarConfig;
  private boolean mShowStatus;
  /**
   * Only meaningful while mShowStatus is true; updateStatus() hides the status without clearing
   * this id.
   */
  private int mStatusResId;
  private int mNumberColor;
  private int mDurationColor;
  /**
   * Built in a fixed order by updateAccount(): type-specific call buttons first, then RECORD, then
   * CONTACT_DETAIL last when present.
   */
  private List<CallsButtonData> mButtonList;
  private List<RecordingFileData> mRecordingDataList;

  // true ： ringGroup
  // false : personal、contact
  private boolean mRingGroup;
  // true : unknown
  private boolean mStranger;

  private boolean mSelectable;
  private boolean mSelected;
  private boolean mShowRecordingFiles;
  /**
   * The record this entry was derived from; updateAccount() needs it non-null.
   */
  private CdrModel mModel;

  /**
   * Copies every Builder field through its setter; lists, drawables and accounts are assigned by
   * reference, so the Builder and the new object share them.
   */
  private CallsData(Builder builder) {
    setIcon(builder.mIcon);
    setName(builder.mName);
    setNumber(builder.mNumber);
    setDisplayNumber(builder.mDisplayNumber);
    setFormattedDate(builder.mFormattedDate);
    setDate(builder.mDate);
    setDuration(builder.mDuration);
    setFormattedDuration(builder.mFormattedDuration);
    setShowNumber(builder.mShowNumber);
    setModel(builder.mModel);
    setExpand(builder.mExpand);
    setLdap(builder.mLdap);
    setPersonal(builder.mPersonal);
    setPbx(builder.mPbx);
    setMeeting(builder.mIsMeeting);
    setExternal(builder.mIsExternal);
    setEnabled(builder.mIsEnabled);
    setTagDrawable(builder.mTagDrawable);
    setAvatarConfig(builder.mAvatarConfig);
    setUCMAccount(builder.mUCMAccount);
    setPhoneAccount(builder.mPhoneAccount);
    setShowStatus(builder.mShowStatus);
    setStatusResId(builder.mStatusResId);
    setNumberColor(builder.mNumberColor);
    setDurationColor(builder.mDurationColor);
    setButtonList(builder.mButtonList);
    setRecordingDataList(builder.mRecordingDataList);
    setRingGroup(builder.mRingGroup);
    setStranger(builder.mStranger);
    setSelectable(builder.mSelectable);
    setSelected(builder.mSelected);
    setShowRecordingFiles(builder.mShowRecordingFiles);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public int getIcon() {
    return mIcon;
  }

  public void setIcon(int icon) {
    mIcon = icon;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getNumber() {
    return mNumber;
  }

  public void setNumber(String number) {
    mNumber = number;
  }

  public String getDisplayNumber() {
    return mDisplayNumber;
  }

  public void setDisplayNumber(String displayNumber) {
    mDisplayNumber = displayNumber;
  }

  public String getFormattedDate() {
    return mFormattedDate;
  }

  public void setFormattedDate(String formattedDate) {
    mFormattedDate = formattedDate;
  }

  public boolean isShowNumber() {
    return mShowNumber;
  }

  public void setShowNumber(boolean showNumber) {
    mShowNumber = showNumber;
  }

  public CdrModel getModel() {
    return mModel;
  }

  public void setModel(CdrModel model) {
    mModel = model;
  }

  public long getDate() {
    return mDate;
  }

  public void setDate(long date) {
    mDate = date;
  }

  public long getDuration() {
    return mDuration;
  }

  public void setDuration(long duration) {
    mDuration = duration;
  }

  public boolean isExpand() {
    return mExpand;
  }

  public void setExpand(boolean expand) {
    mExpand = expand;
  }

  public boolean isLdap() {
    return mLdap;
  }

  public void setLdap(boolean ldap) {
    mLdap = ldap;
  }

  public boolean isPbx() {
    return mPbx;
  }

  public void setPbx(boolean pbx) {
    mPbx = pbx;
  }
  
  
  public boolean isMeeting() {
    return mIsMeeting;
  }

  public void setMeeting(boolean isMeeting) {
    mIsMeeting = isMeeting;
  }

  public boolean isExternal() {
    return mIsExternal;
  }

  public void setExternal(boolean external) {
    mIsExternal = external;
  }

  
  public Drawable getTagDrawable() {
    return mTagDrawable;
  }

  public void setTagDrawable(Drawable tagDrawable) {
    mTagDrawable = tagDrawable;
  }

  
  public boolean isEnabled() {
    return mIsEnabled;
  }

  public void setEnabled(boolean enabled) {
    mIsEnabled = enabled;
  }

  
  public String getFormattedDuration() {
    return mFormattedDuration;
  }

  public void setFormattedDuration(String formattedDuration) {
    mFormattedDuration = formattedDuration;
  }

  public AvatarView.Config getAvatarConfig() {
    return mAvatarConfig;
  }

  public void setAvatarConfig(AvatarView.Config avatarConfig) {
    mAvatarConfig = avatarConfig;
  }

  public UCMContactAccount getUCMAccount() {
    return mUCMAccount;
  }

  public void setUCMAccount(UCMContactAccount UCMAccount) {
    mUCMAccount = UCMAccount;
  }

  public UCMContactInfo getPhoneAccount() {
    return mPhoneAccount;
  }

  public void setPhoneAccount(UCMContactInfo phoneAccount) {
    mPhoneAccount = phoneAccount;
  }

  
  public boolean isShowStatus() {
    return mShowStatus;
  }

  public void setShowStatus(boolean showStatus) {
    mShowStatus = showStatus;
  }

  public int getStatusResId() {
    return mStatusResId;
  }

  public void setStatusResId(int statusResId) {
    mStatusResId = statusResId;
  }

  public int getNumberColor() {
    return mNumberColor;
  }

  public void setNumberColor(int numberColor) {
    mNumberColor = numberColor;
  }

  public int getDurationColor() {
    return mDurationColor;
  }

  public void setDurationColor(int durationColor) {
    mDurationColor = durationColor;
  }

  public List<CallsButtonData> getButtonList() {
    return mButtonList;
  }

  public void setButtonList(List<CallsButtonData> buttonList) {
    mButtonList = buttonList;
  }

  public List<RecordingFileData> getRecordingDataList() {
    return mRecordingDataList;
  }

  public void setRecordingDataList(List<RecordingFileData> recordingDataList) {
    mRecordingDataList = recordingDataList;
  }

  public boolean isRingGroup() {
    return mRingGroup;
  }

  public void setRingGroup(boolean ringGroup) {
    mRingGroup = ringGroup;
  }

  public boolean isPersonal() {
    return mPersonal;
  }

  public void setPersonal(boolean personal) {
    mPersonal = personal;
  }
  
  
  public boolean isStranger() {
    return mStranger;
  }

  public void setStranger(boolean stranger) {
    mStranger = stranger;
  }

  public boolean isSelectable() {
    return mSelectable;
  }

  public void setSelectable(boolean selectable) {
    mSelectable = selectable;
  }

  public boolean isSelected() {
    return mSelected;
  }

  public void setSelected(boolean selected) {
    mSelected = selected;
  }

  public boolean isShowRecordingFiles() {
    return mShowRecordingFiles;
  }

  public void setShowRecordingFiles(boolean showRecordingFiles) {
    mShowRecordingFiles = showRecordingFiles;
  }

  /**
   * Rebuilds a Builder holding this object's current values, so updateAccount() or updateStatus(),
   * which work on a Builder, can be applied to an existing entry before building a new one. The
   * button list, recording list and drawable are passed by reference, not copied.
   */
  public Builder builder() {
    return CallsData.newBuilder()
        .icon(getIcon())
        .name(getName())
        .number(getNumber())
        .displayNumber(getDisplayNumber())
        .formattedDate(getFormattedDate())
        .date(getDate())
        .duration(getDuration())
        .formattedDuration(getFormattedDuration())
        .showNumber(isShowNumber())
        .model(getModel())
        .expand(isExpand())
        .ldap(isLdap())
        .isPersonal(isPersonal())
        .pbx(isPbx())
        .isMeeting(isMeeting())
        .isExternal(isExternal())
        .isEnabled(isEnabled())
        .tagDrawable(getTagDrawable())
        .avatarConfig(getAvatarConfig())
        .uCMAccount(getUCMAccount())
        .phoneAccount(getPhoneAccount())
        .showStatus(isShowStatus())
        .statusResId(getStatusResId())
        .numberColor(getNumberColor())
        .durationColor(getDurationColor())
        .buttonList(getButtonList())
        .recordingDataList(getRecordingDataList())
        .ringGroup(isRingGroup())
        .stranger(isStranger())
        .selectable(isSelectable())
        .selected(isSelected())
        .showRecordingFiles(isShowRecordingFiles());
  }

  /**
   * Relies on mRecordingDataList being non-null; create() always supplies a list, which may be
   * empty.
   */
  public boolean hasRecord(){
    return !mRecordingDataList.isEmpty();
  }

  /**
   * Derives every display value from cdrInfo: direction and missed state choose the icon, number,
   * colours and duration text; the recordings become RecordingFileData items; updateAccount() then
   * resolves the contact, buttons and status.
   */
  public static CallsData create(Context context, CdrModel cdrInfo){
    boolean isMeeting = cdrInfo.isMeeting();
    boolean isAudio = cdrInfo.isAudioCall();
    // Meetings count as audio for icon choice, so an outgoing meeting shows icon_callout rather
    // than icon_video_out.
    if (isMeeting) {
      isAudio = true;
    }

    boolean isMissed = cdrInfo.isMissCall();
    String number = null;
    // Only a placeholder; both branches below assign the icon again.
    int icon = R.mipmap.icon_misscall;
    // Seconds to milliseconds, e.g. a start time of 90 becomes 90000.
    long date = cdrInfo.getStartTime() * 1000L;
    // Outgoing calls show the destination number and incoming calls the source number; only
    // incoming calls can take the missed-call icon here.
    if (cdrInfo.isMeCallOut()) {
      number = cdrInfo.getDstNumber();
      icon = isAudio ? R.mipmap.icon_callout : R.mipmap.icon_video_out;
    } else {
      number = cdrInfo.getSrcNumber();
      if (isMissed) {
        icon = R.mipmap.icon_misscall;
      } else {
        icon = isAudio ? R.mipmap.icon_callin : R.mipmap.icon_video_in;
      }
    }

    // Seconds to milliseconds for TimeUtils, e.g. a 75-second call becomes 75000.
    int duration = cdrInfo.getDuration() * 1000;
    String formattedDuration = null;
    int numberColor = -1;
    int durationColor = -1;
    Resources resources = context.getResources();
    // Missed outgoing calls use grey text and "not connected". Missed incoming calls use red for
    // both number and duration, and the text is chosen in order: busy gives "reject", a ring-group
    // or call-queue call answered elsewhere gives "answered elsewhere", and anything else gives
    // "no answered".
    if (cdrInfo.isMissCall()) {
      if(cdrInfo.isMeCallOut()) {
        numberColor = resources.getColor(R.color.color_7C828A);
        durationColor = resources.getColor(R.color.color_C4C7CC);
        formattedDuration = context.getString(R.string.not_connected);
      } else {
        numberColor = resources.getColor(R.color.color_FF311C);
        durationColor =numberColor ;
        boolean nonAnswerStatus = cdrInfo.isRingGroup() || cdrInfo.isCallQueue();
        formattedDuration = cdrInfo.isBusy() ?
            context.getString(R.string.reject) :
            (nonAnswerStatus && cdrInfo.isAnsweredElsewhere()) ?
                context.getString(R.string.answered_elsewhere) : context.getString(R.string.no_answered);
      }
    } else {
      // Connected calls show the formatted length in grey.
      numberColor = resources.getColor(R.color.color_7C828A);
      durationColor = numberColor;
      formattedDuration = TimeUtils.formatLongDuration(context, duration);
    }

    // Always a non-null list, even when the record returns null recordings, so hasRecord() can be
    // called safely afterwards.
    List<RecordingFileData> recordingDataList = new ArrayList<>();
    List<RecordingFileModel> recordingFileModelList = cdrInfo.getRecordingFileModelList();
    if (recordingFileModelList != null) {
      for (RecordingFileModel recordingFileModel : recordingFileModelList) {
        RecordingFileData recordingFileData = RecordingFileData.create(context, true, false, recordingFileModel);
        recordingDataList.add(recordingFileData);
      }
    }

    // Order matters: date() must come before formattedDate(context), which reads mDate. number,
    // isMeeting, model and recordingDataList must be set before updateAccount() reads them.
    Builder builder = CallsData.newBuilder()
        .icon(icon)
        .number(number)
        .duration(duration)
        .isMeeting(isMeeting)
        .numberColor(numberColor)
        .durationColor(durationColor)
        .formattedDuration(formattedDuration)
        .date(date)
        .formattedDate(context)
        .recordingDataList(recordingDataList)
        .model(cdrInfo);

    updateAccount(context, builder);

    return builder.build();
  }

  /**
   * Decides name, display number, avatar, label tag, flags and action buttons for the number
   * already in the builder, then sets the status. Branch precedence is live chat, then WebRTC
   * trunk, then meeting, then contact lookup. It requires builder.mModel and
   * builder.mRecordingDataList to be non-null.
   */
  public static void updateAccount(Context context, Builder builder) {
    boolean showNumber = false;
    boolean ldap = false;
    boolean isExternal = false;
    boolean isPersonal = false;
    boolean isPbx = false;
    boolean isPhoneContact = false;
    boolean isRingGroupCallOut = false;
    UCMContactAccount account = null;
    UCMContactInfo phoneAccount = null;
    String number = builder.mNumber;
    CdrModel cdrInfo = builder.mModel;
    AvatarView.Config avatarConfig;
    boolean isRingGroup = false;
    String name = null;

    boolean isMeeting = builder.mIsMeeting;
    // Default display number; a contact match below replaces it with the contact's own number.
    builder.displayNumber(number);

    boolean isLiveChat = cdrInfo.isLiveChat();
    boolean isEnable = false;
    if (isLiveChat) {
      avatarConfig = ContactHelper.avatarConfig(context, null, R.mipmap.livechat);
      name = cdrInfo.getCallerName();
      if (TextUtils.isEmpty(name)) {
        name = number;
      }
      showNumber = true;
    } else {
      if (cdrInfo.isWebrtcTrunk()) {
        // account is still null here, so the avatar is built without any contact data.
        avatarConfig = ContactHelper.avatarConfig(context, account);
        name = cdrInfo.getCallerName();
        if (TextUtils.isEmpty(name)) {
          name = number;
        }
        showNumber = true;
      } else if (isMeeting) {
        name = context.getString(R.string.video_meeting);
        avatarConfig = new AvatarView.Config();
        avatarConfig.setAvatarArray(new Object[]{R.mipmap.ic_contacts_details_meeting_video, -1, ""});
      } else {
        // The lookup's mode argument is 1 when either trunk name is present and 3 otherwise.
        boolean checkDevice = !TextUtils.isEmpty(cdrInfo.getDstTrunkName()) || !TextUtils.isEmpty(cdrInfo.getSrcTrunkName());
        ContactResult cacheContact = ContactCache.newCache().findContactByFilteredMap(number, checkDevice ? 1 : 3, true);
        if (cacheContact != null) {
          if (cacheContact.getAccount() != null) {
            account = cacheContact.getAccount();
            builder.displayNumber(cacheContact.getUcmNum());
            // Name preference: locale-ordered first and last name, then the account's full name,
            // then its dial extension for the local device.
            String fname = Common.getFullName(Common.isChinese(), account.getFirst_name(), account.getLast_name());
            if (TextUtils.isEmpty(fname)) {
              fname = account.getFullname();
            }
            name = TextUtils.isEmpty(fname) ? account.getDialExtension(IMContactCache.instance().getLocalDeviceId()) : fname;
            isPersonal = ContactHelper.isPersonal(account);
            isExternal = ContactHelper.isExternal(account);
            ldap = ContactHelper.isLdap(account);
            // Only this contact-account branch can set isEnable to true; every other path leaves
            // it false, which routes them into the not-enabled button branch later.
            isEnable = ContactHelper.isEnabled(account);
            isRingGroup = false;
            avatarConfig = ContactHelper.avatarConfig(context, account);
            builder.uCMAccount(account);
          } else {
            // A phone-book contact, not a system account: no label flags are set, and
            // isPhoneContact later selects the audio plus edit-before-call buttons.
            phoneAccount = cacheContact.getPhoneContact();
            builder.displayNumber(cacheContact.getNumber());
            name = ContactHelper.contactsName(phoneAccount);
            builder.phoneAccount(phoneAccount);
            avatarConfig = ContactHelper.avatarConfig(context, phoneAccount);
            isPhoneContact = true;
          }
        } else if (cdrInfo.isSimilarWithRingGroup()){
          builder.displayNumber(number);
          isRingGroup = true;
          if (cdrInfo.isMeCallOut()) {
            avatarConfig = new AvatarView.Config();
            avatarConfig.setAvatarArray(ContactHelper.avatarImageRes(context, number));
            isRingGroupCallOut = true;
          } else {
            name = cdrInfo.getCallerName();
            if (TextUtils.isEmpty(name)) {
              avatarConfig = new AvatarView.Config();
              avatarConfig.setAvatarArray(ContactHelper.avatarImageRes(context, number));
              showNumber = true;
            } else {
              avatarConfig = new AvatarView.Config();
              avatarConfig.setAvatarArray(ContactHelper.avatarImageRes(context, name));
            }
          }
        } else {
          // Outgoing unmatched calls leave name null so the number is shown; incoming ones try the
          // caller name first.
          name = cdrInfo.isMeCallOut() ? null : cdrInfo.getCallerName();
          isRingGroup = false;
          avatarConfig = ContactHelper.avatarConfig(context, account);
        }

        // Shared fallback for the contact-lookup path: any entry still without a name shows the
        // raw number.
        if (TextUtils.isEmpty(name)) {
          name = number;
          showNumber = true;
        }
      }
    }

    // 0: ldap, 1: external, 2: personal
    Drawable tagDrawable = null;
    // Ring-group entries never get a label. Otherwise at most one label is chosen, with LDAP
    // taking precedence over external and external over personal.
    if (!isRingGroup) {
      if (ldap) {
        tagDrawable = new LabelDrawable(context, 0);
      } else if (isExternal) {
        tagDrawable = new LabelDrawable(context, 1);
      } else if (isPersonal) {
        tagDrawable = new LabelDrawable(context, 2);
      }
    }

    if (tagDrawable != null) {
      // A Drawable has empty bounds until they are set, so sizing it to its intrinsic size lets
      // callers draw it without further setup.
      tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(), tagDrawable.getIntrinsicHeight());
    }

    boolean isStranger = false;

    // Exact, case-sensitive match; a "PBX" entry gets no call buttons and no contact-detail
    // button, but may still get RECORD.
    isPbx = "PBX".equals(number);

    // showNumber is inverted here, so the stored flag is true only when a separate name was found.
    builder.name(name).showNumber(!showNumber)
        .ldap(ldap).isExternal(isExternal).isPersonal(isPersonal)
        .tagDrawable(tagDrawable).pbx(isPbx).avatarConfig(avatarConfig).isEnabled(isEnable)
        .ringGroup(isRingGroup);

    // Chooses call actions by entry kind. For example, an unmatched incoming number with every
    // privilege enabled gets AUDIO_CALL, EDIT_BEFORE_CALL, ADD_TO_CONTACT, then RECORD if it has
    // recordings, and no CONTACT_DETAIL.
    List<CallsButtonData> buttonDataList = new ArrayList<>();
    boolean showContactDetail = false;
    if (!isPbx) {
      // Live chat gets audio, plus video and chat when permitted, is marked a stranger and still
      // offers contact details.
      if (cdrInfo.isLiveChat()) {
        buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
        if (isEnableVideoCall()) {
          buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
        }
        if (isEnableChat()){
          buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_chat).type(CallsButtonType.CHAT).build());
        }
        showContactDetail = true;
        isStranger = true;
      } else {
        if (isMeeting) {
          buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_meeting).type(CallsButtonType.MEETING_CALL).build());
        } else {
          if (ldap) {
            buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
            if (isEnableVideoCall()) {
              buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
            }
            showContactDetail = true;
          } else if(isPhoneContact || isExternal){
            buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
            buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_edit_before_call).type(CallsButtonType.EDIT_BEFORE_CALL).build());
            showContactDetail = true;
          }else {
            if (isPersonal) {
              buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
              if (isEnableVideoCall()) {
                buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
              }
              buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_edit_before_call).type(CallsButtonType.EDIT_BEFORE_CALL).build());
              showContactDetail = true;
            } else {
              // Reached by unmatched numbers, ring-group calls, phone-less meetings aside, and
              // accounts that are not enabled, since isEnable is only true for an enabled cache
              // account.
              if (!isEnable) {
                if(!isRingGroupCallOut) {
                  buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
                  buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_edit_before_call).type(CallsButtonType.EDIT_BEFORE_CALL).build());
                  // The add-to-contact button needs personal contacts to be enabled and is
                  // withheld for WebRTC-trunk calls.
                  if (IMSDK.instance(context).enablePersonal(0) && !cdrInfo.isWebrtcTrunk()) {
                    buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_add).type(CallsButtonType.ADD_TO_CONTACT).build());
                  }
                  isStranger = true;
                } else {
                  buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
                  if (isEnableVideoCall()) {
                    buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
                  }
                }
              } else {
                buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
                if (isEnableVideoCall()) {
                  buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
                }
                // Chat needs both the chat privilege and Wave to be enabled for this account.
                if (isEnableChat() && ContactHelper.isEnableWave(account)) {
                  buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_chat).type(CallsButtonType.CHAT).build());
                }
                showContactDetail = true;
              }
            }
          }
        }
      }
    }

    // RECORD is added after the type-specific buttons and before CONTACT_DETAIL, so CONTACT_DETAIL
    // is always last when present. The same privilege value is stored on the entry.
    boolean showRecordingFiles = isEnableShowRecordingFiles();
    if (builder.hasRecord() && showRecordingFiles) {
      buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_record).type(CallsButtonType.RECORD).build());
    }

    if (showContactDetail) {
      buttonDataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_contact_details).type(CallsButtonType.CONTACT_DETAIL).build());
    }

    builder.stranger(isStranger).buttonList(buttonDataList).showRecordingFiles(showRecordingFiles);

    // Runs last because it reads the ldap, pbx, external, personal, enabled, ring-group and
    // account values set above.
    updateStatus(context, builder);
  }

  /**
   * Privilege checks with the same argument, 0, are used for chat, video and recording visibility.
   */
  private static boolean isEnableChat() {
    return WavePrivilegeHelper.enableChat(0);
  }

  private static boolean isEnableVideoCall() {
    return WavePrivilegeHelper.enableVideoCall(0);
  }

  private static boolean isEnableShowRecordingFiles() {
    return WavePrivilegeHelper.enableShowRecordingFiles(0);
  }

  /**
   * Clears the status first so a rebuilt builder keeps no stale status. Meetings take their status
   * from the meeting list. Ring-group, LDAP, PBX, external, personal and disabled entries, entries
   * without a system account, and accounts whose status resource is not positive all end with no
   * status shown.
   */
  public static void updateStatus(Context context, Builder builder) {
    builder.showStatus(false);
    if (builder.mIsMeeting) {
      updateMeetingStatus(builder);
      return;
    }
    if (builder.mRingGroup) {
      return;
    }
    if(builder.mLdap || builder.mPbx || builder.mIsExternal || builder.mPersonal || !builder.mIsEnabled) {
      return;
    }
    if (builder.mUCMAccount == null) {
      return;
    }
    int statusResId = ContactHelper.statusRes(context,  builder.mUCMAccount);
    if (statusResId <= 0) {
      return;
    }
    builder.showStatus(true).statusResId(statusResId);
  }

  /**
   * Looks up the meeting by the entry's number; if no meeting is found, the status stays hidden
   * and statusResId keeps its previous value.
   */
  public static void updateMeetingStatus(Builder builder) {
    builder.showStatus(false);
    MeetingData meetingData = MeetingListHelper.getMap().get(builder.mNumber);
    if (meetingData == null) {
      return;
    }
    builder.showStatus(true).statusResId(meetingData.getStatusRes());
  }

  /**
   * Mirrors every CallsData field; the outer class's static methods read these private fields
   * directly while filling it in.
   */
  public static final class Builder {

    private int mIcon;
    private String mName;
    private String mNumber;
    private String mDisplayNumber;
    private String mFormattedDate;
    private long mDate;
    private long mDuration;
    private String mFormattedDuration;
    private boolean mShowNumber;
    private boolean mExpand;
    private boolean mLdap;
    private boolean mPersonal;
    private boolean mPbx;
    private boolean mIsMeeting;
    private boolean mIsExternal;
    private boolean mIsEnabled;
    private Drawable mTagDrawable;
    private UCMContactAccount mUCMAccount;
    private UCMContactInfo mPhoneAccount;
    private AvatarView.Config mAvatarConfig;
    private boolean mShowStatus;
    private int mStatusResId;
    private int mNumberColor;
    private int mDurationColor;
    private List<CallsButtonData> mButtonList;
    private List<RecordingFileData> mRecordingDataList;
    private boolean mRingGroup;
    private boolean mStranger;
    private boolean mSelectable;
    private boolean mSelected;
    private boolean mShowRecordingFiles;
    private CdrModel mModel;

    private Builder() {
    }

    public Builder icon(int icon) {
      this.mIcon = icon;
      return this;
    }

    public Builder name(String name) {
      this.mName = name;
      return this;
    }

    public Builder number(String number) {
      this.mNumber = number;
      return this;
    }

    public Builder displayNumber(String displayNumber) {
      this.mDisplayNumber = displayNumber;
      return this;
    }

    public Builder formattedDate(String formattedDate) {
      this.mFormattedDate = formattedDate;
      return this;
    }

    /**
     * Formats the current mDate, so date() must be called first; otherwise a date of 0 is
     * formatted.
     */
    public Builder formattedDate(Context context) {
      return formattedDate(TimeUtils.formatDateAndTimeAuto(context, mDate));
    }

    public Builder date(long date) {
      this.mDate = date;
      return this;
    }

    public Builder duration(long duration) {
      this.mDuration = duration;
      return this;
    }

    public Builder formattedDuration(String formattedDuration) {
      this.mFormattedDuration = formattedDuration;
      return this;
    }

    public Builder showNumber(boolean showNumber) {
      this.mShowNumber = showNumber;
      return this;
    }

    public Builder model(CdrModel model) {
      this.mModel = model;
      return this;
    }

    public Builder expand(boolean expand) {
      this.mExpand = expand;
      return this;
    }

    public Builder ldap(boolean ldap) {
      this.mLdap = ldap;
      return this;
    }

    /**
     * Sets the same field as isPersonal(); both names are kept for callers.
     */
    public Builder personal(boolean personal) {
      this.mPersonal = personal;
      return this;
    }

    public Builder isPersonal(boolean isPersonal) {
      this.mPersonal = isPersonal;
      return this;
    }

    public Builder pbx(boolean pbx) {
      this.mPbx = pbx;
      return this;
    }

    public Builder isMeeting(boolean isMeeting) {
      this.mIsMeeting = isMeeting;
      return this;
    }

    public Builder isExternal(boolean isExternal) {
      this.mIsExternal = isExternal;
      return this;
    }


    public Builder isEnabled(boolean isEnabled) {
      this.mIsEnabled = isEnabled;
      return this;
    }

    public Builder tagDrawable(Drawable tagDrawable) {
      this.mTagDrawable = tagDrawable;
      return this;
    }

    public Builder avatarConfig(AvatarView.Config avatarConfig) {
      this.mAvatarConfig = avatarConfig;
      return this;
    }

    public Builder uCMAccount(UCMContactAccount UCMAccount) {
      this.mUCMAccount = UCMAccount;
      return this;
    }

    public Builder phoneAccount(UCMContactInfo phoneAccount) {
      this.mPhoneAccount = phoneAccount;
      return this;
    }

    public Builder showStatus(boolean showStatus) {
      this.mShowStatus = showStatus;
      return this;
    }

    public Builder statusResId(int statusResId) {
      this.mStatusResId = statusResId;
      return this;
    }

    public Builder numberColor(int numberColor) {
      this.mNumberColor = numberColor;
      return this;
    }

    public Builder durationColor(int durationColor) {
      this.mDurationColor = durationColor;
      return this;
    }

    public Builder buttonList(List<CallsButtonData> buttonList) {
      this.mButtonList = buttonList;
      return this;
    }

    public Builder recordingDataList(List<RecordingFileData> recordingDataList) {
      this.mRecordingDataList = recordingDataList;
      return this;
    }

    public Builder ringGroup(boolean ringGroup) {
      this.mRingGroup = ringGroup;
      return this;
    }

    public Builder stranger(boolean stranger) {
      this.mStranger = stranger;
      return this;
    }

    public Builder selectable(boolean selectable) {
      this.mSelectable = selectable;
      return this;
    }

    public Builder selected(boolean selected) {
      this.mSelected = selected;
      return this;
    }

    public Builder showRecordingFiles(boolean show) {
      this.mShowRecordingFiles = show;
      return this;
    }

    /**
     * Throws if no recording list was set; create() always sets one before updateAccount() calls
     * this.
     */
    public boolean hasRecord(){
      return !mRecordingDataList.isEmpty();
    }

    /**
     * Performs no validation; unset fields stay 0, false or null in the built object.
     */
    public CallsData build(){
      return new CallsData(this);
    }
  }
}
