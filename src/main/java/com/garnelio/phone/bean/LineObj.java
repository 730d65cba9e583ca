/*
 * Holds the state of one call line, whether a one-to-one call or a conference, as public flags,
 * numbers and timestamps, and derives display answers from them. Timers are kept as a stored value
 * plus the SystemClock.elapsedRealtime (or, for the countdown, System.currentTimeMillis) reading
 * taken when it was set, and getters add the time passed since then. Each call to
 * setConferenceInfo or setAVSTrackInfo rebuilds the shared mTraceIdName map from both inputs.
 * Conference queries walk the users of mConferenceInfo, using the roles "you" and "admin" and
 * matching endpoint entities against getChannelId() to find the local user.
 */
package com.garnelio.phone.bean;

import com.cynonex.im.sdk.common.IMUtil;
import android.content.Context;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.xml.CallLineConfig;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.bean.xml.ConferenceConfig;
import com.cynonex.wave.ucm.bean.xml.ConferenceDescription;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.ConferenceState;
import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.RecordState;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.phone.sfu.MsidInfo;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GDSByNumber;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;
import com.garnelio.phone.base.LineStatusBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呼叫信息
 *
 */
public class LineObj {
    /**
     * Prefix that isLiveChat looks for at the start of mCallerNumber.
     */
    public static final String LIVECHAT = "livechat";
    /** N-way 主持人 */
    public Boolean mNWayHost = false;
    /** 是否需要显示IPC面板 **/
    public boolean mIsNeedShowIPCBoard = false;
    /** 是否视频通话 一开始视频 **/
    public boolean mIsVideoBefore = false;
    /** 是否是视频来电 **/
    public boolean mIsVideoComming = false;
    /** 是否是我们本地启动的视频通话，一开始可能一个通话为呼入音频，后续升级为视频 **/
    public boolean mIsVideoCalling = false;
    /** 是否是视频通话 最终状态 可能是音频变视频 视频变音频的最终状态**/
    public boolean mIsVideo = false;
    /** 本地静音 **/
    public boolean mIsMute = false;
    /** 远端静音 **/
    public boolean mIsRemoteMute = false;
    /** 是否是srtp **/
    public boolean mIsSrtp = false;
    /** 是拒绝 **/
    public boolean mIsReject = false;
    /** 判断是否是转移 **/
    public boolean mTransfer = false;
    /** 回调次数，大于1时可以开始回铃 **/
    public int mIsCallingCount = 0;
    /** 当前通话状态，0和7为空闲，2和14为振铃 */
    public int mState = 0;
    /** 上一个状态 **/
    public int mPreState = 0;
    /** 当前的帐号ID **/
    public int mAccount = 0;
    /** 提示类型 */
    public int mMsg = 0;
    /** 和服务器连接好后的时间 **/
    public long mConnectingTimestamp = 0;
    /** 接起电话的时间 **/
    public long mStartTimestamp = 0;
    /** 动画start 的时间 **/
    public long mRingBackConnectTimestamp = 0;
    /** 记录动画start时间 **/
    public long mRingBackStartTimestamp = 0;
    /**
     * Inner (non-static) holder for a participant's display text, extension and real extension.
     * getDisplayNameByTraceId fills it as the value type of mTraceIdName.
     */
    public class CallNetDisplayEntity {
		public String name;
		public String extension;
		public String realExt;
    }
    /** 通话记录filter的值 **/
    public String mCallLogNumber = "";
    /** 当前通话号码 **/
    public String mCallerNumber = "";
    /** 当前呼叫抬头 **/
    public String mCallerName = "";
    /** 转移到别的账号转移走的电话**/
    public String mCallerRawNumber = "";
    /** 输入的dtmf值 **/
    public String mDtmfStr = "";
    /** 使用的铃声 **/
    public String mUseRingtone = "";
    /** 初始化的assist_Call **/
    public int mCallStartType = 0;
    /** 当前音频编码 **/
    public String mCodec;
    public String mRtpType;
    /** video codec **/
    public String mVideoCodec;
    /** 当前的active线 **/
    public int mLineId = -1;
    /** 是否设置了图片，假如设置，挂机的时候要delete文件 **/
    public boolean mHasWriteIcon = false;
    /** 是否是在呼入时挂断电话 **/
    public boolean mFailInRinging = false;
    /** 是否已经检查过了 **/
    public boolean mCheckLineinfo = false;
    /** 是否可以进入视频界面 有些权限过了才能进入，或者设定不进，设定对应值为false **/
    public boolean mIsAllowVitateVideo = true;
    /** 是否是接收到了binder的数据，未处理完转移跳转 **/
    public boolean mIsBinderTransfer = false;
    /** 是否已接通来电 **/
    public boolean mIsAccept = false;
    /** 开始录制的时间 **/
    public long mRecordFromTime = 0;
    /** Video 使用的参数 **/
    public int mCurrentCameraFace = 1;
    public int mVideoWidth = -1;
    public int mVideoHeight = -1;
    public int mVideoBiteRate = 250;
    public CallLineConfig callLineConfig;
    /** GDS 设备类型 **/
    public int mGDSType = -1;
    /** GDS 连接结果 **/
    public int mGDSResult = 0;
    /** 连接失败的错误码 **/
    public int mGDSErrorCode = -1;
    /** 获取到客户名称和UUID信息*/
    private UCMContactInfo mContactInfo;
    public UCMContactAccount mCompanyContact;
    /** 会议轨道信息*/
    public AVSTrackInfoEntity.ReportConfInfo mAVSTrackInfo;
    /** 焦点通道id **/
    public String mFocusChannelId = "";
    /** 会议标题 */
    public String mSubject = "";
    /** 远端是否是挂起状态 */
    public boolean mIsHeld = false;
    /** 音频会议中自己是否为主持人*/
    public Boolean mAudioIdentityHost = null;
    /** 连接类型, 0-call1v1, 1-conference , 2-vmr*/
    public int mConnectType = 0;
    /** 会议传递过来的id */
    public String mChannelId = "";
    /**
     * When non-empty, getChannelId returns this instead of mChannelId. It is therefore the entity
     * the conference queries match against to find the local user.
     */
    public String mMeChannelId = "";
    /** 会议信息 */
    public ConferenceInfo mConferenceInfo = null;
    /** 1v1 转让主持人的名称 */
    public String mHostTransferName = null;
    /**录制时需要提示无声音*/
    public boolean mIsNoSound = false;
    /** N-way需要等待远端IPC*/
    public boolean needWait = false;
    public boolean needNWayMuteStatus = false;
    /** N-way中mute提示框显示*/
    public boolean isMuteTipShowing = false;
    /** N-way需要设置录制，此属性标识此flag*/
    public boolean needNWayRecord = false;
    /** 排队种类*/
    public int mCallQueueType = -1;
    /** 通话最终状态码*/
    public int mCallFailCode = -1;
    /** 1v1 时生成的nway 用来处理会议转移*/
    public int mNWayType = 0;
    /** 当前所需用来展示名称的map, key为trace_id*/
    public Map<String, CallNetDisplayEntity> mTraceIdName = new HashMap<String, LineObj.CallNetDisplayEntity>();
    public int mSipNetConnectStatus = -1;
    public GDSByNumber mGSDEntity = null;
    /** 用于倒计时，当在后台时使用 **/
    public long mCountDownClock=0;
    /**N-way 开启录制 */
    public boolean mRecordStatus = false;
    /**
     * mRecordStartTime and mRecordCurrentTime are in seconds, because setRecordStartTime
     * multiplies their difference by 1000 before subtracting it from elapsedRealtime.
     */
    public long mRecordStartTime = 0;
    public long mRecordCurrentTime = 0;
    public long mRecordBaseTime = 0;
    /**N-way通话中，是否有IPC参与*/
	public boolean mIsIPC = false;
    /**N-way中是否隐藏audio attend*/
	public boolean mIsHideAudioAttend = false;
	public boolean mIsSpeakerLayout = false;
	/** 假如有时间限制 **/
	public CallStateEntity.ConfTimeout mConfTimeout=null;
	/**
	 * elapsedRealtime at the moment setMeetingExtend accepted a timeout, or 0 when there is none.
	 * getMeetingExtendTime counts elapsed seconds from it.
	 */
	public long mExtendTime = 0;
    public boolean mNeedMuteMicCGI = false;
    /** 当前的DefaultMute **/
    public Boolean mDefaultMute = null;
    /** 是否CGI的麦克风发生了变化 **/
    public boolean hasCGIMute = false;
    /**是否支持Preview**/
    public boolean mSupportGDSPreview = false;
    public boolean mActiveHandUp = false;
    public boolean mIsParking;
    /**
     * Countdown start in seconds. mCountDownClock holds the wall-clock time it was set, and
     * getCountDown subtracts the whole seconds passed since then.
     */
    public int mCountDown;
    public CallStateEntity.CallFlip mCrossCallFlip;
    public int mMeetingPage = -1;
    public boolean mMeetingHasFocus = false;
    /**
     * Meeting time as given to setMeetingTime. mMeetingClockTime is the elapsedRealtime of that
     * call, and getMeetingTime adds the time passed since then.
     */
    public Long mMeetingTime = null;
	public long mMeetingClockTime = 0;
	/** 是否语音信箱模式*/
	public boolean mIsVoiceMailMode = false;
	/**转移相关，用来记录转移的时间，和转移给谁了 **/
	public TransferCallEntity mTransferCallEntity = null;
	/*是否切换过声音通道*/
	public boolean mHasChangeVoiceChannel;
	/**用户是否主动切换过AudioRoute*/
	public boolean mUserChangedAudioRoute = false;
	/**是否是拒绝电话，现在由setting设置导致的拒绝，和用户点击的区分开*/
	public boolean mIsRejectBySetting = false;
    public boolean mIsSpeakerTipOn = true;
    /**之前是否共享过*/
    public boolean mHasShareBefore = false;

