/*
 * Shows a simplified in-call screen on top of MultiVideoLayout2, where one large tap area drives a
 * mic icon and two hint texts. The constructor inflates the car_mode layout and subscribes to the
 * TelecomMuteHelper singleton. A tap calls the owner's mute listener and then re-renders.
 * Rendering reads the line passed to setCurrentLine together with the system mute flag, so a new
 * line, a tap or a telecom mute change each end in updateMuteBtnView. Until a line is set, the
 * icon and hints are left as inflated.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.call.telecom.TelecomMuteHelper;
import com.cynonex.wave.ucm.ui.phone.sfu2.MultiVideoLayout2;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;

public class CarModeView extends MultiVideoLayout2 implements View.OnClickListener, TelecomMuteHelper.TelecomMuteListener {

    public static final String TAG = "CarModeView";


    private final ImageView btnMic;
    private final TextView mMicAndCameraStateHint;
    private final TextView mClickHint;
    /**
     * Line whose audio and mute state is rendered; while null, updateMuteBtnView changes nothing.
     */
    private LineObj mCurrentLine;

    /**
     * Supplied by the owner to toggle mute; when null, a tap only re-renders.
     */
    private View.OnClickListener mMuteListener;
    private final View mClickArea;

    public CarModeView(Context context) {
        this(context, null);
    }

    public CarModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CarModeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.car_mode, this, true);
        btnMic = findViewById(R.id.btn_mute);
        mClickArea = findViewById(R.id.click_area);
        mClickArea.setOnClickListener(this);
        mMicAndCameraStateHint = findViewById(R.id.mic_camera_state);
        mClickHint = findViewById(R.id.click_hint);
        // Subscribes so system-level mute changes reach onTelecomMuteChanged; the removal happens
        // in onDetachedFromWindow.
        TelecomMuteHelper.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click_area) {
            if (mMuteListener != null) {
                mMuteListener.onClick(v);
            }
            // Runs after the listener so the icon and hints show whatever mute state the listener
            // just set.
            updateMuteBtnView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TelecomMuteHelper.getInstance().removeListener(this);
    }

    public void setCurrentLine(LineObj currentLine) {
        mCurrentLine = currentLine;
        updateMuteBtnView();
    }

    public void setMuteOnClickListener(View.OnClickListener listener) {
        mMuteListener = listener;
    }

    public void updateMuteBtnView() {
        // Needed because getMuteResource dereferences mCurrentLine without checking it.
        if (mCurrentLine != null) {
            btnMic.setImageResource(getMuteResource());
        }
    }

    // Updates both hint texts and returns the matching mic icon.
    private int getMuteResource() {
        // Checks run in priority order: lost audio first, then host mute, then system mute, then
        // the line's own mute; the first match sets both hints and picks the icon.
        if (!mCurrentLine.mIsAudioConnected) {
            mMicAndCameraStateHint.setText(R.string.car_mode_disconnect_tip);
            mClickHint.setText(R.string.audio_connect);
            return R.mipmap.car_audio_disconnect;
        }
        User me = mCurrentLine.getMe();
        boolean isOnMute = mCurrentLine.isOnMute();
        boolean isSystemMute = TelecomMuteHelper.getInstance().isMute();
        // With no local user on the line, host mute counts as off.
        boolean isMutedByHost = me != null && me.getEndpoint().isMuted();
        if (isMutedByHost) {
            mMicAndCameraStateHint.setText(R.string.car_mode_mic_mute_by_host_hint);
            boolean isAllowUnmute = mCurrentLine.isAllowUnmute();
            int hint;
            // Example: host muted me, unmute allowed, system muted and line muted locally gives
            // the go-to-system hint and the double-mute icon.
            if (isAllowUnmute) {
                hint = isSystemMute ? R.string.unmuted_need_goto_system : R.string.car_mode_click_to_unmute_hint;
            } else {
                hint = R.string.car_mode_click_can_not_speak_hint;
            }
            mClickHint.setText(hint);
            return isOnMute ? R.mipmap.car_mode_double_mute : R.mipmap.car_mode_mute_by_host;
        } else {
            // Without host mute, a system mute hides the local state, so the same mute icon shows
            // whether or not the line itself is muted.
            if (isSystemMute) {
                mClickHint.setText(R.string.unmuted_need_goto_system);
                mMicAndCameraStateHint.setText(R.string.car_mode_mic_off_camera_off_hint);
                return R.mipmap.car_mode_mute;
            } else {
                mClickHint.setText(isOnMute ? R.string.car_mode_click_to_unmute_hint : R.string.car_mode_click_to_mute_hint);
                mMicAndCameraStateHint.setText(isOnMute ? R.string.car_mode_mic_off_camera_off_hint : R.string.car_mode_mic_on_camera_off_hint);
                return isOnMute ? R.mipmap.car_mode_mute : R.mipmap.car_mode_ummute;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        UCMLog.d(TAG, "event.getAction() : " + event.getAction());
        return super.onTouchEvent(event);
    }

    public void changeOrientation(boolean isLandscape) {
        // The cast requires the hint's layout params to be margin params, or a ClassCastException
        // is thrown.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) mMicAndCameraStateHint.getLayoutParams();
        // Landscape gives the mic a fixed square size and a shorter tap area; portrait lets the
        // mic wrap its image and uses a taller tap area.
        if (isLandscape) {
            params.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_10);
            ViewGroup.LayoutParams layoutParams = btnMic.getLayoutParams();
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.margin_100);
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.margin_100);
            ViewGroup.LayoutParams params1 = mClickArea.getLayoutParams();
            params1.height = getContext().getResources().getDimensionPixelSize(R.dimen.size_151);
            mClickArea.setLayoutParams(params1);
            btnMic.setLayoutParams(layoutParams);
        } else {
            params.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.size_67);
            ViewGroup.LayoutParams layoutParams = btnMic.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams params1 = mClickArea.getLayoutParams();
            params1.height = getContext().getResources().getDimensionPixelSize(R.dimen.size_198);
            mClickArea.setLayoutParams(params1);
            btnMic.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onTelecomMuteChanged(boolean isMute) {
        // System mute is read again inside getMuteResource, so only a redraw is needed and the
        // passed flag goes unused.
        updateMuteBtnView();
    }
}
