/*
 * Adds the voice row views to the shared favorite ones: a play button, a loading progress bar, the
 * length text, an emoji text and a VoiceSeekBar, each found once in the constructor.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.VoiceSeekBar;
import com.cynonex.wavesdk.R;

public class FavoriteVoiceHolder extends FavoriteBaseHolder {

    public ImageButton mVoicePlayBtn;
    public ProgressBar mLoadProgressBar;
    public TextView mVoiceLengthTv;
    public TextView mVoiceEmojiTv;
    public VoiceSeekBar mSeekBar;

    /**
     * A field stays null where the row layout lacks its id.
     */
    public FavoriteVoiceHolder(View message) {
        super(message);
        mVoicePlayBtn = message.findViewById(R.id.btn_voice_play);
        mLoadProgressBar = message.findViewById(R.id.loading_progressBar);
        mVoiceLengthTv = message.findViewById(R.id.tv_voice_length);
        mVoiceEmojiTv = message.findViewById(R.id.tv_emoji);
        mSeekBar = message.findViewById(R.id.pb_voice);
    }
}
