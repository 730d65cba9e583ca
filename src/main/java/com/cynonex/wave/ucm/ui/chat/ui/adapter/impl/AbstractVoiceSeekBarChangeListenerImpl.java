/*
 * Tracks a voice message's seek bar during a drag and, when the touch ends, hands the final value
 * to a subclass along with the list position and message item fixed at construction. mProgress is
 * seeded when the touch starts, updated only by user-driven changes, and read on release.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.impl;

import android.widget.SeekBar;

import com.cynonex.im.sdk.entity.HistoryMsg;

public abstract class AbstractVoiceSeekBarChangeListenerImpl implements SeekBar.OnSeekBarChangeListener {


    public static final String TAG = "AbstractVoiceSeekBarChangeListenerImpl";
    protected HistoryMsg.MessageItem messageItem;
    protected int position;
    /**
     * Last user-chosen progress; changes not made by the user, such as playback updates, leave it
     * untouched.
     */
    protected int mProgress;

    public AbstractVoiceSeekBarChangeListenerImpl(int position, HistoryMsg.MessageItem messageItem) {
        this.position = position;
        this.messageItem = messageItem;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.mProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // If the user touches and releases without moving, mProgress holds the value the seek bar
        // had when the touch started.
        onSeekChange(position, mProgress, messageItem);
    }

    protected abstract void onSeekChange(int position, int progress, HistoryMsg.MessageItem messageItem);
}
