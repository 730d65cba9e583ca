/*
 * Seek-bar listener bound to one list position and one message. It keeps the latest progress the
 * user dragged to, and when the touch ends it hands that value, together with the position and the
 * message, to the subclass's onSeekChange.
 */
package com.cynonex.chat.ui.adapter.impl;

import android.widget.SeekBar;

import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;

public abstract class AbstractVoiceSeekBarChangeListenerImpl implements SeekBar.OnSeekBarChangeListener{
    public static final String TAG = AbstractVoiceSeekBarChangeListenerImpl.class.getSimpleName();

    protected int position;
    protected MessageItem messageItem;
    protected int mProgress = 0;

    public AbstractVoiceSeekBarChangeListenerImpl(int position, MessageItem messageItem) {
        this.position = position;
        this.messageItem = messageItem;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser){
            mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the last dragged value. If the user touched without moving, this is the value
        // the seek bar had when the touch started.
        onSeekChange(position, mProgress, messageItem);
    }

    public abstract void onSeekChange(int position, int progress, MessageItem messageItem);
}
