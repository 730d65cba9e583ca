/*
 * A keypad of twelve UCMDigit keys (0 to 9, star and sharp) inflated from p2p_numpad. Each
 * constructor inflates the layout, looks up the keys by the ids in mIds, stores them in mViews and
 * then gives each key its key code. The setters afterwards push the same setting, listener or
 * address widget to every key in mViews.
 */
package com.cynonex.wave.ucm.ui.phone.p2pbuttonlayout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cynonex.wave.ucm.view.AddressAware;
import com.cynonex.wave.ucm.view.AddressText;
import com.cynonex.wave.ucm.view.UCMDigit;
import com.cynonex.wavesdk.R;

public class P2PDtmfNumpad extends LinearLayout implements AddressAware {

    private Handler mHandler = new Handler();

    /**
     * The order matches mViews index for index. Every id must exist in p2p_numpad, because a
     * missing one leaves a null entry and the loops below then throw NullPointerException.
     */
    private int[] mIds = {
            R.id.Digit0, R.id.Digit1, R.id.Digit2, R.id.Digit3, R.id.Digit4, R.id.Digit5,
            R.id.Digit6, R.id.Digit7, R.id.Digit8, R.id.Digit9, R.id.DigitStar, R.id.DigitSharp
    };

    private UCMDigit mView0;
    private UCMDigit mView1;
    private UCMDigit mView2;
    private UCMDigit mView3;
    private UCMDigit mView4;
    private UCMDigit mView5;
    private UCMDigit mView6;
    private UCMDigit mView7;
    private UCMDigit mView8;
    private UCMDigit mView9;
    private UCMDigit mViewStar;
    private UCMDigit mViewSharp;

    /**
     * The array starts out holding twelve nulls, and the constructors replace each entry with the
     * view found for the matching id.
     */
    private UCMDigit[] mViews = new UCMDigit[] {
            mView0, mView1, mView2, mView3, mView4, mView5,
            mView6, mView7, mView8, mView9, mViewStar, mViewSharp
    };

    private boolean mPlayDtmf;


    public P2PDtmfNumpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.p2p_numpad, this);

        setLongClickable(true);

        for (int i = 0; i < mIds.length; i++) {
            mViews[i] = findViewById(mIds[i]);
        }
        // Called directly so key codes are set whichever constructor built the view; the keys are
        // already in mViews at this point.
        onFinishInflate();
    }

    public P2PDtmfNumpad(Context context, boolean playDtmf, boolean showHideAddressBar) {
        super(context);

        this.mPlayDtmf = playDtmf;

        LayoutInflater.from(context).inflate(R.layout.p2p_numpad, this);

        setLongClickable(true);

        for (int i = 0; i < mIds.length; i++) {
            mViews[i] = findViewById(mIds[i]);
        }
        // Applied after the lookup loop because setPlayDtmf writes to every key in mViews.
        setPlayDtmf(mPlayDtmf);
        onFinishInflate();
    }

    /**
     * Keeps the flag and forwards it to each key, so the keys must already be in mViews.
     */
    public void setPlayDtmf(boolean playDtmf) {
        this.mPlayDtmf = playDtmf;

        for (UCMDigit view : mViews) {
            view.setPlayDtmf(mPlayDtmf);
        }
    }

    public void setPlayTone(boolean value){
        for (UCMDigit view : mViews){
            view.setPlayTone(value);
        }
    }

    public void setOnkeyCodeInputListener(UCMDigit.OnkeyCodeInputListener onkeyCodeInputListener){
        for (UCMDigit view : mViews){
            view.setOnkeyCodeInputListener(onkeyCodeInputListener);
        }
    }

    @Override
    protected final void onFinishInflate() {
        // Matches each key by its view id rather than its array position, so the order of mIds
        // does not affect which code a key gets.
        for ( UCMDigit view : mViews){
            int id = view.getId();
            if (id == R.id.Digit1) {
                view.setKeyCode("1");
            } else if (id == R.id.Digit2) {
                view.setKeyCode("2");
            } else if (id == R.id.Digit3) {
                view.setKeyCode("3");
            } else if (id == R.id.Digit4) {
                view.setKeyCode("4");
            } else if (id == R.id.Digit5) {
                view.setKeyCode("5");
            } else if (id == R.id.Digit6) {
                view.setKeyCode("6");
            } else if (id == R.id.Digit7) {
                view.setKeyCode("7");
            } else if (id == R.id.Digit8) {
                view.setKeyCode("8");
            } else if (id == R.id.Digit9) {
                view.setKeyCode("9");
            } else if (id == R.id.Digit0) {
                // Digit0 gets "0+" rather than "0", and the string is passed to UCMDigit as
                // written.
                view.setKeyCode("0+");
            } else if (id == R.id.DigitStar) {
                view.setKeyCode("*");
            } else if (id == R.id.DigitSharp) {
                view.setKeyCode("#");
            }
        }

        super.onFinishInflate();

    }

    @Override
    public void setAddressWidget(AddressText addressText) {
        for ( UCMDigit view : mViews){
            view.setAddressWidget(addressText);
        }
    }
}
