/*
 * Holds the live state of one call line: call progress codes, caller identity, mute, video and
 * sharing flags, timers, and the latest conference roster with its media-track report. Most fields
 * are public and are read and written directly by other code, while the methods add derived views
 * over them. Roster queries read mConferenceInfo and find the local participant by comparing each
 * endpoint's entity with getChannelId(). setConferenceInfo and setAVSTrackInfo both rebuild
 * mTraceIdName, so assigning either field directly leaves that map stale. Call, ring-back, ICE and
 * recording times use SystemClock.elapsedRealtime, but the countdown uses wall-clock time.
 */
package com.garnelio.phone.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.gds.bean.GDSByNumber;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.entity.xml.ConferenceDescription;
import com.cynonex.wave.ucm.entity.xml.ConferenceInfo;
import com.cynonex.wave.ucm.entity.xml.Endpoint;
import com.cynonex.wave.ucm.entity.xml.User;
import com.cynonex.wave.ucm.sfu.MsidInfo;
import com.garnelio.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class declares no constructor, so every field starts from its initializer or the Java
 * default, and each derived query reflects whatever values are current when it is called.
 */
public class LineObj {

    public Boolean mNWayHost = false;
    public boolean mIsInConference;
    public boolean mIsMute;
    public boolean mIsNeedShowIPCBoard;
    public boolean mIsRemoteMute;
    public boolean mIsSrtp;
    public boolean mIsVideo;
    public boolean mIsVideoBefore;
    public boolean mIsVideoComming;
    public int mMsg;
    public String mRtpType;
    public boolean mTransfer;
    public String mVideoCodec;
    public UCMContactAccount mCompanyContact;

    /**
     * isActive and isRinging compare these against fixed codes. Nothing in this class writes
     * mPreState, so callers must store the previous code themselves.
     */
    public int mState, mPreState;

    public int getState() {

        return mState;
    }

    public int getPreState() {

        return mPreState;
    }

    public boolean isSrtp() {

        return mIsSrtp;
    }

    public int getMessageType() {

        return mMsg;
    }

    /**
     * Stays 0 until startCallingTimeCheck first runs.
     */
    public long getConnectingTimestamp() {

        return mConnectingTimestamp;
    }

