/*
 * A dial-pad key that, once given a key code, types the code's first character into an attached
 * address field on touch-down or hover-enter and starts a tone and a call event, stopping both on
 * release or hover-exit. A two-character code such as "0+" also gets a long press that swaps the
 * just-typed character for the second one. An optional input listener is asked before typing and
 * can suppress the insertion. Per-gesture state lives in the inner listener, while the pressed
 * flag on the outer view is shared by the touch, hover and long-press paths.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;

public class UCMDigit extends RelativeLayout implements AddressAware {

    private static final String TAG = "UCMDigit";

    private String mCode;
    /**
     * True from press start until release; onLongClick reads it to decide whether the 32-character
     * limit applies.
     */
    private boolean mPressed = false;

    private AddressText mAddress;
    private boolean mIsCanPlayDtmf;
    private boolean mIsCanPlayTone = true;

    private UCMDigit.OnkeyCodeInputListener mOnkeyCodeInputListener;

    public UCMDigit(Context context) {
        super(context);
        setLongClickable(true);
    }

    public UCMDigit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
    }

    public UCMDigit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLongClickable(true);
    }

    @Override
    public void setAddressWidget(AddressText addr) {
        mAddress = addr;
    }

    /**
     * An empty code returns before any listener is attached, so the key keeps whatever listeners
     * it had. mCode must be set before the DialKeyListener is built because its field initializer
     * reads it.
     */
    public void setKeyCode(String code) {
        if (TextUtils.isEmpty(code)) return;
        mCode = code;

        final DialKeyListener l = new DialKeyListener();
        // Registering a click listener also marks the view clickable, which together with
        // setLongClickable lets long presses be detected.
        setOnClickListener(l);
        setOnTouchListener(l);
        setOnHoverListener(l);


        // Only the exact code "0+" gets a long-press handler; other two-character codes never use
        // their second character.
        if ("0+".equals(code)) {
            setOnLongClickListener(l);
        }
    }

    public void setPlayDtmf(boolean playDtmf) {
        mIsCanPlayDtmf = playDtmf;
    }

    public void setPlayTone(boolean playTone) {
        this.mIsCanPlayTone = playTone;
    }

    /**
     * One instance per setKeyCode call serves all four callbacks, so mIsDtmfStarted is shared
     * between touch and hover input.
     */
    private class DialKeyListener implements OnClickListener, View.OnTouchListener, OnHoverListener, OnLongClickListener {
        CharSequence mKeyCode = mCode.subSequence(0, 1);

        CharSequence mKeyCodeSecond;
        /**
         * Stops a repeated down or enter event from starting a second tone before the matching up
         * or exit.
         */
        boolean mIsDtmfStarted;

        DialKeyListener() {
            if (mCode.length() > 1) {
                mKeyCodeSecond = mCode.subSequence(1, 2);
            }
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!mIsDtmfStarted) {
                    mPressed = true;
                    UCMLog.i(TAG, "press key down:" + mKeyCode);
                    boolean flag = false;
                    if (mOnkeyCodeInputListener != null) {
                        // The listener's result is inverted: returning true lets the key be typed
                        // into the field, returning false suppresses only the insertion, while
                        // tones and events still run.
                        flag = !mOnkeyCodeInputListener.onKeyCodeInput(false, mKeyCode, mAddress == null ? "" : mAddress.getEditableText());
                    }
                    if (mAddress != null && !flag) {
                        // Without DTMF mode the field is capped at 32 characters: with 32 already
                        // present the press returns early, so no tone or event starts and
                        // mIsDtmfStarted stays false.
                        if (!mIsCanPlayDtmf && mAddress.getEditableText().length() >= 32) {
                            mPressed = false;
                            return false;
                        }
                        int start = mAddress.getSelectionStart();
                        int end = mAddress.getSelectionEnd();
                        // A non-empty selection is replaced; otherwise the character is inserted
                        // at the cursor, or appended when start is -1. E.g. "123" with the cursor
                        // at 1 and key "5" gives "1523".
                        if (end > start && start != -1) {
                            mAddress.getEditableText().replace(start, end, mKeyCode);
                        } else {
                            int index = start == -1 ? mAddress.length() : start;
                            if (index >= 0)
                                mAddress.getEditableText().insert(index, mKeyCode);
                        }
                    }

                    if (mIsCanPlayDtmf) {
                        // The event's last argument is true only when the device is not in silent
                        // mode and DTMF dialing tones are enabled.
                        boolean playTone = !PhoneAudioManager.instance().isSilentMode() && PhoneAudioManager.instance().isDtmfToneDialingEnabled();
                        PhoneEventHandler.handleEvent(42, mKeyCode, true, playTone);
                    }

                    // The local tone depends only on silent mode, not on the DTMF setting, and is
                    // stopped in the up/cancel branch.
                    if (mIsCanPlayTone && !PhoneAudioManager.instance().isSilentMode()) {
                        PhoneAudioManager.instance().startDtmfTone(convertDtmfCode(mKeyCode));
                    }

                    mIsDtmfStarted = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Up and cancel are handled alike, so a cancelled gesture still stops the tone and
                // sends the release event.
                mPressed = false;
                mIsDtmfStarted = false;

                if (mIsCanPlayDtmf) {
                    boolean playTone = !PhoneAudioManager.instance().isSilentMode() && PhoneAudioManager.instance().isDtmfToneDialingEnabled();
                    PhoneEventHandler.handleEvent(42, mKeyCode, false, playTone);
                }

                if (mIsCanPlayTone && !PhoneAudioManager.instance().isSilentMode()) {
                    PhoneAudioManager.instance().stopDtmfTone();
                }
            }
            // Returning false leaves the event unconsumed so the view's own click and long-click
            // detection still runs.
            return false;
        }

        /**
         * Maps each digit, * and # to a consecutive integer from 7 upward (0 gives 7, 9 gives 16,
         * # gives 18), and anything else to -1.
         */
        private int convertDtmfCode(CharSequence keyCode) {
            String code = keyCode.toString();
            if ("0".equals(code))
                return 7;
            if ("1".equals(code))
                return 8;
            if ("2".equals(code))
                return 9;
            if ("3".equals(code))
                return 10;
            if ("4".equals(code))
                return 11;
            if ("5".equals(code))
                return 12;
            if ("6".equals(code))
                return 13;
            if ("7".equals(code))
                return 14;
            if ("8".equals(code))
                return 15;
            if ("9".equals(code))
                return 16;
            if ("*".equals(code))
                return 17;
            if ("#".equals(code))
                return 18;

            return -1;
        }

        @Override
        public boolean onLongClick(View v) {
            if (!TextUtils.isEmpty(mKeyCodeSecond)) {
                if (mAddress != null) {
                    int length = mAddress.getEditableText().length();
                    // The limit is skipped while the key is still held, since the touch-down has
                    // already typed its character; if that down was refused at 32 characters,
                    // mPressed is false and the long press does nothing.
                    if (!mIsCanPlayDtmf && length >= 32 && !mPressed) {
                        return false;
                    }

                    int start = mAddress.getSelectionStart();
                    int end = mAddress.getSelectionEnd();
                    if (end > start && start != -1) {
                        mAddress.getEditableText().replace(start, end, mKeyCodeSecond);
                    } else {
                        // With no selection the character just before the cursor, typed by the
                        // touch-down, is replaced. E.g. "12" then pressing "0+" gives "120" with
                        // the cursor at 3; the long press replaces index 2 to 3, leaving "12+".
                        int index = start == -1 ? mAddress.length() : start;
                        if (index > 0)
                            mAddress.getEditableText().replace(index - 1, index, mKeyCodeSecond);
                    }
                    return true;
                } else if (mOnkeyCodeInputListener != null) {
                    mOnkeyCodeInputListener.onKeyCodeInput(true, mKeyCodeSecond, mAddress == null ? "" : mAddress.getEditableText());
                }

            }
            return false;
        }

        @Override
        public boolean onHover(View v, MotionEvent event) {
            UCMLog.i(TAG, "onHover MotionEvent key :" + event.getAction());
            UCMLog.i(TAG, "onHover press key :" + mKeyCode);
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                if (!mIsDtmfStarted) {
                    mPressed = true;
                    boolean flag = false;
                    if (mOnkeyCodeInputListener != null) {
                        flag = !mOnkeyCodeInputListener.onKeyCodeInput(false, mKeyCode, mAddress == null ? "" : mAddress.getEditableText());
                    }
                    if (mAddress != null && !flag) {
                        if (!mIsCanPlayDtmf && mAddress.getEditableText().length() >= 32) {
                            mPressed = false;
                            return false;
                        }

                        int start = mAddress.getSelectionStart();
                        int end = mAddress.getSelectionEnd();
                        if (end > start && start != -1) {
                            mAddress.getEditableText().replace(start, end, mKeyCode);
                        } else {
                            int index = start == -1 ? mAddress.length() : start;
                            if (index >= 0)
                                mAddress.getEditableText().insert(index, mKeyCode);
                        }
                    }

                    if (mIsCanPlayDtmf) {
                        boolean playDtmf = !PhoneAudioManager.instance().isSilentMode() && PhoneAudioManager.instance().isDtmfToneDialingEnabled();
                        PhoneEventHandler.handleEvent(42, mKeyCode, true, playDtmf);
                    }
                    if (mIsCanPlayTone && !PhoneAudioManager.instance().isSilentMode()) {
                        PhoneAudioManager.instance().startDtmfTone(convertDtmfCode(mKeyCode));
                    }
                    mIsDtmfStarted = true;
                }

            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mPressed = false;
                mIsDtmfStarted = false;
                if (mIsCanPlayDtmf) {
                    boolean playDtmf = !PhoneAudioManager.instance().isSilentMode() && PhoneAudioManager.instance().isDtmfToneDialingEnabled();
                    PhoneEventHandler.handleEvent(42, mKeyCode, false, playDtmf);
                }

                if (mIsCanPlayTone && !PhoneAudioManager.instance().isSilentMode()) {
                    PhoneAudioManager.instance().stopDtmfTone();
                }
            }
            return false;
        }
    }

    public void setOnkeyCodeInputListener(UCMDigit.OnkeyCodeInputListener onkeyCodeInputListener) {
        mOnkeyCodeInputListener = onkeyCodeInputListener;
    }

    public interface OnkeyCodeInputListener {
        boolean onKeyCodeInput(boolean isLongClickFlag, CharSequence bigCode, CharSequence previousCode);
    }
}