    /** ICE 第一次是否重连成功*/
    public boolean mIsRestartICESuccess = true;

    /** 判断当前是否是从通知栏点击的Accept*/
    public boolean mIsAcceptFromNotification = false;
	/**
	 * 1 means another client is presenting and 2 means this client is (see isRemoteSharing and
	 * isLocalSharing). isEnableShare treats 0 and 4 as free to start sharing.
	 */
	public int mPresentationStatus = 0;

    public boolean mIsICEConnected = false;
	/**
	 * Volatile so a write from one thread is seen by reads on other threads without locking.
	 */
	public volatile boolean mRecvRTP = false;
	/**
	 * With a presentation active, 0 is screen, 1 is whiteboard and 2 is document. isSharing also
	 * counts 3 and 4 as sharing on their own. The default -1 matches none of these.
	 */
	public int mShareType = -1;

    public boolean mIsSupportWhiteboard = false;
    public Map<String, Object> mNWayConfUsers;
    public int mIceStatus =1;
    public long mICEConnectTime = 0;

    /**
     * Private, so it is read and written only through isOtherSideRinging and setOtherSideRinging.
     */
    private boolean mIsOtherSideRinging = false;
    public String mSDKLinkUserName = null;
    public boolean mPreviewed = false;
    /**
     * isWaveType checks this for the prefix "Cynonex Wave". Null or empty yields false.
     */
    public String mClientType;
    public boolean mIsNoVideoCodec = false;
    public boolean mIsAudioConnected = true;
    public LineObj(){}

