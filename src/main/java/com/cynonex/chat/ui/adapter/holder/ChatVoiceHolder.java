/*
 * Holds the views of a voice message row. The row is built through ChatBaseHolder.createView with
 * the caller's content layout, and the play button, loading spinner, length text, emoji text and
 * voice progress bar are then looked up inside it. resetLayout returns these views to an idle
 * state when a holder is reused for another message.
 */
package com.cynonex.chat.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.VoiceSeekBar;

public class ChatVoiceHolder extends ChatBaseHolder {
    /**
     * 语音播放、加载中动画、暂停播放动画、声音播放进度文本、声音播放条进度
     */
    public ImageButton mVoicePlayBtn;
    public ProgressBar mLoadProgressBar;
    public TextView mVoiceLengthTv;
    public TextView mVoiceEmojiTv;
    public VoiceSeekBar mSeekBar;
    public ChatVoiceHolder(LayoutInflater inflater, @LayoutRes int resource, ViewGroup parent, int cViewType) {
        super(createView(inflater, resource, parent, cViewType), cViewType);
        mVoicePlayBtn = (ImageButton) itemView.findViewById(R.id.btn_voice_play);
        mLoadProgressBar = (ProgressBar) itemView.findViewById(R.id.loading_progressBar);
        mVoiceLengthTv = (TextView) itemView.findViewById(R.id.tv_voice_length);
        mVoiceEmojiTv = (TextView) itemView.findViewById(R.id.tv_emoji);
        mSeekBar = (VoiceSeekBar) itemView.findViewById(R.id.pb_voice);
    }

    /**
     * Puts the row back to idle: progress is set to zero, the spinner and emoji text are hidden,
     * the play button is shown and both texts are emptied, so nothing from the previously bound
     * message stays visible.
     */
    @Override
    public void resetLayout() {
        super.resetLayout();
        mSeekBar.setProgress(0);
        mLoadProgressBar.setVisibility(View.GONE);
        mVoiceEmojiTv.setVisibility(View.GONE);
        mVoicePlayBtn.setVisibility(View.VISIBLE);
        mVoiceLengthTv.setText("");
        mVoiceEmojiTv.setText("");
    }
}
