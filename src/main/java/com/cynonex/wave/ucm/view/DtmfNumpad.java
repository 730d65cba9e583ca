/*
 * Builds a twelve-key dialing pad by inflating a numpad layout into this LinearLayout and
 * collecting its UCMDigit keys into one array. Each constructor finds the keys by id, then assigns
 * each key the text it enters. The public setters pass DTMF playback, tone playback, the key
 * listener and the address widget on to every key, so they need both the inflation and the lookup
 * to have run first.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collection;

public class DtmfNumpad extends LinearLayout implements AddressAware {
	
    private Handler mHandler = new Handler();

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
    
    private UCMDigit[] mViews;
    /**
     * Order is 0 to 9, then star, then sharp, and the lookup loop relies on it: mIds[i] fills
     * mViews[i].
     */
    private int[] mIds = new int[]{
    		R.id.Digit0,
    		R.id.Digit1,
    		R.id.Digit2,
    		R.id.Digit3,
    		R.id.Digit4,
    		R.id.Digit5,
    		R.id.Digit6,
    		R.id.Digit7,
    		R.id.Digit8,
    		R.id.Digit9,
    		R.id.DigitStar,
    		R.id.DigitSharp};
    
    private boolean mPlayDtmf;
    
    public DtmfNumpad(Context context, boolean playDtmf, boolean playTone) {
        super(context);
        {
        	// Only fixes the array length at twelve; each slot is replaced by the lookup loop
        	// below.
        	mViews = new UCMDigit[]{
        			mView0,
        			mView1,
        			mView2,
        			mView3,
        			mView4,
        			mView5,
        			mView6,
        			mView7,
        			mView8,
        			mView9,
        			mViewStar,
        			mViewSharp};
        }
        
        mPlayDtmf = playDtmf;
        // Attaches the layout's children to this view, so findViewById below can reach the keys.
        LayoutInflater.from(context).inflate(R.layout.ucm_callview_numpad, this);
        setLongClickable(true);
        
        // The layout must hold a UCMDigit under every id, or a null slot makes the later loops
        // over mViews throw.
        for(int i = 0;i < mIds.length;i ++) {
        	mViews[i] = (UCMDigit)findViewById(mIds[i]);
        }
        // Called directly so the key codes are set as soon as the array is filled.
        onFinishInflate();
    }
    
    /**
     * Keeps the flag and applies it to all twelve keys at once.
     */
    public void setPlayDtmf(boolean playDtmf) {
        mPlayDtmf = playDtmf;

        for(UCMDigit view : mViews) {
        	view.setPlayDtmf(mPlayDtmf);
        }
    }

    public void setPlayTone(boolean playTone) {
        for(UCMDigit view : mViews) {
        	view.setPlayTone(playTone);
        }
    }
    
    /**
     * Every key gets the same listener, so a single handler receives input from the whole pad.
     */
    public void setOnkeyCodeInputListener(UCMDigit.OnkeyCodeInputListener listener) {
        for(UCMDigit view : mViews) {
        	view.setOnkeyCodeInputListener(listener);
        }
    }

    /**
     * Same setup as the other constructor, without a DTMF flag, so mPlayDtmf keeps its default of
     * false.
     */
    public DtmfNumpad(Context context, AttributeSet attrs) {
        super(context, attrs);

        {
        	mViews = new UCMDigit[]{
        			mView0,
        			mView1,
        			mView2,
        			mView3,
        			mView4,
        			mView5,
        			mView6,
        			mView7,
        			mView8,
        			mView9,
        			mViewStar,
        			mViewSharp};
        }
        
        LayoutInflater.from(context).inflate(R.layout.ucm_callview_numpad, this);
        setLongClickable(true);
        
        for(int i = 0;i < mIds.length;i ++) {
        	mViews[i] = (UCMDigit)findViewById(mIds[i]);
        }
        onFinishInflate();
    }
    
    @Override
    protected final void onFinishInflate() {
    	// 确认按键对应的数值
        for(UCMDigit view : mViews) {
        	// Matches by view id, not array position, so a key gets the right code even if the
        	// array order changes.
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
        		// The zero key gets the two-character code "0+", unlike the single digits on the
        		// other keys.
        		view.setKeyCode("0+");
        	} else if (id == R.id.DigitStar) {
        		view.setKeyCode("*");
        	} else if (id == R.id.DigitSharp) {
        		view.setKeyCode("#");
        	}
        }
        // The superclass runs only after every key has its code.
        super.onFinishInflate();
    }

    @Override
	public void setAddressWidget(AddressText text) {
        for(UCMDigit view : mViews) {
        	view.setAddressWidget(text);
        }
	}
    
    /**
     * Depth first: a nested ViewGroup is searched but never added itself, even if it is a clazz
     * instance. For example, a row holding two matching keys adds those two, in child order.
     */
    private final <T> Collection<T> retrieveChildren(ViewGroup viewGroup, Class<T> clazz) {
    	Collection<T> list = new ArrayList<T>();
    	for (int i = 0; i < viewGroup.getChildCount(); i++) {
    		View view = viewGroup.getChildAt(i);
    		if (view instanceof ViewGroup) {
    			list.addAll(retrieveChildren((ViewGroup) view, clazz));
    		}
    		else if (clazz.isInstance(view)) {
    			list.add(clazz.cast(view));
    		}
    	}
    	return list;
	}
}
