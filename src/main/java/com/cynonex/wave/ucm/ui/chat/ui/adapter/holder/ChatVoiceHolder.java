/*
 * Adds a play button, a loading progress bar, a custom seek bar, a length text and an emoji text
 * to the base holder.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.VoiceSeekBar;
import com.cynonex.wavesdk.R;

public class ChatVoiceHolder extends ChatBaseHolderV2 {
    public ImageButton mVoicePlayBtn;
    public ProgressBar mLoadProgressBar;
    public VoiceSeekBar mSeekBar;
    public TextView mVoiceLengthTv;
    public TextView mVoiceEmojiTv;

    public ChatVoiceHolder(View itemView) {
        super(itemView);
        mVoicePlayBtn = itemView.findViewById(R.id.btn_voice_play);
        mLoadProgressBar = itemView.findViewById(R.id.loading_progressBar);
        mVoiceLengthTv = itemView.findViewById(R.id.tv_voice_length);
        mVoiceEmojiTv = itemView.findViewById(R.id.tv_emoji);
        mSeekBar = itemView.findViewById(R.id.pb_voice);
    }

    /**
     * Restores the idle state: the loading bar and emoji are hidden, the play button is shown, and
     * both texts are emptied so no length or emoji from a previous message shows through. The seek
     * bar position is not reset here.
     */
    @Override
    public void resetLayout() {
        super.resetLayout();
        mLoadProgressBar.setVisibility(View.GONE);
        mVoiceEmojiTv.setVisibility(View.GONE);
        mVoicePlayBtn.setVisibility(View.VISIBLE);
        mVoiceLengthTv.setText("");
        mVoiceEmojiTv.setText("");
    }
}
