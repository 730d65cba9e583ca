/*
 * A Fragment that asks the user to confirm deleting a meeting. It inflates a layout with a text
 * field and OK and Cancel buttons. On OK it hands the typed text to an InnerListener, and on
 * Cancel it backs out through the host Activity. While its view exists it keeps a
 * KeyboardStatusDetector registered, so the content panel can move above the soft keyboard, and it
 * releases that detector in onDestroyView.
 */
package com.cynonex.wave.ucm.ui.meeting.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class DeleteMeetingDialog extends Fragment implements View.OnClickListener,
        KeyboardStatusDetector.KeyboardVisibilityListener {
    public static final String TAG = "DeleteMeetingDialog";
    private View mContentLayout;
    private EditText mEditText;
    private Activity mActivity;
    private InnerListener mListener;
    private KeyboardStatusDetector mKeyboardDetector;

    /**
     * The arguments Bundle carries no values, so the listener has to be supplied separately
     * through setListener.
     */
    public static DeleteMeetingDialog newInstance() {
        DeleteMeetingDialog dialog = new DeleteMeetingDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        L.i(TAG, "onAttach");
        // The Activity is cached for dismiss and for the keyboard detector. It is null until
        // attach, so dismiss called before then does nothing.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.dialog_delete_meeting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated");
        mEditText = (EditText) view.findViewById(R.id.edit_text);
        mContentLayout = view.findViewById(R.id.content_layout);
        view.findViewById(R.id.ok_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
        // observe keyboard so we can react to it being shown/hidden
        if (mKeyboardDetector == null) {
            // The null check keeps one registration per view. onDestroyView clears the field, so a
            // recreated view registers again.
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerActivity(mActivity)
                    .setListener(this);
        }
    }

    public void setListener(InnerListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            dismiss();
        } else if (id == R.id.ok_button) {
            // OK does not close the dialog. The listener receives the raw text, which may be
            // empty, and decides what happens next. With no listener set, OK is ignored.
            if (mListener != null) {
                String text = mEditText.getText().toString();
                mListener.onClickDeleteButton(text);
            }
        }
    }

    public void dismiss() {
        // The dialog closes by sending a back press to the host Activity rather than removing
        // itself, so the Activity's back handling decides what closes.
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release the keyboard detector
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int keyboardSize) {
        // The cast requires the parent of content_layout to be a FrameLayout, or it throws
        // ClassCastException. mContentLayout is set in onViewCreated, so this relies on callbacks
        // arriving only while the detector is registered.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        if (visible) {
            params.gravity = Gravity.BOTTOM;
            // For example, a 700 px keyboard and a margin_20 of 40 px give a bottom margin of 740
            // px, which pins the panel just above the keyboard.
            params.bottomMargin = keyboardSize + getResources().getDimensionPixelSize(R.dimen.margin_20);
        } else {
            params.gravity = Gravity.CENTER;
            params.bottomMargin = 0;
        }
        mContentLayout.setLayoutParams(params);
    }

    public interface InnerListener {
        void onClickDeleteButton(String text);
    }
}