    public int getState(){
        return mState;
    }
    public int getPreState(){
        return mPreState;
    }
    public boolean isSrtp(){
        return mIsSrtp;
    }
    public int getMessageType(){
        return mMsg;
    }
    public long getConnectingTimestamp(){
        return mConnectingTimestamp;
    }

    public String getCallerNumber() {
        return mCallerNumber;
    }
    public String getFinalCallerNumber(){
        // The raw number is returned only for start type 2 and only when non-empty. Otherwise the
        // current caller number is used. setCallerNumber clears the raw number when the number
        // changes.
        if(mCallStartType==2){
        	String targetNumber=mCallerRawNumber;
        	if(!TextUtils.isEmpty(targetNumber)){
				return targetNumber;
        	}
        }

		return mCallerNumber;
    }

    public String getCallerName() {
        // Falls back to the number when the name is null or empty, so the UI always has some text.
        if(!TextUtils.isEmpty(mCallerName)){
            return mCallerName;
        }else{
            return mCallerNumber;
        }
    }
    public void setCallerName(String mCallerName) {
        // Html.fromHtml strips tags and decodes entities, so "A&amp;B" is stored as "A&B".
        this.mCallerName =  Html.fromHtml(mCallerName).toString();
    }

    public void setCallerNumber(String mCallerNumber) {
        // The raw number is cleared only when a previous non-empty number is replaced by a
        // different one. The first assignment, or setting the same number again, keeps it.
        if(!TextUtils.isEmpty(this.mCallerNumber)&&!TextUtils.equals(mCallerNumber, this.mCallerNumber)){
        	mCallerRawNumber="";
        }
        this.mCallerNumber = mCallerNumber;
    }

    public void setLineId(int lienId) {
        this.mLineId = lienId;
    }

    public int getLineId() {
        return mLineId;
    }

    public boolean isOnMute() {
        return mIsMute;
    }

    public void setOnMute(boolean isMute) {
        // Mute changes on an idle or ending line are ignored. The attempt is logged with a stack
        // trace instead.
        if(isIdle()){
            UCMLog.d("setOnMute end line error! :"+isMute);
            UCMLog.trace();
            return;
        }
        this.mIsMute = isMute;
    }

    public boolean isIdle() {

        // Exact complement of isActive.
        return mState == LineStatusBase.STATUS_ENDING
                || mState == LineStatusBase.STATUS_IDLE;
    }
    /** 是否是拒绝电话 **/
    public boolean isReject() {
        return mIsReject;
    }

    public void setReject(boolean reject) {
        this.mIsReject = reject;
    }

