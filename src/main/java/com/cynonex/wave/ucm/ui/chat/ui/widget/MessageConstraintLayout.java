/*
 * A ConstraintLayout whose touch interception can be forced on, so that a caller can take every
 * touch event away from its children.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class MessageConstraintLayout extends ConstraintLayout {

	public static final String TAG = "ChatMessageFrameLayout";
	/**
	 * False by default, so interception follows the normal ConstraintLayout behaviour.
	 */
	private boolean isInterceptTouchEvent;

	public MessageConstraintLayout(@NonNull Context context) {
		super(context);
	}

	public MessageConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setInterceptTouchEvent(boolean interceptTouchEvent) {
		isInterceptTouchEvent = interceptTouchEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the rest of the gesture to this layout's own onTouchEvent, and a
		// child already handling the gesture receives ACTION_CANCEL.
		if (isInterceptTouchEvent) {
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
