/*
 * Inflates the sheet layout into this coordinator and attaches a bottom-sheet behaviour to its
 * sheet view, so the sheet collapses to a fixed peek height and can be dragged open but never
 * hidden. The getters look their views up by id on each call instead of caching them, and callers
 * wire listeners and state through them. The three update methods change the camera button and the
 * record row in place from the call state passed in.
 */
package com.cynonex.wave.ucm.ui.phone.callbottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The meeting's control sheet at the bottom of the call screen: a row of call buttons (mic,
 * camera, chat, members, leave) that stays visible, and when dragged up the rows for recording,
 * keypad, sharing and the view options.
 */
public class CallBottomSheetLayout extends CoordinatorLayout {
    private final View mSheet;
    /**
     * Returned by getBehavior, through which the sheet's state can be set or observed.
     */
    private final BottomSheetBehavior<View> mBehavior;

    public CallBottomSheetLayout(Context context) {
        this(context, null);
    }

    public CallBottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout; the
        // layout-params cast below needs the sheet to be a direct child.
        LayoutInflater.from(context).inflate(R.layout.call_bottom_sheet_layout, this, true);
        mSheet = findViewById(R.id.bottom_sheet);
        mBehavior = new BottomSheetBehavior<>();
        // The collapsed sheet shows this many pixels, read from a dimension resource; the rows
        // below appear only when it is dragged up.
        mBehavior.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.size_100));
        // Without this, the sheet could be swiped below its peek and hidden.
        mBehavior.setHideable(false);
        ((CoordinatorLayout.LayoutParams) mSheet.getLayoutParams()).setBehavior(mBehavior);
    }

    public BottomSheetBehavior<View> getBehavior() {
        return mBehavior;
    }

    public ImageView getArrowImageView() {
        // Each getter runs findViewById on every call, so it returns null if the id is not in the
        // inflated layout.
        return findViewById(R.id.sheet_arrow_image_view);
    }

    public ViewGroup getControlLayout() {
        return findViewById(R.id.sheet_control_layout);
    }

    public ImageView getAudioButton() {
        return findViewById(R.id.sheet_audio_button);
    }

    public TextView getAudioTextView() {
        return findViewById(R.id.sheet_audio_text_view);
    }

    public View getNoSoundView() {
        return findViewById(R.id.sheet_no_sound_view);
    }

    public ImageView getVideoButton() {
        return findViewById(R.id.sheet_video_button);
    }

    public TextView getVideoTextView() {
        return findViewById(R.id.sheet_video_text_view);
    }

    public ImageView getChatButton() {
        return findViewById(R.id.sheet_chat_button);
    }

    public TextView getChatTextView() {
        return findViewById(R.id.sheet_chat_text_view);
    }

    public TextView getChatUnreadTextView() {
        return findViewById(R.id.sheet_chat_unread_text_view);
    }

    public ImageView getMemberButton() {
        return findViewById(R.id.sheet_member_button);
    }

    public TextView getMemberTextView() {
        return findViewById(R.id.sheet_member_text_view);
    }

    public TextView getMemberCountTextView() {
        return findViewById(R.id.sheet_member_count_text_view);
    }

    public ImageView getEndButton() {
        return findViewById(R.id.sheet_end_button);
    }

    public TextView getEndTextView() {
        return findViewById(R.id.sheet_end_text_view);
    }

    public View getRecordRowButton() {
        return findViewById(R.id.sheet_record_row);
    }

    public View getKeypadRowButton() {
        return findViewById(R.id.sheet_keypad_row);
    }

    public View getShareRowButton() {
        return findViewById(R.id.sheet_share_row);
    }

    public TextView getShareRowTextView() {
        return findViewById(R.id.sheet_share_row_text_view);
    }

    public ImageView getShareRowImageView() {
        return findViewById(R.id.sheet_share_row_image_view);
    }

    public View getChatBubbleRowButton() {
        return findViewById(R.id.sheet_chat_bubble_row);
    }

    public CompoundButton getChatBubbleRowSwitch() {
        // Switches come back as CompoundButton, so callers can set their checked state and change
        // listeners.
        return findViewById(R.id.sheet_chat_bubble_switch);
    }

    public View getHideAudioAttendRowButton() {
        return findViewById(R.id.sheet_hide_audio_attend_row);
    }

    public CompoundButton getHideAudioAttendRowSwitch() {
        return findViewById(R.id.sheet_hide_audio_attend_switch);
    }

    public View getSpeakerLayoutRowButton() {
        return findViewById(R.id.sheet_speaker_layout_row);
    }

    public CompoundButton getSpeakerLayoutRowSwitch() {
        return findViewById(R.id.sheet_speaker_layout_switch);
    }

    /**
     * The camera can't be used while this side shares its screen.
     */
    public void updateCameraBtnEnable(boolean isLocalSharing) {
        // Disabled while sharing, so taps are ignored; 0.4 alpha shows it dimmed, and full opacity
        // returns when sharing stops.
        getVideoButton().setEnabled(!isLocalSharing);
        getVideoButton().setAlpha(isLocalSharing ? 0.4f : 1f);
    }

    /**
     * While the camera is being switched the button waits; then it shows whether the camera is on.
     */
    public void updateCameraStatus(boolean isLoading, LineObj lineObj) {
        // Both this and updateCameraBtnEnable set the enabled state, so whichever runs last
        // decides it.
        getVideoButton().setEnabled(!isLoading);
        // A null line shows the camera-closed icon.
        getVideoButton().setImageResource(lineObj != null && lineObj.isCameraSharing()
                ? R.mipmap.p2p_btn_camera : R.mipmap.camera_close);
    }

    public void updateMeetingRecordStatus(boolean isRecording, LineObj lineObj) {
        ImageView icon = findViewById(R.id.sheet_record_row_image_view);
        TextView text = findViewById(R.id.sheet_record_row_text_view);
        // Icon and label switch together from the one flag.
        icon.setImageResource(isRecording ? R.mipmap.more_menu_list_stop_record : R.mipmap.more_menu_list_record);
        text.setText(isRecording ? R.string.stop_audio_record : R.string.audio_record);
    }
}