    public boolean isCanStartRingback() {
        // True from the second callback on: a count of 1 still gives false.
        return mIsCallingCount>1;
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

    public String getCodec(){
        // Null is reported as the empty string so callers can concatenate or compare without a
        // null check.
        return mCodec==null?"":mCodec;
    }

    public void setCodec(String mCodec) {
        this.mCodec = mCodec;
    }




    public void startCallingTimeCheck() {
        // Only the first call records the time. Later calls keep the original value until the
        // field is reset to 0.
        if (mConnectingTimestamp == 0) {
            mConnectingTimestamp = SystemClock.elapsedRealtime();
        }
    }
    public void startRingCallingTimeCheck() {
        if (mRingBackConnectTimestamp == 0) {
            mRingBackConnectTimestamp = SystemClock.elapsedRealtime();
        }
    }

	public boolean isActive() {
		return mState != LineStatusBase.STATUS_ENDING
				&& mState != LineStatusBase.STATUS_IDLE;
	}

    public boolean isRinging() {
        // The preview state counts as ringing as well as the ringing state.
        return mState == LineStatusBase.STATUS_RINGING||mState==LineStatusBase.STATUS_PREVIEW;
    }

    public void setFailInRinging(boolean inRinging){
        mFailInRinging=inRinging;
    }

    public boolean isFialInRinging(){
        return mFailInRinging;
    }

    public boolean isCheckLineinfo() {
        return mCheckLineinfo;
    }

    public void setCheckLineinfo(boolean mCheckLineinfo) {
        this.mCheckLineinfo = mCheckLineinfo;
    }

    public boolean isRejectBySetting() {
        return mIsRejectBySetting;
    }
    public void setRejectBySetting(boolean isRejectBySetting) {
        this.mIsRejectBySetting = isRejectBySetting;
    }

    public boolean isCallQueue(){
        // -1 is the "not queued" marker. Any other value, including 0, means the call is in a
        // queue.
        return mCallQueueType!=-1;
    }

    public int getCallQueueType(){
        return mCallQueueType;
    }

    /** 设置会议开始的时间，如果为null，不显示*/
    public void setMeetingTime(Long meetingTime) {
        // Null clears both fields, so getMeetingTime returns null and nothing is shown.
        if(meetingTime==null){
            mMeetingClockTime = 0;
            mMeetingTime = null;
        }else{
            mMeetingTime = meetingTime;
            mMeetingClockTime = SystemClock.elapsedRealtime();
        }
    }
    public Long getMeetingTime(){
        if(mMeetingTime==null){
            return null;
        }else{
            // The stored value advances with elapsed time in milliseconds. Example: set to 60000
            // at clock 1000000; read at clock 1005000 gives 65000.
            return mMeetingTime+SystemClock.elapsedRealtime()-mMeetingClockTime;
        }
    }
    public int getMeetingExtendTime(){
		if (mConfTimeout != null) {
			// Remaining seconds: the timeout's time minus whole seconds since it was accepted.
			// Example: time 300, 120500 ms later, gives 300 - 120 = 180. The result can go below
			// zero, and -1 is also returned when no timeout is set.
			return (int) (IMUtil.safeLong(mConfTimeout.getTime()) - (SystemClock.elapsedRealtime() - mExtendTime) / 1000);
		}else{
			return -1;
		}
    }
    public void setMeetingExtend(CallStateEntity.ConfTimeout conf){
    	if(conf==null){
        	mExtendTime = 0;
        	mConfTimeout=null;
    	}else{
    		// A timeout is kept only when its status is "pending" and its time is at most 300. Any
    		// other timeout clears the state, the same as passing null.
    		if("pending".equals(conf.getStatus())&&IMUtil.safeLong(conf.getTime())<=300){
        		mConfTimeout=conf;
        		mExtendTime = SystemClock.elapsedRealtime();
    		}else{
            	mExtendTime = 0;
            	mConfTimeout=null;
    		}
    	}
    }
    /**
     * 是否正在录制
     * @return
     */
    public boolean isRecord() {
        return mRecordStatus;
    }
	public void setRecordStartTime(long startTime,long curTime){
		this.mRecordStartTime=startTime;
		this.mRecordCurrentTime=curTime;
		// Gives a base such that now minus base equals the recorded duration. Example: start 100,
		// current 160, clock 500000 gives base 440000, i.e. 60 s already recorded.
		this.mRecordBaseTime = SystemClock.elapsedRealtime()
				- (mRecordCurrentTime - mRecordStartTime) * 1000;
	}

    public long getRecordBaseTime(){
        return  mRecordBaseTime;
    }

    public void setCountDown(int count){
    	mCountDown=count;
		// A count of 0 also zeroes the clock, and getCountDown then returns 0 without looking at
		// it.
		mCountDownClock = count == 0 ? 0 : System.currentTimeMillis();
    }

    public int getCountDown(){
    	if(mCountDown!=0){
            // Subtracts whole elapsed seconds. Example: 30 set, 12.5 s later gives 30 - 12 = 18.
            // The value keeps falling below zero if not reset.
            return mCountDown-(int)((System.currentTimeMillis()-mCountDownClock)/1000);
    	}else{
            return 0;
    	}
    }

    public void setAVSTrackInfo(AVSTrackInfoEntity.ReportConfInfo ris) {
        // The trace map depends on both the track info and the conference info, so it is rebuilt
        // after either changes.
        this.mAVSTrackInfo = ris;
        updateTraceIdName();
    }
    public Map<String, CallNetDisplayEntity> getDisplayNameByTraceMap() {
        // Returns the live map object itself. updateTraceIdName clears and refills this same
        // instance rather than replacing it.
        return mTraceIdName;
    }

    /**
     * 当trackID或者conferenceInfo更新时调用此接口。</br>
     * 此接口更新Map<trackID，CallNetDisplayEntity>
     */
    private synchronized void updateTraceIdName(){
    	// Clearing first drops entries for tracks or users that no longer exist before the fresh
    	// mapping is copied in.
    	mTraceIdName.clear();
    	mTraceIdName.putAll(getDisplayNameByTraceId());
    }

    private Map<String, CallNetDisplayEntity> getDisplayNameByTraceId() {
        Map<String, CallNetDisplayEntity> map = new HashMap<>();
        // Both inputs are required, so until both are set the map stays empty.
        if (mAVSTrackInfo == null || mConferenceInfo == null) {
            return map;
        }
        // Every track entry is compared with every user. A fresh entity is created for each pair,
        // so the map never shares one entity between keys.
        for (AVSTrackInfoEntity.UserInfoList mediaFor:mAVSTrackInfo.getUserInfoList()) {
            for (User user : mConferenceInfo.getUsers()) {
                Endpoint endpoint = user.getEndpoint();
                if(endpoint == null){
                    continue;
                }
                CallNetDisplayEntity entity = new CallNetDisplayEntity();
                if (endpoint.isSharingStatus()) {
                    entity.name = user.getDisplayText();
                    entity.extension = user.getExtension();
					entity.realExt = user.getRealExt();
                    // All sharing users write to this one fixed key, so only the last sharing user
                    // in the user list remains. The entry is rewritten on each track iteration
                    // with the same values.
                    map.put("0_slide-video", entity);
                }
                if (endpoint.getMediaState() == null
                        || !"video".equals(endpoint.getMediaState().getMediaType())) {
                    continue;
                }
                // A track is named after the user whose video msid equals the track's user ID. The
                // track ID becomes the key.
                if (endpoint.getMediaState().getVideo() != null
                        && mediaFor.getUserID().equals(endpoint.getMediaState().getVideo().getMsid())) {
                    entity.name = user.getDisplayText();
                    entity.extension = user.getExtension();
					entity.realExt = user.getRealExt();
                    map.put(mediaFor.getTrackID(), entity);
                }
            }
        }
        return map;
    }

    /**
     * Map key为msid
     * @return
     */
    public Map<String, MsidInfo> getDisplayNameMap(){
        // Keyed by each video user's msid. Users without an endpoint, media state, video media
        // type or video object are skipped.
        Map<String,MsidInfo> map=new HashMap<String,MsidInfo>();
        if(mConferenceInfo==null){
            return map;
        }
        for(User user:mConferenceInfo.getUsers()){
        	Endpoint endpoint=user.getEndpoint();
            if(endpoint==null||endpoint.getMediaState()==null||!"video".equals(user.getEndpoint().getMediaState().getMediaType())||endpoint.getMediaState().getVideo()==null){
            	continue;
            }
			String resolution=endpoint.getMediaState().getVideo().getResolution();
			MsidInfo info=new MsidInfo();
			info.name=user.getDisplayText();
			// Only 1080P (2) and 720P (1) are mapped. Any other resolution leaves mediaState at
			// MsidInfo's default.
			if("1080P".equals(resolution)){
				info.mediaState=2;
			}else if("720P".equals(resolution)){
				info.mediaState=1;
			}
			info.isMicMute=endpoint.isMicMuted();
			info.isMuted=endpoint.isMuted();
			// Host means the user's roles contain "admin". A user without roles is never host.
			info.isHost=user.getRoles()!=null&&user.getRoles().getEntries().contains("admin");
            map.put(user.getEndpoint().getMediaState().getVideo().getMsid(),info);
        }
        return map;
    }



    public void setConferenceInfo(ConferenceInfo conferenceInfo) {
        // Rebuilds the trace map too, since it joins conference users with track info.
        this.mConferenceInfo = conferenceInfo;
        updateTraceIdName();
    }

    public ConferenceInfo getConferenceInfo() {
        return this.mConferenceInfo;
    }

    public boolean isRoomLock() {
        if (mConferenceInfo == null) {
            return false;
        }
        // Same check as isMeetingLock.
        return mConferenceInfo.getConferenceState().isLocked();
    }
    //获取本会议用户列表的内部分机列表
    public  List<String> getExtensions(){
        List<String> ext=new ArrayList<String>();
        if(mConferenceInfo == null){
            return new ArrayList<String>();
        }
        for (User user:mConferenceInfo.getUsers()) {
        	// Trunk users are listed by the part of their entity before the first "-", e.g. entity
        	// "5001-x" gives "5001". Other users are listed by extension.
        	if(user.getExtension().startsWith("trunk")){
        		ext.add(user.getEntity().split("-")[0]);
        	}else{
        		ext.add(user.getExtension());
        	}
        }
        return ext;
    }

    public boolean isMeetingLock() {
        if (mConferenceInfo == null) {
            return false;
        }
        return mConferenceInfo.getConferenceState().isLocked();
    }


    public String getUUID() {
        ConferenceDescription cd;
        String id = "";
        if (mConferenceInfo != null) {
            cd = mConferenceInfo.getConferenceDescription();
            if (cd != null) {
                // Feature ID of the conference description. It stays "" when either the conference
                // or its description is missing.
                id = cd.getFeatureId();
            }
        }
        return id;
    }


    /**
     * 是否正在共享
     * @return
     */
    public boolean isSharing() {
        boolean isShare = false;
        // Any presentation status of 1 or 2 counts, or share type 3 or 4 whatever the presentation
        // status.
        if(mPresentationStatus == 1 || mPresentationStatus == 2 || mShareType == 3 || mShareType == 4){
            isShare = true;
        }
        return isShare;
    }


    /**
     * 获取共享用户
     * @return
     */
    public User getShareUser() {
        if (mConferenceInfo == null) {
            return null;
        }
        // Users without an endpoint are skipped, as in getDisplayNameByTraceId.
        if (mConferenceInfo != null && mConferenceInfo.getUsers() != null) {
            // Returns the first user whose endpoint reports sharing, in list order.
            for (User user : mConferenceInfo.getUsers()) {
                if (user.getEndpoint() != null && user.getEndpoint().isSharingStatus()) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * 是否是当前客户端进行共享
     * @return
     */
    public boolean isLocalSharing() {
        return mPresentationStatus == 2;
    }

    /**
     * 是否是其他客户端进行共享
     * @return
     */
    public boolean isRemoteSharing() {
        return mPresentationStatus == 1;
    }

    /**
     * 是否收到别人的共享屏幕
     * @return
     */
    public boolean isRemoteShareScreen() {
        return mPresentationStatus == 1 && mShareType == 0;
    }
    /**
     * 是否收到别人的共享白板
     * @return
     */
    public boolean isRemoteShareWhiteboard() {
        return mPresentationStatus == 1 && mShareType == 1;
    }
    /**
     * 是否收到别人的共享文档
     * @return
     */
    public boolean isRemoteShareDoc() {
        return mPresentationStatus == 1 && mShareType == 2;
    }

    /** 获取到客户名称和UUID信息*/
    public UCMContactInfo getContactInfo() {
        return mContactInfo;
    }

    /** 获取到客户名称和UUID信息*/
    public void setContactInfo(UCMContactInfo mContactInfo) {
        this.mContactInfo = mContactInfo;
    }

    public String getHostName() {
        if (mConferenceInfo == null) {
            return null;
        }

        if (mConferenceInfo.getUsers() != null) {
            for (User user : mConferenceInfo.getUsers()) {
                // First user with the "admin" role, in list order.
                if (user.getRoles() != null && user.getRoles().getEntries().contains("admin")) {
                    return user.getDisplayText();
                }
            }
        }
        return null;
    }

    public List<User> getUserList() {
        if (mConferenceInfo == null) {
            return new ArrayList<User>();
        }
        List<User> userList = mConferenceInfo.getUsers();
        if (userList == null) {
            return new ArrayList<User>();
        }
        List<User> lists = new ArrayList<>();
        User hostUser = null;
        User myUser = null;
        // Users whose roles are null are left out entirely. If several users carry "you" or
        // "admin", only the last of each is kept and the earlier ones are dropped.
        for (User user : userList) {
            //判空，没初始化的情况给为null
            if (user.getRoles()==null) {
				continue;
			}
            // "you" is tested before "admin", so a local user who is also host goes into the local
            // slot.
            if (user.getRoles().getEntries().contains("you")) {
                myUser = user;
            } else if (user.getRoles().getEntries().contains("admin")) {
                hostUser = user;
            } else {
                lists.add(user);
            }
        }
        if (hostUser != null) {
            // The host is inserted at index 0 first and then pushed down by the local user. The
            // order becomes local user, host, then the rest in original order. Example: [A, host,
            // me, B] gives [me, host, A, B].
            lists.add(0, hostUser);
        }
        if (myUser != null) {
            lists.add(0, myUser);
        }

        return lists;
    }

    /** 获取当前会议的channelId*/
    public String getChannelId() {
    	// Prefers mMeChannelId and falls back to mChannelId when it is null or empty.
    	return TextUtils.isEmpty(mMeChannelId)?mChannelId:mMeChannelId;
    }

    public String getPresenter() {
        if (mConferenceInfo == null) {
            return null;
        }

        if (mConferenceInfo != null && mConferenceInfo.getUsers() != null) {
            for (User user : mConferenceInfo.getUsers()) {
                if (user.getEndpoint() != null && user.getEndpoint().isSharingStatus()) {
                    // Same search as getShareUser, returning only the display text.
                    return user.getDisplayText();
                }
            }
        }

        return null;
    }

    public String getNameByExtension(String ext) {
        if (mConferenceInfo == null) {
            return null;
        }
        for (User user : mConferenceInfo.getUsers()) {
            // Returns the display text of the first user with this extension. When none matches,
            // the given extension itself is returned unchanged. Null is returned only when there
            // is no conference info.
            if (user.getExtension().equals(ext)) {
                ext = user.getDisplayText();
                break;
            }
        }
        return ext;
    }

    public User getMe() {
        if (mConferenceInfo == null) {
            return null;
        }

        if (mConferenceInfo != null && mConferenceInfo.getUsers() != null) {
            String meEntity = getChannelId();
            for (User user : mConferenceInfo.getUsers()) {
                // The local user is found by matching the endpoint entity against getChannelId().
                if (user.getEndpoint().getEntity().equals(meEntity)) {
                    return user;
                }
            }
        }

        return null;
    }

    public boolean isMeHost() {
        // A true audio-conference host flag answers at once, even without conference info.
        if(mAudioIdentityHost!=null&&mAudioIdentityHost){
            return true;
        }
        if (mConferenceInfo == null) {
            return false;
        }

        if (mConferenceInfo != null && mConferenceInfo.getUsers() != null) {
            String meEntity = getChannelId();
            for (User user : mConferenceInfo.getUsers()) {
                // Host only if the user matching the local channel ID also carries the "admin"
                // role.
                if (user.getEndpoint().getEntity().equals(meEntity)
                        && user.getRoles() != null
                        && user.getRoles().getEntries().contains("admin")) {
                    return true;
                }
            }
        }

        return false;
    }

    public MsidInfo getMeMsidInfo() {
        if(mConferenceInfo==null){
            // Returns an empty MsidInfo rather than null, here and when no video endpoint of the
            // local user is found.
            return new MsidInfo();
        }
		String meEntity = getChannelId();
		for (User user : mConferenceInfo.getUsers()) {
			Endpoint endpoint = user.getEndpoint();
			if (endpoint == null) {
				continue;
			}

			if (!endpoint.getEntity().equals(meEntity)) {
				continue;
			}

			if (endpoint.getMediaState() == null
					|| !"video".equals(user.getEndpoint().getMediaState()
							.getMediaType())) {
				continue;
			}
			String resolution = endpoint.getMediaState().getVideo()
					.getResolution();
			MsidInfo info = new MsidInfo();
			info.name = user.getDisplayText();
			if ("1080P".equals(resolution)) {
				info.mediaState = 2;
			} else if ("720P".equals(resolution)) {
				info.mediaState = 1;
			}
			info.isMuted = endpoint.isMuted();
			// Mic mute comes from the local mute flag, not from the endpoint as in
			// getDisplayNameMap.
			info.isMicMute = mIsMute;
			info.isHost = user.getRoles() != null
					&& user.getRoles().getEntries().contains("admin");
			return info;
		}

        return new MsidInfo();
    }

    public int getMemberCount() {
        int userCount = 0;
        if (mConferenceInfo != null && mConferenceInfo.getUsers() != null) {
           // Counts every user in the list, including those without roles that getUserList leaves
           // out.
           userCount = mConferenceInfo.getUsers().size();
        }

        return userCount;
    }


    public boolean isCameraSharing() {
        // For a one-to-one call the answer is simply the call's video flag.
        if(mConnectType==0){
            Log.d("isCameraSharing ++++++++++++++ " + isVideo());
            return isVideo();
        }
        // In a conference, video must be allowed for the account before the local endpoint's media
        // type is looked at.
        if(!WavePrivilegeHelper.enableVideoInMeeting(mAccount)){
            return false;
        }
		String meEntity = getChannelId();
        if(mConferenceInfo == null || mConferenceInfo.getUsers() == null){
        	return false;
        }
		for (User user : mConferenceInfo.getUsers()) {
			Endpoint endpoint = user.getEndpoint();
			if (endpoint.getMediaState() != null
					&& "video".equals(endpoint.getMediaState().getMediaType())
					&& endpoint.getEntity().equals(meEntity)) {
				return true;
			}
		}

        return false;
    }

    public String getMeetingSubject(Context context) {
        if (TextUtils.isEmpty(mSubject)) {
            // Without a subject, the caller number followed by the localized "video meeting"
            // string is used.
            return mCallerNumber + " " + context.getString(R.string.video_meeting);
        }
        return mSubject;
    }

    public String getName() {
        // One-to-one calls are named after the caller. Every other connection type uses the
        // meeting subject.
        if (mConnectType == 0) {
            return getCallerName();
        }
        return getMeetingSubject(UCMConfig.instance().getAppContext());
    }

    public boolean hasVideoOrPresenterStream() {
    	// Type 0 checks video or an active presentation. Type 2 never has such a stream. Any other
    	// type uses isSharing or isRemoteVideo.
    	if(mConnectType==0){
        	return isVideo()||mPresentationStatus==1||mPresentationStatus==2;
    	}else if(mConnectType==2){
    		return false;
    	}else{
    		return isSharing()||isRemoteVideo();
    	}
    }

    public boolean isCEISuccess() {
        // True once either conference info has arrived or the audio host flag has been set,
        // whichever value it holds.
        return mConferenceInfo != null || mAudioIdentityHost!=null;
    }

    public boolean isGDS(){
    	// Types 0 and 1 are the two GDS kinds separated by isGS_GDS and isHikversionGDS. The
    	// default -1 is neither.
    	return mGDSType==0||mGDSType==1;
    }

	public boolean isLiveChat() {
		// Null or empty numbers give false.
		return !TextUtils.isEmpty(mCallerNumber) ? mCallerNumber.startsWith(LIVECHAT) : false;
	}

    public boolean isHikversionGDS(){
        return mGDSType==1;
    }

    public boolean isGS_GDS(){
        return mGDSType==0;
    }

    public boolean isRemoteVideo() {
        // Any track entry counts as remote video. Without tracks, the answer is whether the local
        // user's endpoint has video media, found the same way as in isCameraSharing but without
        // the privilege check.
        if(mAVSTrackInfo != null && mAVSTrackInfo.getUserInfoList().size() > 0){
            return true;
        }
		ConferenceInfo info = mConferenceInfo;
		String meEntity = getChannelId();
        if(info == null || info.getUsers() == null){
            return false;
        }
		for (User user : info.getUsers()) {
			Endpoint endpoint = user.getEndpoint();
			if (endpoint.getMediaState() != null
					&& "video".equals(endpoint.getMediaState().getMediaType())
					&& endpoint.getEntity().equals(meEntity)) {
				return true;
			}
		}

        return false;
    }

    public boolean isOtherSideRinging() {
        return mIsOtherSideRinging;
    }

    public void setOtherSideRinging(boolean mIsOtherSideRinging) {
        this.mIsOtherSideRinging = mIsOtherSideRinging;
    }
    //记录call的NAT穿透成功的时间
    public void updateICEConnectTime(){
        // Only the first connection is recorded. Later calls leave the time alone until it is
        // reset to 0.
        if(mICEConnectTime == 0){
            mICEConnectTime = SystemClock.elapsedRealtime();
        }
    }
    public void setRecvRTP(boolean recvPrint){
        this.mRecvRTP = recvPrint;
    }

    /**
     * 是否本端共享屏幕
     */
    public boolean isShareScreen() {
        return mPresentationStatus == 2 && mShareType == 0;
    }

    /**
     * 是否本端共享白板
     */
    public boolean isShareWhiteboard() {
        return mPresentationStatus == 2 && mShareType == 1;
    }

    /**
     * 是否本端共享文档
     */
    public boolean isShareDoc() {
        return mPresentationStatus == 2 && mShareType == 2;
    }

    /**
     * 是否在共享白板或者是文档
     */
    public boolean isShareWhiteboardOrDoc(){
        // Any share type other than 0 counts, including the default -1, as long as a presentation
        // is active.
        return (mPresentationStatus == 1 || mPresentationStatus == 2) && mShareType != 0;
    }

    /**
     * 是否允许共享的操作
     */
    public boolean isEnableShare(){
        // Status 0 or 4 means no presentation blocks a new share.
        return mPresentationStatus == 4 || mPresentationStatus == 0;
    }
    /**
     * 是否允许共享屏幕操作
     */
    public boolean isEnableShareScreen() {
        // Besides the free case, a conference host may start a screen share while a remote screen
        // share of the same kind is running. The whiteboard and document variants below follow the
        // same rule.
        return isEnableShare() || (mConnectType == 1 && (isRemoteShareScreen() && isMeHost()));
    }
    /**
     * 是否允许共享白板操作
     */
    public boolean isEnableShareWhiteboard() {
        return isEnableShare() || (mConnectType == 1 && (isRemoteShareWhiteboard() && isMeHost()));
    }
    /**
     * 是否允许共享文档操作
     */
    public boolean isEnableShareDoc() {
        return isEnableShare() || (mConnectType == 1 && (isRemoteShareDoc() && isMeHost()));
    }

    public boolean hasFocusLayout() {
        // Uses getUserList, so users without roles are never checked for focus video.
        List<User> userList = getUserList();
        if(userList != null){
            for (User user : userList) {
                if(user.isFocusVideo()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否为自动开启录制
     * @return
     */
    public boolean isAutoRecord() {
        if (mConferenceInfo == null) {
            return false;
        }
        ConferenceConfig conferenceConfig = mConferenceInfo.getConferenceConfig();
        if(conferenceConfig == null){
            return false;
        }else{
            //判断会议是否开启服务器录制
            String value = conferenceConfig.getConferenceConfigBin();
            //会议设置二进制串中倒数第二位为0表示自动录制
            if (!TextUtils.isEmpty(value)){
                // Reads the second-to-last character. Example: "1101" has '0' there, giving true.
                // A string shorter than 2 gives false.
                if(value.length() >= 2 && '0' == value.charAt(value.length()-2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取会议录制类型，没有时返回空字符串
     * @return
     */
    public String getRecordType() {
        if (mConferenceInfo == null) {
            return "";
        }
        ConferenceState conferenceState = mConferenceInfo.getConferenceState();
        if(conferenceState == null){
            return "";
        }else{
            RecordState recordState = conferenceState.getRecordState();
            if(recordState == null){
                return "";
            }else{
                String type = recordState.getType();
                // Both a null and an empty type are reported as "".
                if(type == null || TextUtils.isEmpty(type)){
                    return "";
                }else{
                    return type;
                }
            }
        }
    }

	public void setTransfer(boolean isTransfer) {
		this.mTransfer = isTransfer;
	}
	public boolean isTransfer() {
		return mTransfer;
	}

	/** 会议是否支持设置成员取消静音*/
	public boolean isSupportSetConfUnmute(){
		return mConferenceInfo != null && mConferenceInfo.isSupportSetConfUnmute();
	}

	/** 会议是否允许成员取消静音*/
	public boolean isAllowUnmute(){
		return mConferenceInfo != null && mConferenceInfo.isAllowUnmute();
	}

	public boolean isWaveType() {
		return !TextUtils.isEmpty(mClientType)?mClientType.startsWith("Cynonex Wave"):false;
	}
	public void closeLight(){}

    @Override
    public String toString() {
        // Prints only the basic call fields. Conference, share, record and timer state are not
        // included.
        return "LineObj [mIsNeedShowIPCBoard=" + mIsNeedShowIPCBoard + ", mIsVideoBefore="
                + mIsVideoBefore + ", mIsVideoComming=" + mIsVideoComming + ", mIsVideo=" + mIsVideo
                + ", mIsMute=" + mIsMute + ", mIsRemoteMute=" + mIsRemoteMute + ", mIsSrtp="
                + mIsSrtp + ", mIsReject=" + mIsReject + ", mTransfer=" + mTransfer
                + ", mIsCallingCount=" + mIsCallingCount + ", mState=" + mState + ", mPreState="
                + mPreState + ", mAccount=" + mAccount + ", mMsg=" + mMsg
                + ", mConnectingTimestamp=" + mConnectingTimestamp + ", mStartTimestamp="
                + mStartTimestamp + ", mRingBackConnectTimestamp=" + mRingBackConnectTimestamp
                + ", mRingBackStartTimestamp=" + mRingBackStartTimestamp + ", mCallLogNumber="
                + mCallLogNumber + ", mCallerNumber=" + mCallerNumber + ", mCallerName="
                + mCallerName + ", mDtmfStr=" + mDtmfStr + ", mUseRingtone=" + mUseRingtone
                + ", mCallStartType=" + mCallStartType + ", mCodec=" + mCodec + ", mVideoCodec="
                + mVideoCodec + ", mLineId=" + mLineId + ", mHasWriteIcon=" + mHasWriteIcon
                + ", mFailInRinging=" + mFailInRinging + ", mCheckLineinfo=" + mCheckLineinfo
                + ", mIsAllowVitateVideo=" + mIsAllowVitateVideo + ", mIsBinderTransfer="
                + mIsBinderTransfer + ", mIsAccept=" + mIsAccept + ", mRecordFromTime="
                + mRecordFromTime + ", mCurrentCameraFace=" + mCurrentCameraFace + ", mVideoWidth="
                + mVideoWidth + ", mVideoHeight=" + mVideoHeight + ", mGDSResult=" + mGDSResult
                + ", mGDSErrorCode=" + mGDSErrorCode + ", mCallerRawNumber=" + mCallerRawNumber
                + "]";
    }

}
