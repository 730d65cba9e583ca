/*
 * Shows the screen for an outgoing call that is still being set up. It shows the caller's title
 * and avatar, a status line, and End, audio-route and keypad controls. When the line is missing or
 * is a transfer, it shows a transfer layout with Cancel and Transfer buttons instead. The choice
 * between the two layouts is fixed once in the constructor and drives every later icon and
 * visibility update. Attaching to the window registers a phone listener and starts the right tone,
 * and detaching stops both tones and removes the listener. Between those two calls, handleMessage
 * follows line state changes and updateCallerInfo reloads the line from LineStatusBase.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.audioroute.telecom.TelecomActionId;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.phone.transfercallerlayout.TransferCallerLayout;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.SoundPop;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.LanguageUtil;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;
import com.garnelio.phone.manager.StateCache;

public class UCMCallingView extends UCMBaseCallView implements CallBaseViewInterface {
    private static final String TAG = "UCMCallingView";

    public static final int PERMISSION_GRANTED_OK = 100100;
    public static final int PERMISSION_ONBACK_GRANTED_OK = 100101;
    public static final int PERMISSION_OVERLAY_GRANTED_NEW_CALL = 100102;

    private final AvatarView mPhotoView;
    private final TextView mNameTextView;
    private final TextView mStatusView;
    private final UCMActionBar mBar;
    private final TextView mEndBtn;
    private final TextView mChannelBtn;
    private final TextView mkeypadBtn;
    /**
     * May be null. updateCallerInfo replaces it with whatever LineStatusBase returns for the line
     * id, so other code must not keep an older reference.
     */
    public LineObj mCurrentLine;
    private final Activity mContext;
    private final TextView mNewRingTextView;
    private final TransferCallerLayout mTransferCallerLayout;
    private final TextView mCancelTransferVIew;
    /**
     * Passed only to the transfer layout, together with the current line, when caller info is
     * drawn.
     */
    private final LineObj mLaunchTransferLine;
    /**
     * Set and cleared by the attach and detach callbacks. It lets STATUS_CALLING start a tone only
     * while the view is on screen, because detaching is what stops the tones.
     */
    private boolean mOnAttachedToWindow = false;
    /**
     * True when the constructor got no line or got a transfer line. It never changes afterwards,
     * and it picks between the action-bar icon and the channel button in the audio-route methods.
     */
    private final boolean isTransferLine;


    /**
     * Opens the audio-route popup for the current line. It does nothing while no line is set.
     */
    private final View.OnClickListener mChannelListener = v -> {
        if (mCurrentLine == null) {
            return;
        }

        // The line is checked again inside the callback because updateCallerInfo may have swapped
        // or nulled it while the popup was open.
        onClickSound(mCurrentLine.getLineId(), new SoundPop.InnerListener() {
            @Override
            public void onUserChangedAudioRoute() {
                if (mCurrentLine != null) {
                    mCurrentLine.mUserChangedAudioRoute = true;
                }
            }

            @Override
            public void onDismiss() {

            }
        });

    };

    public UCMCallingView(Activity context, LineObj line, LineObj transferLine) {
        super(context);
        mCurrentLine = line;
        mLaunchTransferLine = transferLine;
        mContext = context;
        isTransferLine = mCurrentLine == null || mCurrentLine.isTransfer();
        Common.setStatusBar(context, true);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ucm_calling, this, true);
        // On API 19 and later, the top spacer is padded by the status bar height so the content
        // starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View spaceLayout = findViewById(R.id.space_layout);
            spaceLayout.setPadding(0, Common.getStatusHeight(getContext()), 0, 0);
        }
        mNameTextView = findViewById(R.id.calling_name);
        mPhotoView = findViewById(R.id.calling_photo);
        mPhotoView.setTextSize(39);
        mStatusView = findViewById(R.id.calling_status);
        View callerLayout = findViewById(R.id.normal_caller_layout);
        View endBtnLayout = findViewById(R.id.calling_layout_end);
        mEndBtn = findViewById(R.id.calling_endcall);
        mChannelBtn = findViewById(R.id.calling_channel);
        mkeypadBtn = findViewById(R.id.calling_keypad);

        mChannelBtn.setOnClickListener(mChannelListener);
        mBar = findViewById(R.id.calling_actionbar);
        mBar.setLeftOption(R.mipmap.icon_back_white,v -> mContext.onBackPressed());

        // In transfer mode, the audio-route control sits in the action bar rather than on the
        // hidden channel button.
        if (isTransferLine) {
            mBar.setRightOption(getHeadsetIcon(), mChannelListener);
        }

        updateSpeakerView();

        View transferButtonView = findViewById(R.id.transfer_button_layout);
        mCancelTransferVIew = findViewById(R.id.calling_cancel_transfer);
        TextView transferView = findViewById(R.id.calling_imm_transfer);
        mNewRingTextView = findViewById(R.id.new_ring_text_view);
        mTransferCallerLayout = findViewById(R.id.transfer_caller_layout);

        // Each pair is set to opposite states, so only the transfer set or only the normal-call
        // set is visible.
        endBtnLayout.setVisibility(isTransferLine ? GONE : VISIBLE);
        transferButtonView.setVisibility(isTransferLine ? VISIBLE : GONE);
        mTransferCallerLayout.setVisibility(isTransferLine ? VISIBLE : GONE);
        callerLayout.setVisibility(isTransferLine ? GONE : VISIBLE);
        mTransferCallerLayout.updateCallStatus(R.string.calling);




        // Both transfer buttons cast the host Activity to CallActivity, so this view must be
        // hosted by one; any other Activity throws ClassCastException on click.
        mCancelTransferVIew.setOnClickListener(v -> ((CallActivity)mContext).cancelTransfer());

        transferView.setOnClickListener(v -> ((CallActivity)mContext).immTransfer());

        mEndBtn.setOnClickListener(v -> {
            UCMLog.d(TAG,  "END_LINE11");
            DialUtils.endCall(mCurrentLine.getLineId());
        });


        // A line that has already failed when the view is built is run through handleMessage at
        // once, so the red error text and busy tone show from the start.
        if (mCurrentLine != null && mCurrentLine.getState() == LineStatusBase.STATUS_FAILED) {
            handleMessage(mCurrentLine.getState(), mCurrentLine.getMessageType(), mCurrentLine);
        }

        changeOrientation(mIsLand);
    }

    /**
     * Message codes 3 to 9 start the busy tone. Codes 0 and 1 start the ringback tone only when
     * canStartRingback is true; for example, msg 1 with false plays nothing. All other codes play
     * nothing.
     */
    private void setCurrentTone(int msg, boolean canStartRingback) {
        switch (msg) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                PhoneAudioManager.instance().startBusyTone();
                break;
            default:
                break;
        }
        if ((msg == 0 || msg == 1) && canStartRingback) {
            PhoneAudioManager.instance().startRingbackTone();
            UCMLog.i("CallingView startRingbackTone");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mOnAttachedToWindow = false;
        // Undoes what onAttachedToWindow set up; a view re-attached later registers the listener
        // again.
        PhoneAudioManager.instance().stopBusyTone();
        PhoneAudioManager.instance().stopRingbackTone();
        PhoneListenerManager.instance().removePhoneListener(mICEListener);
    }


    @Override
    protected LineObj getLineObj() {
        return mCurrentLine;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mOnAttachedToWindow = true;
        // The listener is registered before the null check, so toasts still show while no line is
        // set.
        PhoneListenerManager.instance().addPhoneListener(mICEListener);
        if (mCurrentLine == null) {
            return;
        }
        updateCallView();
        // No tone is started for a line already in RINGBACK, matching handleMessage, which stops
        // the local tone in that state.
        if (mCurrentLine.getState() != LineStatusBase.STATUS_RINGBACK) {
            setCurrentTone(mCurrentLine.mMsg, mCurrentLine.isCanStartRingback());
        }
        UCMLog.i(TAG, "onAttachedToWindow");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        UCMLog.d(TAG, "onConfigurationChanged :" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape, including undefined, is handled as portrait.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(false);
        } else {
            changeOrientation(true);
        }

    }

    @Override
    public void changeOrientation(boolean orientation) {
        // Stores the flag in the inherited mIsLand field first, because updateActionBarTopGap
        // reads it.
        mIsLand = orientation;
        updateActionBarTopGap(mBar);
    }

    @Override

    public void handleMessage(int state, int msg, LineObj line) {
        UCMLog.d(TAG, "state :" + state);
        switch (state) {
        case LineStatusBase.STATUS_RINGBACK:
            PhoneAudioManager.instance().stopTone();
            break;
        case LineStatusBase.STATUS_CALLING:
            // Only plays tones while attached, so a message arriving after detach cannot restart a
            // tone that onDetachedFromWindow already stopped.
            if (mOnAttachedToWindow) {
                setCurrentTone(msg, line.isCanStartRingback());
            }

            break;
        case LineStatusBase.STATUS_FAILED:
            // canStartRingback is always false here, so a failure can start only the busy tone
            // (codes 3 to 9), never ringback.
            setCurrentTone(msg, false);
            mStatusView.setTextColor(Color.parseColor("#FF3320"));
            mTransferCallerLayout.setStatusColor(0xFFFF3320);
            // The error text comes from the line's own message type and fail code, not from the
            // msg argument. The same string goes to both layouts so either visible one shows it.
            String errorM = LanguageUtil.getErrorMessage(mContext, line.getMessageType(), line.mCallFailCode);
            mStatusView.setText(errorM);
            mTransferCallerLayout.updateCallStatus(errorM);
            break;
        default:
            break;
        }

    }



    @Override

    public boolean onBackPressed() {

        // Returns false, so this view never takes over the back press.
        return false;

    }

    @Override
    public ViewType getViewType() {
        return ViewType.CALLING_VIEW;
    }

    @Override
    public TextView getNewRingTextView() {
        return mNewRingTextView;
    }

    @Override
    public void updateNoAudioView(int height, boolean isLand) {

    }

    @Override
    protected void updateSurfaceRotation(int degree) {

    }

    @Override
    public void updateMuteBtnView() {

    }

    @Override
    public void updateSpeakerView() {
        // For normal calls, getAudioHeadsetIcon gives a pair: index 0 is a drawable resource and
        // index 1 is a string resource. Bounds must be set because setCompoundDrawables does not
        // size the drawable, and a null drawable clears the top icon.
        if (isTransferLine) {
            int headsetIcon = getHeadsetIcon();
            mBar.setRightOption(headsetIcon);
        } else {
            int[] icon = getAudioHeadsetIcon();
            Drawable drawable = ActivityCompat.getDrawable(mContext, icon[0]);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置边界
            }
            mChannelBtn.setCompoundDrawables(null, drawable, null, null);
            mChannelBtn.setText(icon[1]);
        }
    }

    @Override
    protected void changeHeadsetIconVisible(boolean visible) {
        super.changeHeadsetIconVisible(visible);
        if (isTransferLine) {
            mBar.setRightVisible(visible);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the other bottom buttons do
            // not shift.
            mChannelBtn.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean isMemberViewShow() {
        return false;
    }

    @Override
    protected void updateCallerInfo(int lineId) {
        // With no line yet, one is adopted only while StateCache.ISTRANSFER is set. Otherwise only
        // an update for the current line's id reloads it, and other ids are ignored.
        if (mCurrentLine == null) {
            if (StateCache.ISTRANSFER) {
                mCurrentLine = LineStatusBase.instance().getLineObj(lineId);
                updateCallView();
            }
            return;
        }
        if (mCurrentLine.getLineId() == lineId) {
            mCurrentLine = LineStatusBase.instance().getLineObj(lineId);
            updateCallView();
        }
    }

    private void updateCallView() {
        if (mCurrentLine == null)
            return;
        String name = mCurrentLine.getCallerName();
        String number = mCurrentLine.getCallerNumber();

        updateCallView(mCurrentLine, name, number);
    }

    public void updateCallView(LineObj currentLine, String name, String number) {
        // Lines that the host CallActivity reports as immediate-transfer lines leave every view
        // untouched, including the transfer layout.
        if (mContext instanceof CallActivity && ((CallActivity) mContext).isImmTransferLine(currentLine)) {
            return;
        }
        if (currentLine != null) {
            // A non-empty raw number replaces the number. A name equal to the original number is
            // cleared first so it is not shown twice.
            String rawNumber = currentLine.mCallerRawNumber;
            if (!TextUtils.isEmpty(rawNumber)) {
                if (TextUtils.equals(number, name)) {
                    name = "";
                }
                number = rawNumber;
            }
        }

        // Example: name "Sales" with number "1001" gives "Sales (1001)". An empty name, or one
        // equal to the number, gives just "1001".
        String title = number;
        if (!(TextUtils.isEmpty(name) || name.equals(number))) {
            title = name + " (" + number + ")";
        }
        // When the title equals the line's call flip code, it is wrapped in the call_rollover
        // format string.
        if (currentLine != null && UCMDialCommon.getCallFlipCode(currentLine).equals(title)) {
            title = String.format(getResources().getString(R.string.call_rollover), title);
        }
        UCMLog.d(TAG, "name: " + name + ", number: " + number + ", title: " + title);

        mNameTextView.setText(title);

        if (currentLine != null && currentLine.isLiveChat()) {
            mPhotoView.setBackgroundResource(R.mipmap.livechat);
            mPhotoView.setTextAvatar(null);
        } else {
            AvatarView.Config config = null;
            if (currentLine != null) {
                if (currentLine.getContactInfo() != null) {
                    config = ContactHelper.avatarConfig(mContext, currentLine.getContactInfo());
                } else {
                    // Applies only when the line has no contact info. Any connect type other than
                    // 0 hides the channel and keypad buttons, and nothing here shows them again.
                    boolean keypadVisible = currentLine.mConnectType == 0;
                    config = ContactHelper.avatarCallingConfig(mContext, currentLine.mCompanyContact, currentLine);
                    if (!keypadVisible) {
                        mChannelBtn.setVisibility(GONE);
                        mkeypadBtn.setVisibility(GONE);
                    }
                }
            } else {
                // With no line, the calling avatar is built from a null contact and 0.
                config = ContactHelper.avatarCallingConfig(mContext, null, 0);
            }
            mPhotoView.setTextAvatar(config);
        }
        // The transfer layout gets the name and number after the raw-number and name-clearing
        // rules above, but not the formatted title.
        mTransferCallerLayout.updateCallerInfo(mLaunchTransferLine, currentLine, name, number);

    }

    /**
     * Shows toasts for code 10001, 10006 or 10007, each with its own string resource; other codes
     * show nothing.
     */
    private final PhoneListenerImpl mICEListener = new PhoneListenerImpl() {

        @Override

        public void handleToast(int type, int code, String[] args) {

            switch (code) {
            case 10001:
                Toast.makeText(mContext, R.string.max_video, Toast.LENGTH_SHORT,true).show();
                break;
            case 10006:
                Toast.makeText(mContext, mContext.getString( R.string.meeting_cpu_full_camera), Toast.LENGTH_SHORT,true).show();
                break;
            case 10007:
                Toast.makeText(mContext, mContext.getString(R.string.meeting_cpu_full_demo), Toast.LENGTH_SHORT,true).show();
                break;
            default:
                break;
            }

        }

        @Override
        public void handleToast(String message, boolean success) {

            // Free-text messages use a long toast, and the success flag is passed through to the
            // Toast helper.
            Toast.makeText(mContext, message, Toast.LENGTH_LONG,success).show();

        }
    };

    @Override
    public void handleTelecomApiCallback(int lineId, int action) {
        CallBaseViewInterface.super.handleTelecomApiCallback(lineId, action);
        // Action 2 ends the call in progress. Normal lines press End; transfer or missing lines
        // press Cancel transfer.
        if (action == TelecomActionId.REJECT) {
            if (mCurrentLine != null && !mCurrentLine.isTransfer()){
                mEndBtn.performClick();
            }else {
                mCancelTransferVIew.performClick();
            }
        }
    }
}