    public String getCallerNumber() {
        return mCallerNumber;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing name falls back to the number. For
     * example, name "" with number "1001" returns "1001".
     */
    public String getCallerName() {
        return TextUtils.isEmpty(mCallerName) ? mCallerNumber : mCallerName;
    }

    /**
     * Html.fromHtml parses the argument as markup, so tags are dropped and entities become
     * characters. For example, "<b>Lobby</b>" is stored as "Lobby".
     */
    public void setCallerName( String name) {
        this.mCallerName = Html.fromHtml(name).toString();
    }

    public void setCallerPhotoUri( String uri ) {
        mCallerPhotoUri = uri;
    }

    public void setCallerPhotoId( long id ) {
        this.mCallerPhotoId = id;
    }

    public void setCallerPhoto( Bitmap photo ) {
        this.mCallerPhoto = photo;
    }

    public void setLineId( int lineId ) {
        this.mLineId =  lineId;
    }

    public int getLineId() {
        return this.mLineId;
    }

    public boolean isInConference() {
        return mIsInConference;
    }

    public void setInConference( boolean isInConference ){
        this.mIsInConference = isInConference;
    }

    public int getConferenceSeatID() {
        return mConferenceSeatID;
    }

    public void setConferenceSeatID( int SeatID ){
        this.mConferenceSeatID = SeatID;
    }

    public boolean isOnMute() {
        return mIsMute;
    }

    public void setOnMute( boolean ismute ) {
        this.mIsMute = ismute;
    }

    public boolean isReject() {
        return mIsReject;
    }

    public void setReject( boolean isreject ) {
        this.mIsReject = isreject;
    }

    /**
     * True only from a count of 2 upward. No method in this class changes mIsCallingCount, so
     * whoever tracks call attempts must update the field directly.
     */
    public boolean isCanStartRingback() {

        return mIsCallingCount > 1;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public boolean isVideoBefore() {
        return mIsVideoBefore;
    }

    public boolean isVideoComming() {
        return mIsVideoComming;
    }

    public String getUseRingtone() {
        return mUseRingtone;
    }

    /**
     * Maps a null codec to "" so that callers can compare or concatenate the result without a null
     * check.
     */
    public String getCodec () {

        if ( null == mCodec ) {
            return "";
        }

        return mCodec;
    }

    public void setCodec ( String videoCodesc ) {

        mCodec = videoCodesc;
    }


    /**
     * Zero means unset, so only the first call records a time and later calls keep it. Setting the
     * field back to 0 re-arms it.
     */
    public void startCallingTimeCheck () {

        if ( mConnectingTimestamp != 0 ) {
            return;
        }

        mConnectingTimestamp = SystemClock.elapsedRealtime ();
    }

    /**
     * Uses the same first-call-only rule as startCallingTimeCheck, applied to the ring-back
     * timestamp.
     */
    public void startRingCallingTimeCheck () {

        if ( mRingBackConnectTimestamp != 0 ) {
            return;
        }

        mRingBackConnectTimestamp = SystemClock.elapsedRealtime ();
    }
    public void closeLight(){
    }


    public boolean isActive() {
        // states 7 and 0 are not active
        return mState != 7 && mState != 0;
    }

    public boolean isRinging() {
        return mState == 2 || mState == 14;
    }

    /**
     * Sets the flag to the given value, so it can also be cleared.
     */
    public void setFailInRinging( boolean isFail ) {
        mFailInRinging = isFail;
    }

    public boolean isFialInRinging() {
        return mFailInRinging;
    }

    public void setContactRingtone( String uri ) {
        mContactRingtone = uri;
    }

    public boolean isCheckLineinfo () {

        return mCheckLineinfo;
    }

    public void setCheckLineinfo ( boolean lineinfo ) {

        mCheckLineinfo = lineinfo;
    }

    public boolean isRecord () {

        return mRecordStatus;
    }

    /**
     * Both arguments are in seconds, which is why their difference is scaled by 1000 to match
     * elapsedRealtime milliseconds. The base is the elapsedRealtime at which recording would have
     * started. For example, now-fromTime = 30 with elapsedRealtime 100000 gives a base of 70000,
     * so a timer counting from it shows 30 s.
     */
    public void setRecordStartTime(long fromTime, long now) {

        mStartTimestamp = fromTime;
        mRecordCurrentTime = now;

        //((now-fromTime)s * 1000)m  + （当前时间 - 电话开始时间 SystemClock.elapsedRealtime()）

        mRecordBaseTime = SystemClock.elapsedRealtime() - ((now-fromTime) * 1000);
    }

    public long getRecordBaseTime() {
        return mRecordBaseTime;
    }

    /**
     * A zero countdown also clears the clock, which getCountDown reads as "no countdown".
     */
    public void setCountDown( int countDown ) {
        mCountDown = countDown;
        mCountDownClock = countDown == 0 ? 0 : System.currentTimeMillis();
    }

    /**
     * Subtracts the whole seconds elapsed since setCountDown. For example, 60 set 15.7 s ago
     * returns 60 - 15 = 45. The result is not clamped, so it falls below zero once the time has
     * passed.
     */
    public int getCountDown() {
        if (mCountDown != 0) {
            return mCountDown - (int)((System.currentTimeMillis() - mCountDownClock)/1000);
        }
        return 0;
    }

    /**
     * Rebuilds the track-to-name map right away, because it depends on both this report and the
     * roster.
     */
    public void setAVSTrackInfo( AVSTrackInfoEntity.ReportConfInfo trackInfo ) {
        mAVSTrackInfo = trackInfo;
        updateTraceIdName();
    }

    /**(“trackId”:“displayText”)**/
    public Map<String, String> getDisplayNameByTraceMap() {
        return mTraceIdName;
    }

    /**
     * Clears before refilling so that entries for departed tracks disappear. Being synchronized
     * serialises rebuilds started from the two setters on different threads.
     */
    synchronized private void updateTraceIdName() {
        mTraceIdName.clear();
        mTraceIdName.putAll(getDisplayNameByTraceId());
    }

    /**
     * Pairs each reported track with each roster user. A track takes the display text of the user
     * whose video msid equals the track's user ID. For example, track {userID "m1", trackID "t1"}
     * and a user with video msid "m1" named "Room A" gives "t1" to "Room A". Returns an empty map
     * when either input is null.
     */
    private Map<String, String> getDisplayNameByTraceId() {
        Map<String, String> traceIdName = new HashMap<>();
        if(mAVSTrackInfo == null || mConferenceInfo == null)
            return traceIdName;

        for( AVSTrackInfoEntity.UserInfoList userInfo : mAVSTrackInfo.getUserInfoList() ) {
            for( User user : mConferenceInfo.getUsers() ) {

                if(user.getEndpoint() == null)  {
                    continue;
                }

                // This write happens inside the track loop, so the slide entry appears only when
                // at least one track is reported. If several users are sharing, the last one in
                // roster order keeps the key.
                if(user.getEndpoint().isSharingStatus()) {
                    traceIdName.put("0_slide-video", user.getDisplayText());
                }

                // The media type must be exactly "video" with a video object present, so
                // audio-only users never get a track name.
                if( user.getEndpoint().getMediaState() != null
                        && "video".equals(user.getEndpoint().getMediaState().getMediaType())
                        && user.getEndpoint().getMediaState().getVideo() != null
                        && userInfo.getUserID().equals(user.getEndpoint().getMediaState().getVideo().getMsid()) ) {
                    traceIdName.put(userInfo.getTrackID(), user.getDisplayText());
                }
            }
        }
        return traceIdName;
    }

    /**
     * (“userId”:“MsidInfo”)
     * @return
     */
    public Map<String, MsidInfo> getDisplayNameMap () {
        Map<String, MsidInfo> msidTraceIdName = new HashMap<>();
        if( null == mConferenceInfo){
            return msidTraceIdName;
        }

        for (User user : mConferenceInfo.getUsers()) {
            if(user.getEndpoint() == null)
                continue;

            if(user.getEndpoint().getMediaState() != null
                    && "video".equals(user.getEndpoint().getMediaState().getMediaType())
                    && user.getEndpoint().getMediaState().getVideo() != null ) {

                String resolution = user.getEndpoint().getMediaState().getVideo().getResolution();

                MsidInfo msid = new MsidInfo();
                msid.name = user.getDisplayText();

                // String.equals is case-sensitive, so "1080p" or "720p" match neither branch and
                // leave mediaState at its MsidInfo default.
                if( "1080P".equals(resolution) ) {
                    msid.mediaState = 2;
                } else if( "720P".equals( resolution) ) {
                    msid.mediaState = 1;
                }

                msid.isMicMute = user.getEndpoint().isMicMuted();
                msid.isMuted = user.getEndpoint().isMuted();
                // Counts as host only when a role list exists and contains "admin". A null role
                // list means not host.
                msid.isHost = user.getRoles()==null || !user.getRoles().getEntries().contains("admin") ? false : true;
                msidTraceIdName.put(user.getEndpoint().getMediaState().getVideo().getMsid(), msid);
            }
        }

        return msidTraceIdName;
    }

    /**
     * Rebuilds mTraceIdName as well, since track names are resolved against this roster.
     */
    public void setConferenceInfo( ConferenceInfo conferenceInfo ) {
        mConferenceInfo = conferenceInfo;
        updateTraceIdName();
    }

    public ConferenceInfo getConferenceInfo() {
        return mConferenceInfo;
    }

    /**
     * Adds one entry per user, in roster order. Trunk users are listed by the part of their entity
     * before the first '-'. For example, entity "5551234-x" yields "5551234", and an entity
     * without '-' is used whole.
     */
    public List<String> getExtensions ( ) {

        List<String> extensionList = new ArrayList<>();
        if( mConferenceInfo == null ) {

            return new ArrayList<>();
        }

        for (User user : mConferenceInfo.getUsers()) {
            String extension = user.getExtension();
            if( extension.startsWith( "trunk" ) ) {
                extensionList.add( user.getEntity().split("-")[0] );
            } else {
                extensionList.add( user.getExtension() );
            }
        }

        return extensionList;
    }

    /**
     * Without a roster the meeting counts as unlocked.
     */
    public boolean isMeetingLock(){

        if (mConferenceInfo == null) {
            return false;
        }

        return mConferenceInfo.getConferenceState().isLocked();

    }

    /**
     * The assignment inside the condition runs only when mConferenceInfo is non-null, thanks to
     * short-circuit evaluation. A missing roster or description both yield "".
     */
    public String getUUID( ) {

        ConferenceDescription cd;
        if (mConferenceInfo == null ||
                (cd = mConferenceInfo.getConferenceDescription()) == null) {

            return "";
        }

        return cd.getFeatureId();
    }

    /**
     * True while a presentation runs in either direction, or whenever mShareType is 3 or 4,
     * whatever the presentation status.
     */
    public boolean isSharing() {
        return mPresentationStatus == 2
                || mPresentationStatus == 1
                || mShareType == 3 || mShareType == 4;
    }

    public boolean isLocalSharing() {
        return mPresentationStatus == 2;
    }

    public boolean isRemoteSharing() {
        return mPresentationStatus == 1;
    }

    /**
     * These three remote checks pair status 1 (remote) with the share types listed at mShareType,
     * so each is false while presenting locally.
     */
    public boolean isRemoteShareScreen() {
        return mPresentationStatus == 1 && mShareType == 0;
    }

    public boolean isRemoteShareWhiteboard() {
        return mPresentationStatus == 1 && mShareType == 1;
    }

    public boolean isRemoteShareDoc() {
        return mPresentationStatus == 1 && mShareType == 2;
    }

    /**
     * Returns the first user in roster order whose roles contain "admin". It returns null when
     * there is no roster, no user list or no such user.
     */
    public String getHostName() {

        if( mConferenceInfo != null ) {

            if( mConferenceInfo.getUsers() != null ) {

                for( User user : mConferenceInfo.getUsers() ) {

                    if( user.getRoles() != null && user.getRoles().getEntries().contains( "admin") ) {
                        return user.getDisplayText();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Prefers mMeChannelId when it is non-empty. The result is the identity that getMe, isMeHost,
     * getMeMsidInfo, isCameraSharing and isRemoteVideo match against endpoint entities.
     */
    public String getChannelId(){
        return TextUtils.isEmpty(mMeChannelId) ? mChannelId : mMeChannelId;
    }

    /**
     * Returns the first user whose endpoint reports sharing, or null when nobody is sharing or
     * there is no roster.
     */
    public String getPresenter () {

        if( mConferenceInfo == null ) {
            return null;
        }

        if( mConferenceInfo != null ) {

            if( mConferenceInfo.getUsers() != null ) {

                for( User user : mConferenceInfo.getUsers() ) {

                    if( user.getEndpoint() != null && user.getEndpoint().isSharingStatus() ) {
                        return user.getDisplayText();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null when there is no roster, but returns the extension itself when no user matches.
     * This lets callers show the extension as a fallback name. Extension matching is exact and
     * case-sensitive.
     */
    public String getNameByExtension(String extension){

        if( mConferenceInfo == null ) {
            return null;
        }

        for( User user : mConferenceInfo.getUsers() ) {

            if(user.getExtension().equals( extension )){
                return user.getDisplayText();
            }
        }

        return extension;

    }

    /**
     * The first user whose endpoint entity equals getChannelId() is taken as the local
     * participant.
     */
    public User getMe(){
        if(mConferenceInfo == null )
            return null;

        if( mConferenceInfo != null ) {

            if( mConferenceInfo.getUsers() != null ) {
                String stData = getChannelId();
                for( User user : mConferenceInfo.getUsers() ) {

                    if( user.getEndpoint().getEntity().equals(stData) ){
                        return user;
                    }

                }
            }
        }

        return null;
    }

    /**
     * 本地计算，如果是 active  是 SDK callback mAudioIdentityHost,true is host, false not host;
     * 如果中控推过来就  根据名单去分析
     * @return
     */
    public boolean isMeHost () {
        if(mAudioIdentityHost != null && mAudioIdentityHost){
            return true;
        }else{
            if(mConferenceInfo == null )
                return false;

            if( mConferenceInfo != null ) {

                if( mConferenceInfo.getUsers() != null ) {
                    String chid = getChannelId();
                    for( User user : mConferenceInfo.getUsers() ) {

                        if( user.getEndpoint().getEntity().equals(chid) && user.getRoles() != null && user.getRoles().getEntries().contains( "admin") ){
                            return true;
                        }

                    }
                }
            }

            return false;
        }


    }

    /**
     * Never returns null. It returns a fresh default MsidInfo when there is no roster, no matching
     * user, or the user has no video media.
     */
    public MsidInfo getMeMsidInfo(){

        if(mConferenceInfo == null )
            return new MsidInfo();

        String stData = getChannelId();

        for( User user : mConferenceInfo.getUsers() ) {
            Endpoint endpoint = user.getEndpoint();
            if(endpoint != null && endpoint.getEntity().equals(stData)){
                if(endpoint.getMediaState() != null && "video".equals(user.getEndpoint().getMediaState().getMediaType())){
                    String resolution = endpoint.getMediaState().getVideo().getResolution();
                    MsidInfo msid = new MsidInfo();
                    msid.name = user.getDisplayText();

                    if( "1080P".equals( resolution ) ) {
                        msid.mediaState = 2;
                    } else if( "720P".equals( resolution ) ) {
                        msid.mediaState = 1;
                    }
                    msid.isMuted = endpoint.isMuted();
                    // The mic state comes from the local mute flag rather than from the endpoint,
                    // unlike getDisplayNameMap.
                    msid.isMicMute = mIsMute;
                    msid.isHost = user.getRoles()==null || !user.getRoles().getEntries().contains("admin") ? false : true;
                    return msid;
                }

            }
        }

        return new MsidInfo();
    }
    /**
     * Returns 0 when there is no roster or no user list.
     */
    public int getMemberCount() {
        if(mConferenceInfo != null && mConferenceInfo.getUsers() != null)
            return mConferenceInfo.getUsers().size();
        return 0;
    }

    /**
     * For connect type 0 the local video flag decides. Otherwise the roster must list the local
     * entity with video media.
     */
    public boolean isCameraSharing(){
        if( mConnectType == 0 ){
            Log.d("isCameraSharing ++++++++++++++ " + isVideo());
            return isVideo();
        }

        String stData = getChannelId();
        if( mConferenceInfo != null ) {
            if( mConferenceInfo.getUsers() != null ) {
                for( User user : mConferenceInfo.getUsers() ) {
                    Endpoint endpoint = user.getEndpoint();
                    if( endpoint.getMediaState() != null && "video".equals(endpoint.getMediaState().getMediaType()) && endpoint.getEntity().equals(stData)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * 会议主题
     * @param context
     * @return
     */
    public String getMeetingSubject (Context context) {

        if (TextUtils.isEmpty( mSubject )) {

            return mCallerNumber + context.getString(R.string.video_meeting);
        }

        return mSubject;
    }

    /**
     *  有视频流或者共享者流
     * @return
     */
    public boolean hasVideoOrPresenterStream () {

        if (mConnectType == 0) {

            return isVideo() || mPresentationStatus == 1
                    || mPresentationStatus == 2;

        } else if (mConnectType == 2) {

            return false;

        } else {

            return isSharing () || isRemoteVideo ();
        }
    }

    /**
     * The SDK flag counts once it is non-null, so even a reported false makes this true.
     */
    public boolean isCEISuccess() {

        return mConferenceInfo != null || mAudioIdentityHost != null;
    }

    /**
     * The default of -1 makes both GDS checks false until mGDSType is set.
     */
    public boolean isGDS () {

        return mGDSType == 0 || mGDSType == 1;
    }

    /**
     *  是海康威视的GDS
     * @return
     */
    public boolean isHikversionGDS () {

        return mGDSType == 1;
    }

    /**
     * Any reported track is enough. Without one, it falls back to the same local-entity video
     * check as isCameraSharing.
     */
    public boolean isRemoteVideo() {

        if ( mAVSTrackInfo != null && 0 < mAVSTrackInfo.getUserInfoList().size() ) {

            return true;
        }

        ConferenceInfo conferenceInfo = mConferenceInfo;
        String stData = getChannelId();

        if( conferenceInfo != null ) {

            if( conferenceInfo.getUsers() != null ) {

                for( User user : conferenceInfo.getUsers() ) {

                    Endpoint endpoint = user.getEndpoint();
                    if( endpoint.getMediaState() != null && "video".equals(endpoint.getMediaState().getMediaType()) && endpoint.getEntity().equals(stData)) {

                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Uses the same first-call-only rule as startCallingTimeCheck: a non-zero value is kept.
     */
    public void updateICEConnectTime () {

        if ( mICEConnectTime != 0 ) {
            return;
        }

        mICEConnectTime = SystemClock.elapsedRealtime ();
    }

    /**
     *  是否是共享屏幕
     * @return
     */
    public boolean isShareScreen() {

        return mPresentationStatus == 2
                && mShareType == 0;
    }

    /**
     *  是否是共享白板
     * @return
     */
    public boolean isShareWhiteboard() {

        return mPresentationStatus == 2
                && mShareType == 1;
    }

    /**
     *  是否是共享文档
     * @return
     */
    public boolean isShareDoc() {

        return mPresentationStatus == 2
                && mShareType == 2;
    }

    /**
     *  是否是共享白板或文档
     * @return
     */
    public boolean isShareWhiteboardOrDoc () {

        return (mPresentationStatus == 1
                || mPresentationStatus == 2) && mShareType != 0;
    }

    /**
     * Status 0 is the initial value, so sharing is allowed until a presentation status is set.
     */
    public boolean isEnableShare () {

        return mPresentationStatus == 4
                || mPresentationStatus == 0;
    }

    /**
     * All three enable checks need connect type 1, a matching remote share, and host status. They
     * test host status last, so the roster scan in isMeHost runs only when the first two
     * conditions hold.
     */
    public boolean isEnableShareScreen() {

        return mConnectType == 1 && isRemoteShareScreen() && isMeHost();
    }

    public boolean isEnableShareWhiteboard() {

        return mConnectType == 1 && isRemoteShareWhiteboard() && isMeHost();
    }

    public boolean isEnableShareDoc() {

        return mConnectType == 1 && isRemoteShareDoc() && isMeHost();
    }

    /**
     * Seconds remaining as set by setCountDown. It is read together with mCountDownClock.
     */
    public int mCountDown;
    public long mStartTimestamp = 0;
    public long mRingBackConnectTimestamp = 0;
    public boolean mIsNoSound = false;

    public boolean needWait = false;
    public boolean needNWayMuteStatus = false;

    public boolean isNWayConf = false;
    public boolean isMuteTipShowing = false;
    public boolean isCallNWayConf = false;
    public boolean needNWayRecord = false;

    public int mCallStartType;


    public String mSubject = "";
    public boolean mIsHeld;
    /**
     * Null means the SDK has not reported host status. isMeHost and isCEISuccess treat null
     * differently from false.
     */
    public Boolean mAudioIdentityHost = null;
    public int mConnectType = 0; // classify 1v1 1vN
    public String mChannelId = "";
    public String mMeChannelId = "";

    public ConferenceInfo mConferenceInfo = null;
    public AVSTrackInfoEntity.ReportConfInfo mAVSTrackInfo;
    /**
     * A single instance owned by this object and refilled in place by updateTraceIdName.
     */
    public Map<String, String> mTraceIdName = new HashMap<>();

    public Bitmap mCallerPhoto;
    public long mCallerPhotoId;
    public String mCallerPhotoUri;

    public String mHostTransferName = null;

    public int mIsCallingCount = 0;

    /**
     * -1 means neither plain nor the type-1 variant, as read by isGDS and isHikversionGDS.
     */
    public int mGDSType = -1;

    public String mDtmfStr = "";


    /**
     * 会议座位ID
     */
    public int mConferenceSeatID = -1;

    /**
     * “是否拒接”状态， true表示拒接；
     * 否则，是正常通话
     */
    public boolean mIsReject = false;

    public int mAccount = 0;

    public long mRingBackStartTimestamp = 0;
    public long mConnectingTimestamp = 0;// time to start calling

    public String mCallLogNumber = "";
    /**
     * 电话号码
     */
    public String mCallerNumber = "";

    /**
     * 显示名字
     */
    public String mCallerName = "";



    public int mLightIndex = 0;

    public boolean mHasChangeVoiceChannel;

    /**
     * Lists the scalar call fields only. Roster, track report, channel IDs and sharing state are
     * left out.
     */
    @Override
    public String toString() {
        return "LineObj [mIsNeedShowIPCBoard=" + mIsNeedShowIPCBoard
                + ", mIsVideoBefore=" + mIsVideoBefore + ", mIsVideoComming="
                + mIsVideoComming + ", mIsVideo=" + mIsVideo + ", mIsMute="
                + mIsMute + ", mIsRemoteMute=" + mIsRemoteMute + ", mIsSrtp="
                + mIsSrtp + ", mIsInConference=" + mIsInConference
                + ", mIsReject=" + mIsReject + ", mTransfer=" + mTransfer
                + ", mIsCallingCount=" + mIsCallingCount
                + ", mConferenceSeatID=" + mConferenceSeatID + ", mState="
                + mState + ", mPreState=" + mPreState + ", mAccount="
                + mAccount + ", mMsg=" + mMsg + ", mConnectingTimestamp="
                + mConnectingTimestamp + ", mStartTimestamp="
                + mStartTimestamp + ", mRingBackConnectTimestamp="
                + mRingBackConnectTimestamp + ", mRingBackStartTimestamp="
                + mRingBackStartTimestamp + ", mLightIndex=" + mLightIndex
                + ", mCallLogNumber=" + mCallLogNumber + ", mCallerNumber="
                + mCallerNumber + ", mCallerName=" + mCallerName
                + ", mDtmfStr=" + mDtmfStr + ", mUseRingtone=" + mUseRingtone
                + ", mContactRingtone=" + mContactRingtone
                + ", mCallerPhotoUri=" + mCallerPhotoUri + ", mCallerPhotoId="
                + mCallerPhotoId + ", mCallerPhoto=" + mCallerPhoto
                + ", mCallStartType=" + mCallStartType + ", mCodec=" + mCodec
                + ", mVideoCodec=" + mVideoCodec + ", mLineId=" + mLineId
                + ", mHasWriteIcon=" + mHasWriteIcon + ", mFailInRinging="
                + mFailInRinging + ", mCheckLineinfo=" + mCheckLineinfo
                + ", mIsAllowVitateVideo=" + mIsAllowVitateVideo
                + ", mIsBinderTransfer=" + mIsBinderTransfer + ", mIsAccept="
                + mIsAccept + ", mRecordFromTime=" + mRecordFromTime
                + ", mCurrentCameraFace=" + mCurrentCameraFace
                + ", mVideoWidth=" + mVideoWidth + ", mVideoHeight="
                + mVideoHeight + ", mGDSResult=" + mGDSResult+ ", mGDSErrorCode=" + mGDSErrorCode +"]";
    }

    public String mUseRingtone = "";

    public String mContactRingtone = "";


    /**
     * May be null. getCodec turns null into "".
     */
    public String mCodec;

    /**
     * -1 until setLineId assigns a line.
     */
    public int mLineId = -1;

    public boolean mHasWriteIcon = false;
    public boolean mFailInRinging = false;
    public boolean mCheckLineinfo = false;
    public boolean mIsAllowVitateVideo = true;

    /**
     * 标识该LineObj是否接通后进行的转接
     **/
    public boolean mIsBinderTransfer = false;

    public boolean mIsAccept = false;

    /**
     * 视频开始录制的时间
     */
    public long mRecordFromTime = 0;


    public int mCurrentCameraFace = 1;

    public int mVideoWidth = -1;
    public int mVideoHeight = -1;
    public int mVideoBiteRate = 250;

    public int mGDSResult = 0;
    public int mGDSErrorCode = -1;

    public int mSipNetConnectStatus = -1;
    public GDSByNumber mGSDEntity = null;


    /**
     * Wall-clock milliseconds when the countdown was set, or 0 when it was cleared.
     */
    public long mCountDownClock = 0;

    public boolean mRecordStatus = false;
    public long mRecordStartTime = 0;
    public long mRecordCurrentTime = 0;
    /**
     * elapsedRealtime-based start computed by setRecordStartTime.
     */
    public long mRecordBaseTime = 0;


    // 1: remote presentation started, 2: local presentation started
    public int mPresentationStatus = 0;

    public boolean mIsICEConnected = false;
    // 0: screen, 1: whiteboard, 2: document
    public int mShareType = -1;
    public boolean mIsSupportWhiteboard = false;

    public int mIceStatus = 1;
    /**
     * 0 until updateICEConnectTime records the first connection.
     */
    public long mICEConnectTime = 0;

}
